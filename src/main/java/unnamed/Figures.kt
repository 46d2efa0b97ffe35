/*
 * The figures FigurePainter draws, their colours and scaled path builder, and the vector icons: the
 * solid-shape builder MiscIcons.solid and six of the icons whose art is missing, one shape each.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Path

/** The figures' colours (ARGB in the high 32 bits). */
object Palette {
    const val CROWN: Long = 0xFFF2B705L shl 32
    const val CROWN_BAND: Long = 0xFFC7771AL shl 32
    const val ACCENT: Long = 0xFFE53935L shl 32
    const val GEM: Long = 0xFF1E88E5L shl 32
    const val PIECE_LIGHT: Long = 0xFFB0804EL shl 32
    const val PIECE_DARK: Long = 0xFF3B2A20L shl 32
}

/** Paints figure parts given in dp: coordinates, radii and widths are multiplied by the scope's density. */
object FigurePainter {
    const val SHADOW: Long = 0x40000000L shl 32
    const val OUTLINE: Long = 0xFF2B2630L shl 32

    /** A stroke [width] dp wide (the draw calls' style, in px). */
    @JvmStatic fun stroke(scope: CanvasScope, width: Float): Float = width * scope.density

    /** Draws a shape filled with [color], then (for a positive [outlineWidth], in dp) its outline in OUTLINE. */
    private inline fun outlined(scope: CanvasScope, color: Long, outlineWidth: Float, draw: (Long, Float?) -> Unit) {
        draw(color, null)
        if (outlineWidth > 0f) draw(OUTLINE, stroke(scope, outlineWidth))
    }

    /** [path] is in px. */
    @JvmStatic fun drawOutlinedPath(scope: CanvasScope, path: ShapePath, color: Long, outlineWidth: Float) =
        outlined(scope, color, outlineWidth) { c, style -> DrawCalls.drawPath(scope, path, c, 1f, style, 0) }

    /** Bit 5 of [defaults] marks the outline colour as defaulted: it is always OUTLINE. */
    @JvmStatic fun drawOutlinedCircle(scope: CanvasScope, cx: Float, cy: Float, radius: Float, color: Long, outlineWidth: Float, defaults: Int) =
        outlined(scope, color, outlineWidth) { c, style ->
            DrawCalls.drawCircle(scope, c, radius * scope.density, scope.offset(cx, cy), 1f, style, 0)
        }

    /** Bit 7 of [defaults] marks the outline colour as defaulted: it is always OUTLINE. */
    @JvmStatic fun drawOutlinedRoundRect(
        scope: CanvasScope, x: Float, y: Float, width: Float, height: Float, cornerRadius: Float, color: Long, outlineWidth: Float, defaults: Int
    ) = outlined(scope, color, outlineWidth) { c, style ->
        DrawCalls.drawRoundRect(scope, c, scope.offset(x, y), scope.size(width, height), scope.size(cornerRadius, cornerRadius), style, 1f, 0)
    }

    /** A round-capped line [strokeWidth] dp wide. */
    @JvmStatic fun drawLine(scope: CanvasScope, x1: Float, y1: Float, x2: Float, y2: Float, strokeWidth: Float, color: Long) {
        val d = scope.density
        val paint = scope.paint(color, 1f, strokeWidth * d)
        paint.strokeCap = Paint.Cap.ROUND
        scope.drawContext.canvas().drawLine(x1 * d, y1 * d, x2 * d, y2 * d, paint)
    }
}

/** Builds a ShapePath from grid coordinates, each multiplied by [scale]; [kind] is a merged-class tag and selects nothing. */
class ScaledPathBuilder(private val scale: Float, kind: Byte) {
    val path = ShapePath()
    private val p: Path get() = path.path

    fun moveTo(x: Float, y: Float) = p.moveTo(x * scale, y * scale)
    fun lineTo(x: Float, y: Float) = p.lineTo(x * scale, y * scale)
    fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) = p.quadTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale)
    fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) =
        p.cubicTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale, x3 * scale, y3 * scale)
    fun close() = p.close()

    /** Adds the block x..x+width by y..y+height, clockwise like the outlines so the fill has no hole. */
    fun addBase(x: Float, y: Float, width: Float, height: Float) =
        p.addRect(x * scale, y * scale, (x + width) * scale, (y + height) * scale, Path.Direction.CW)

    companion object {
        /** Adds a closed clockwise circle. */
        @JvmStatic fun addCircle(builder: ScaledPathBuilder, cx: Float, cy: Float, r: Float) = with(builder) {
            p.addCircle(cx * scale, cy * scale, r * scale, Path.Direction.CW)
        }
    }
}

/** The six figures drawPiece draws, by ordinal. */
enum class PieceKind { PAWN, ROOK, KNIGHT, BISHOP, QUEEN, KING }

// Icon holders: the cached fields are filled on first use by FontAndIconHelper.buildAchievements; the
// functions give icons whose art the app lacks, one plain solid shape each, built once.

object MiscIcons {
    private val placeholder by lazy {
        solid("Solid.Placeholder", listOf(PathMoveTo(4f, 12f), PathRelativeArcTo(8f, 8f, 0f, true, true, 16f, 0f),
            PathRelativeArcTo(8f, 8f, 0f, true, true, -16f, 0f), PathClose.INSTANCE))
    }
    private val streak by lazy {
        solid("Solid.Streak", PathStarts.startAt(13f, 2f).lineTo(4f, 14f).horizontalLineToRelative(7f).lineToRelative(-1f, 8f)
            .lineToRelative(9f, -12f).horizontalLineToRelative(-7f).close().nodes)
    }

    /** A circle. */
    @JvmStatic fun placeholderIcon(): VectorIcon = placeholder

    /** A lightning bolt. */
    @JvmStatic fun streakIcon(): VectorIcon = streak

    /** A 24-dp icon of one path of [nodes] in the icon fill. */
    @JvmStatic fun solid(name: String, nodes: List<PathNode>): VectorIcon {
        val builder = VectorIconBuilder(name, 24f, 24f, 24f, 24f, 0L, 0, false, 96)
        VectorIconBuilder.addPath(builder, nodes, PathDefaults.defaultFillType, SolidFill(PackedColor.ICON_FILL))
        return builder.build()
    }
}

object StarIcons {
    private val wins by lazy {
        MiscIcons.solid("Solid.Wins", PathStarts.startAt(12f, 2f).lineTo(14.9f, 8.6f).lineTo(22f, 9.3f).lineTo(16.6f, 14f).lineTo(18.2f, 21f)
            .lineTo(12f, 17.3f).lineTo(5.8f, 21f).lineTo(7.4f, 14f).lineTo(2f, 9.3f).lineTo(9.1f, 8.6f).close().nodes)
    }

    /** A five-pointed star. */
    @JvmStatic fun winsIcon(): VectorIcon = wins
}

object TrendIcons {
    @JvmField var trendingUp: VectorIcon? = null
    private val games by lazy {
        MiscIcons.solid("Solid.Games", PathStarts.startAt(4f, 4f).horizontalLineToRelative(16f).verticalLineToRelative(16f)
            .horizontalLineToRelative(-16f).close().nodes)
    }

    /** A square. */
    @JvmStatic fun gamesIcon(): VectorIcon = games
}

object OnlineIcons {
    private val onlineWin by lazy {
        MiscIcons.solid("Solid.OnlineWin", PathStarts.startAt(12f, 3f).lineTo(22f, 21f).horizontalLineTo(2f).close().nodes)
    }

    /** A triangle. */
    @JvmStatic fun onlineWinIcon(): VectorIcon = onlineWin
}

object RankIcons {
    @JvmField var militaryTech: VectorIcon? = null
    private val friend by lazy {
        MiscIcons.solid("Solid.Friend", PathStarts.startAt(10f, 3f).horizontalLineToRelative(4f).verticalLineToRelative(7f)
            .horizontalLineToRelative(7f).verticalLineToRelative(4f).horizontalLineToRelative(-7f).verticalLineToRelative(7f)
            .horizontalLineToRelative(-4f).verticalLineToRelative(-7f).horizontalLineToRelative(-7f).verticalLineToRelative(-4f)
            .horizontalLineToRelative(7f).close().nodes)
    }

    /** A plus sign. */
    @JvmStatic fun friendIcon(): VectorIcon = friend
}

object FlameIcons {
    @JvmField var whatshot: VectorIcon? = null
}

object ExploreIcons {
    @JvmField var explore: VectorIcon? = null
}

object DiamondIcons {
    @JvmField var diamond: VectorIcon? = null
}
