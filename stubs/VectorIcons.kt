// Stands in for Compose's vector icons: ImageVector and its Builder, PathBuilder, the PathNode kinds, SolidColor and the default fill type, painted over android.graphics.
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/** One command of a vector path; relative kinds are offsets from the pen. */
sealed interface PathNode

data class PathMoveTo(val x: Float, val y: Float) : PathNode
data class PathRelativeMoveTo(val dx: Float, val dy: Float) : PathNode
data class PathLineTo(val x: Float, val y: Float) : PathNode
data class PathRelativeLineTo(val dx: Float, val dy: Float) : PathNode
data class PathHorizontalTo(val x: Float) : PathNode
data class PathRelativeHorizontalTo(val dx: Float) : PathNode
data class PathVerticalTo(val y: Float) : PathNode
data class PathRelativeVerticalTo(val dy: Float) : PathNode
data class PathCurveTo(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val x3: Float, val y3: Float) : PathNode
data class PathRelativeCurveTo(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float, val dx3: Float, val dy3: Float) : PathNode
data class PathReflectiveCurveTo(val x1: Float, val y1: Float, val x2: Float, val y2: Float) : PathNode
data class PathRelativeReflectiveCurveTo(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float) : PathNode
data class PathRelativeArcTo(
    val rx: Float, val ry: Float, val theta: Float, val isMoreThanHalf: Boolean, val isPositiveArc: Boolean, val dx: Float, val dy: Float
) : PathNode
enum class PathClose : PathNode { INSTANCE }

/** Records path nodes in order; each call appends one node. [kind] is a merged-class tag and selects nothing. */
class PathBuilder(kind: Byte) {
    /**
     * Unlike Compose's PathBuilder, this one has no quadratic-curve or arc commands.
     */
    val nodes = ArrayList<PathNode>()

    private fun add(node: PathNode): PathBuilder = apply { nodes.add(node) }

    fun moveTo(x: Float, y: Float) = add(PathMoveTo(x, y))
    fun lineTo(x: Float, y: Float) = add(PathLineTo(x, y))
    fun lineToRelative(dx: Float, dy: Float) = add(PathRelativeLineTo(dx, dy))
    fun horizontalLineTo(x: Float) = add(PathHorizontalTo(x))
    fun horizontalLineToRelative(dx: Float) = add(PathRelativeHorizontalTo(dx))
    fun verticalLineTo(y: Float) = add(PathVerticalTo(y))
    fun verticalLineToRelative(dy: Float) = add(PathRelativeVerticalTo(dy))
    fun curveTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) = add(PathCurveTo(x1, y1, x2, y2, x3, y3))
    fun curveToRelative(dx1: Float, dy1: Float, dx2: Float, dy2: Float, dx3: Float, dy3: Float) =
        add(PathRelativeCurveTo(dx1, dy1, dx2, dy2, dx3, dy3))
    fun reflectiveCurveTo(x1: Float, y1: Float, x2: Float, y2: Float) = add(PathReflectiveCurveTo(x1, y1, x2, y2))
    fun reflectiveCurveToRelative(dx1: Float, dy1: Float, dx2: Float, dy2: Float) = add(PathRelativeReflectiveCurveTo(dx1, dy1, dx2, dy2))
    fun close() = add(PathClose.INSTANCE)
}

object PathStarts {
    @JvmStatic fun startAt(x: Float, y: Float) = PathBuilder(1).moveTo(x, y)
}

/** Compose's SolidColor brush. */
class SolidFill(@JvmField val color: Long)

object PathDefaults {
    /** NonZero (1 is EvenOdd). */
    const val defaultFillType = 0
}

/** One filled path of an icon. */
class IconPath(val nodes: List<PathNode>, val fillType: Int, val fill: SolidFill)

/** A built vector icon: [paths] in drawing order on a viewport grid, shown [defaultWidth] × [defaultHeight] dp; [tint] null = none. */
class VectorIcon(
    val name: String, val defaultWidth: Float, val defaultHeight: Float, val viewportWidth: Float, val viewportHeight: Float,
    val tint: Long?, val autoMirror: Boolean, val paths: List<IconPath>
) {
    /** Paints the icon into width × height px at the canvas origin, every path in [tint] (as SrcIn does), else the icon's tint, else its own fill. */
    fun draw(canvas: Canvas, width: Float, height: Float, tint: Long?) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.save()
        canvas.scale(width / viewportWidth, height / viewportHeight)
        // autoMirror is never read here, so the icon is not flipped in right-to-left layouts,
        // unlike Compose's VectorPainter, which mirrors an autoMirror icon there.
        for (p in paths) {
            val path = Path()
            path.fillType = if (p.fillType == 1) Path.FillType.EVEN_ODD else Path.FillType.WINDING
            val pen = NodePen(path)
            p.nodes.forEach(pen::add)
            paint.color = ((tint ?: this.tint ?: p.fill.color) ushr 32).toInt()
            canvas.drawPath(path, paint)
        }
        canvas.restore()
    }
}

/** ImageVector.Builder; bits 5 and 6 of [defaults] leave the tint unset and the blend mode SrcIn (the only one drawn). */
class VectorIconBuilder(
    private val name: String, private val defaultWidth: Float, private val defaultHeight: Float,
    private val viewportWidth: Float, private val viewportHeight: Float, tintColor: Long, tintBlendMode: Int,
    private val autoMirror: Boolean, defaults: Int
) {
    private val tint = if (defaults and 32 != 0) null else tintColor
    private val paths = ArrayList<IconPath>()

    fun build() = VectorIcon(name, defaultWidth, defaultHeight, viewportWidth, viewportHeight, tint, autoMirror, paths.toList())

    companion object {
        /** Appends one path of [nodes] (PathNodes) filled with [fill]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun addPath(builder: VectorIconBuilder, nodes: List<*>, fillType: Int, fill: SolidFill) {
            // Only a fill type and fill colour are kept per path; unlike Compose's addPath, there
            // is no stroke, no separate fill or stroke alpha and no path name, so every icon here
            // paints fills only.
            builder.paths.add(IconPath(nodes as List<PathNode>, fillType, fill))
        }
    }
}

/** Replays nodes onto [path], keeping the pen, the subpath start and the last second control point (for reflections). */
private class NodePen(val path: Path) {
    var x = 0f
    var y = 0f
    var startX = 0f
    var startY = 0f
    var ctrlX = 0f
    var ctrlY = 0f

    private fun at(nx: Float, ny: Float) {
        x = nx; y = ny; ctrlX = nx; ctrlY = ny
    }

    private fun moveTo(nx: Float, ny: Float) {
        path.moveTo(nx, ny); startX = nx; startY = ny; at(nx, ny)
    }

    private fun lineTo(nx: Float, ny: Float) {
        path.lineTo(nx, ny); at(nx, ny)
    }

    private fun curveTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        path.cubicTo(x1, y1, x2, y2, x3, y3); x = x3; y = y3; ctrlX = x2; ctrlY = y2
    }

    private fun reflect(x2: Float, y2: Float, x3: Float, y3: Float) = curveTo(2 * x - ctrlX, 2 * y - ctrlY, x2, y2, x3, y3)

    /** The SVG elliptical arc from the pen to (ex, ey), as cubic pieces of at most 90°. */
    private fun arcTo(rxIn: Float, ryIn: Float, degrees: Float, large: Boolean, sweep: Boolean, ex: Float, ey: Float) {
        var rx = abs(rxIn.toDouble())
        var ry = abs(ryIn.toDouble())
        if (rx == 0.0 || ry == 0.0) return lineTo(ex, ey)
        if (x == ex && y == ey) return
        val phi = Math.toRadians(degrees.toDouble())
        val cp = cos(phi)
        val sp = sin(phi)
        val hx = (x - ex) / 2.0
        val hy = (y - ey) / 2.0
        val px = cp * hx + sp * hy
        val py = -sp * hx + cp * hy
        val lambda = px * px / (rx * rx) + py * py / (ry * ry)
        if (lambda > 1) {
            rx *= sqrt(lambda)
            ry *= sqrt(lambda)
        }
        val a = rx * rx * py * py + ry * ry * px * px
        val coef = (if (large == sweep) -1 else 1) * sqrt(max(0.0, (rx * rx * ry * ry - a) / a))
        val cxp = coef * rx * py / ry
        val cyp = -coef * ry * px / rx
        val cx = cp * cxp - sp * cyp + (x + ex) / 2.0
        val cy = sp * cxp + cp * cyp + (y + ey) / 2.0
        val start = atan2((py - cyp) / ry, (px - cxp) / rx)
        var delta = atan2((-py - cyp) / ry, (-px - cxp) / rx) - start
        if (sweep && delta < 0) delta += 2 * PI else if (!sweep && delta > 0) delta -= 2 * PI
        val n = ceil(abs(delta) / (PI / 2)).toInt()
        val step = delta / n
        val k = 4.0 / 3.0 * tan(step / 4)
        fun pointX(t: Double) = cx + rx * cos(t) * cp - ry * sin(t) * sp
        fun pointY(t: Double) = cy + rx * cos(t) * sp + ry * sin(t) * cp
        fun slopeX(t: Double) = -rx * sin(t) * cp - ry * cos(t) * sp
        fun slopeY(t: Double) = -rx * sin(t) * sp + ry * cos(t) * cp
        for (i in 0 until n) {
            val t1 = start + i * step
            val t2 = t1 + step
            val last = i == n - 1
            curveTo((pointX(t1) + k * slopeX(t1)).toFloat(), (pointY(t1) + k * slopeY(t1)).toFloat(),
                (pointX(t2) - k * slopeX(t2)).toFloat(), (pointY(t2) - k * slopeY(t2)).toFloat(),
                if (last) ex else pointX(t2).toFloat(), if (last) ey else pointY(t2).toFloat())
        }
    }

    fun add(n: PathNode) = when (n) {
        is PathMoveTo -> moveTo(n.x, n.y)
        is PathRelativeMoveTo -> moveTo(x + n.dx, y + n.dy)
        is PathLineTo -> lineTo(n.x, n.y)
        is PathRelativeLineTo -> lineTo(x + n.dx, y + n.dy)
        is PathHorizontalTo -> lineTo(n.x, y)
        is PathRelativeHorizontalTo -> lineTo(x + n.dx, y)
        is PathVerticalTo -> lineTo(x, n.y)
        is PathRelativeVerticalTo -> lineTo(x, y + n.dy)
        is PathCurveTo -> curveTo(n.x1, n.y1, n.x2, n.y2, n.x3, n.y3)
        is PathRelativeCurveTo -> curveTo(x + n.dx1, y + n.dy1, x + n.dx2, y + n.dy2, x + n.dx3, y + n.dy3)
        is PathReflectiveCurveTo -> reflect(n.x1, n.y1, n.x2, n.y2)
        is PathRelativeReflectiveCurveTo -> reflect(x + n.dx1, y + n.dy1, x + n.dx2, y + n.dy2)
        is PathRelativeArcTo -> arcTo(n.rx, n.ry, n.theta, n.isMoreThanHalf, n.isPositiveArc, x + n.dx, y + n.dy)
        PathClose.INSTANCE -> {
            path.close()
            at(startX, startY)
        }
    }
}
