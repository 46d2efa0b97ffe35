// Stands in for Compose UI graphics over android.graphics: DrawScope and its transform (CanvasScope, CanvasTransformer), its draw calls, Path (ShapePath), RoundRect, Matrix, Color (PackedColor), RoundedPolygon's toPath, and kotlin.Pair (ValuePair).
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import java.lang.Float.floatToRawIntBits
import java.lang.Float.intBitsToFloat

typealias ValuePair = Pair<Any?, Any?>

/** Two floats in one Long, the first in the high 32 bits. */
private fun pack(first: Float, second: Float): Long =
    (floatToRawIntBits(first).toLong() shl 32) or (floatToRawIntBits(second).toLong() and 0xffffffffL)

private fun high(packed: Long) = intBitsToFloat((packed ushr 32).toInt())

private fun low(packed: Long) = intBitsToFloat(packed.toInt())

private fun rectOf(topLeft: Long, size: Long) =
    RectF(high(topLeft), low(topLeft), high(topLeft) + high(size), low(topLeft) + low(size))

/** A draw scope over a real canvas: dp values times [density] give pixels. */
class CanvasScope(canvas: Canvas, @JvmField val density: Float) {
    val drawContext = CanvasTransformer(canvas, pack(canvas.width.toFloat(), canvas.height.toFloat()))
    private val paint = Paint()

    /** The dp point (x, y) as packed px. */
    fun offset(x: Float, y: Float): Long = pack(x * density, y * density)

    /** The dp size as packed px. */
    fun size(width: Float, height: Float): Long = pack(width * density, height * density)

    /** Draws [text] centred on the dp point (x, y), [textSize] dp high. */
    fun drawText(text: String, x: Float, y: Float, textSize: Float, color: Long) {
        val p = paint(color, 1f, null)
        p.textSize = textSize * density
        p.textAlign = Paint.Align.CENTER
        drawContext.canvas().drawText(text, x * density, y * density - (p.ascent() + p.descent()) / 2f, p)
    }

    /** The scope's paint set to [color] at [opacity], filling, or stroking [stroke] px wide. */
    internal fun paint(color: Long, opacity: Float, stroke: Float?): Paint = paint.apply {
        reset()
        isAntiAlias = true
        this.color = (color ushr 32).toInt()
        alpha = (alpha * opacity + 0.5f).toInt()
        style = if (stroke == null) Paint.Style.FILL else Paint.Style.STROKE
        strokeWidth = stroke ?: 0f
    }
}

/** The scope's draw context, transform and transformer in one: the canvas, the drawing size, and moves of the canvas. */
class CanvasTransformer(private val canvas: Canvas, private var size: Long) {
    val transform: CanvasTransformer get() = this
    val transformer: CanvasTransformer get() = this

    fun canvas(): Canvas = canvas

    fun getSize(): Long = size

    fun setSize(size: Long) {
        this.size = size
    }

    /** Turns clockwise by [degrees] about the packed px [pivot]. */
    fun rotate(degrees: Float, pivot: Long) = canvas.rotate(degrees, high(pivot), low(pivot))

    fun translate(dx: Float, dy: Float) = canvas.translate(dx, dy)

    /** Intersects the clip with [path]. */
    fun clipPath(path: ShapePath) {
        canvas.clipPath(path.path)
    }
}

/**
 * DrawScope's draw calls, in px. A set bit of `defaults` leaves that argument at its default (Compose's
 * parameter order): alpha 1, fill, top-left 0. A style is a stroke width in px; null fills.
 */
object DrawCalls {
    private fun CanvasScope.paintFor(color: Long, alpha: Float, style: Float?, defaults: Int, alphaBit: Int, styleBit: Int) =
        paint(color, if (defaults shr alphaBit and 1 != 0) 1f else alpha, if (defaults shr styleBit and 1 != 0) null else style)

    @JvmStatic fun drawOval(scope: CanvasScope, color: Long, topLeft: Long, size: Long, style: Float?, defaults: Int) =
        scope.drawContext.canvas().drawOval(rectOf(topLeft, size), scope.paintFor(color, 1f, style, defaults, 3, 4))

    @JvmStatic fun drawRect(scope: CanvasScope, color: Long, topLeft: Long, size: Long, alpha: Float, style: Float?, defaults: Int) =
        scope.drawContext.canvas().drawRect(rectOf(topLeft, size), scope.paintFor(color, alpha, style, defaults, 3, 4))

    @JvmStatic fun drawCircle(scope: CanvasScope, color: Long, radius: Float, center: Long, alpha: Float, style: Float?, defaults: Int) =
        scope.drawContext.canvas().drawCircle(high(center), low(center), radius, scope.paintFor(color, alpha, style, defaults, 3, 4))

    @JvmStatic fun drawPath(scope: CanvasScope, path: ShapePath, color: Long, alpha: Float, style: Float?, defaults: Int) =
        scope.drawContext.canvas().drawPath(path.path, scope.paintFor(color, alpha, style, defaults, 2, 3))

    @JvmStatic fun drawRoundRect(scope: CanvasScope, color: Long, topLeft: Long, size: Long, cornerRadius: Long, style: Float?, alpha: Float, defaults: Int) =
        scope.drawContext.canvas().drawRoundRect(rectOf(if (defaults and 2 != 0) 0L else topLeft, size), high(cornerRadius), low(cornerRadius),
            scope.paintFor(color, alpha, style, defaults, 5, 4))
}

object DrawHelpers {
    /** Undoes a canvas save, then puts back the saved drawing size. */
    @JvmStatic fun restoreAfter(transform: CanvasTransformer, savedSize: Long) {
        transform.canvas().restore()
        transform.setSize(savedSize)
    }

    /** Closes the subpath, starts the next at (x, y) and draws a line to (x2, y2). */
    @JvmStatic fun closeMoveLine(path: PathBuilder, x: Float, y: Float, x2: Float, y2: Float) {
        path.close().moveTo(x, y).lineTo(x2, y2)
    }

    /** Material's divider: one leaf node, EmptySpace's node, with a [color] background. */
    @JvmStatic fun ThinDivider(changed: Int, color: Long, composer: UiComposer, modifier: UiModifier) =
        FontAndIconHelper.EmptySpace(composer, ModifierEffects.background(modifier, color, RectShapes.RECTANGLE))
}

/** A boxed colour. Colours are Longs holding the ARGB int in the high 32 bits. */
class PackedColor(@JvmField val value: Long) {
    companion object {
        const val ICON_FILL: Long = 0xFF000000L shl 32
        const val HIGHLIGHT: Long = 0xFFFFFFFFL shl 32

        /** Color.copy: a set bit of [defaults] (alpha 0, red 1, green 2, blue 3) keeps that part of [color]; the others take the given 0–1 value. */
        @JvmStatic fun withAlpha(alpha: Float, red: Float, green: Float, blue: Float, defaults: Int, color: Long): Long {
            var argb = 0
            floatArrayOf(alpha, red, green, blue).forEachIndexed { i, value ->
                val shift = 24 - 8 * i
                val part = if (defaults shr i and 1 != 0) (color ushr (32 + shift)).toInt() and 0xff else (value * 255f + 0.5f).toInt()
                argb = argb or (part shl shift)
            }
            return argb.toLong() shl 32
        }
    }
}

enum class PathDirection { CounterClockwise, Clockwise }

/** A rounded rectangle in px; each corner radius packs x and y. */
class RoundRectSpec(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
    val topLeft: Long, val topRight: Long, val bottomRight: Long, val bottomLeft: Long
)

/** Compose's AndroidPath: [path] with a scratch [rect] for adding rectangles and ovals. */
class ShapePath {
    @JvmField val path = Path()
    @JvmField var rect: RectF? = null

    fun moveTo(x: Float, y: Float) = path.moveTo(x, y)

    fun lineTo(x: Float, y: Float) = path.lineTo(x, y)

    fun close() = path.close()

    fun reset() = path.reset()

    /** Sets this path to [first] combined with [second] by the Path.Op with ordinal [op] (1 = intersect). */
    fun combine(first: ShapePath, second: ShapePath, op: Int): Boolean = path.op(first.path, second.path, Path.Op.values()[op])

    /** Applies a 4×4 column-major matrix (Compose's Matrix values). */
    fun transform(matrix: FloatArray) = path.transform(Matrix().apply {
        setValues(floatArrayOf(matrix[0], matrix[4], matrix[12], matrix[1], matrix[5], matrix[13], matrix[3], matrix[7], matrix[15]))
    })

    companion object {
        @JvmStatic fun addPath(target: ShapePath, source: ShapePath) = target.path.addPath(source.path)

        @JvmStatic fun addRoundRect(target: ShapePath, r: RoundRectSpec) = target.path.addRoundRect(RectF(r.left, r.top, r.right, r.bottom),
            longArrayOf(r.topLeft, r.topRight, r.bottomRight, r.bottomLeft).flatMap { listOf(high(it), low(it)) }.toFloatArray(),
            Path.Direction.CCW)
    }
}

object ShapePaths {
    @JvmStatic fun create() = ShapePath()

    @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun toDirection(direction: PathDirection): Path.Direction =
        if (direction == PathDirection.Clockwise) Path.Direction.CW else Path.Direction.CCW
}

/** Compose's Matrix as its 16 column-major floats. */
object Matrices {
    @JvmStatic fun identity() = FloatArray(16) { if (it % 5 == 0) 1f else 0f }

    /** Scales the x and y axes of [matrix] in place. */
    @JvmStatic fun scale(sx: Float, sy: Float, matrix: FloatArray) {
        for (i in 0..3) {
            matrix[i] *= sx
            matrix[4 + i] *= sy
        }
    }
}

/** A closed outline as RoundedPolygon keeps it: cubic segments of 8 floats each (start, two controls, end). */
class ShapeData(@JvmField val cubics: FloatArray)

object PathConversion {
    @JvmStatic fun toPath(shape: ShapeData) = ShapePath().apply {
        val c = shape.cubics
        if (c.isNotEmpty()) path.moveTo(c[0], c[1])
        for (i in c.indices step 8) path.cubicTo(c[i + 2], c[i + 3], c[i + 4], c[i + 5], c[i + 6], c[i + 7])
        path.close()
    }
}

object MiscHelpers {
    @JvmStatic fun startWithRelativeLine(x: Float, y: Float, dx: Float, dy: Float) = PathStarts.startAt(x, y).lineToRelative(dx, dy)

    /** Adds the oval in [bounds] to [path]; [rect] is the same scratch rect. */
    @JvmStatic fun addOval(bounds: RectF?, direction: PathDirection, path: Path, rect: RectF?) =
        path.addOval(bounds!!, ShapePaths.toDirection(direction))

    /** Closes the open node (the row's icon box), then gives RowScope.weight's modifier. */
    @JvmStatic fun closeNodeAndWeight(composer: UiComposer, isNode: Boolean, weight: Float, fill: Boolean): UiModifier {
        composer.end(isNode)
        return WeightModifier(weight, fill)
    }
}
