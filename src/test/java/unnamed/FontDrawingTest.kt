/*
 * Checks FontAndIconHelper's drawing routines by rendering into real bitmaps with Robolectric's
 * native graphics and sampling pixels. It also tests the helper's icon caching, geometry helpers,
 * range coercion, byte escaping and chain lookup. drawn creates a bitmap, runs a figure through
 * kept, and compares the colour expected at each sampled point. kept also asserts that the figure
 * left the canvas's save count, matrix, clip and drawing size as it found them. Colours are Longs
 * with ARGB in the upper 32 bits, and 0 stands for a transparent pixel.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import java.lang.Float.floatToRawIntBits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Canvas rasterise into the bitmap, which the pixel checks depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FontDrawingTest {
    private val h = FontAndIconHelper
    /**
     * A 32-bit ARGB value is shifted into the high half, which is where drawn reads it from.
     */
    private val red = 0xFFFF0000L shl 32
    private val blue = 0xFF0000FFL shl 32

    /**
     * Puts the raw bits of a in the high half and b in the low half; masking b keeps its sign bits
     * out of a's half.
     */
    private fun pack(a: Float, b: Float) = (floatToRawIntBits(a).toLong() shl 32) or (floatToRawIntBits(b).toLong() and 0xffffffffL)

    /** Runs [figure] on [canvas] at [density]; the save count, matrix, clip and drawing size must be as found. */
    private fun kept(canvas: Canvas, density: Float, figure: (CanvasScope) -> Unit) {
        val scope = CanvasScope(canvas, density)
        // The matrix and clip are compared as copies, and the drawing size is included so that a
        // figure which resizes the scope is caught.
        fun state() = listOf(canvas.saveCount, canvas.matrix, canvas.clipBounds, scope.drawContext.getSize())
        val before = state()
        figure(scope)
        assertEquals(before, state())
    }

    /** Draws [figure] into a fresh w × h bitmap and asserts the colour (packed, 0 = nothing) at each (x, y). */
    private fun drawn(w: Int, hgt: Int, density: Float, vararg spots: Triple<Int, Int, Long>, figure: (CanvasScope) -> Unit) {
        val bitmap = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888)
        kept(Canvas(bitmap), density, figure)
        // Only the high 32 bits of the expected value are compared, as hex strings, so a failure
        // shows both colours; 0 checks for an untouched pixel.
        for ((x, y, c) in spots) assertEquals("($x, $y)", Integer.toHexString((c ushr 32).toInt()), Integer.toHexString(bitmap.getPixel(x, y)))
    }

    private fun at(x: Int, y: Int, c: Long) = Triple(x, y, c)

    @Test
    fun d2CrownStandsOnItsAnchorAndTurnsAboutIt() {
        // At density 2 with rotation 0, the crown sits above its accent and gems, and pixel (200,
        // 10) stays empty.
        drawn(400, 400, 2f, at(200, 56, Palette.CROWN), at(160, 292, Palette.CROWN_BAND), at(200, 312, Palette.ACCENT),
            at(100, 312, Palette.GEM), at(200, 10, 0)) { h.drawCrown(it, 100f, 100f, 200f, 0f) }
        // Turned 90 degrees about the same anchor, the crown colour moves to the right and the
        // accent to the left.
        drawn(400, 400, 2f, at(344, 200, Palette.CROWN), at(88, 200, Palette.ACCENT)) { h.drawCrown(it, 100f, 100f, 200f, 90f) }
    }

    @Test
    fun d2FiguresPaintTheirPartsWhereTheCodePutsThem() {
        drawn(200, 200, 1f, at(100, 40, blue), at(100, 105, FigurePainter.SHADOW), at(100, 5, 0)) { h.drawProfileIcon(it, 100f, 100f, 100f, blue) }
        // The blue shadow shows just below the red 40-high body and stops before y 46.
        drawn(120, 60, 1f, at(50, 20, red), at(50, 42, blue), at(50, 46, 0)) { h.drawShadowedRoundRect(0f, 0f, 100f, 40f, 8f, 4f, red, blue, it) }
        // Sixteen points trace a 10 by 10 square, four points per side.
        val square = floatArrayOf(0f, 0f, 3f, 0f, 7f, 0f, 10f, 0f, 10f, 0f, 10f, 3f, 10f, 7f, 10f, 10f,
            10f, 10f, 7f, 10f, 3f, 10f, 0f, 10f, 0f, 10f, 0f, 7f, 0f, 3f, 0f, 0f)
        // With scale 2 and offset 10, the square spans 10 to 30, which at density 2 is pixels 20
        // to 60. Points just inside are red and points just outside are empty.
        drawn(80, 80, 2f, at(22, 22, red), at(58, 58, red), at(18, 18, 0), at(62, 62, 0)) { h.drawScaledShape(it, ShapeData(square), 10f, 10f, 2f, red) }
        drawn(120, 160, 2f, at(0, 70, FigurePainter.OUTLINE), at(4, 70, PackedColor.HIGHLIGHT), at(15, 125, red), at(110, 150, 0)) {
            // The badge size is packed as 100 wide by 140 high.
            h.drawFriendBadge(it, pack(100f, 140f), red, blue, "7")
        }
        // The first colour fills the bottom of the tube and the second sits above it, with a
        // translucent white highlight higher up.
        drawn(60, 130, 2f, at(24, 100, red), at(24, 78, blue), at(24, 40, 0x73FFFFFFL shl 32), at(2, 114, 0)) {
            h.drawTube(it, listOf(PackedColor(red), PackedColor(blue)))
        }
    }

    @Test
    fun d2TrophyClipsItsBandsAndDropsTheShadowWhenTurned() {
        val band = UiHelpers.colorOf(0xFFDCE3ECL)
        // Upright at rotation 0, the trophy drops a shadow at its base and its band is clipped to
        // the grey.
        drawn(200, 220, 1f, at(95, 172, PackedColor.HIGHLIGHT), at(100, 131, Palette.ACCENT), at(112, 172, band), at(115, 118, 0),
            at(100, 203, FigurePainter.SHADOW)) { h.drawTrophyIcon(it, 100f, 200f, 100f, 0f) }
        // Turned by 5 degrees, there is no shadow at the base.
        drawn(200, 220, 1f, at(100, 203, 0)) { h.drawTrophyIcon(it, 100f, 200f, 100f, 5f) }
    }

    @Test
    fun d2BallIsSolidOrStripedAndItsDefaultsBitsWin() {
        val white = PackedColor.HIGHLIGHT
        // A solid ball is red below and beside its centre, and a striped ball is white below and
        // red at the side.
        drawn(160, 160, 4f, at(80, 100, red), at(92, 80, white), at(80, 40, 0)) { h.drawBall(it, 20f, 20f, red, false, 0) }
        drawn(160, 160, 4f, at(80, 100, white), at(98, 80, red)) { h.drawBall(it, 20f, 20f, red, true, 0) }
        // With flag bits 0x30, the striped request draws the same as a solid ball.
        drawn(160, 160, 4f, at(80, 100, red), at(92, 80, red)) { h.drawBall(it, 20f, 20f, red, true, 0x30) }
    }

    @Test
    fun d2PiecesStandOnTheirBaseInLightOrDarkColours() {
        // The light pawn stands on y 200, with a shadow just below it.
        drawn(200, 220, 1f, at(100, 136, Palette.PIECE_LIGHT), at(100, 158, PackedColor.HIGHLIGHT), at(100, 195, Palette.PIECE_LIGHT),
            at(100, 204, FigurePainter.SHADOW), at(100, 100, 0)) { h.drawPiece(it, PieceKind.PAWN, 100f, 200f, 100f, false) }
        drawn(200, 220, 1f, at(100, 140, FigurePainter.OUTLINE), at(110, 178, FigurePainter.OUTLINE), at(100, 195, Palette.PIECE_DARK)) {
            h.drawPiece(it, PieceKind.KNIGHT, 100f, 200f, 100f, true)
        }
        // Builds only the piece's path at the given scale and measures its exact bounds.
        fun bounds(piece: PieceKind, scale: Float) = RectF().also { ScaledPathBuilder(scale, 1).apply { h.buildPiecePath(this, piece) }.path.path.computeBounds(it, true) }
        assertEquals(RectF(22f, 14f, 78f, 92f), bounds(PieceKind.PAWN, 1f))
        assertEquals(RectF(16.5f, 3.5f, 83.5f, 92f), bounds(PieceKind.QUEEN, 1f))
        // Every piece's path ends at 92, and scale 2 doubles that to 184.
        assertEquals(PieceKind.values().map { 92f }, PieceKind.values().map { bounds(it, 1f).bottom })
        assertEquals(184f, bounds(PieceKind.KING, 2f).bottom)
    }

    @Test
    fun d2AFailingDrawStillLeavesTheCanvasAsFound() {
        // These overrides throw, so the draws fail partway through.
        val canvas = object : Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) = throw IllegalStateException()
            override fun drawRect(rect: RectF, paint: Paint) = throw IllegalStateException()
            override fun drawLine(x1: Float, y1: Float, x2: Float, y2: Float, paint: Paint) = throw IllegalStateException()
        }
        val figures = listOf<(CanvasScope) -> Unit>({ h.drawCrown(it, 100f, 100f, 200f, 30f) }, { h.drawTrophyIcon(it, 100f, 200f, 100f, 30f) },
            { h.drawPiece(it, PieceKind.ROOK, 100f, 200f, 100f, false) })
        // Each figure must pass the exception on yet still restore the save count, matrix and
        // clip, so its restoring steps have to run even on failure.
        for (figure in figures) kept(canvas, 2f) { scope -> assertThrows(IllegalStateException::class.java) { figure(scope) } }
    }

    @Test
    fun d3PlayArrowIsBuiltOnceAndPaintsItsTriangle() {
        val icon = h.playArrow()
        // The first call builds the icon and stores it in playArrowIcon, and later calls return
        // that same instance.
        assertSame(icon, h.playArrow())
        assertSame(icon, h.playArrowIcon)
        val bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        icon.draw(Canvas(bitmap), 24f, 24f, null)
        // Drawn at 24 by 24, the triangle fills the centre in black and leaves (4, 12) empty.
        assertEquals(0xFF000000.toInt(), bitmap.getPixel(12, 12))
        assertEquals(0, bitmap.getPixel(4, 12))
    }

    @Test
    fun d3EveryIconIsCachedAfterItsFirstBuild() {
        val icons = listOf(h.supportAgent(), h.taskAlt(), h.verified(), h.volumeUp())
        // Each getter returns the value cached in its matching field.
        assertEquals(icons, listOf(h.supportAgent(), h.taskAlt(), h.verified(), h.volumeUp()))
        assertEquals(icons, listOf(h.supportAgentIcon, h.taskAltIcon, h.verifiedIcon, h.volumeUpIcon))
        // Even with empty inputs, buildAchievements returns achievements whose icons are equal on
        // a second build.
        fun achievementIcons() = h.buildAchievements(emptyMap<Any, Any>(), PlayerStats(0, 0), emptyList<Any>(), 0, 0).map { (it as Achievement).icon }
        val first = achievementIcons()
        assertEquals(first, achievementIcons())
        // The sampled slots reuse icons from the other icon holders.
        assertEquals(listOf(RankIcons.militaryTech, FlameIcons.whatshot, ExploreIcons.explore, ResourceHelpers.wifi, TrendIcons.trendingUp,
            DiamondIcons.diamond), first.slice(listOf(1, 4, 5, 7, 10, 11)))
    }

    @Test
    fun d4HelpersGiveTheDocumentedValues() {
        // Each packed half is halved, so 100 by 40 becomes 50 by 20.
        assertEquals(pack(50f, 20f), h.halfSize(pack(100f, 40f)))
        // With radii 10 and 5, the point (6, 3) gives 0.36 + 0.36 = 0.72, which is inside.
        assertTrue(h.isInsideEllipse(6f, 3f, 0f, 0f, pack(10f, 5f)))
        assertTrue(h.isPointInShape(5f, 5f, ShapePath().apply { path.addRect(0f, 0f, 10f, 10f, Path.Direction.CW) }))
        val lines = Array(3) { AlignmentMark() }
        // The three marks measure 12, 7 and 20, by their index.
        val measured = MeasuredContent { floatArrayOf(12f, 7f, 20f)[lines.indexOf(it)] }
        // The flag set to true gives 20 and set to false gives 7.
        assertEquals(listOf(20f, 7f), listOf(true, false).map { h.minOrDefault(measured, it, lines, -1f) })
        // untilRange(2, 5) covers 2 to 4, and step 2 keeps first 2 and last 4.
        val span = h.withStep(h.untilRange(2, 5), 2)
        assertEquals(listOf(2, 4, 2), listOf(span.first, span.last, span.step))
        assertEquals(0, h.coerceInInt(-3, 0, 10))
    }

    @Test
    fun d4EdgesSignsNaNAndEmptyRanges() {
        // Negative sizes are halved as well.
        assertEquals(pack(-2f, -4f), h.halfSize(pack(-4f, -8f)))
        // A point on the edge (x 10 with radius 10) counts as inside, 11 does not, and a zero x
        // radius contains nothing.
        assertEquals(listOf(true, false, false), listOf(10f to pack(10f, 5f), 11f to pack(10f, 5f), 6f to pack(0f, 5f))
            .map { (x, radii) -> h.isInsideEllipse(x, 0f, 0f, 0f, radii) })
        val shape = ShapePath().apply { path.addRect(0f, 0f, 10f, 10f, Path.Direction.CW) }
        assertFalse(h.isPointInShape(20f, 20f, shape))
        // A NaN coordinate throws with this message instead of returning false.
        assertEquals("Invalid rectangle, make sure no value is NaN",
            assertThrows(IllegalStateException::class.java) { h.isPointInShape(Float.NaN, 5f, shape) }.message)
        // The failed check leaves the shape's bounds unchanged.
        assertEquals(RectF(0f, 0f, 10f, 10f), RectF().also { shape.path.computeBounds(it, true) })
        val nan = MeasuredContent { Float.NaN }
        // With no marks, or only NaN measurements, the default of -1 comes back.
        assertEquals(listOf(-1f, -1f), listOf(emptyArray(), arrayOf(AlignmentMark())).map { h.minOrDefault(nan, true, it, -1f) })
        // A descending range keeps its direction, so step 3 becomes -3.
        assertEquals(-3, h.withStep(IntSpan(10, 1, -1), 3).step)
        assertEquals("Step must be positive, was: 0.", assertThrows(IllegalArgumentException::class.java) { h.withStep(IntSpan.EMPTY, 0) }.message)
        // Nothing lies below Int.MIN_VALUE, so the shared EMPTY span is returned.
        assertSame(IntSpan.EMPTY, h.untilRange(0, Int.MIN_VALUE))
    }

    /**
     * Comparison is by n only, so equal values tie while staying distinct objects for assertSame.
     */
    private class Ordered(val n: Int) : OrderedValue {
        override fun compareTo(other: OrderedValue) = n.compareTo((other as Ordered).n)
        override fun toString() = "#$n"
    }

    @Test
    fun d4CoerceRejectsAnEmptyRangeAndKeepsTheValueOnATie() {
        // A maximum below the minimum throws, and both bounds appear in the message.
        assertEquals("Cannot coerce value to an empty range: maximum 0 is less than minimum 10.",
            assertThrows(IllegalArgumentException::class.java) { h.coerceInInt(5, 10, 0) }.message)
        assertEquals("Cannot coerce value to an empty range: maximum 0.0 is less than minimum 10.0.",
            assertThrows(IllegalArgumentException::class.java) { h.coerceInDouble(5.0, 10.0, 0.0) }.message)
        // 3 is lifted to 5, Long.MAX_VALUE is clamped to 100, and a NaN minimum leaves 5f
        // unchanged.
        assertEquals(listOf(5, 100L, 5f), listOf(h.coerceAtLeastInt(3, 5), h.coerceInLong(Long.MAX_VALUE, 0, 100), h.coerceInFloat(5f, Float.NaN, 10f)))
        // A NaN value passes through unchanged.
        assertTrue(h.coerceInDouble(Double.NaN, 0.0, 10.0).isNaN())
        val five = Ordered(5)
        val bound = Ordered(5)
        val low = Ordered(1)
        // On a tie with a bound, the value itself is returned rather than the bound.
        assertSame(five, h.coerceInComparable(five, bound, Ordered(9)))
        assertSame(five, h.coerceAtMostComparable(five, bound))
        // A value below the minimum returns the bound instance.
        assertSame(bound, h.coerceInComparable(low, bound, Ordered(9)))
        // Above the maximum, the maximum instance low is returned.
        assertSame(low, h.coerceAtMostComparable(Ordered(6), low))
    }

    /**
     * Each int is truncated to a byte before escaping.
     */
    private fun escaped(vararg bytes: Int) = h.escapeBytes(ByteSequence(ByteArray(bytes.size) { bytes[it].toByte() }))

    @Test
    fun d5EscapeBytesQuotesTextAndEscapesTheRest() {
        // Printable bytes stay as they are, the quote and newline get backslash escapes, and byte
        // 0xFF becomes octal 377.
        assertEquals("say \\\"hi\\\"\\n\\377", h.escapeBytes(ByteSequence("say \"hi\"\n".toByteArray() + (-1).toByte())))
    }

    @Test
    fun d5EveryNamedEscapeAndBothEdgesOfPrintable() {
        assertEquals("\\'\\\\\\a\\b\\t\\v\\f\\r", escaped(39, 92, 7, 8, 9, 11, 12, 13))
        // Printable means 32 to 126, so 31, 127, 0 and -128 become three-digit octal (-128 is
        // 200).
        assertEquals("\\037 ~\\177\\000\\200", escaped(31, 32, 126, 127, 0, -128))
        // An empty sequence escapes to an empty string.
        assertEquals("", escaped())
    }

    @Test
    fun d7LastOfFollowsTheChainToItsEnd() {
        val end = ChainEntry()
        // lastOf follows the links to the final entry, and an entry with no link is its own last.
        assertSame(end, h.lastOf(ChainEntry(ChainEntry(end))))
        assertSame(end, h.lastOf(end))
    }
}
