/*
 * Declares an abstract typeface factory whose subclasses turn font resources, font family entries
 * and font info arrays into Typeface objects, and a companion of static helpers the app calls
 * directly. The helpers build StaticLayouts, draw figures, badges and tokens on a canvas, build
 * and cache vector icons on first use, emit Compose UI through explicit composer groups and nodes,
 * walk modifier-node trees, and clamp numbers and ranges. Each drawing helper rotates or
 * translates the canvas and undoes the change in finally blocks, so callers get back an unchanged
 * transform. The icon cache fields and cameraUseCaseProvider are the only shared mutable state,
 * and simulateAddUseCases requires the provider to be assigned first.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.text.TextUtils
import app.welsavik.sling.R
import java.lang.Float.floatToRawIntBits
import java.lang.Float.intBitsToFloat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Base class for creating typefaces from font resources and font infos.
 *
 * The companion groups shared drawing, layout and composable helpers together with the
 * lazily built vector icons they use.
 */
abstract class FontAndIconHelper {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(unused: Int)

    /**
     * The default body always throws IllegalStateException, so any subclass that is asked for
     * font-info fallback must override it. The message ties the call to API 29 and later.
     */
    open fun createFromFontInfoWithFallback(context: Context, fonts: List<*>, style: Int): Typeface? {
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Every create method returns a nullable Typeface, so callers must handle a null result for
     * any entry, file or font-info array the subclass cannot turn into a face.
     */
    abstract fun createFromFontFamilyEntry(context: Context, entry: FontFamilyEntry, resources: Resources, style: Int): Typeface?

    abstract fun createFromFontInfo(context: Context, fonts: Array<FontInfoEntry>, style: Int): Typeface?

    abstract fun createFromResourcesFontFile(context: Context, resources: Resources, id: Int, path: String): Typeface?

    abstract fun obtainResult(): ResultEntry

    /**
     * These abstract members have no body in the base class, so every concrete subclass must
     * implement all of them before it can be instantiated.
     */
    abstract fun invalidate()

    abstract fun setEnabled(enabled: Boolean)

    abstract fun setVisible(visible: Boolean)

    abstract fun start()

    abstract fun stop()

    companion object {
        // Icon caches start null. The matching builder below fills each one on its first call, and
        // later calls return the stored instance. No lock guards the check and the store, so two
        // threads making the first call together may each build an icon, and the later store
        // replaces the earlier one.
        @JvmField
        var playArrowIcon: VectorIcon? = null

        @JvmField
        var supportAgentIcon: VectorIcon? = null

        @JvmField
        var taskAltIcon: VectorIcon? = null

        @JvmField
        var additionalIcon: VectorIcon? = null

        // Supplies the camera repository, coordinator, config factory and spec query that
        // simulateAddUseCases reads. While it is null that method reports an illegal state instead
        // of simulating anything.
        @JvmField
        var cameraUseCaseProvider: CameraProviderHolder? = null

        @JvmField
        var verifiedIcon: VectorIcon? = null

        @JvmField
        var volumeUpIcon: VectorIcon? = null

        @JvmField
        var secondaryIcon: VectorIcon? = null

        // Validates every size argument, then builds a StaticLayout over text from index 0 to end.
        // Line spacing is fixed at add 0 and multiply 1, and indents are cleared, so the result
        // depends only on the arguments. Example: text "hello" with end 5 and width 200 lays out
        // the whole word, and end 6 triggers the invalid-end report.
        @JvmStatic
        fun buildStaticLayout(
            text: CharSequence, paint: TextPaint, width: Int, end: Int,
            textDirection: TextDirectionHeuristic, alignment: Layout.Alignment, maxLines: Int,
            ellipsize: TextUtils.TruncateAt?, ellipsizedWidth: Int, justificationMode: Int, includePad: Boolean,
            breakStrategy: Int, lineBreakStyle: Int, lineBreakWordStyle: Int, hyphenationFrequency: Int
        ): StaticLayout {
            // The start index is always 0, so this first test on end is the only start check the
            // method makes, even though its message names start.
            if (end < 0) {
                LayoutChecks.invalid("invalid start value")
            }
            val length = text.length
            if (end < 0 || end > length) {
                LayoutChecks.invalid("invalid end value")
            }
            if (maxLines < 0) {
                LayoutChecks.invalid("invalid maxLines value")
            }
            if (width < 0) {
                LayoutChecks.invalid("invalid width value")
            }
            if (ellipsizedWidth < 0) {
                LayoutChecks.invalid("invalid ellipsizedWidth value")
            }
            // Builder.obtain takes the character range from 0 up to end, exclusive, plus the paint
            // and the wrap width in pixels. The checks above keep that range inside the text.
            val builder = StaticLayout.Builder.obtain(text, 0, end, paint, width)
            builder.setTextDirection(textDirection)
            builder.setAlignment(alignment)
            builder.setMaxLines(maxLines)
            builder.setEllipsize(ellipsize)
            builder.setEllipsizedWidth(ellipsizedWidth)
            // Adding 0 and multiplying by 1 leaves each line height exactly as the font metrics
            // give it.
            builder.setLineSpacing(0.0f, 1.0f)
            builder.setIncludePad(includePad)
            builder.setBreakStrategy(breakStrategy)
            builder.setHyphenationFrequency(hyphenationFrequency)
            builder.setIndents(null, null)
            builder.setJustificationMode(justificationMode)
            // Each block below runs only from its SDK level upward, because the builder calls it
            // makes exist only from that level. The three tests are independent, so a device at 35
            // gets all three adjustments in order.
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.P) {
                StaticLayoutApi28.applyFallbackSpacing(builder)
            }
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                StaticLayoutApi33.applyLineBreakConfig(builder, lineBreakStyle, lineBreakWordStyle)
            }
            if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                StaticLayoutApi35.applyApi35(builder)
            }
            return builder.build()
        }

        // Draws a crown on a 100 by 100 design grid scaled to size, so one grid step is unit =
        // size / 100. The canvas is saved, rotated around (x, y), then translated so that grid
        // point (50, 40) falls on (x, y). Example: size 200 at density 2 gives unit 2 and a path
        // scale of 4, so the top peak at grid (50, 4) sits 36 × 4 = 144 px above the pixel
        // position of (x, y) before rotation.
        @JvmStatic
        fun drawCrown(scope: CanvasScope, x: Float, y: Float, size: Float, rotation: Float) {
            // Both outer jewels use this y, and the outline's side peaks are at (2, 16) and (98,
            // 16), so those jewels sit exactly on the peaks.
            val sideJewelY: Float = 16.0f
            val density = scope.density
            val unit = size / 100.0f
            // The pivot is the anchor (x, y) itself, the same point that grid (50, 40) is pinned
            // to below, so rotation turns the crown about that point without moving the anchor.
            val pivot = scope.offset(x, y)
            val drawContext = scope.drawContext
            val transform = drawContext.transform
            // savedSize goes to restoreAfter in the outer finally, which pairs it with the canvas
            // save on the next line, so the rotation is undone even when drawing throws.
            val savedSize = transform.getSize()
            transform.canvas().save()
            // The rotation is applied before the translation, so the translation happens in the
            // rotated frame and every part of the crown tilts together.
            try {
                transform.transformer.rotate(rotation, pivot)
                val halfWidth = unit * 50.0f
                // dx and dy are pixels: the grid offset (50, 40) times unit is taken from the
                // anchor, and the result is multiplied by density. The matching negative translate
                // in the inner finally cancels them exactly.
                val dx = (x - halfWidth) * density
                val dy = (y - unit * 40.0f) * density
                drawContext.transform.transformer.translate(dx, dy)
                try {
                    // scale turns grid numbers straight into pixels for the outline path. The
                    // jewel, band and gem calls below pass values multiplied by unit only, without
                    // density.
                    val scale = density * unit
                    val crown = ShapePaths.create()
                    // Seven-point outline: base corners at grid y 62, side peaks at (2, 16) and
                    // (98, 16), valleys at y 40, and the top peak at (50, 4). close() joins the
                    // last corner back to the first.
                    crown.moveTo(8.0f * scale, 62.0f * scale)
                    crown.lineTo(2.0f * scale, 16.0f * scale)
                    crown.lineTo(28.0f * scale, 40.0f * scale)
                    crown.lineTo(50.0f * scale, 4.0f * scale)
                    crown.lineTo(72.0f * scale, 40.0f * scale)
                    crown.lineTo(98.0f * scale, 16.0f * scale)
                    crown.lineTo(92.0f * scale, scale * 62.0f)
                    crown.close()
                    val crownColor = Palette.CROWN
                    // The outline is 5% of size for the crown, jewels and band. The gems use a
                    // thinner 3.5%.
                    val outlineWidth = 0.05f * size
                    FigurePainter.drawOutlinedPath(scope, crown, crownColor, outlineWidth)
                    val leftJewel = ValuePair(2.0f, sideJewelY)
                    val topJewel = ValuePair(50.0f, 4.0f)
                    // The jewel centres, grid (2, 16), (50, 4) and (98, 16), match the three peaks
                    // of the outline. Each centre becomes a multiple of unit, and each jewel has a
                    // radius of 7 units.
                    for (jewel in CollectionHelpers.asList(arrayOf(leftJewel, topJewel, ValuePair(98.0f, sideJewelY))) as List<ValuePair>) {
                        FigurePainter.drawOutlinedCircle(scope, (jewel.first as Number).toFloat() * unit, (jewel.second as Number).toFloat() * unit, 7.0f * unit,
                            Palette.CROWN, outlineWidth, 32)
                    }
                    // The band spans grid x 4 to 96 and y 58 to 78 with corner radius 5. It
                    // overlaps the base of the outline at y 62, so it is drawn after the outline
                    // to cover that edge.
                    val bandX = unit * 4.0f
                    val bandY = unit * 58.0f
                    val bandWidth = 92.0f * unit
                    val bandHeight = unit * 20.0f
                    val bandRadius = unit * 5.0f
                    val bandColor = Palette.CROWN_BAND
                    FigurePainter.drawOutlinedRoundRect(scope, bandX, bandY, bandWidth, bandHeight, bandRadius, bandColor, outlineWidth, 128)
                    // The gem row at grid y 68 is the middle of the band (58 + 20 / 2). The centre
                    // gem uses halfWidth, grid x 50. The side gems at grid x 25 and 75 reuse
                    // bandX, 4 units, as their radius.
                    val gemY = unit * 68.0f
                    val centerGemColor = Palette.ACCENT
                    val gemOutline = size * 0.035f
                    FigurePainter.drawOutlinedCircle(scope, halfWidth, gemY, unit * 6.0f, centerGemColor, gemOutline, 32)
                    val sideGemColor = Palette.GEM
                    FigurePainter.drawOutlinedCircle(scope, unit * 25.0f, gemY, bandX, sideGemColor, gemOutline, 32)
                    FigurePainter.drawOutlinedCircle(scope, unit * 75.0f, gemY, bandX, sideGemColor, gemOutline, 32)
                    // shineX is passed twice, as the start x and as the end y, so the stroke runs
                    // from grid (30, 22) to (36, 30), drawn in the highlight color at alpha 0.7.
                    val shineX = unit * 30.0f
                    FigurePainter.drawLine(scope, shineX, unit * 22.0f, unit * 36.0f, shineX, size * 0.04f,
                        PackedColor.withAlpha(0.7f, 0.0f, 0.0f, 0.0f, 14, PackedColor.HIGHLIGHT))
                } finally {
                    drawContext.transform.transformer.translate(-dx, -dy)
                }
            } finally {
                // Runs last, after the inner translate has been undone, so the saved canvas state
                // comes back in the reverse order of the changes.
                DrawHelpers.restoreAfter(transform, savedSize)
            }
        }

        // Renders bytes as an escaped string. Quote, apostrophe, backslash and the control codes 7
        // to 13 get named escapes, printable ASCII 32 to 126 is copied as is, and every other byte
        // becomes a three-digit octal escape. Byte is signed, so values 128 to 255 arrive
        // negative, fail the printable test, and are escaped. The builder starts at the byte count
        // and grows when escapes make the text longer.
        @JvmStatic
        fun escapeBytes(bytes: ByteSequence): String {
            val builder = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                val value = bytes.byteAt(i)
                // The match is on the Int value, and the named escapes are listed first, so 34, 39
                // and 92 never reach the plain copy even though they are printable.
                when (value.toInt()) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        // Signed comparison: every byte from 0x80 up is negative here and falls to
                        // the octal branch.
                        if (value >= 32 && value <= 126) {
                            builder.append(value.toInt().toChar())
                        } else {
                            // Octal escape of the byte
                            builder.append('\\')
                            // The three digits are bits 6–7, 3–5 and 0–2, each plus 48, the code
                            // of '0'. The first is masked with 3 because a negative byte
                            // sign-extends when converted to Int and ushr would keep those high
                            // bits. Example: byte −1 (0xFF) gives 3, 7, 7 and writes \377, and
                            // byte 0 writes \000.
                            builder.append((((value.toInt() ushr 6) and 3) + 48).toChar())
                            builder.append((((value.toInt() ushr 3) and 7) + 48).toChar())
                            builder.append(((value.toInt() and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        // Asks the polymorphic serializer for a deserializer registered under className. On a miss
        // it raises the not-registered error naming the base type and className, so a null
        // strategy is never returned. className may be null and is passed unchanged to both the
        // lookup and the error.
        @JvmStatic
        fun findDeserializerOrThrow(serializer: PolymorphicSerializerBase, decoder: DecodingContext, className: String?): SerializerStrategy {
            val strategy = serializer.findByName(decoder, className)
            if (strategy == null) {
                SerializationErrors.throwNotRegistered(serializer.baseType(), className)
                throw NullPointerException()
            }
            return strategy
        }

        // Encoding counterpart, looked up by the runtime value rather than a name. On a miss the
        // error names the value's simple class name, or the full type text when simpleName gives
        // null.
        @JvmStatic
        fun findSerializerOrThrow(serializer: PolymorphicSerializerBase, encoder: EncodingContext, value: Any): SerializerStrategy {
            val strategy = serializer.findForValue(encoder, value)
            if (strategy == null) {
                // The type comes from value.javaClass, so the lookup and the message refer to the
                // concrete runtime class, not the declared base type.
                val valueType = TypeRefs.of(value.javaClass)
                val baseType = serializer.baseType()
                val name = valueType.simpleName()
                SerializationErrors.throwNotRegistered(baseType, name ?: valueType.toString())
                throw NullPointerException()
            }
            return strategy
        }

        // Returns the final element of the sequence generated from node by ChainStep. The loop
        // consumes every element, so the chain must end; an endless chain never returns.
        @JvmStatic
        fun lastOf(node: ChainNode): ChainEntry? {
            // Only the iterator is used, so the elements are produced one at a time and only the
            // latest is kept. Memory use does not grow with chain length.
            val iterator = Sequences.generate(node, ChainStep(25.toByte())).iterator()
            if (iterator.hasNext()) {
                var last = iterator.next()
                while (iterator.hasNext()) {
                    last = iterator.next()
                }
                return last as ChainEntry
            }
            // An empty sequence raises the no-such-element error before the null return is
            // reached.
            Errors.noSuchElement("Sequence is empty.")
            return null
        }

        // Halves both values of a packed float pair. The high 32 bits hold the first value and the
        // low 32 bits the second, each as raw float bits. Example: a pair packed from 100f and 40f
        // comes back as 50f and 20f in the same positions.
        @JvmStatic
        fun halfSize(packed: Long): Long {
            val halfWidth = intBitsToFloat((packed shr 32).toInt()) / 2.0f
            // The low half is masked with 0xffffffff before conversion, and again when repacking,
            // so a sign bit in the second value cannot spill into the first.
            val halfHeight = intBitsToFloat((packed and 0xffffffffL).toInt()) / 2.0f
            val widthBits = floatToRawIntBits(halfWidth).toLong()
            return (floatToRawIntBits(halfHeight).toLong() and 0xffffffffL) or (widthBits shl 32)
        }

        // In the dark theme it returns a fixed color, otherwise the theme's onlineColor.
        // rememberRelativeTimeText uses it for the online label.
        @JvmStatic
        fun currentAccentColor(): Long {
            if (ThemeColors.current().isDark) {
                return UiHelpers.colorOf(4285257849L)
            }
            return ThemeColors.onlineColor
        }

        // Builds the rounded play-arrow icon once and caches it in playArrowIcon. Its single
        // subpath starts at (8, 6.82), drops 10.36 to the lower left corner, and uses short curves
        // to round the three corners of the triangle before closing.
        @JvmStatic
        fun playArrow(): VectorIcon {
            val cached = playArrowIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorIconBuilder("Rounded.PlayArrow", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = PathDefaults.defaultFillType
            val fill = SolidFill(PackedColor.ICON_FILL)
            // Nodes are kept in drawing order. Relative nodes are offsets from the previous end
            // point, so inserting or reordering a node shifts every relative node after it.
            val nodes = ArrayList<Any?>(32)
            nodes.add(PathMoveTo(8.0f, 6.82f))
            nodes.add(PathRelativeVerticalTo(10.36f))
            nodes.add(PathRelativeCurveTo(0.0f, 0.79f, 0.87f, 1.27f, 1.54f, 0.84f))
            nodes.add(PathRelativeLineTo(8.14f, -5.18f))
            nodes.add(PathRelativeCurveTo(0.62f, -0.39f, 0.62f, -1.29f, 0.0f, -1.69f))
            nodes.add(PathLineTo(9.54f, 5.98f))
            nodes.add(PathCurveTo(8.87f, 5.55f, 8.0f, 6.03f, 8.0f, 6.82f))
            nodes.add(PathClose.INSTANCE)
            VectorIconBuilder.addPath(builder, nodes, fillType, fill)
            val icon = builder.build()
            playArrowIcon = icon
            return icon
        }

        // Builds the rounded support-agent icon from four filled subpaths that share one color:
        // the outer outline, two eyes and a last closed shape. The result is cached in
        // supportAgentIcon.
        @JvmStatic
        fun supportAgent(): VectorIcon {
            val cached = supportAgentIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorIconBuilder("Rounded.SupportAgent", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = PathDefaults.defaultFillType
            val fillColor = PackedColor.ICON_FILL
            val fill = SolidFill(fillColor)
            // The outline starts at (21, 12.22), and its last curve ends at that same point, so
            // close() has no gap to bridge.
            val path = PathStarts.startAt(21.0f, 12.22f)
            path.curveTo(21.0f, 6.73f, 16.74f, 3.0f, 12.0f, 3.0f)
            path.curveToRelative(-4.69f, 0.0f, -9.0f, 3.65f, -9.0f, 9.28f)
            path.curveTo(2.4f, 12.62f, 2.0f, 13.26f, 2.0f, 14.0f)
            path.verticalLineToRelative(2.0f)
            path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.horizontalLineToRelative(0.0f)
            path.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
            path.lineToRelative(0.0f, -4.81f)
            path.curveToRelative(0.0f, -3.83f, 2.95f, -7.18f, 6.78f, -7.29f)
            path.curveToRelative(3.96f, -0.12f, 7.22f, 3.06f, 7.22f, 7.0f)
            path.verticalLineTo(19.0f)
            path.horizontalLineToRelative(-7.0f)
            path.curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
            path.verticalLineToRelative(0.0f)
            path.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
            path.horizontalLineToRelative(7.0f)
            path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.verticalLineToRelative(-1.22f)
            path.curveToRelative(0.59f, -0.31f, 1.0f, -0.92f, 1.0f, -1.64f)
            path.verticalLineToRelative(-2.3f)
            path.curveTo(22.0f, 13.14f, 21.59f, 12.53f, 21.0f, 12.22f)
            path.close()
            VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
            val leftEyeFill = SolidFill(fillColor)
            val leftEye = ArrayList<Any?>(32)
            // Each eye is a full circle drawn as two half arcs. Move to (9, 13), step left 1 to
            // (8, 13), arc 2 to the right to (10, 13), then arc back 2. The result is a circle of
            // radius 1 centred at (9, 13); the second eye repeats this around (15, 13).
            leftEye.add(PathMoveTo(9.0f, 13.0f))
            leftEye.add(PathRelativeMoveTo(-1.0f, 0.0f))
            leftEye.add(PathRelativeArcTo(1.0f, 1.0f, 0.0f, true, true, 2.0f, 0.0f))
            leftEye.add(PathRelativeArcTo(1.0f, 1.0f, 0.0f, true, true, -2.0f, 0.0f))
            VectorIconBuilder.addPath(builder, leftEye, fillType, leftEyeFill)
            val rightEyeFill = SolidFill(fillColor)
            val rightEye = ArrayList<Any?>(32)
            rightEye.add(PathMoveTo(15.0f, 13.0f))
            rightEye.add(PathRelativeMoveTo(-1.0f, 0.0f))
            rightEye.add(PathRelativeArcTo(1.0f, 1.0f, 0.0f, true, true, 2.0f, 0.0f))
            rightEye.add(PathRelativeArcTo(1.0f, 1.0f, 0.0f, true, true, -2.0f, 0.0f))
            VectorIconBuilder.addPath(builder, rightEye, fillType, rightEyeFill)
            val hairFill = SolidFill(fillColor)
            val hair = ArrayList<Any?>(32)
            // The last subpath starts at (18, 11.03), and its final absolute curve returns to that
            // point before the explicit close.
            hair.add(PathMoveTo(18.0f, 11.03f))
            hair.add(PathCurveTo(17.52f, 8.18f, 15.04f, 6.0f, 12.05f, 6.0f))
            hair.add(PathRelativeCurveTo(-3.03f, 0.0f, -6.29f, 2.51f, -6.03f, 6.45f))
            hair.add(PathRelativeCurveTo(2.47f, -1.01f, 4.33f, -3.21f, 4.86f, -5.89f))
            hair.add(PathCurveTo(12.19f, 9.19f, 14.88f, 11.0f, 18.0f, 11.03f))
            hair.add(PathClose.INSTANCE)
            VectorIconBuilder.addPath(builder, hair, fillType, hairFill)
            val icon = builder.build()
            supportAgentIcon = icon
            return icon
        }

        // Builds the rounded task-alt icon as one path with two closed subpaths: a check stroke
        // starting at (21.29, 5.89), and a ring starting at (15.77, 2.74). The result is cached in
        // taskAltIcon.
        @JvmStatic
        fun taskAlt(): VectorIcon {
            val cached = taskAltIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorIconBuilder("Rounded.TaskAlt", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = PathDefaults.defaultFillType
            val fill = SolidFill(PackedColor.ICON_FILL)
            val path = MiscHelpers.startWithRelativeLine(21.29f, 5.89f, -10.0f, 10.0f)
            path.curveToRelative(-0.39f, 0.39f, -1.02f, 0.39f, -1.41f, 0.0f)
            path.lineToRelative(-2.83f, -2.83f)
            path.curveToRelative(-0.39f, -0.39f, -0.39f, -1.02f, 0.0f, -1.41f)
            // A zero-length relative line leaves the pen where it is; it only adds a node between
            // the two curves.
            path.lineToRelative(0.0f, 0.0f)
            path.curveToRelative(0.39f, -0.39f, 1.02f, -0.39f, 1.41f, 0.0f)
            path.lineToRelative(2.12f, 2.12f)
            path.lineToRelative(9.29f, -9.29f)
            path.curveToRelative(0.39f, -0.39f, 1.02f, -0.39f, 1.41f, 0.0f)
            path.lineToRelative(0.0f, 0.0f)
            path.curveTo(21.68f, 4.87f, 21.68f, 5.5f, 21.29f, 5.89f)
            path.close()
            // moveTo after close() starts the second subpath at an absolute point, so the ring
            // does not depend on where the check ended.
            path.moveTo(15.77f, 2.74f)
            path.curveToRelative(-1.69f, -0.69f, -3.61f, -0.93f, -5.61f, -0.57f)
            path.curveTo(6.09f, 2.9f, 2.84f, 6.18f, 2.15f, 10.25f)
            path.curveTo(1.01f, 17.0f, 6.63f, 22.78f, 13.34f, 21.91f)
            path.curveToRelative(3.96f, -0.51f, 7.28f, -3.46f, 8.32f, -7.31f)
            path.curveToRelative(0.4f, -1.47f, 0.44f, -2.89f, 0.21f, -4.22f)
            path.curveToRelative(-0.13f, -0.8f, -1.12f, -1.11f, -1.7f, -0.54f)
            path.verticalLineToRelative(0.0f)
            path.curveToRelative(-0.23f, 0.23f, -0.33f, 0.57f, -0.27f, 0.89f)
            path.curveToRelative(0.22f, 1.33f, 0.12f, 2.75f, -0.52f, 4.26f)
            path.curveToRelative(-1.16f, 2.71f, -3.68f, 4.7f, -6.61f, 4.97f)
            path.curveToRelative(-5.1f, 0.47f, -9.33f, -3.85f, -8.7f, -8.98f)
            path.curveToRelative(0.43f, -3.54f, 3.28f, -6.42f, 6.81f, -6.91f)
            path.curveToRelative(1.73f, -0.24f, 3.37f, 0.09f, 4.77f, 0.81f)
            path.curveToRelative(0.39f, 0.2f, 0.86f, 0.13f, 1.17f, -0.18f)
            path.lineToRelative(0.0f, 0.0f)
            path.curveToRelative(0.48f, -0.48f, 0.36f, -1.29f, -0.24f, -1.6f)
            path.curveTo(16.31f, 2.98f, 16.04f, 2.85f, 15.77f, 2.74f)
            path.close()
            VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
            val icon = builder.build()
            taskAltIcon = icon
            return icon
        }

        // Builds the rounded verified icon. Its first subpath is a many-pointed outline that
        // starts and ends at (23, 12), and its second is a check that starts at (9.38, 16.01). The
        // result is cached in verifiedIcon.
        @JvmStatic
        fun verified(): VectorIcon {
            val cached = verifiedIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorIconBuilder("Rounded.Verified", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = PathDefaults.defaultFillType
            val fill = SolidFill(PackedColor.ICON_FILL)
            val path = MiscHelpers.startWithRelativeLine(23.0f, 12.0f, -2.44f, -2.79f)
            path.lineToRelative(0.34f, -3.69f)
            path.lineToRelative(-3.61f, -0.82f)
            path.lineTo(15.4f, 1.5f)
            path.lineTo(12.0f, 2.96f)
            path.lineTo(8.6f, 1.5f)
            path.lineTo(6.71f, 4.69f)
            path.lineTo(3.1f, 5.5f)
            path.lineTo(3.44f, 9.2f)
            path.lineTo(1.0f, 12.0f)
            path.lineToRelative(2.44f, 2.79f)
            path.lineToRelative(-0.34f, 3.7f)
            path.lineToRelative(3.61f, 0.82f)
            path.lineTo(8.6f, 22.5f)
            path.lineToRelative(3.4f, -1.47f)
            path.lineToRelative(3.4f, 1.46f)
            path.lineToRelative(1.89f, -3.19f)
            path.lineToRelative(3.61f, -0.82f)
            path.lineToRelative(-0.34f, -3.69f)
            path.lineTo(23.0f, 12.0f)
            path.close()
            // The check subpath begins here. Its final absolute curve ends back at (9.38, 16.01)
            // before it closes.
            path.moveTo(9.38f, 16.01f)
            path.lineTo(7.0f, 13.61f)
            path.curveToRelative(-0.39f, -0.39f, -0.39f, -1.02f, 0.0f, -1.41f)
            path.lineToRelative(0.07f, -0.07f)
            path.curveToRelative(0.39f, -0.39f, 1.03f, -0.39f, 1.42f, 0.0f)
            path.lineToRelative(1.61f, 1.62f)
            path.lineToRelative(5.15f, -5.16f)
            path.curveToRelative(0.39f, -0.39f, 1.03f, -0.39f, 1.42f, 0.0f)
            path.lineToRelative(0.07f, 0.07f)
            path.curveToRelative(0.39f, 0.39f, 0.39f, 1.02f, 0.0f, 1.41f)
            path.lineToRelative(-5.92f, 5.94f)
            path.curveTo(10.41f, 16.4f, 9.78f, 16.4f, 9.38f, 16.01f)
            path.close()
            VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
            val icon = builder.build()
            verifiedIcon = icon
            return icon
        }

        // Builds the rounded volume-up icon from three closed subpaths: the speaker body starting
        // at (3, 10), a small arc between x 14 and 16.5, and a larger arc between x 14 and 21. The
        // result is cached in volumeUpIcon.
        @JvmStatic
        fun volumeUp(): VectorIcon {
            val cached = volumeUpIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorIconBuilder("Rounded.VolumeUp", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = PathDefaults.defaultFillType
            val fill = SolidFill(PackedColor.ICON_FILL)
            val path = PathBuilder(1.toByte())
            path.moveTo(3.0f, 10.0f)
            path.verticalLineToRelative(4.0f)
            path.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
            path.horizontalLineToRelative(3.0f)
            path.lineToRelative(3.29f, 3.29f)
            path.curveToRelative(0.63f, 0.63f, 1.71f, 0.18f, 1.71f, -0.71f)
            path.lineTo(12.0f, 6.41f)
            path.curveToRelative(0.0f, -0.89f, -1.08f, -1.34f, -1.71f, -0.71f)
            path.lineTo(7.0f, 9.0f)
            path.lineTo(4.0f, 9.0f)
            path.curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
            path.close()
            // Each later subpath opens with an absolute moveTo, so its position does not depend on
            // where the previous one closed.
            path.moveTo(16.5f, 12.0f)
            path.curveToRelative(0.0f, -1.77f, -1.02f, -3.29f, -2.5f, -4.03f)
            path.verticalLineToRelative(8.05f)
            path.curveToRelative(1.48f, -0.73f, 2.5f, -2.25f, 2.5f, -4.02f)
            path.close()
            path.moveTo(14.0f, 4.45f)
            path.verticalLineToRelative(0.2f)
            path.curveToRelative(0.0f, 0.38f, 0.25f, 0.71f, 0.6f, 0.85f)
            path.curveTo(17.18f, 6.53f, 19.0f, 9.06f, 19.0f, 12.0f)
            // A reflective curve mirrors the previous curve's second control point, so it has to
            // follow the absolute curve above for the arc to stay smooth.
            path.reflectiveCurveToRelative(-1.82f, 5.47f, -4.4f, 6.5f)
            path.curveToRelative(-0.36f, 0.14f, -0.6f, 0.47f, -0.6f, 0.85f)
            path.verticalLineToRelative(0.2f)
            path.curveToRelative(0.0f, 0.63f, 0.63f, 1.07f, 1.21f, 0.85f)
            path.curveTo(18.6f, 19.11f, 21.0f, 15.84f, 21.0f, 12.0f)
            path.reflectiveCurveToRelative(-2.4f, -7.11f, -5.79f, -8.4f)
            path.curveToRelative(-0.58f, -0.23f, -1.21f, 0.22f, -1.21f, 0.85f)
            path.close()
            VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
            val icon = builder.build()
            volumeUpIcon = icon
            return icon
        }

        // Tests whether shape covers (x, y). It builds a square 0.01 wide centred on the point,
        // combines it with shape using op code 1, and counts a non-empty result as a hit. Example:
        // x 5, y 5 probes the square from 4.995 to 5.005 on both axes. Both temporary paths are
        // reset before the method returns.
        @JvmStatic
        fun isPointInShape(x: Float, y: Float, shape: ShapePath): Boolean {
            val left = x - 0.005f
            val top = y - 0.005f
            val right = x + 0.005f
            val bottom = y + 0.005f
            val probe = ShapePaths.create()
            // A NaN in x or y spreads to all four edges. The check runs before RectF.set, which
            // would otherwise store NaN without complaint.
            if (left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()) {
                ShapePaths.fail("Invalid rectangle, make sure no value is NaN")
            }
            var rect = probe.rect
            if (rect == null) {
                rect = RectF()
                probe.rect = rect
            }
            rect.set(left, top, right, bottom)
            val path = probe.path
            val bounds = probe.rect!!
            path.addRect(bounds, ShapePaths.toDirection(PathDirection.CounterClockwise))
            // The combined result goes into a fresh path, so neither shape nor the probe is
            // changed by the combine.
            val intersection = ShapePaths.create()
            intersection.combine(shape, probe, 1)
            val empty = intersection.path.isEmpty
            intersection.reset()
            probe.reset()
            return !empty
        }

        // Evaluates the ellipse equation dx²/rx² + dy²/ry² ≤ 1. rx comes from the high 32 bits of
        // radii and ry from the low 32 bits, as raw float bits, and points on the boundary count
        // as inside. Example: rx 10, ry 5 and offset (6, 3) give 0.36 + 0.36 = 0.72, so the result
        // is true. A zero radius makes its term infinite or NaN, and the comparison then returns
        // false.
        @JvmStatic
        fun isInsideEllipse(x: Float, y: Float, centerX: Float, centerY: Float, radii: Long): Boolean {
            val dx = x - centerX
            val dy = y - centerY
            val radiusX = intBitsToFloat((radii shr 32).toInt())
            val radiusY = intBitsToFloat((radii and 0xffffffffL).toInt())
            return dy * dy / (radiusY * radiusY) + dx * dx / (radiusX * radiusX) <= 1.0f
        }

        // Reads the position of each alignment line and keeps the largest when pickLarger is true,
        // otherwise the smallest. With no lines, or when every position is NaN, it returns
        // fallback. Example: positions 12, 7 and 20 give 20 with pickLarger and 7 without.
        @JvmStatic
        fun minOrDefault(measured: MeasuredContent, pickLarger: Boolean, alignmentLines: Array<AlignmentMark>, fallback: Float): Float {
            var result = Float.NaN
            for (line in alignmentLines) {
                val position = measured.positionOf(line)
                // The first position always replaces the NaN start, because result.isNaN()
                // short-circuits the comparison. After that the equality picks the direction: with
                // pickLarger false, a position replaces result whenever it is not greater.
                if (result.isNaN() || pickLarger == (position > result)) {
                    result = position
                }
            }
            // result is still NaN only when no position was ever accepted as a real number, and
            // then the caller's fallback is returned.
            if (result.isNaN()) {
                return fallback
            }
            return result
        }

        // Opens the support URL from config when config, its links and the URL are all present and
        // the URL starts with the https scheme. Otherwise it opens a fixed help page chosen by the
        // build flavor, with a general page for any other flavor. A config URL without that prefix
        // is dropped and the flavor page is opened instead, so only https links are ever taken
        // from config.
        @JvmStatic
        fun openHelpPage(uriOpener: UriOpener, config: AppConfig?) {
            var url: String?
            if (config != null) {
                val links = config.links
                if (links != null) {
                    url = links.supportUrl
                    if (url != null) {
                        // Setting url to null here sends control past the open call to the flavor
                        // fallback below.
                        if (!TextMatching.startsWith(url, "https://", false)) {
                            url = null
                        }
                        if (url != null) {
                            uriOpener.open(url)
                            return
                        }
                    }
                }
            }
            // The flavor is compared with exact string equality, and any flavor not listed gets
            // the last, general page.
            url = if (BuildInfo.FLAVOR == "hamjadval") {
                "https://games.example/hamjadval/"
            } else if (BuildInfo.FLAVOR == "hamshelem") {
                "https://games.example/hamshelem/"
            } else if (BuildInfo.FLAVOR == "hamsling") {
                "https://games.example/kashoport/"
            } else {
                "https://games.example/"
            }
            uriOpener.open(url)
        }

        // Draws a person figure: a translucent shadow ellipse under (x, y), then a body and a
        // round head on a 100-unit grid. The figure is anchored so grid (50, 96), the body's flat
        // bottom edge, lands on (x, y). Example: size 100 gives unit 1, so the shadow spans x − 34
        // to x + 34 and y − 5 to y + 7. The rotation is 0, so the save and restore are what matter
        // here.
        @JvmStatic
        fun drawProfileIcon(scope: CanvasScope, x: Float, y: Float, size: Float, color: Long) {
            val density = scope.density
            val unit = size / 100.0f
            val pivot = scope.offset(x, y)
            val drawContext = scope.drawContext
            val transform = drawContext.transform
            val savedSize = transform.getSize()
            transform.canvas().save()
            try {
                transform.transformer.rotate(0.0f, pivot)
                // The shadow is drawn before the translation, so its offsets are measured from (x,
                // y) directly, not in grid space.
                DrawCalls.drawOval(scope, FigurePainter.SHADOW, scope.offset(x - 34.0f * unit, y - 5.0f * unit),
                    scope.size(68.0f * unit, 12.0f * unit), null, 120)
                // dy is measured from grid y 96, the body's bottom edge, so the figure stands on y
                // rather than being centred on it.
                val dx = (x - unit * 50.0f) * density
                val dy = (y - unit * 96.0f) * density
                drawContext.transform.transformer.translate(dx, dy)
                try {
                    val scale = density * unit
                    // ScaledPathBuilder is given scale once, so the coordinates below are plain
                    // grid numbers, unlike the crown's path where each one is multiplied by scale
                    // first.
                    val body = ScaledPathBuilder(scale, 1.toByte())
                    body.moveTo(36.0f, 44.0f)
                    body.quadTo(50.0f, 36.0f, 64.0f, 44.0f)
                    body.cubicTo(70.0f, 60.0f, 80.0f, 72.0f, 84.0f, 84.0f)
                    body.quadTo(86.0f, 96.0f, 74.0f, 96.0f)
                    body.lineTo(26.0f, 96.0f)
                    body.quadTo(14.0f, 96.0f, 16.0f, 84.0f)
                    body.cubicTo(20.0f, 72.0f, 30.0f, 60.0f, 36.0f, 44.0f)
                    body.close()
                    val bodyPath = body.path
                    val outlineWidth = 0.05f * size
                    FigurePainter.drawOutlinedPath(scope, bodyPath, color, outlineWidth)
                    // The head's bounds are 31 to 69 by 9 to 47, a circle of radius 19 centred at
                    // grid (50, 28). It overlaps the top of the body at y 36 to 44 and is drawn
                    // second, so it covers that part.
                    val head = ShapePaths.create()
                    val left = 31.0f * scale
                    val top = 9.0f * scale
                    val right = 69.0f * scale
                    val bottom = 47.0f * scale
                    val direction = PathDirection.CounterClockwise
                    var rect = head.rect
                    if (rect == null) {
                        rect = RectF()
                        head.rect = rect
                    }
                    rect.set(left, top, right, bottom)
                    val path = head.path
                    val bounds = head.rect!!
                    path.addOval(bounds, ShapePaths.toDirection(direction))
                    FigurePainter.drawOutlinedPath(scope, head, color, outlineWidth)
                    // The translucent highlight, radius 5.5 at grid (43, 21), sits up and to the
                    // left of the head's centre, and it is passed an outline width of 0.
                    FigurePainter.drawOutlinedCircle(scope, 43.0f * unit, 21.0f * unit, 5.5f * unit,
                        PackedColor.withAlpha(0.75f, 0.0f, 0.0f, 0.0f, 14, PackedColor.HIGHLIGHT), 0.0f, 32)
                } finally {
                    drawContext.transform.transformer.translate(-dx, -dy)
                }
            } finally {
                DrawHelpers.restoreAfter(transform, savedSize)
            }
        }

        // Draws a symmetric figure 40 grid units wide and 100 tall, with its bottom edge at y and
        // its centre line on x. The rotation turns it about its middle, (x, y − size / 2). The
        // body is filled, clipped to itself for two horizontal stripes and a vertical band, then
        // outlined with a stroke 4% of size.
        @JvmStatic
        fun drawTrophyIcon(scope: CanvasScope, x: Float, y: Float, size: Float, rotation: Float) {
            val density = scope.density
            val unit = size / 100.0f
            val width = unit * 40.0f
            val pivot = scope.offset(x, y - size / 2.0f)
            val drawContext = scope.drawContext
            val transform = drawContext.transform
            val savedSize = transform.getSize()
            transform.canvas().save()
            try {
                transform.transformer.rotate(rotation, pivot)
                // The shadow is drawn only when rotation is exactly 0, so any tilt, however small,
                // drops it.
                if (rotation == 0.0f) {
                    DrawCalls.drawOval(scope, FigurePainter.SHADOW, scope.offset(x - 18.0f * unit, y - 3.0f * unit),
                        scope.size(unit * 36.0f, unit * 7.0f), null, 120)
                }
                val dx = (x - width / 2.0f) * density
                // dy starts from y − size because the 100 grid rows span the whole size. Grid y
                // 99, the bottom of the outline, lands one unit above y.
                val dy = (y - size) * density
                drawContext.transform.transformer.translate(dx, dy)
                try {
                    // The outline coordinates mirror each other around grid x 20, so the figure is
                    // left-right symmetric and centred on x.
                    val outline = ScaledPathBuilder(density * unit, 1.toByte())
                    outline.moveTo(20.0f, 2.0f)
                    outline.cubicTo(28.0f, 2.0f, 31.0f, 10.0f, 31.0f, 18.0f)
                    outline.cubicTo(31.0f, 27.0f, 26.0f, 30.0f, 26.0f, 38.0f)
                    outline.cubicTo(26.0f, 46.0f, 38.0f, 56.0f, 38.0f, 72.0f)
                    outline.cubicTo(38.0f, 86.0f, 33.0f, 94.0f, 30.0f, 99.0f)
                    outline.lineTo(10.0f, 99.0f)
                    outline.cubicTo(7.0f, 94.0f, 2.0f, 86.0f, 2.0f, 72.0f)
                    outline.cubicTo(2.0f, 56.0f, 14.0f, 46.0f, 14.0f, 38.0f)
                    outline.cubicTo(14.0f, 30.0f, 9.0f, 27.0f, 9.0f, 18.0f)
                    outline.cubicTo(9.0f, 10.0f, 12.0f, 2.0f, 20.0f, 2.0f)
                    outline.close()
                    val shape = outline.path
                    // The body is filled first, so the clipped stripes that follow paint over it
                    // and not under it.
                    DrawCalls.drawPath(scope, shape, PackedColor.HIGHLIGHT, 0.0f, null, 60)
                    val clipTransform = drawContext.transform
                    val clipSize = clipTransform.getSize()
                    // This inner save limits the clip to the stripes; the restore below removes it
                    // before the outline stroke.
                    clipTransform.canvas().save()
                    try {
                        clipTransform.transformer.clipPath(shape)
                        val stripeColor = Palette.ACCENT
                        // The stripes cover grid y 29 to 33.5 and 37 to 41.5 across the full
                        // width. The clip keeps them inside the curved outline.
                        val firstStripe = scope.offset(0.0f, 29.0f * unit)
                        val stripeHeight = unit * 4.5f
                        val stripeSize = scope.size(width, stripeHeight)
                        DrawCalls.drawRect(scope, stripeColor, firstStripe, stripeSize, 0.0f, null, 120)
                        DrawCalls.drawRect(scope, stripeColor, scope.offset(0.0f, 37.0f * unit), scope.size(width, stripeHeight), 0.0f, null, 120)
                        // The vertical band starts at grid x 27 and is 14 wide, so it reaches past
                        // the right edge of the 40-unit figure, and the clip trims it to the body.
                        DrawCalls.drawRect(scope, UiHelpers.colorOf(4292666348L), scope.offset(27.0f * unit, 0.0f),
                            scope.size(14.0f * unit, unit * 100.0f), 0.0f, null, 120)
                    } finally {
                        // The canvas is restored first and the size reset second, the same order
                        // restoreAfter is given in the other helpers, so the clip is gone before
                        // the outline is drawn.
                        clipTransform.canvas().restore()
                        clipTransform.setSize(clipSize)
                    }
                    // The outline is stroked last, over the stripes, and with no clip in force, so
                    // the whole width of the stroke shows.
                    DrawCalls.drawPath(scope, shape, FigurePainter.OUTLINE, 0.0f, FigurePainter.stroke(scope, 0.04f * size), 52)
                } finally {
                    drawContext.transform.transformer.translate(-dx, -dy)
                }
            } finally {
                DrawHelpers.restoreAfter(transform, savedSize)
            }
        }

        // Picks one status label for a presence record and wraps every branch in its own composer
        // group. Each startGroup must be matched by end(false) before the outer group closes.
        // Order of checks: a null presence is offline; a current game shows the playing text;
        // otherwise online; otherwise a relative last-seen time when lastSeen is positive;
        // otherwise offline. Only the playing label sets its third flag to true.
        @JvmStatic
        fun rememberRelativeTimeText(presence: PresenceInfo?, composer: UiComposer): StatusLabel {
            composer.startGroup(-757904000)
            // The null branch closes both its own group and the outer group before returning
            // early, keeping the composer balanced.
            if (presence == null) {
                composer.startGroup(-74912232)
                val text = AppComposeUtils.stringResource(StatusStrings.STATUS_OFFLINE.value, composer)
                val color = ThemeColors.current().mutedText
                val label = StatusLabel(text, color, false)
                composer.end(false)
                composer.end(false)
                return label
            }
            val lastSeen = presence.lastSeenMillis
            composer.startGroup(-74841118)
            composer.end(false)
            val gameId = presence.currentGame
            var gameName: String? = null
            if (gameId == null) {
                composer.startGroup(-74807732)
                composer.end(false)
            } else {
                composer.startGroup(-74807731)
                val game = GameCatalog.find(gameId)
                val title: GameTitle?
                if (game != null) {
                    title = game.title
                } else {
                    title = null
                }
                if (title == null) {
                    composer.startGroup(1065031605)
                } else {
                    composer.startGroup(1974018508)
                    gameName = title.resolve(composer)
                }
                composer.end(false)
                // When the catalog has no game or no title, the raw game id is shown instead, so
                // any non-null currentGame produces the playing label.
                gameName = gameName ?: gameId
                composer.end(false)
            }
            val label: StatusLabel
            // The playing state is checked before isOnline, so a user who is online and in a game
            // always shows the game.
            if (gameName != null) {
                composer.startGroup(1798705269)
                val text = AppComposeUtils.formattedResource(SocialStrings.PLAYING_GAME.value, arrayOf<Any?>(gameName), composer)
                val color = if (ThemeColors.current().isDark) UiHelpers.colorOf(4292323031L) else ThemeColors.activityColor
                label = StatusLabel(text, color, true)
                composer.end(false)
            } else if (presence.isOnline) {
                composer.startGroup(1798708798)
                val text = AppComposeUtils.stringResource(StatusStrings.STATUS_ONLINE.value, composer)
                val color = currentAccentColor()
                label = StatusLabel(text, color, false)
                composer.end(false)
            } else {
                // A lastSeen of 0 or less means there is no timestamp, and the record falls
                // through to the offline label.
                if (lastSeen > 0L) {
                    composer.startGroup(-74487532)
                    // Elapsed milliseconds are integer-divided into whole minutes, and a negative
                    // value from a future timestamp is clamped to 0, which shows the just-now
                    // text. Below 1 minute shows just now; below 60 shows minutes; below 1440, one
                    // day, shows whole hours; below 43200, 30 days, shows whole days; anything
                    // longer shows the long-ago text. Example: 150 minutes shows 2 hours, and 3000
                    // minutes shows 2 days.
                    val elapsed = (System.currentTimeMillis() - lastSeen) / 60000L
                    val minutes = (if (elapsed >= 0L) elapsed else 0L).toInt()
                    val text: String
                    if (minutes < 1) {
                        composer.startGroup(1798717647)
                        text = AppComposeUtils.stringResource(SocialStrings.JUST_NOW.value, composer)
                        composer.end(false)
                    } else if (minutes < 60) {
                        composer.startGroup(1798720226)
                        text = AppComposeUtils.formattedResource(SocialStrings.MINUTES_AGO.value,
                            arrayOf<Any?>(ComposeSupport.formatNumber(minutes, composer)), composer)
                        composer.end(false)
                    } else if (minutes < 1440) {
                        composer.startGroup(1798723557)
                        text = AppComposeUtils.formattedResource(SocialStrings.HOURS_AGO.value,
                            arrayOf<Any?>(ComposeSupport.formatNumber(minutes / 60, composer)), composer)
                        composer.end(false)
                    } else if (minutes < 43200) {
                        composer.startGroup(1798727147)
                        text = AppComposeUtils.formattedResource(SocialStrings.DAYS_AGO.value,
                            arrayOf<Any?>(ComposeSupport.formatNumber(minutes / 1440, composer)), composer)
                        composer.end(false)
                    } else {
                        composer.startGroup(1798730315)
                        text = AppComposeUtils.stringResource(SocialStrings.LONG_AGO.value, composer)
                        composer.end(false)
                    }
                    val color = ThemeColors.current().mutedText
                    label = StatusLabel(text, color, false)
                    composer.end(false)
                } else {
                    composer.startGroup(1798734371)
                    val text = AppComposeUtils.stringResource(StatusStrings.STATUS_OFFLINE.value, composer)
                    val color = ThemeColors.current().mutedText
                    label = StatusLabel(text, color, false)
                    composer.end(false)
                }
            }
            // Closes the outer group opened at entry, for every branch except the early return for
            // null presence.
            composer.end(false)
            return label
        }

        // Emits a full-width clickable row: a 44-unit circle tinted with tint behind a 24-unit
        // icon, a column with a bold title and an optional subtitle, then the trailing content.
        // dirty records, for each argument, whether the composer saw a change, and the body is
        // skipped when nothing changed. defaults bit 0x10 marks subtitle as omitted, replaced by
        // null; bit 0x20 marks trailing as omitted, replaced by the empty content.
        @JvmStatic
        fun IconLabelRow(icon: VectorIcon, title: String, onClick: NoArgCallback, tint: Long, subtitle: String?,
                         trailing: ComposableContent?, composer: UiComposer, changed: Int, defaults: Int) {
            composer.startRestartGroup(46102774)
            // icon sets 4 when changed and 2 when not, and title sets 32 or 16. onClick, tint,
            // subtitle and trailing follow the same two-bit pattern in higher positions. onClick
            // and trailing are compared only when the caller's changed has neither of their bits
            // set.
            val dirtyBase = (if (composer.changed(icon)) 4 else 2) or changed or (if (composer.changed(title)) 32 else 16)
            val dirtyWithTint = (if ((changed and 0x180) == 0) dirtyBase or (if (composer.changedInstance(onClick)) 256 else 128) else dirtyBase) or
                (if (composer.changedLong(tint)) 2048 else 1024)
            // An omitted subtitle or trailing gets both of its bits set without being compared,
            // because its value comes from the defaults step below.
            val subtitleDefault = defaults and 0x10
            var dirty: Int
            var subtitleValue: String?
            if (subtitleDefault != 0) {
                dirty = dirtyWithTint or 0x6000
                subtitleValue = subtitle
            } else {
                subtitleValue = subtitle
                dirty = dirtyWithTint or (if (composer.changed(subtitle)) 16384 else 8192)
            }
            val trailingDefault = defaults and 0x20
            var trailingValue: ComposableContent?
            if (trailingDefault != 0) {
                dirty = dirty or 0x30000
                trailingValue = trailing
            } else if ((0x30000 and changed) == 0) {
                trailingValue = trailing
                dirty = dirty or (if (composer.changedInstance(trailing)) 131072 else 65536)
            } else {
                trailingValue = trailing
            }
            // 74898 is 2 + 16 + 128 + 1024 + 8192 + 65536, the no-change bits of the six
            // arguments. The body runs unless every one of those bits is set, no change bit is
            // set, and bit 0 is clear.
            if (composer.shouldExecute(dirty and 1, (0x12493 and dirty) != 74898)) {
                composer.startDefaults()
                // When the lowest bit of changed is set and the defaults are still valid, the
                // default expressions are skipped. Otherwise the omitted arguments receive their
                // defaults here.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                } else {
                    if (subtitleDefault != 0) {
                        subtitleValue = null
                    }
                    if (trailingDefault != 0) {
                        trailingValue = BuildInfo.EMPTY_CONTENT
                    }
                }
                composer.endDefaults()
                val empty = EmptyModifier.INSTANCE
                val clickable = ClickModifiers.clickable(SizeModifiers.fillWidth(empty, 1.0f), false, null, onClick, 7)
                // The semantics block is created once, on first composition, and the remembered
                // instance is reused on every recomposition after that.
                var semanticsBlock = composer.rememberedValue()
                if (semanticsBlock === Sentinels.EMPTY) {
                    semanticsBlock = ModifierBlock(1.toByte())
                    composer.updateRememberedValue(semanticsBlock)
                }
                // Row modifier: full width, clickable with onClick, semantics with the remembered
                // block, minimum height 64, then padding of 14 and 8.
                val rowModifier = PaddingModifiers.symmetric(
                    SizeModifiers.heightIn(SemanticsModifiers.semantics(clickable, true, semanticsBlock as UnaryCallback), 64.0f, 0.0f, 2),
                    14.0f, 8.0f)
                val verticalCenter = UiConstants.CENTER_VERTICALLY
                // Every layout node here is emitted the same way. Capture the policy, key hash,
                // locals and materialized modifier; call startNode; create the node when
                // inserting, or reuse it otherwise; then set policy, locals, key hash and modifier
                // through NodeUpdater. A matching end(true) closes the node after its children.
                val rowPolicy = RowPolicies.create(Arrangements.START, verticalCenter, composer, 48)
                val rowKeyHash = composer.compositeKeyHash.hashCode()
                val rowLocals = composer.currentLocals()
                val rowMaterialized = UiHelpers.materialize(composer, rowModifier)
                composer.startNode()
                val constructor = UiNode.CONSTRUCTOR
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = UiConstants.SET_MEASURE_POLICY
                NodeUpdater.set(setMeasurePolicy, composer, rowPolicy)
                val setLocals = UiConstants.SET_LOCALS
                NodeUpdater.set(setLocals, composer, rowLocals)
                val setKeyHash = UiConstants.SET_KEY_HASH
                NodeUpdater.set(setKeyHash, composer, rowKeyHash)
                NodeUpdater.markKeyHash(composer)
                val setModifier = UiConstants.SET_MODIFIER
                NodeUpdater.set(setModifier, composer, rowMaterialized)
                val iconBoxSize = SizeModifiers.size(empty, 44.0f)
                // The tint is applied at alpha 0.24 in the dark theme and 0.14 otherwise, under a
                // circle shape, so the icon sits on a faint disc of its own color.
                val iconBox = ModifierEffects.background(iconBoxSize,
                    PackedColor.withAlpha(if (ThemeColors.current().isDark) 0.24f else 0.14f, 0.0f, 0.0f, 0.0f, 14, tint), CircleShapes.CIRCLE)
                val boxPolicy = BoxPolicies.create(UiConstants.CENTER, false)
                val boxKeyHash = composer.compositeKeyHash.hashCode()
                val boxLocals = composer.currentLocals()
                val boxMaterialized = UiHelpers.materialize(composer, iconBox)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, boxPolicy)
                NodeUpdater.set(setLocals, composer, boxLocals)
                KeyHashes.updateKeyHash(boxKeyHash, composer, setKeyHash, composer)
                NodeUpdater.set(setModifier, composer, boxMaterialized)
                // The icon is passed only the icon and tint bits from dirty, plus fixed bits, so
                // its own skip check sees just those two arguments.
                IconView.Icon((dirty and 0xe) or 0x1b0 or (dirty and 0x1c00), 0, tint, composer, icon, SizeModifiers.size(empty, 24.0f), null)
                val columnModifier = PaddingModifiers.symmetricDefault(MiscHelpers.closeNodeAndWeight(composer, true, 1.0f, true), 14.0f, 0.0f, 2)
                val columnPolicy = ColumnPolicies.create(Arrangements.TOP, UiConstants.START, composer, 0)
                val columnKeyHash = composer.compositeKeyHash.hashCode()
                val columnLocals = composer.currentLocals()
                val columnMaterialized = UiHelpers.materialize(composer, columnModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, columnPolicy)
                NodeUpdater.set(setLocals, composer, columnLocals)
                KeyHashes.updateKeyHash(columnKeyHash, composer, setKeyHash, composer)
                NodeUpdater.set(setModifier, composer, columnMaterialized)
                // (dirty shr 3) and 0xe moves title's bits from 16/32 down to 2/4. The subtitle
                // call shifts by 12 and the trailing call by 15, which brings their bits to the
                // same 2/4 slot.
                TextViews.Text(title, null, 0L, 0L, 0L, null, 0L, 0, false, 1, 0, TextStyles.bold(18, ThemeColors.current().titleText),
                    composer, (dirty shr 3) and 0xe, 24576, 114686)
                // Present and absent subtitles use different group keys, so switching between null
                // and a string replaces the group rather than reusing slots meant for the other
                // shape.
                if (subtitleValue != null) {
                    composer.startGroup(-2095548780)
                    TextViews.Text(subtitleValue, null, 0L, 0L, 0L, null, 0L, 0, false, 1, 0, TextStyles.regular(12, ThemeColors.current().mutedText),
                        composer, (dirty shr 12) and 0xe, 24576, 114686)
                } else {
                    composer.startGroup(-2095489198)
                }
                composer.end(false)
                composer.end(true)
                // Precondition: trailing must be non-null unless it was omitted. An omitted
                // trailing became the empty content in the defaults step, and an explicit null
                // passed without the default bit fails at this call.
                trailingValue!!.invoke(composer, (dirty shr 15) and 0xe)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            // The restart block captures the resolved subtitle and trailing values together with
            // the original changed and defaults, so recomposing only this scope replays the same
            // call.
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = RowRestartBlock(icon, title, onClick, tint, subtitleValue, trailingValue, changed, defaults)
            }
        }

        // Shows the placeholder icon at 26 units in the muted text color. Its only inputs are
        // changed and the theme, so the skip check looks only at changed.
        @JvmStatic
        fun EmptyIconPlaceholder(changed: Int, composer: UiComposer) {
            composer.startRestartGroup(1926809225)
            if (composer.shouldExecute(changed and 1, changed != 0)) {
                val icon = MiscIcons.placeholderIcon()
                IconView.Icon(432, 0, ThemeColors.current().mutedText, composer, icon, SizeModifiers.size(EmptyModifier.INSTANCE, 26.0f), null)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = SimpleRestartBlock(changed, 26.toByte())
            }
        }

        // Keeps a remembered SnackbarFadeState listing every message still to be shown, so an
        // outgoing message can keep rendering while a new one appears. When current differs from
        // the last value, the list keeps its existing keys, appends current if new, drops null,
        // and rebuilds every item's lambda against the new current. Items are then emitted inside
        // a top-start box, each in a movable group keyed by its message. This method only adds
        // keys; it never removes one.
        @JvmStatic
        fun SnackbarPane(current: SnackbarMessage?, modifier: UiModifier?, content: ComposableLambda, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(-977568115)
            var dirty: Int
            // Each argument is compared only when the caller's changed has neither of its bits
            // set; otherwise the caller's bits are taken as given.
            if ((changed and 6) == 0) {
                dirty = (if (composer.changed(current)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedInstance(content)) 256 else 128)
            }
            // 146 is 2 + 16 + 128, the no-change bits of current, modifier and content. Under mask
            // 0x93 the body runs unless all three are set and bit 0 is clear.
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                val paneTitle = ResourceHelpers.stringResource(R.string.m3c_snackbar_pane_title, composer)
                var remembered = composer.rememberedValue()
                if (remembered === Sentinels.EMPTY) {
                    val newState = SnackbarFadeState()
                    remembered = newState
                    newState.current = Any()
                    newState.items = ArrayList<Any?>()
                    composer.updateRememberedValue(remembered)
                }
                val fadeState = remembered as SnackbarFadeState
                val previous = fadeState.current
                val items = fadeState.items
                // The comparison uses equality, so a new message object equal to the previous one
                // leaves the list and every lambda untouched.
                if (!ObjectsHelper.areEqual(current, previous)) {
                    composer.startGroup(1154891761)
                    fadeState.current = current
                    val keys = ArrayList<Any?>(items.size)
                    val itemCount = items.size
                    for (i in 0 until itemCount) {
                        keys.add((items.get(i) as FadeItem).key as SnackbarMessage?)
                    }
                    // Example: items hold A and current changes from A to B, so the keys become A
                    // then B. If current then becomes null, null is appended and filtered out,
                    // leaving A and B, with every lambda now built against a null current.
                    val merged = ArrayList<Any?>(keys)
                    if (!merged.contains(current)) {
                        merged.add(current)
                    }
                    items.clear()
                    val nonNullKeys = ArrayList<Any?>(merged.size)
                    val mergedCount = merged.size
                    for (i in 0 until mergedCount) {
                        val key = merged.get(i)
                        if (key != null) {
                            nonNullKeys.add(key)
                        }
                    }
                    val keyCount = nonNullKeys.size
                    for (i in 0 until keyCount) {
                        val key = nonNullKeys.get(i) as SnackbarMessage
                        // Each lambda captures its key, the new current, fadeState and the pane
                        // title. That is why every item is rebuilt, not only the new one, whenever
                        // current changes.
                        items.add(FadeItem(key, ComposeLambdas.composableLambda(-1952400805, SnackbarItemContent(key, current, fadeState, paneTitle), composer)))
                    }
                    composer.end(false)
                } else {
                    composer.startGroup(1443908949)
                    composer.end(false)
                }
                val boxPolicy = BoxPolicies.create(UiConstants.TOP_START, false)
                val keyHash = ComposeSupport.currentKeyHash(composer)
                val locals = composer.currentLocals()
                val materialized = UiHelpers.materialize(composer, modifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(UiNode.CONSTRUCTOR)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(UiConstants.SET_MEASURE_POLICY, composer, boxPolicy)
                NodeUpdater.set(UiConstants.SET_LOCALS, composer, locals)
                val setKeyHash = UiConstants.SET_KEY_HASH
                // The key hash is written only when inserting or when the remembered value differs
                // from it, so stable recompositions make no redundant update.
                if (composer.inserting || !ObjectsHelper.areEqual(composer.rememberedValue(), keyHash)) {
                    KeyHashes.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                NodeUpdater.set(UiConstants.SET_MODIFIER, composer, materialized)
                // A recompose scope is required. Its flags gain bit 0 and it is stored in
                // fadeState.scope. Without one, the illegal-state report is raised and no items
                // are emitted.
                val recomposeScope = composer.currentRecomposeScope()
                if (recomposeScope == null) {
                    RuntimeHelpers.illegalState("no recompose scope found")
                    return
                }
                recomposeScope.flags = recomposeScope.flags or 1
                fadeState.scope = recomposeScope
                composer.startGroup(-1888182177)
                val count = items.size
                for (i in 0 until count) {
                    val item = items.get(i) as FadeItem
                    val key = item.key as SnackbarMessage?
                    val itemContent = item.content
                    // Each item's movable group is keyed by its message, so the composer moves the
                    // item's state with it when the list order changes.
                    composer.startMovableGroup(1325010085, key)
                    itemContent.invoke(ComposeLambdas.composableLambda(-1893791890, SnackbarSlot(content, key, 8.toByte()), composer), composer, 6)
                    composer.end(false)
                }
                composer.end(false)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = RestartBlock(current, modifier, content, changed, 26.toByte())
            }
        }

        // Draws a full-width divider 2 units high in the theme divider color, with padding
        // arguments 72, 0, 14, 0. Its only inputs are changed and the theme.
        @JvmStatic
        fun InsetDivider(changed: Int, composer: UiComposer) {
            composer.startRestartGroup(-2099123895)
            if (composer.shouldExecute(changed and 1, changed != 0)) {
                // Fill width is applied first, then padding, then the fixed height, so the line is
                // as wide as the parent minus the padding.
                val modifier = SizeModifiers.height(
                    PaddingModifiers.edges(SizeModifiers.fillWidth(EmptyModifier.INSTANCE, 1.0f), 72.0f, 0.0f, 14.0f, 0.0f, 10), 2.0f)
                DrawHelpers.ThinDivider(0, ThemeColors.current().dividerColor, composer, modifier)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = SimpleRestartBlock(changed, 27.toByte())
            }
        }

        // Finds the first semantics modifier node in layoutNode's modifier chain, walking from the
        // head. Only nodes whose kinds include mask 8 are examined, and matching delegates of
        // delegating nodes are searched too. It returns a SemanticsNodeInfo for that node's outer
        // self, with mergingEnabled, the layout node and its semantics config.
        @JvmStatic
        fun buildSemanticsNode(layoutNode: UiNode, mergingEnabled: Boolean): SemanticsNodeInfo {
            val head = layoutNode.nodes.head
            // The search is skipped when the head's childKinds lacks mask 8. The loop below also
            // stops once a node's childKinds lacks it, so childKinds is treated as covering that
            // node and everything after it in the chain.
            val aggregate = head.childKinds and 8
            var found: ModifierNode? = null
            if (aggregate != 0) {
                var node: ModifierNode? = head
                search@ while (node != null) {
                    if ((node.kinds and 8) != 0) {
                        var candidate: ModifierNode? = node
                        var stack: NodeStack? = null
                        while (candidate != null) {
                            if (candidate is SemanticsModifierNode) {
                                found = candidate
                                break@search
                            }
                            // Delegate expansion: the first matching delegate replaces candidate
                            // directly, and from the second on, candidate and each further
                            // delegate go onto a stack created on first need. Example: delegates
                            // D1 (match), D2 (no match), D3 (match) leave D1 and D3 on the stack,
                            // and D3 is popped first.
                            if ((candidate.kinds and 8) != 0 && candidate is DelegatingNode) {
                                var delegate: ModifierNode? = candidate.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kinds and 8) != 0) {
                                        count++
                                        if (count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                            }
                                            if (candidate != null) {
                                                stack.add(candidate)
                                                candidate = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                // With exactly one matching delegate, the loop continues with it
                                // as candidate and nothing is pushed or popped, so the stack is
                                // created only when a delegate branches.
                                if (count == 1) {
                                    continue
                                }
                            }
                            // popOrNull yields the next saved delegate. Once it yields null, this
                            // node's search is over and the walk moves on along the chain.
                            candidate = UiHelpers.popOrNull(stack)
                        }
                    }
                    // The walk stops when nothing from this node onward carries mask 8; otherwise
                    // it moves to the next node in the chain.
                    if ((node.childKinds and 8) == 0) {
                        break
                    }
                    node = node.child
                }
            }
            // found must be set by now. A layout node without any semantics modifier node makes
            // the !! throw, so callers may only pass nodes that carry one.
            val outerNode = found!!.self
            val config = layoutNode.semanticsConfig()
            // A layout node without its own semantics config gets a new, empty SemanticsConfig
            // instead of null.
            val resolvedConfig = config ?: SemanticsConfig()
            return SemanticsNodeInfo(outerNode, mergingEnabled, layoutNode, resolvedConfig)
        }

        // Tests whether the camera could take the app's current use cases plus request.useCases.
        // It builds a UseCaseAdapter for the camera from the provider's parts, copies the
        // request's effects and frame-rate range onto it, and asks it to calculate suggested specs
        // for the combined set. The adapter is local to the call and never stored. Failure
        // surfaces as CameraException, and success returns normally.
        @JvmStatic
        @Throws(CameraException::class)
        fun simulateAddUseCases(cameraInfo: CameraInfo, request: UseCaseRequest, featureGroup: FeatureGroup?) {
            // Every provider field is read through this local, and the null check happens once; a
            // null provider reaches the illegal-state report at the end.
            val provider = cameraUseCaseProvider
            if (provider != null) {
                val cameraId = cameraInfo.cameraId()
                val camera = provider.cameraRepository.getCamera(cameraId)
                val identity = CameraIdentity(camera.cameraInfo(), CameraIds.DEFAULT)
                val settings = CompositionSettings.DEFAULT
                val adapter = UseCaseAdapter(camera, null, identity, null, settings, settings,
                    provider.cameraCoordinator, provider.configFactory, provider.specQuery)
                synchronized(adapter.lock) {}
                val effects = request.effects
                synchronized(adapter.lock) {
                    adapter.effects = effects
                }
                synchronized(adapter.lock) {}
                val frameRateRange = request.frameRateRange
                synchronized(adapter.lock) {
                    adapter.frameRateRange = frameRateRange
                }
                val useCasesToAdd = request.useCases
                UiHelpers.logDebug("CameraUseCaseAdapter", "simulateAddUseCases: appUseCasesToAdd = $useCasesToAdd, featureGroup = $featureGroup")
                // The config pushes, the set union, the feature-group swap and the spec
                // calculation all run under one hold of adapter.lock, so no other holder of the
                // lock sees a partial state.
                synchronized(adapter.lock) {
                    val primary = adapter.primaryCamera
                    val config = adapter.cameraConfig
                    // The adapter's camera config is applied to the primary camera and, when
                    // present, the secondary camera before the calculation. Whether a secondary
                    // camera exists is also passed to the calculation.
                    primary.setConfig(config)
                    val secondary = adapter.secondaryCamera
                    if (secondary != null) {
                        secondary.setConfig(config)
                    }
                    // The existing app use cases come first and the new ones are appended. The
                    // LinkedHashSet keeps that order and drops duplicates, so a use case that is
                    // already attached is not counted twice.
                    val useCases = LinkedHashSet<Any?>(adapter.appUseCases)
                    useCases.addAll(useCasesToAdd)
                    // The feature group is applied to the combined set only for the calculation,
                    // and restoreFeatureGroup in finally puts the previous groups back whether the
                    // calculation succeeds or throws.
                    val previousGroups = UseCaseAdapter.applyFeatureGroup(useCases, featureGroup)
                    try {
                        adapter.calculateSuggestedSpecs(useCases, adapter.secondaryCamera != null)
                    } catch (e: IllegalArgumentException) {
                        // An IllegalArgumentException from the calculation is rethrown as
                        // CameraException, the one checked failure this method declares. Other
                        // exceptions pass through unchanged.
                        throw CameraException(e)
                    } finally {
                        UseCaseAdapter.restoreFeatureGroup(previousGroups)
                    }
                }
                return
            }
            RuntimeHelpers.illegalState("mCameraUseCaseAdapterProvider must be initialized first!")
        }

        // Shows the invite screen for friendCode: a title, a subtitle, a 232-unit QR code of the
        // invite link, a hint, the code in large text, the site host, and a row with copy and
        // share buttons. The link is built from the trimmed, uppercased code and added to a
        // localized message on a new line. defaults bit 4 marks modifier as omitted, replaced by
        // the empty modifier, and bit 8 marks scrollable as omitted, replaced by true.
        @JvmStatic
        fun ShareFriendSection(changed: Int, defaults: Int, onShared: NoArgCallback, composer: UiComposer, modifier: UiModifier?,
                               friendCode: String, scrollable: Boolean) {
            var scrollableValue = scrollable
            composer.startRestartGroup(-23765230)
            // friendCode contributes 4 or 2 and onShared 32 or 16. codeDirty and the copy action's
            // key below read these bits back.
            var dirty = (if (composer.changed(friendCode)) 4 else 2) or changed or (if (composer.changedInstance(onShared)) 32 else 16)
            val modifierDefault = defaults and 4
            if (modifierDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
            }
            val scrollableDefault = defaults and 8
            if (scrollableDefault != 0) {
                dirty = dirty or 0xc00
            } else if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.changedBoolean(scrollableValue)) 2048 else 1024)
            }
            val modifierValue: UiModifier?
            if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                val empty = EmptyModifier.INSTANCE
                if (modifierDefault != 0) {
                    modifierValue = empty
                } else {
                    modifierValue = modifier
                }
                if (scrollableDefault != 0) {
                    scrollableValue = true
                }
                // The clipboard and the URI opener come from composition locals. Both buttons'
                // actions capture them, so a new provider instance rebuilds the actions.
                val clipboard = composer.consume(Locals.CLIPBOARD) as ClipboardAccess
                val uriOpener = composer.consume(UriLocals.URI_HANDLER) as UriOpener
                val codeDirty = dirty and 0xe
                val message = AppComposeUtils.formattedResource(StatusStrings.INVITE_MESSAGE.value, arrayOf<Any?>(friendCode), composer)
                // Trimming and Locale.ROOT uppercasing make the link independent of surrounding
                // spaces and of the device locale's case rules. Example: " ab12 " becomes "AB12".
                val trimmedCode = StringHelpers.trim(friendCode).toString()
                val locale = Locale.ROOT
                val upperCode = trimmedCode.uppercase(locale)
                val inviteLink = "https://games.example/play/#/friend/".plus(upperCode)
                LanguageHelpers.current(composer).equals("en")
                // shareText is the localized invite message, a newline, then the link. The copy
                // and share actions both receive this exact text.
                val shareText = message + "\n" + inviteLink
                val filled = SizeModifiers.fillWidth(modifierValue, 1.0f)
                val scroll: UiModifier
                // The scroll state is remembered only in the scrollable branch. The two branches
                // use different group keys, so the slot table stays aligned when scrollable flips.
                if (scrollableValue) {
                    composer.startGroup(898718231)
                    scroll = ScrollModifiers.verticalScroll(empty, ScrollModifiers.rememberScroll(composer), true)
                    composer.end(false)
                } else {
                    composer.startGroup(898719578)
                    composer.end(false)
                    scroll = empty
                }
                val columnModifier = filled.then(scroll)
                val centerHorizontally = UiConstants.CENTER_HORIZONTALLY
                val columnPolicy = ColumnPolicies.create(Arrangements.TOP, centerHorizontally, composer, 48)
                val columnKeyHash = composer.compositeKeyHash.hashCode()
                val columnLocals = composer.currentLocals()
                val columnMaterialized = UiHelpers.materialize(composer, columnModifier)
                composer.startNode()
                val constructor = UiNode.CONSTRUCTOR
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = UiConstants.SET_MEASURE_POLICY
                NodeUpdater.set(setMeasurePolicy, composer, columnPolicy)
                val setLocals = UiConstants.SET_LOCALS
                NodeUpdater.set(setLocals, composer, columnLocals)
                val setKeyHash = UiConstants.SET_KEY_HASH
                NodeUpdater.set(setKeyHash, composer, columnKeyHash)
                NodeUpdater.markKeyHash(composer)
                val setModifier = UiConstants.SET_MODIFIER
                NodeUpdater.set(setModifier, composer, columnMaterialized)
                val title = AppComposeUtils.stringResource(SocialStrings.INVITE_TITLE.value, composer)
                val titleStyle = TextStyles.bold(24, ThemeColors.current().headingText)
                TextViews.Text(title, SizeModifiers.fillWidth(empty, 1.0f), 0L, 0L, 0L, TextAlignment(3), 0L, 0, false, 0, 0, titleStyle,
                    composer, 48, 0, 130044)
                val subtitle = AppComposeUtils.stringResource(InviteStrings.INVITE_SUBTITLE.value, composer)
                val subtitleStyle = TextStyles.medium(14, ThemeColors.current().mutedText)
                TextViews.Text(subtitle, SizeModifiers.fillWidth(empty, 1.0f), 0L, 0L, 0L, TextAlignment(3), 0L, 0, false, 0, 0, subtitleStyle,
                    composer, 48, 0, 130044)
                EmptySpace(composer, SizeModifiers.height(empty, 14.0f))
                // The QR code encodes the same link as the second line of shareText, rebuilt from
                // the trimmed, uppercased code.
                val qrCode = StringHelpers.trim(friendCode).toString().uppercase(locale)
                QrCodeView.show("https://games.example/play/#/friend/".plus(qrCode), null, 232.0f,
                    AppComposeUtils.formattedResource(InviteStrings.QR_DESCRIPTION.value, arrayOf<Any?>(friendCode), composer),
                    composer, 384)
                EmptySpace(composer, SizeModifiers.height(empty, 12.0f))
                TextViews.Text(AppComposeUtils.stringResource(StatusStrings.CODE_HINT.value, composer), null, 0L, 0L, 0L, null, 0L,
                    0, false, 0, 0, TextStyles.regular(13, ThemeColors.current().mutedText), composer, 0, 0, 131070)
                val codeStyle = TextStyleSpec.copy(TextStyles.bold(34, ThemeColors.current().headingText), 0L, 0L, null, null,
                    ResourceHelpers.textUnitOf(4.0f, 4294967296L), null, null, 1, 0L, null, 0, 16711551)
                // codeDirty is 4 when friendCode changed. The semantics block is rebuilt in that
                // case or on first composition, and otherwise the remembered block is reused.
                val codeChanged = if (codeDirty == 4) 1 else 0
                var codeSemantics = composer.rememberedValue()
                val emptyMarker = Sentinels.EMPTY
                if (codeChanged != 0 || codeSemantics === emptyMarker) {
                    codeSemantics = CodeSemantics(friendCode, 26.toByte())
                    composer.updateRememberedValue(codeSemantics)
                }
                // The large code is friendCode exactly as passed, not trimmed or uppercased, so it
                // can differ from the code inside the link.
                TextViews.Text(friendCode, SemanticsModifiers.semantics(empty, false, codeSemantics as UnaryCallback), 0L, 0L, 0L, null, 0L, 0,
                    false, 1, 0, codeStyle, composer, codeDirty, 24576, 114684)
                // Shows the site address with its https scheme prefix removed, as a plain muted
                // caption.
                TextViews.Text(StringHelpers.removePrefix("https://games.example", "https://"), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                    TextStyleSpec.copy(TextStyles.regular(13, ThemeColors.current().mutedText), 0L, 0L, null, null, 0L, null, null, 1, 0L, null, 0,
                        16711679), composer, 0, 0, 131070)
                EmptySpace(composer, SizeModifiers.height(empty, 16.0f))
                // A row with 10-unit spacing holds the two buttons. Each gets a weight of 1, so
                // they split the remaining width evenly.
                val rowPolicy = RowPolicies.create(SpacedArrangement(10.0f, true, RuntimeHelpers(2.toByte())), UiConstants.ROW_TOP, composer, 6)
                val rowKeyHash = composer.compositeKeyHash.hashCode()
                val rowLocals = composer.currentLocals()
                val rowMaterialized = UiHelpers.materialize(composer, empty)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, rowPolicy)
                NodeUpdater.set(setLocals, composer, rowLocals)
                KeyHashes.updateKeyHash(rowKeyHash, composer, setKeyHash, composer)
                NodeUpdater.set(setModifier, composer, rowMaterialized)
                val copyLabel = AppComposeUtils.stringResource(CommonStrings.COPY_LINK.value, composer)
                val copyStyle = ButtonStyles.filled()
                val copyIcon = ComposeLambdas.copyIcon()
                if (!(1.0f > 0.0)) {
                    WeightChecks.invalid("invalid weight; must be greater than zero")
                }
                val copyWeight = WeightModifier(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                // The copy action is rebuilt when the clipboard instance changes, when shareText
                // changes, or when dirty's onShared bits equal 32, the changed bit alone;
                // otherwise the remembered action is reused.
                val copyChanged = composer.changedInstance(clipboard) or composer.changed(shareText) or ((dirty and 0x70) == 32)
                var copyAction = composer.rememberedValue()
                if (copyChanged || copyAction === emptyMarker) {
                    copyAction = CopyAction(clipboard, shareText, onShared, 1.toByte())
                    composer.updateRememberedValue(copyAction)
                }
                UiHelpers.ActionButton(copyLabel, copyAction as NoArgCallback, copyWeight, copyStyle, copyIcon, null, false, 54.0f, 0.0f, 19,
                    composer, 817889280, 352)
                val shareLabel = AppComposeUtils.stringResource(CommonStrings.SHARE_LINK.value, composer)
                val secondaryStyle = ButtonStyle.SECONDARY
                val shareIcon = AppComposeUtils.shareIcon()
                if (!(1.0f > 0.0)) {
                    WeightChecks.invalid("invalid weight; must be greater than zero")
                }
                val shareWeight = WeightModifier(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                // The share action is keyed only on the URI opener and shareText, and it is not
                // given onShared, so sharing passes no onShared callback.
                val shareChanged = composer.changedInstance(uriOpener) or composer.changed(shareText)
                var shareAction = composer.rememberedValue()
                if (shareChanged || shareAction === emptyMarker) {
                    shareAction = ShareAction(uriOpener, shareText, 1.toByte())
                    composer.updateRememberedValue(shareAction)
                }
                UiHelpers.ActionButton(shareLabel, shareAction as NoArgCallback, shareWeight, secondaryStyle, shareIcon, null, false, 54.0f, 0.0f,
                    19, composer, 817889280, 352)
                composer.end(true)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
                modifierValue = modifier
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // The restart block captures the resolved modifier and scrollable values, with the
                // original changed and defaults, so a scope-only recomposition replays the same
                // call.
                restartScope.updateBlock = ShareRestartBlock(friendCode, onShared, modifierValue, scrollableValue, changed, defaults, 3.toByte())
            }
        }

        // Returns a SteppedSpan over the same first and last with a step of the given size,
        // negated when the source range's own step is not positive. A step of 0 or less throws.
        // Example: a range from 10 down to 1 with step −1, given step 3, yields first 10, last 1
        // and step −3. last is copied as is, not moved onto the new step grid.
        @JvmStatic
        fun withStep(range: IntSpan, step: Int): SteppedSpan {
            if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
            val first = range.first
            val last = range.last
            // The sign of the new step follows the source range's direction. The caller always
            // supplies the step as a positive size.
            val stepUsed = if (range.step <= 0) -step else step
            return SteppedSpan(first, last, stepUsed)
        }

        // Shows SectionHost with onDismiss and a content lambda that captures title and onClick.
        // The restart block records all three values with the caller's changed.
        @JvmStatic
        fun ClickableSection(title: String, onClick: NoArgCallback, onDismiss: NoArgCallback, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(-1630480945)
            val dirty = (if (composer.changed(title)) 4 else 2) or changed or (if (composer.changedInstance(onClick)) 32 else 16)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                SectionHost.show(onDismiss, ComposeLambdas.composableLambda(1961221920, SectionContent(title, onClick, 2.toByte()), composer), composer, 54)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = SectionRestartBlock(title, onClick, onDismiss, changed, 1.toByte())
            }
        }

        // Converts shape to a path, scales it by scale times density about the origin, then draws
        // it at (x, y) by translating the canvas by (x, y) times density, undone in finally.
        // Example: scale 2 at density 3 multiplies every shape coordinate by 6, and x 10 shifts
        // the drawing by 30 px.
        @JvmStatic
        fun drawScaledShape(scope: CanvasScope, shape: ShapeData, x: Float, y: Float, scale: Float, color: Long) {
            val path = ShapePaths.create()
            ShapePath.addPath(path, PathConversion.toPath(shape))
            val matrix = Matrices.identity()
            val density = scope.density
            // Scaling happens on the path and the translation on the canvas, so (x, y) is not
            // multiplied by scale; it marks where the shape's origin lands.
            val scaled = scale * density
            Matrices.scale(scaled, scaled, matrix)
            path.transform(matrix)
            val dx = x * density
            val dy = density * y
            val drawContext = scope.drawContext
            drawContext.transform.transformer.translate(dx, dy)
            try {
                DrawCalls.drawPath(scope, path, color, 0.0f, null, 60)
            } finally {
                drawContext.transform.transformer.translate(-dx, -dy)
            }
        }

        // Reads the host's current message, starts an effect keyed to it, and hands the display to
        // SnackbarPane. defaults bit 2 marks modifier as omitted, replaced by the empty modifier,
        // and the resolved modifier is what the restart block captures.
        @JvmStatic
        fun TicketSnackbarHost(hostState: SnackbarQueue, modifier: UiModifier?, content: ComposableLambda, composer: UiComposer, changed: Int, defaults: Int) {
            composer.startRestartGroup(-1077081618)
            var modifierValue = modifier
            val modifierDefault = defaults and 2
            val dirty: Int
            // An omitted modifier gets both of its bits without being compared, because its value
            // comes from the default above.
            if (modifierDefault != 0) {
                dirty = changed or 0x30
            } else {
                dirty = (if (composer.changed(modifierValue)) 32 else 16) or changed
            }
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                if (modifierDefault != 0) {
                    modifierValue = EmptyModifier.INSTANCE
                }
                val current = hostState.currentMessage.value as SnackbarMessage?
                val accessibility = composer.consume(Locals.ACCESSIBILITY) as AccessibilityHelper?
                val keysChanged = composer.changed(current) or composer.changedInstance(accessibility)
                var effect = composer.rememberedValue()
                // The effect object is rebuilt when current or the accessibility helper changes,
                // and launchedEffect is keyed on current, so it starts over for each new message.
                if (keysChanged || effect === Sentinels.EMPTY) {
                    effect = SnackbarTimeoutEffect(current, accessibility, null, 3.toByte())
                    composer.updateRememberedValue(effect)
                }
                ModifierEffects.launchedEffect(effect as ComposableContent, composer, current)
                // Masking with 0x3f0 clears the lowest four bits, which belong to hostState.
                // SnackbarPane then compares the message itself, while the modifier and content
                // bits pass through in the positions it checks.
                SnackbarPane(hostState.currentMessage.value as SnackbarMessage?, modifierValue, content, composer, dirty and 0x3f0)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = HostRestartBlock(hostState, modifierValue, content, changed, defaults)
            }
        }

        // Walks up from node toward the root and calls visitor on every traversable node whose
        // traverseKey equals key, nearest first. A false return stops the walk. It starts at the
        // node's parent in its own chain, then climbs to each parent layout node and resumes at
        // the tail of that node's chain, so ancestors are seen in reverse chain order. A layout
        // node whose head childKinds lacks mask 0x40000 is passed over without visiting its chain.
        @JvmStatic
        fun visitAncestors(node: DelegatableNode, key: Any, visitor: UnaryCallback) {
            // Precondition: node must be attached. The failure is reported before any walking
            // starts.
            if (!(node as ModifierNode).self.attached) {
                NodeChecks.fail("visitAncestors called on an unattached node")
            }
            var current: ModifierNode? = node.self.parent
            var layoutNode: UiNode? = UiHelpers.layoutNodeOf(node)
            while (layoutNode != null) {
                // A layout node is entered only when its head childKinds has mask 0x40000, and
                // inside it only nodes whose kinds have the mask are expanded.
                if ((layoutNode.nodes.head.childKinds and 0x40000) != 0) {
                    while (current != null) {
                        if ((current.kinds and 0x40000) != 0) {
                            var candidate: ModifierNode? = current
                            var stack: NodeStack? = null
                            while (candidate != null) {
                                val isTraversable = candidate is TraversableNode
                                var proceed = true
                                if (isTraversable) {
                                    val traversable = candidate as TraversableNode
                                    // key is the receiver of equals, so a node whose traverseKey
                                    // is null never matches.
                                    if (key.equals(traversable.traverseKey())) {
                                        proceed = visitor.invoke(traversable) as Boolean
                                    }
                                    // proceed stays true for nodes that do not match, so only a
                                    // false returned by the visitor ends the walk.
                                    if (!proceed) {
                                        return
                                    }
                                } else if ((candidate.kinds and 0x40000) != 0 && candidate is DelegatingNode) {
                                    // Delegating nodes are expanded as in buildSemanticsNode: one
                                    // matching delegate replaces the candidate directly, and
                                    // several go onto a stack created on first need.
                                    var delegate: ModifierNode? = candidate.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x40000) != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                candidate = UiHelpers.popOrNull(stack)
                            }
                        }
                        current = current.parent
                    }
                }
                // When a layout node's chain is used up, the walk resumes at the tail of its
                // parent's chain. Reaching the root sets current to null and the loop ends.
                layoutNode = layoutNode.parent()
                if (layoutNode != null) {
                    val nodes = layoutNode.nodes
                    if (nodes != null) {
                        current = nodes.tail
                        continue
                    }
                }
                current = null
            }
        }

        // Emits a childless layout node with the spacer policy, so its size comes entirely from
        // modifier. No group of its own is opened, and end(true) closes the node at once.
        @JvmStatic
        fun EmptySpace(composer: UiComposer, modifier: UiModifier) {
            val policy = SpacerPolicy.INSTANCE
            val keyHash = composer.compositeKeyHash.hashCode()
            val materialized = UiHelpers.materialize(composer, modifier)
            val locals = composer.currentLocals()
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(UiNode.CONSTRUCTOR)
            } else {
                composer.useNode()
            }
            NodeUpdater.set(UiConstants.SET_MEASURE_POLICY, composer, policy)
            NodeUpdater.set(UiConstants.SET_LOCALS, composer, locals)
            NodeUpdater.markKeyHash(composer)
            NodeUpdater.set(UiConstants.SET_MODIFIER, composer, materialized)
            NodeUpdater.set(UiConstants.SET_KEY_HASH, composer, keyHash)
            composer.end(true)
        }

        // The same upward walk as visitAncestors, but a node matches only when its traverseKey
        // equals node's, compared with areEqual, and its runtime class is exactly node's class.
        // Subclasses of that class do not match, and a false from the visitor stops the walk.
        @JvmStatic
        fun visitAncestorsOfSameType(node: TraversableNode, visitor: UnaryCallback) {
            val modifierNode = node as ModifierNode
            if (!modifierNode.self.attached) {
                NodeChecks.fail("visitAncestors called on an unattached node")
            }
            var current: ModifierNode? = modifierNode.self.parent
            var layoutNode: UiNode? = UiHelpers.layoutNodeOf(node)
            while (layoutNode != null) {
                if ((layoutNode.nodes.head.childKinds and 0x40000) != 0) {
                    while (current != null) {
                        if ((current.kinds and 0x40000) != 0) {
                            var candidate: ModifierNode? = current
                            var stack: NodeStack? = null
                            while (candidate != null) {
                                val isTraversable = candidate is TraversableNode
                                var proceed = true
                                if (isTraversable) {
                                    val other = candidate as TraversableNode
                                    // Both conditions must hold. An equal key on a node of another
                                    // class is passed over, and the walk continues with proceed
                                    // still true.
                                    if (ObjectsHelper.areEqual(node.traverseKey(), other.traverseKey()) && node.javaClass == other.javaClass) {
                                        proceed = visitor.invoke(other) as Boolean
                                    }
                                    if (!proceed) {
                                        return
                                    }
                                } else if ((candidate.kinds and 0x40000) != 0 && candidate is DelegatingNode) {
                                    var delegate: ModifierNode? = candidate.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x40000) != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                candidate = UiHelpers.popOrNull(stack)
                            }
                        }
                        current = current.parent
                    }
                }
                layoutNode = layoutNode.parent()
                if (layoutNode != null) {
                    val nodes = layoutNode.nodes
                    if (nodes != null) {
                        current = nodes.tail
                        continue
                    }
                }
                current = null
            }
        }

        // Builds a DataRecord from name and the source's home value, adding nothing else.
        @JvmStatic
        fun newDataRecord(source: RecordSource, name: String): DataRecord {
            return DataRecord(name, source.home)
        }

        // Depth-first walk below node that calls visitor on every traversable node whose
        // traverseKey equals key and reads back a TraversalAction. CancelTraversal ends the whole
        // walk. SkipSubtreeAndContinueTraversal drops the rest of the current branch, its
        // remaining chain and its child layout nodes. ContinueTraversal goes on. branches is a
        // stack of chain entry points, and the most recently pushed one is popped first.
        @JvmStatic
        fun visitSubtreeIf(node: ModifierNode, key: String, visitor: UnaryCallback) {
            if (!node.self.attached) {
                NodeChecks.fail("visitSubtreeIf called on an unattached node")
            }
            val branches = NodeStack(arrayOfNulls<ModifierNode>(16))
            val self = node.self
            // If node has a successor in its own chain, the walk starts there; otherwise
            // pushChildren seeds the stack from self.
            val child = self.child
            if (child == null) {
                UiHelpers.pushChildren(branches, self)
            } else {
                branches.add(child)
            }
            outer@ while (true) {
                var size = branches.size
                if (size == 0) {
                    return
                }
                size--
                val branch = branches.removeAt(size) as ModifierNode
                if ((branch.childKinds and 0x40000) != 0) {
                    var current: ModifierNode? = branch
                    // Each branch's chain is followed downward only while nodes are attached, so
                    // the first detached node ends that branch.
                    while (current != null && current.attached) {
                        if ((current.kinds and 0x40000) != 0) {
                            var candidate: ModifierNode? = current
                            var stack: NodeStack? = null
                            while (candidate != null) {
                                if (candidate is TraversableNode) {
                                    val traversable: TraversableNode = candidate
                                    val action: TraversalAction
                                    if (key.equals(traversable.traverseKey())) {
                                        action = visitor.invoke(traversable) as TraversalAction
                                    } else {
                                        action = TraversalAction.ContinueTraversal
                                    }
                                    // A non-matching node counts as ContinueTraversal, so only the
                                    // visitor's own answer can cancel or skip.
                                    if (action == TraversalAction.CancelTraversal) {
                                        return
                                    }
                                    // continue@outer goes back to the stack without reaching
                                    // pushChildren for this branch, which is how the branch's
                                    // subtree is left out.
                                    if (action == TraversalAction.SkipSubtreeAndContinueTraversal) {
                                        continue@outer
                                    }
                                } else if ((candidate.kinds and 0x40000) != 0 && candidate is DelegatingNode) {
                                    var delegate: ModifierNode? = candidate.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x40000) != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                candidate = UiHelpers.popOrNull(stack)
                            }
                        }
                        current = current.child
                    }
                }
                // Children are pushed only after the branch's whole chain has finished without a
                // skip or a cancel.
                UiHelpers.pushChildren(branches, branch)
            }
        }

        // Shows a full-width tab bar on the theme's tab background. selectedIndex drives a
        // spring-animated integer, and the animated value goes to the content lambda together with
        // the raw index, items and onSelect. The skip check compares the no-change bits against
        // 1170, which is 2 + 16 + 128 + 1024.
        @JvmStatic
        fun TabRow(items: List<*>, selectedIndex: Int, onSelect: UnaryCallback, modifier: UiModifier?, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(532915363)
            val dirty = (if (composer.changed(items)) 4 else 2) or changed or (if (composer.changedInt(selectedIndex)) 32 else 16) or
                (if (composer.changedInstance(onSelect)) 256 else 128) or (if (composer.changed(modifier)) 0x800 else 0x400)
            val modifierValue: UiModifier?
            if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                // The animated integer follows selectedIndex over time, while selectedIndex itself
                // also goes to the content, so the content sees both the animated value and the
                // final value.
                val indicatorOffset = Animations.animateInt(selectedIndex, ModifierEffects.spring(0.75f, 500.0f, null, 4), "tab", composer, 3120, 20)
                val base = modifier ?: EmptyModifier.INSTANCE
                val filled = SizeModifiers.fillWidth(base, 1.0f)
                val background = ModifierEffects.background(filled, ThemeColors.current().tabBackground, RectShapes.RECTANGLE)
                // The layout block is created once, on first composition, and reused on every
                // recomposition.
                var block = composer.rememberedValue()
                if (block === Sentinels.EMPTY) {
                    block = ModifierBlock(2.toByte())
                    composer.updateRememberedValue(block)
                }
                ModifierEffects.constrainedBox(ScrollModifiers.applyBlock(background, block as UnaryCallback), null,
                    ComposeLambdas.composableLambda(-1927416839, TabRowContent(items, indicatorOffset, selectedIndex, onSelect, 4.toByte()), composer),
                    composer, 3072, 6)
                modifierValue = base
            } else {
                composer.skipToGroupEnd()
                modifierValue = modifier
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = RestartBlock(items, selectedIndex, onSelect, modifierValue, changed, 20.toByte())
            }
        }

        // The same depth-first walk as visitSubtreeIf, but a node matches only when its
        // traverseKey equals node's, compared with areEqual, and its runtime class is exactly
        // node's class. The visitor's TraversalAction cancels, skips the current branch, or
        // continues as before.
        @JvmStatic
        fun visitSubtreeOfSameTypeIf(node: TraversableNode, visitor: UnaryCallback) {
            val modifierNode = node as ModifierNode
            if (!modifierNode.self.attached) {
                NodeChecks.fail("visitSubtreeIf called on an unattached node")
            }
            val branches = NodeStack(arrayOfNulls<ModifierNode>(16))
            val self = modifierNode.self
            val child = self.child
            if (child == null) {
                UiHelpers.pushChildren(branches, self)
            } else {
                branches.add(child)
            }
            outer@ while (true) {
                var size = branches.size
                if (size == 0) {
                    return
                }
                size--
                val branch = branches.removeAt(size) as ModifierNode
                if ((branch.childKinds and 0x40000) != 0) {
                    var current: ModifierNode? = branch
                    while (current != null && current.attached) {
                        if ((current.kinds and 0x40000) != 0) {
                            var candidate: ModifierNode? = current
                            var stack: NodeStack? = null
                            while (candidate != null) {
                                if (candidate is TraversableNode) {
                                    val other: TraversableNode = candidate
                                    val action: TraversalAction
                                    // A node that fails either condition counts as
                                    // ContinueTraversal, so nodes of other classes never stop or
                                    // prune the walk.
                                    if (ObjectsHelper.areEqual(node.traverseKey(), other.traverseKey()) && node.javaClass == other.javaClass) {
                                        action = visitor.invoke(other) as TraversalAction
                                    } else {
                                        action = TraversalAction.ContinueTraversal
                                    }
                                    if (action == TraversalAction.CancelTraversal) {
                                        return
                                    }
                                    // Skipping drops the rest of this branch and its child layout
                                    // nodes, because control returns to the stack before
                                    // pushChildren.
                                    if (action == TraversalAction.SkipSubtreeAndContinueTraversal) {
                                        continue@outer
                                    }
                                } else if ((candidate.kinds and 0x40000) != 0 && candidate is DelegatingNode) {
                                    var delegate: ModifierNode? = candidate.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x40000) != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                candidate = UiHelpers.popOrNull(stack)
                            }
                        }
                        current = current.child
                    }
                }
                UiHelpers.pushChildren(branches, branch)
            }
        }

        // Builds the fixed list of twelve achievements from local game records, online records,
        // player stats, the friend count and the level. Each entry pairs an id, a localized title
        // and description, an icon, a color, one counter computed here and a literal: total wins
        // with 1, 10 and 50; best streak with 3 and 7; distinct games with 5 and 10; online games,
        // online wins and friends with 1 each; level with 5 and 10.
        @JvmStatic
        fun buildAchievements(gameRecords: Map<*, *>, stats: PlayerStats, onlineRecords: List<*>, friendCount: Int, level: Int): List<*> {
            var localWins = 0
            for (record in gameRecords.values as Collection<GameRecord>) {
                localWins += record.wins
            }
            val winIterator = onlineRecords.iterator()
            var onlineWinsForTotal = 0
            while (winIterator.hasNext()) {
                onlineWinsForTotal += (winIterator.next() as OnlineRecord).wins
            }
            // totalWins adds the wins of every local record to the online wins. Example: local
            // wins 3 and 4 with online wins 2 give 9.
            val totalWins = localWins + onlineWinsForTotal
            val onlineWinIterator = onlineRecords.iterator()
            // onlineWins repeats the online sum for the online-win entry, so it always equals
            // onlineWinsForTotal.
            var onlineWins = 0
            while (onlineWinIterator.hasNext()) {
                onlineWins += (onlineWinIterator.next() as OnlineRecord).wins
            }
            val onlineGameIterator = onlineRecords.iterator()
            var onlineGames = 0
            while (onlineGameIterator.hasNext()) {
                val record = onlineGameIterator.next() as OnlineRecord
                // An online game counts once it has ended in a win, a loss or a draw, and
                // onlineGames adds all three.
                onlineGames = record.wins + record.losses + record.draws + onlineGames
            }
            val playedLocal = LinkedHashMap<Any?, Any?>()
            // Only local records with played above 0 count toward distinct games, and their map
            // keys serve as the game ids.
            for (entry in gameRecords.entries) {
                if ((entry.value as GameRecord).played > 0) {
                    playedLocal.put(entry.key, entry.value)
                }
            }
            val playedLocalIds = playedLocal.keys
            val playedOnline = ArrayList<Any?>()
            val onlineIterator = onlineRecords.iterator()
            while (onlineIterator.hasNext()) {
                val next = onlineIterator.next()
                val record = next as OnlineRecord
                if (record.wins + record.losses + record.draws > 0) {
                    playedOnline.add(next)
                }
            }
            val capacity = CollectionSizes.sizeOrDefault(playedOnline, 10)
            val playedOnlineIds = ArrayList<Any?>(capacity)
            val playedCount = playedOnline.size
            var index = 0
            while (index < playedCount) {
                val item = playedOnline.get(index)
                index++
                playedOnlineIds.add((item as OnlineRecord).gameId)
            }
            // Local and online ids are merged into a set, so a game played both ways counts once.
            // Example: local ids a and b with online ids b and c give 3.
            val distinctGames = CollectionCopies.toSet(SetOps.plus(playedLocalIds, playedOnlineIds)).size
            // The larger of the current and best streaks is used, so a running streak that already
            // beats the stored best still counts.
            val bestStreak = Math.max(stats.currentStreak, stats.bestStreak)
            val firstWinTitle = CommonStrings.FIRST_WIN_TITLE.value
            val firstWinDescription = CommonStrings.FIRST_WIN_DESCRIPTION.value
            val firstWinIcon = ComposeLambdas.firstWinIcon()
            val winColor = ThemeColors.winColor
            val firstWin = Achievement("first_win", firstWinTitle, firstWinDescription, firstWinIcon, winColor, totalWins, 1)
            val winsTenTitle = CommonStrings.WINS_10_TITLE.value
            val winsTenDescription = CommonStrings.WINS_10_DESCRIPTION.value
            // Icons held in other holder objects are built here on first use and stored back, the
            // same build-once pattern as the icon functions above.
            var militaryTech = RankIcons.militaryTech
            if (militaryTech == null) {
                val builder = VectorIconBuilder("Rounded.MilitaryTech", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val fill = SolidFill(fillColor)
                val path = PathBuilder(1.toByte())
                path.moveTo(17.0f, 10.43f)
                path.verticalLineTo(3.0f)
                path.curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                path.horizontalLineTo(8.0f)
                path.curveTo(7.45f, 2.0f, 7.0f, 2.45f, 7.0f, 3.0f)
                path.verticalLineToRelative(7.43f)
                path.curveToRelative(0.0f, 0.35f, 0.18f, 0.68f, 0.49f, 0.86f)
                path.lineToRelative(4.18f, 2.51f)
                path.lineToRelative(-0.99f, 2.34f)
                path.lineToRelative(-2.22f, 0.19f)
                path.curveTo(8.0f, 16.37f, 7.82f, 16.92f, 8.16f, 17.21f)
                path.lineToRelative(1.69f, 1.46f)
                path.lineToRelative(-0.51f, 2.18f)
                path.curveToRelative(-0.1f, 0.43f, 0.37f, 0.77f, 0.75f, 0.54f)
                path.lineTo(12.0f, 20.23f)
                path.lineToRelative(1.91f, 1.15f)
                path.curveToRelative(0.38f, 0.23f, 0.85f, -0.11f, 0.75f, -0.54f)
                path.lineToRelative(-0.51f, -2.18f)
                path.lineToRelative(1.69f, -1.46f)
                path.curveToRelative(0.33f, -0.29f, 0.16f, -0.84f, -0.29f, -0.88f)
                path.lineToRelative(-2.22f, -0.19f)
                path.lineToRelative(-0.99f, -2.34f)
                path.lineToRelative(4.18f, -2.51f)
                path.curveTo(16.82f, 11.11f, 17.0f, 10.79f, 17.0f, 10.43f)
                path.close()
                path.moveTo(13.0f, 12.23f)
                path.lineToRelative(-1.0f, 0.6f)
                path.lineToRelative(-1.0f, -0.6f)
                path.verticalLineTo(3.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(12.23f)
                path.close()
                VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
                militaryTech = builder.build()
                RankIcons.militaryTech = militaryTech
            }
            val winSeriesColor = ThemeColors.winSeriesColor
            val winsTen = Achievement("wins_10", winsTenTitle, winsTenDescription, militaryTech, winSeriesColor, totalWins, 10)
            val winsFiftyTitle = CommonStrings.WINS_50_TITLE.value
            val winsFiftyDescription = CommonStrings.WINS_50_DESCRIPTION.value
            val winsIcon = StarIcons.winsIcon()
            val activityColor = ThemeColors.activityColor
            val winsFifty = Achievement("wins_50", winsFiftyTitle, winsFiftyDescription, winsIcon, activityColor, totalWins, 50)
            val streakThreeTitle = CommonStrings.STREAK_3_TITLE.value
            val streakThreeDescription = CommonStrings.STREAK_3_DESCRIPTION.value
            val streakIcon = MiscIcons.streakIcon()
            val streakThree = Achievement("streak_3", streakThreeTitle, streakThreeDescription, streakIcon, winColor, bestStreak, 3)
            val streakSevenTitle = CommonStrings.STREAK_7_TITLE.value
            val streakSevenDescription = CommonStrings.STREAK_7_DESCRIPTION.value
            var whatshot = FlameIcons.whatshot
            if (whatshot == null) {
                val builder = VectorIconBuilder("Rounded.Whatshot", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val fill = SolidFill(fillColor)
                val path = PathStarts.startAt(17.09f, 4.56f)
                path.curveToRelative(-0.7f, -1.03f, -1.5f, -1.99f, -2.4f, -2.85f)
                path.curveToRelative(-0.35f, -0.34f, -0.94f, -0.02f, -0.84f, 0.46f)
                path.curveToRelative(0.19f, 0.94f, 0.39f, 2.18f, 0.39f, 3.29f)
                path.curveToRelative(0.0f, 2.06f, -1.35f, 3.73f, -3.41f, 3.73f)
                path.curveToRelative(-1.54f, 0.0f, -2.8f, -0.93f, -3.35f, -2.26f)
                path.curveToRelative(-0.1f, -0.2f, -0.14f, -0.32f, -0.2f, -0.54f)
                path.curveToRelative(-0.11f, -0.42f, -0.66f, -0.55f, -0.9f, -0.18f)
                path.curveToRelative(-0.18f, 0.27f, -0.35f, 0.54f, -0.51f, 0.83f)
                path.curveTo(4.68f, 9.08f, 4.0f, 11.46f, 4.0f, 14.0f)
                path.curveToRelative(0.0f, 4.42f, 3.58f, 8.0f, 8.0f, 8.0f)
                path.reflectiveCurveToRelative(8.0f, -3.58f, 8.0f, -8.0f)
                path.curveToRelative(0.0f, -3.49f, -1.08f, -6.73f, -2.91f, -9.44f)
                path.close()
                path.moveTo(11.71f, 19.0f)
                path.curveToRelative(-1.78f, 0.0f, -3.22f, -1.4f, -3.22f, -3.14f)
                path.curveToRelative(0.0f, -1.62f, 1.05f, -2.76f, 2.81f, -3.12f)
                path.curveToRelative(1.47f, -0.3f, 2.98f, -0.93f, 4.03f, -1.92f)
                path.curveToRelative(0.28f, -0.26f, 0.74f, -0.14f, 0.82f, 0.23f)
                path.curveToRelative(0.23f, 1.02f, 0.35f, 2.08f, 0.35f, 3.15f)
                path.curveToRelative(0.01f, 2.65f, -2.14f, 4.8f, -4.79f, 4.8f)
                path.close()
                VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
                whatshot = builder.build()
                FlameIcons.whatshot = whatshot
            }
            val streakSeven = Achievement("streak_7", streakSevenTitle, streakSevenDescription, whatshot, winSeriesColor, bestStreak, 7)
            val gamesFiveTitle = CommonStrings.GAMES_5_TITLE.value
            val gamesFiveDescription = CommonStrings.GAMES_5_DESCRIPTION.value
            var explore = ExploreIcons.explore
            if (explore == null) {
                val builder = VectorIconBuilder("Rounded.Explore", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val fill = SolidFill(fillColor)
                val path = PathStarts.startAt(12.0f, 10.9f)
                path.curveToRelative(-0.61f, 0.0f, -1.1f, 0.49f, -1.1f, 1.1f)
                path.reflectiveCurveToRelative(0.49f, 1.1f, 1.1f, 1.1f)
                path.curveToRelative(0.61f, 0.0f, 1.1f, -0.49f, 1.1f, -1.1f)
                path.reflectiveCurveToRelative(-0.49f, -1.1f, -1.1f, -1.1f)
                path.close()
                path.moveTo(12.0f, 2.0f)
                path.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                path.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
                path.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
                path.reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
                DrawHelpers.closeMoveLine(path, 14.19f, 14.19f, 6.0f, 18.0f)
                path.lineToRelative(3.81f, -8.19f)
                path.lineTo(18.0f, 6.0f)
                path.lineToRelative(-3.81f, 8.19f)
                path.close()
                VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
                explore = builder.build()
                ExploreIcons.explore = explore
            }
            val exploreColor = ThemeColors.exploreColor
            val gamesFive = Achievement("games_5", gamesFiveTitle, gamesFiveDescription, explore, exploreColor, distinctGames, 5)
            val gamesTenTitle = CommonStrings.GAMES_10_TITLE.value
            val gamesTenDescription = CommonStrings.GAMES_10_DESCRIPTION.value
            val gamesIcon = TrendIcons.gamesIcon()
            val progressColor = ThemeColors.progressColor
            val gamesTen = Achievement("games_10", gamesTenTitle, gamesTenDescription, gamesIcon, progressColor, distinctGames, 10)
            val onlineFirstTitle = CommonStrings.ONLINE_FIRST_TITLE.value
            val onlineFirstDescription = CommonStrings.ONLINE_FIRST_DESCRIPTION.value
            var wifi = ResourceHelpers.wifi
            if (wifi == null) {
                val builder = VectorIconBuilder("Rounded.Wifi", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val fill = SolidFill(fillColor)
                val path = PathStarts.startAt(2.06f, 10.06f)
                path.curveToRelative(0.51f, 0.51f, 1.32f, 0.56f, 1.87f, 0.1f)
                path.curveToRelative(4.67f, -3.84f, 11.45f, -3.84f, 16.13f, -0.01f)
                path.curveToRelative(0.56f, 0.46f, 1.38f, 0.42f, 1.89f, -0.09f)
                path.curveToRelative(0.59f, -0.59f, 0.55f, -1.57f, -0.1f, -2.1f)
                path.curveToRelative(-5.71f, -4.67f, -13.97f, -4.67f, -19.69f, 0.0f)
                path.curveToRelative(-0.65f, 0.52f, -0.7f, 1.5f, -0.1f, 2.1f)
                path.close()
                path.moveTo(9.82f, 17.82f)
                path.lineToRelative(1.47f, 1.47f)
                path.curveToRelative(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f)
                path.lineToRelative(1.47f, -1.47f)
                path.curveToRelative(0.47f, -0.47f, 0.37f, -1.28f, -0.23f, -1.59f)
                path.curveToRelative(-1.22f, -0.63f, -2.68f, -0.63f, -3.91f, 0.0f)
                path.curveToRelative(-0.57f, 0.31f, -0.68f, 1.12f, -0.21f, 1.59f)
                path.close()
                path.moveTo(6.09f, 14.09f)
                path.curveToRelative(0.49f, 0.49f, 1.26f, 0.54f, 1.83f, 0.13f)
                path.curveToRelative(2.44f, -1.73f, 5.72f, -1.73f, 8.16f, 0.0f)
                path.curveToRelative(0.57f, 0.4f, 1.34f, 0.36f, 1.83f, -0.13f)
                path.lineToRelative(0.01f, -0.01f)
                path.curveToRelative(0.6f, -0.6f, 0.56f, -1.62f, -0.13f, -2.11f)
                path.curveToRelative(-3.44f, -2.49f, -8.13f, -2.49f, -11.58f, 0.0f)
                path.curveToRelative(-0.69f, 0.5f, -0.73f, 1.51f, -0.12f, 2.12f)
                path.close()
                VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
                wifi = builder.build()
                ResourceHelpers.wifi = wifi
            }
            val onlineFirst = Achievement("online_first", onlineFirstTitle, onlineFirstDescription, wifi, exploreColor, onlineGames, 1)
            val onlineWinTitle = CommonStrings.ONLINE_WIN_TITLE.value
            val onlineWinDescription = CommonStrings.ONLINE_WIN_DESCRIPTION.value
            val onlineWinIcon = OnlineIcons.onlineWinIcon()
            val onlineWin = Achievement("online_win", onlineWinTitle, onlineWinDescription, onlineWinIcon, winColor, onlineWins, 1)
            val friendTitle = CommonStrings.FRIEND_TITLE.value
            val friendDescription = CommonStrings.FRIEND_DESCRIPTION.value
            val friendIcon = RankIcons.friendIcon()
            val socialColor = ThemeColors.socialColor
            val friend = Achievement("friend", friendTitle, friendDescription, friendIcon, socialColor, friendCount, 1)
            val levelFiveTitle = CommonStrings.LEVEL_5_TITLE.value
            val levelFiveDescription = CommonStrings.LEVEL_5_DESCRIPTION.value
            var trendingUp = TrendIcons.trendingUp
            if (trendingUp == null) {
                // This icon is the only one here that passes true in that argument position, and
                // its name marks it as auto-mirrored.
                val builder = VectorIconBuilder("AutoMirrored.Rounded.TrendingUp", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val fill = SolidFill(fillColor)
                val path = MiscHelpers.startWithRelativeLine(16.85f, 6.85f, 1.44f, 1.44f)
                path.lineToRelative(-4.88f, 4.88f)
                path.lineToRelative(-3.29f, -3.29f)
                path.curveToRelative(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f)
                path.lineToRelative(-6.0f, 6.01f)
                path.curveToRelative(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f)
                path.curveToRelative(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f)
                path.lineTo(9.41f, 12.0f)
                path.lineToRelative(3.29f, 3.29f)
                path.curveToRelative(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f)
                path.lineToRelative(5.59f, -5.58f)
                path.lineToRelative(1.44f, 1.44f)
                path.curveToRelative(0.31f, 0.31f, 0.85f, 0.09f, 0.85f, -0.35f)
                path.verticalLineTo(6.5f)
                path.curveToRelative(0.01f, -0.28f, -0.21f, -0.5f, -0.49f, -0.5f)
                path.horizontalLineToRelative(-4.29f)
                path.curveToRelative(-0.45f, 0.0f, -0.67f, 0.54f, -0.36f, 0.85f)
                path.close()
                VectorIconBuilder.addPath(builder, path.nodes, fillType, fill)
                trendingUp = builder.build()
                TrendIcons.trendingUp = trendingUp
            }
            val levelFive = Achievement("level_5", levelFiveTitle, levelFiveDescription, trendingUp, progressColor, level, 5)
            val levelTenTitle = CommonStrings.LEVEL_10_TITLE.value
            val levelTenDescription = CommonStrings.LEVEL_10_DESCRIPTION.value
            // The diamond is built from five separate closed subpaths, each added with its own
            // fill, and all share one close node.
            var diamond = DiamondIcons.diamond
            if (diamond == null) {
                val builder = VectorIconBuilder("Rounded.Diamond", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = PathDefaults.defaultFillType
                val fillColor = PackedColor.ICON_FILL
                val topFill = SolidFill(fillColor)
                val top = ArrayList<Any?>(32)
                top.add(PathMoveTo(12.16f, 3.0f))
                top.add(PathRelativeLineTo(-0.32f, 0.0f))
                top.add(PathRelativeLineTo(-2.63f, 5.25f))
                top.add(PathRelativeLineTo(5.58f, 0.0f))
                val close = PathClose.INSTANCE
                top.add(close)
                VectorIconBuilder.addPath(builder, top, fillType, topFill)
                val rightTopFill = SolidFill(fillColor)
                val rightTop = ArrayList<Any?>(32)
                rightTop.add(PathMoveTo(16.46f, 8.25f))
                rightTop.add(PathRelativeHorizontalTo(5.16f))
                rightTop.add(PathRelativeLineTo(-2.07f, -4.14f))
                rightTop.add(PathCurveTo(19.21f, 3.43f, 18.52f, 3.0f, 17.76f, 3.0f))
                rightTop.add(PathRelativeHorizontalTo(-3.93f))
                rightTop.add(PathLineTo(16.46f, 8.25f))
                rightTop.add(close)
                VectorIconBuilder.addPath(builder, rightTop, fillType, rightTopFill)
                val rightBottomFill = SolidFill(fillColor)
                val rightBottom = ArrayList<Any?>(32)
                rightBottom.add(PathMoveTo(21.38f, 9.75f))
                rightBottom.add(PathRelativeLineTo(-8.63f, 0.0f))
                rightBottom.add(PathRelativeLineTo(0.0f, 10.35f))
                rightBottom.add(close)
                VectorIconBuilder.addPath(builder, rightBottom, fillType, rightBottomFill)
                val leftBottomFill = SolidFill(fillColor)
                val leftBottom = ArrayList<Any?>(32)
                leftBottom.add(PathMoveTo(11.25f, 20.1f))
                leftBottom.add(PathRelativeLineTo(0.0f, -10.35f))
                leftBottom.add(PathRelativeLineTo(-8.63f, 0.0f))
                leftBottom.add(close)
                VectorIconBuilder.addPath(builder, leftBottom, fillType, leftBottomFill)
                val leftTopFill = SolidFill(fillColor)
                val leftTop = ArrayList<Any?>(32)
                leftTop.add(PathMoveTo(7.54f, 8.25f))
                leftTop.add(PathLineTo(10.16f, 3.0f))
                leftTop.add(PathHorizontalTo(6.24f))
                leftTop.add(PathCurveTo(5.48f, 3.0f, 4.79f, 3.43f, 4.45f, 4.11f))
                leftTop.add(PathLineTo(2.38f, 8.25f))
                leftTop.add(PathHorizontalTo(7.54f))
                leftTop.add(close)
                VectorIconBuilder.addPath(builder, leftTop, fillType, leftTopFill)
                diamond = builder.build()
                DiamondIcons.diamond = diamond
            }
            // The array slots are filled in display order, index 0 to 11, and the returned list
            // keeps that order.
            val achievements = arrayOfNulls<Achievement>(12)
            val levelTen = Achievement("level_10", levelTenTitle, levelTenDescription, diamond, activityColor, level, 10)
            achievements[0] = firstWin
            achievements[1] = winsTen
            achievements[2] = winsFifty
            achievements[3] = streakThree
            achievements[4] = streakSeven
            achievements[5] = gamesFive
            achievements[6] = gamesTen
            achievements[7] = onlineFirst
            achievements[8] = onlineWin
            achievements[9] = friend
            achievements[10] = levelFive
            achievements[11] = levelTen
            return CollectionHelpers.asList(achievements)
        }

        // Draws a vertical tube 18 by 58 units with a rounded bottom, fills it with color bands
        // from the bottom up, adds a gloss stripe and an outline, then a cap across the top. The
        // tube path is built in pixels by multiplying by density, while the band, stripe and cap
        // calls pass plain numbers to scope helpers. Four bands fit fully; a fifth starts at y
        // −4.5 and is partly clipped, and any after that fall outside the clip.
        @JvmStatic
        fun drawTube(scope: CanvasScope, colors: List<*>) {
            val tube = ShapePaths.create()
            val density = scope.density
            val width = 18.0f * density
            // Each corner radius packs x and y as raw float bits. The top corners get density, one
            // unit, and the bottom corners half the width, 9 units, so the bottom is a full
            // semicircle.
            val topLeftRadius = (floatToRawIntBits(density).toLong() shl 32) or (floatToRawIntBits(density).toLong() and 0xffffffffL)
            val topRightRadius = (floatToRawIntBits(density).toLong() shl 32) or (floatToRawIntBits(density).toLong() and 0xffffffffL)
            val halfWidth = width / 2.0f
            val halfWidthBits = floatToRawIntBits(halfWidth).toLong()
            val bottomRightRadius = (floatToRawIntBits(halfWidth).toLong() and 0xffffffffL) or (halfWidthBits shl 32)
            val bottomLeftRadius = (floatToRawIntBits(halfWidth).toLong() shl 32) or (floatToRawIntBits(halfWidth).toLong() and 0xffffffffL)
            ShapePath.addRoundRect(tube, RoundRectSpec(0.0f, 0.0f, width, 58.0f * density, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius))
            DrawCalls.drawPath(scope, tube, PackedColor.withAlpha(0.45f, 0.0f, 0.0f, 0.0f, 14, PackedColor.HIGHLIGHT), 0.0f, null, 60)
            // The tube fill is drawn before the save, so only the bands and the stripe are
            // clipped.
            val transform = scope.drawContext.transform
            val savedSize = transform.getSize()
            transform.canvas().save()
            val highlight: Long
            try {
                transform.transformer.clipPath(tube)
                val iterator = colors.iterator()
                var index = 0
                while (iterator.hasNext()) {
                    val color = iterator.next()
                    val next = index + 1
                    if (index < 0) {
                        CollectionHelpers.throwIndexOverflow()
                        throw NullPointerException()
                    }
                    // Band n, counting from 1, spans y 58 − 12.5n to that plus 12.7, so
                    // neighbouring bands overlap by 0.2. Example: the first band covers 45.5 to
                    // 58.2, and the second covers 33 to 45.7.
                    DrawCalls.drawRect(scope, (color as PackedColor).value, scope.offset(0.0f, 58.0f - next * 12.5f), scope.size(18.0f, 12.7f),
                        0.0f, null, 120)
                    index = next
                }
                // highlight is assigned inside the try so the cap after the finally can reuse it,
                // and the gloss stripe at x 2.88, 2.52 wide and 49 tall, uses it at alpha 0.35.
                highlight = PackedColor.HIGHLIGHT
                DrawCalls.drawRect(scope, PackedColor.withAlpha(0.35f, 0.0f, 0.0f, 0.0f, 14, highlight), scope.offset(2.8799999f, 3.0f),
                    scope.size(2.52f, 49.0f), 0.0f, null, 120)
            } finally {
                DrawHelpers.restoreAfter(transform, savedSize)
            }
            // The outline is stroked after the clip is removed, so its full width shows around the
            // tube.
            DrawCalls.drawPath(scope, tube, FigurePainter.OUTLINE, 0.0f, FigurePainter.stroke(scope, 1.5f), 52)
            // The cap starts 1.6 left of the tube and is 21.2 wide, which is 18 + 2 × 1.6, so it
            // overhangs both sides equally.
            FigurePainter.drawOutlinedRoundRect(scope, -1.6f, -1.2f, 21.2f, 3.6f, 1.8f, highlight, 1.5f, 128)
        }

        // Suspends while target runs one scroll at default priority with an animation over
        // distance under spec, then returns the value the block left in consumed. The holder is
        // created here and passed to the block, so the result reflects only this scroll.
        @JvmStatic
        suspend fun awaitValue(target: ScrollableTarget, distance: Float, spec: AnimSpec): Float {
            val consumed = FloatHolder()
            val block = AnimateScrollBlock(distance, spec, consumed, null)
            target.scroll(MutationPriority.Default, block)
            return consumed.value
        }

        // Returns the range from start to endExclusive − 1 with step 1. Example: start 2 and
        // endExclusive 5 give 2 to 4. A start at or beyond endExclusive gives a span whose last is
        // below its first.
        @JvmStatic
        fun untilRange(start: Int, endExclusive: Int): IntSpan {
            // endExclusive equal to Int.MIN_VALUE would overflow when 1 is subtracted, so that
            // case returns the shared empty span instead.
            if (endExclusive <= Int.MIN_VALUE) {
                return IntSpan.EMPTY
            }
            return IntSpan(start, endExclusive - 1, 1)
        }

        // Draws a round token of radius 7 at (x, y): an offset shadow, then a solid or striped
        // disc, an optional label on a light inner disc, a gloss oval and an outline ring.
        // defaults bit 0x10 forces striped to false and bit 0x20 removes the label; otherwise the
        // label is the fixed text "8".
        @JvmStatic
        fun drawBall(scope: CanvasScope, x: Float, y: Float, color: Long, striped: Boolean, defaults: Int) {
            // The defaults bits replace the arguments outright, so a caller that sets bit 0x10
            // gets a solid token even when it passes striped true.
            val stripedValue = if ((defaults and 0x10) != 0) false else striped
            val label: String? = if ((defaults and 0x20) != 0) null else "8"
            val shadow = FigurePainter.SHADOW
            val density = scope.density
            val radius = 7.0f * density
            // The shadow sits 0.84 to the right of the centre and 1.54 below it.
            DrawCalls.drawCircle(scope, shadow, radius, scope.offset(0.84f + x, 1.54f + y), 0.0f, null, 120)
            // The striped disc fills a circle clip with the highlight color, then paints a color
            // band through the middle; the solid case paints one disc of color.
            if (stripedValue) {
                val unitScale = 1.0f * density
                val clip = ShapePaths.create()
                val left = x - 7.0f
                val leftPx = left * unitScale
                val topPx = (y - 7.0f) * unitScale
                val rightPx = (x + 7.0f) * unitScale
                val bottomPx = (y + 7.0f) * unitScale
                var rect = clip.rect
                if (rect == null) {
                    rect = RectF()
                    clip.rect = rect
                }
                rect.set(leftPx, topPx, rightPx, bottomPx)
                val path = clip.path
                val bounds = clip.rect
                MiscHelpers.addOval(bounds, PathDirection.CounterClockwise, path, bounds)
                DrawCalls.drawPath(scope, clip, PackedColor.HIGHLIGHT, 0.0f, null, 60)
                val transform = scope.drawContext.transform
                val savedSize = transform.getSize()
                transform.canvas().save()
                try {
                    transform.transformer.clipPath(clip)
                    // The band starts 3.85 above y and is 7.7 tall, so it is centred on y. The
                    // parts of the circle above and below it keep the highlight fill.
                    DrawCalls.drawRect(scope, color, scope.offset(left, y - 3.8500001f), scope.size(14.0f, 7.7000003f), 0.0f, null, 120)
                } finally {
                    DrawHelpers.restoreAfter(transform, savedSize)
                }
            } else {
                DrawCalls.drawCircle(scope, color, radius, scope.offset(x, y), 0.0f, null, 120)
            }
            // The label disc and text are drawn after the body, so they sit on top of either fill.
            if (label != null) {
                DrawCalls.drawCircle(scope, PackedColor.HIGHLIGHT, 3.6399999f * density, scope.offset(x, y), 0.0f, null, 120)
                scope.drawText(label, x, y, 5.6f, Palette.PIECE_LIGHT)
            }
            DrawCalls.drawOval(scope, PackedColor.withAlpha(0.8f, 0.0f, 0.0f, 0.0f, 14, PackedColor.HIGHLIGHT), scope.offset(x - 4.34f, y - 4.9f),
                scope.size(3.5f, 2.38f), null, 120)
            // The outline is drawn last, over everything, as a 1.12-wide stroke around the same
            // radius.
            DrawCalls.drawCircle(scope, FigurePainter.OUTLINE, radius, scope.offset(x, y), 0.0f, FigurePainter.stroke(scope, 1.12f), 104)
        }

        // Draws the same round rectangle twice, first in shadowColor moved down by shadowOffset,
        // then in color at y. The second covers the first except for a strip shadowOffset high
        // along the bottom, or along the top when the offset is negative, so the order matters.
        // Both calls pass an outline width of 0.
        @JvmStatic
        fun drawShadowedRoundRect(x: Float, y: Float, width: Float, height: Float, radius: Float, shadowOffset: Float, color: Long, shadowColor: Long, scope: CanvasScope) {
            FigurePainter.drawOutlinedRoundRect(scope, x, y + shadowOffset, width, height, radius, shadowColor, 0.0f, 128)
            FigurePainter.drawOutlinedRoundRect(scope, x, y, width, height, radius, color, 0.0f, 128)
        }

        // Draws one of six figures chosen by piece: a shadow oval, the body from buildPiecePath
        // filled with the dark or light piece color, and a detail stroke for that piece. The
        // 100-unit grid is anchored so grid (50, 92) lands on (x, y). Only a translation is
        // applied, and it is undone in finally without a canvas save.
        @JvmStatic
        fun drawPiece(scope: CanvasScope, piece: PieceKind, x: Float, y: Float, size: Float, dark: Boolean) {
            val unit = size / 100.0f
            val half = unit * 50.0f
            val shadow = FigurePainter.SHADOW
            val shadowOffset = scope.offset(x - 30.0f * unit, y - 3.0f * unit)
            val sixtyUnits = unit * 60.0f
            DrawCalls.drawOval(scope, shadow, shadowOffset, scope.size(sixtyUnits, 9.0f * unit), null, 120)
            val density = scope.density
            // dy is measured from grid y 92, the bottom row of every base that buildPiecePath
            // adds, so each figure stands on y.
            val dx = (x - half) * density
            val dy = (y - 92.0f * unit) * density
            val drawContext = scope.drawContext
            drawContext.transform.transformer.translate(dx, dy)
            try {
                val builder = ScaledPathBuilder(density * unit, 1.toByte())
                buildPiecePath(builder, piece)
                FigurePainter.drawOutlinedPath(scope, builder.path, if (dark) Palette.PIECE_DARK else Palette.PIECE_LIGHT, 0.045f * size)
                // The detail stroke uses the outline color on dark pieces and the highlight color
                // on light ones, so it contrasts with the fill.
                val detailColor = if (dark) FigurePainter.OUTLINE else PackedColor.HIGHLIGHT
                val detailWidth = size * 0.035f
                // Details per ordinal: 0 and 1 draw horizontal strokes at grid y 50 and 40; 2 adds
                // a dot at (50, 32) and a stroke at y 70; 3 draws a diagonal from (44, 34) to (54,
                // 44); 4 and 5 draw horizontal strokes at y 66 and 60. Any other ordinal throws.
                when (piece.ordinal) {
                    0 -> FigurePainter.drawLine(scope, unit * 40.0f, half, sixtyUnits, half, detailWidth, detailColor)
                    1 -> {
                        val lineY = 40.0f * unit
                        FigurePainter.drawLine(scope, unit * 35.0f, lineY, unit * 65.0f, lineY, detailWidth, detailColor)
                    }
                    2 -> {
                        FigurePainter.drawOutlinedCircle(scope, half, unit * 32.0f, unit * 3.4f, detailColor, 0.0f, 32)
                        val lineY = unit * 70.0f
                        FigurePainter.drawLine(scope, unit * 52.0f, lineY, unit * 67.0f, lineY, detailWidth, detailColor)
                    }
                    3 -> {
                        val lineEnd = unit * 44.0f
                        FigurePainter.drawLine(scope, lineEnd, unit * 34.0f, unit * 54.0f, lineEnd, detailWidth, detailColor)
                    }
                    4 -> {
                        val lineY = unit * 66.0f
                        FigurePainter.drawLine(scope, unit * 31.0f, lineY, unit * 69.0f, lineY, detailWidth, detailColor)
                    }
                    5 -> FigurePainter.drawLine(scope, unit * 32.0f, sixtyUnits, unit * 68.0f, sixtyUnits, detailWidth, detailColor)
                    else -> throw UnmatchedBranchError()
                }
            } finally {
                drawContext.transform.transformer.translate(-dx, -dy)
            }
        }

        // Appends the outline for piece to builder in 100-unit grid coordinates, and the builder
        // applies its own scale. Each branch closes its subpaths and ends with addBase, whose
        // second and fourth arguments always add up to 92, the row that drawPiece anchors to
        // y. Ordinals outside 0 to 5 reach noWhenBranchMatched.
        @JvmStatic
        fun buildPiecePath(builder: ScaledPathBuilder, piece: PieceKind) {
            when (piece.ordinal) {
                // A circle of radius 14 at (50, 28) above a body that flares from y 48 to 82.
                0 -> {
                    ScaledPathBuilder.addCircle(builder, 50.0f, 28.0f, 14.0f)
                    builder.moveTo(34.0f, 48.0f)
                    builder.quadTo(50.0f, 40.0f, 66.0f, 48.0f)
                    builder.lineTo(61.0f, 54.0f)
                    builder.cubicTo(67.0f, 63.0f, 71.0f, 73.0f, 73.0f, 82.0f)
                    builder.lineTo(27.0f, 82.0f)
                    builder.cubicTo(29.0f, 73.0f, 33.0f, 63.0f, 39.0f, 54.0f)
                    builder.close()
                    builder.addBase(22.0f, 80.0f, 56.0f, 12.0f)
                }
                // A notched top: three raised blocks along y 14, dropping to 22 between them,
                // above a body that tapers down to y 80.
                1 -> {
                    builder.moveTo(24.0f, 14.0f)
                    builder.lineTo(37.0f, 14.0f)
                    builder.lineTo(37.0f, 22.0f)
                    builder.lineTo(44.0f, 22.0f)
                    builder.lineTo(44.0f, 14.0f)
                    builder.lineTo(56.0f, 14.0f)
                    builder.lineTo(56.0f, 22.0f)
                    builder.lineTo(63.0f, 22.0f)
                    builder.lineTo(63.0f, 14.0f)
                    builder.lineTo(76.0f, 14.0f)
                    builder.lineTo(76.0f, 34.0f)
                    builder.lineTo(68.0f, 40.0f)
                    builder.lineTo(71.0f, 80.0f)
                    builder.lineTo(29.0f, 80.0f)
                    builder.lineTo(32.0f, 40.0f)
                    builder.lineTo(24.0f, 34.0f)
                    builder.close()
                    builder.addBase(20.0f, 78.0f, 60.0f, 14.0f)
                }
                // An asymmetric profile with a point at (46, 9); it is the only outline here that
                // is not mirrored about x 50.
                2 -> {
                    builder.moveTo(28.0f, 82.0f)
                    builder.cubicTo(27.0f, 66.0f, 40.0f, 59.0f, 44.0f, 49.0f)
                    builder.cubicTo(37.0f, 51.0f, 32.0f, 55.0f, 25.0f, 57.0f)
                    builder.cubicTo(19.0f, 56.0f, 15.0f, 50.0f, 18.0f, 44.0f)
                    builder.cubicTo(22.0f, 34.0f, 31.0f, 25.0f, 43.0f, 20.0f)
                    builder.lineTo(46.0f, 9.0f)
                    builder.lineTo(55.0f, 18.0f)
                    builder.cubicTo(72.0f, 22.0f, 81.0f, 45.0f, 75.0f, 82.0f)
                    builder.close()
                    builder.addBase(20.0f, 80.0f, 62.0f, 12.0f)
                }
                // A ball of radius 6 at (50, 13), a pointed body from y 19 to 61, and a separate
                // trapezoid from y 62 to 82.
                3 -> {
                    ScaledPathBuilder.addCircle(builder, 50.0f, 13.0f, 6.0f)
                    builder.moveTo(50.0f, 19.0f)
                    builder.cubicTo(67.0f, 29.0f, 70.0f, 46.0f, 61.0f, 55.0f)
                    builder.lineTo(65.0f, 61.0f)
                    builder.lineTo(35.0f, 61.0f)
                    builder.lineTo(39.0f, 55.0f)
                    builder.cubicTo(30.0f, 46.0f, 33.0f, 29.0f, 50.0f, 19.0f)
                    builder.close()
                    builder.moveTo(39.0f, 62.0f)
                    builder.lineTo(61.0f, 62.0f)
                    builder.lineTo(68.0f, 82.0f)
                    builder.lineTo(32.0f, 82.0f)
                    builder.close()
                    builder.addBase(22.0f, 80.0f, 56.0f, 12.0f)
                }
                // Five balls of radius 5.5 along an arc from (22, 22) to (78, 22), above a zigzag
                // outline whose points sit just below them.
                4 -> {
                    ScaledPathBuilder.addCircle(builder, 22.0f, 22.0f, 5.5f)
                    ScaledPathBuilder.addCircle(builder, 36.0f, 13.0f, 5.5f)
                    ScaledPathBuilder.addCircle(builder, 50.0f, 9.0f, 5.5f)
                    ScaledPathBuilder.addCircle(builder, 64.0f, 13.0f, 5.5f)
                    ScaledPathBuilder.addCircle(builder, 78.0f, 22.0f, 5.5f)
                    builder.moveTo(28.0f, 82.0f)
                    builder.lineTo(21.0f, 28.0f)
                    builder.lineTo(36.0f, 50.0f)
                    builder.lineTo(39.0f, 20.0f)
                    builder.lineTo(50.0f, 46.0f)
                    builder.lineTo(61.0f, 20.0f)
                    builder.lineTo(64.0f, 50.0f)
                    builder.lineTo(79.0f, 28.0f)
                    builder.lineTo(72.0f, 82.0f)
                    builder.close()
                    builder.addBase(20.0f, 80.0f, 60.0f, 12.0f)
                }
                // A plus-shaped block from y 2 to 27 centred on x 50, then a rounded body from y
                // 30 to 82.
                5 -> {
                    builder.moveTo(45.0f, 2.0f)
                    builder.lineTo(55.0f, 2.0f)
                    builder.lineTo(55.0f, 10.0f)
                    builder.lineTo(63.0f, 10.0f)
                    builder.lineTo(63.0f, 19.0f)
                    builder.lineTo(55.0f, 19.0f)
                    builder.lineTo(55.0f, 27.0f)
                    builder.lineTo(45.0f, 27.0f)
                    builder.lineTo(45.0f, 19.0f)
                    builder.lineTo(37.0f, 19.0f)
                    builder.lineTo(37.0f, 10.0f)
                    builder.lineTo(45.0f, 10.0f)
                    builder.close()
                    builder.moveTo(50.0f, 30.0f)
                    builder.cubicTo(74.0f, 28.0f, 83.0f, 47.0f, 69.0f, 58.0f)
                    builder.cubicTo(71.0f, 66.0f, 73.0f, 74.0f, 75.0f, 82.0f)
                    builder.lineTo(25.0f, 82.0f)
                    builder.cubicTo(27.0f, 74.0f, 29.0f, 66.0f, 31.0f, 58.0f)
                    builder.cubicTo(17.0f, 47.0f, 26.0f, 28.0f, 50.0f, 30.0f)
                    builder.close()
                    builder.addBase(20.0f, 80.0f, 60.0f, 12.0f)
                }
                else -> RuntimeHelpers.noWhenBranchMatched()
            }
        }

        // Returns minimumValue when value is below it, otherwise value, so an equal value is
        // returned as value.
        @JvmStatic
        fun coerceAtLeastInt(value: Int, minimumValue: Int): Int {
            return if (value < minimumValue) minimumValue else value
        }

        // Returns maximumValue when value compares greater; otherwise value itself, so a tie keeps
        // value's instance.
        @JvmStatic
        fun coerceAtMostComparable(value: OrderedValue, maximumValue: OrderedValue): Comparable<*> {
            if (value.compareTo(maximumValue) > 0) {
                return maximumValue
            }
            return value
        }

        // Clamps value into the range from minimumValue to maximumValue. The bounds check runs
        // first, so an inverted range throws whatever value is. A NaN value fails both comparisons
        // and comes back unchanged. Example: 15.0 with bounds 0.0 and 10.0 gives 10.0.
        @JvmStatic
        fun coerceInDouble(value: Double, minimumValue: Double, maximumValue: Double): Double {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        // Float version of the same clamp. A NaN bound makes its comparisons false, so that bound
        // is neither checked for order nor applied.
        @JvmStatic
        fun coerceInFloat(value: Float, minimumValue: Float, maximumValue: Float): Float {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        // Int version. Example: −3 with bounds 0 and 10 gives 0, and equal bounds such as 5 and 5
        // always give 5.
        @JvmStatic
        fun coerceInInt(value: Int, minimumValue: Int, maximumValue: Int): Int {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        // Long version with the same rules; only an inverted range throws.
        @JvmStatic
        fun coerceInLong(value: Long, minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        // Generic version using compareTo for every test. When value compares equal to a bound,
        // value itself is returned, not the bound instance.
        @JvmStatic
        fun coerceInComparable(value: OrderedValue, minimumValue: OrderedValue, maximumValue: OrderedValue): Comparable<*> {
            if (minimumValue.compareTo(maximumValue) > 0) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value.compareTo(minimumValue) < 0) return minimumValue
            if (value.compareTo(maximumValue) > 0) return maximumValue
            return value
        }

        // Draws a rounded badge filling a size packed as width and height in pixels. An outer
        // highlight rectangle, an inset fill, a rotated shine oval and an outline come first, then
        // the text with a shadow copy, and a small copy in one corner and again rotated 180
        // degrees. Example: a 100 by 140 px badge has an outer corner radius of 11, an 8-px inset,
        // an 84 by 124 inner area and an inner radius of 7.
        @JvmStatic
        fun drawFriendBadge(scope: CanvasScope, size: Long, fillColor: Long, textShadowColor: Long, text: String) {
            val density = scope.density
            val width = intBitsToFloat((size shr 32).toInt())
            val height = intBitsToFloat((size and 0xffffffffL).toInt())
            val cornerRadius = 0.11f * width
            // The corner radius packs the same value as both its x and its y, giving circular
            // corners.
            val corner = (floatToRawIntBits(cornerRadius).toLong() shl 32) or (floatToRawIntBits(cornerRadius).toLong() and 0xffffffffL)
            val highlight = PackedColor.HIGHLIGHT
            DrawCalls.drawRoundRect(scope, highlight, 0L, size, corner, null, 0.0f, 242)
            // The inset is applied on both sides, so the inner size is the full size minus twice
            // the inset in each direction.
            val inset = 0.08f * width
            val insetBits = floatToRawIntBits(inset).toLong()
            val innerOffset = (floatToRawIntBits(inset).toLong() and 0xffffffffL) or (insetBits shl 32)
            val doubleInset = inset * 2.0f
            val innerWidthBits = floatToRawIntBits(width - doubleInset).toLong()
            val innerSize = (floatToRawIntBits(height - doubleInset).toLong() and 0xffffffffL) or (innerWidthBits shl 32)
            val innerRadius = 0.07f * width
            val innerRadiusBits = floatToRawIntBits(innerRadius).toLong()
            DrawCalls.drawRoundRect(scope, fillColor, innerOffset, innerSize,
                (floatToRawIntBits(innerRadius).toLong() and 0xffffffffL) or (innerRadiusBits shl 32), null, 0.0f, 240)
            val centerX = width / 2.0f
            val centerY = height / 2.0f
            val center = (floatToRawIntBits(centerX).toLong() shl 32) or (floatToRawIntBits(centerY).toLong() and 0xffffffffL)
            val drawContext = scope.drawContext
            val transform = drawContext.transform
            val savedSize = transform.getSize()
            transform.canvas().save()
            // The shine oval is drawn inside a 28-degree rotation about the badge centre and is
            // restored right after, so nothing else is tilted.
            try {
                transform.transformer.rotate(28.0f, center)
                val shineXBits = floatToRawIntBits(0.17f * width).toLong()
                DrawCalls.drawOval(scope, highlight, (floatToRawIntBits(centerY - width * 0.5f).toLong() and 0xffffffffL) or (shineXBits shl 32),
                    (floatToRawIntBits(0.66f * width).toLong() shl 32) or (floatToRawIntBits(width).toLong() and 0xffffffffL), null, 120)
            } finally {
                DrawHelpers.restoreAfter(transform, savedSize)
            }
            // The outline width is divided by density, so the stroke helper receives 4% of the
            // width in density-independent units.
            DrawCalls.drawRoundRect(scope, FigurePainter.OUTLINE, 0L, size, corner, FigurePainter.stroke(scope, width * 0.04f / density), 0.0f, 226)
            // The text positions and sizes are in density-independent units: the main text is
            // centred at half the width and height, and its size is half the width. Example: 100
            // px at density 2 gives a widthDp of 50 and a text size of 25.
            val widthDp = width / density
            val textX = widthDp / 2.0f
            val textY = height / density / 2.0f
            val textSize = widthDp * 0.5f
            scope.drawText(text, 0.025f * widthDp + textX, 0.04f * widthDp + textY, textSize, textShadowColor)
            scope.drawText(text, textX, textY, textSize, fillColor)
            val cornerTextSize = widthDp * 0.2f
            val cornerTextY = widthDp * 0.22f
            // The corner copy sits at 0.2 × widthDp and 0.22 × widthDp with size 0.2 × widthDp,
            // drawn after the main text so it stays on top.
            scope.drawText(text, cornerTextSize, cornerTextY, cornerTextSize, highlight)
            val flipCenter = (floatToRawIntBits(centerX).toLong() shl 32) or (floatToRawIntBits(centerY).toLong() and 0xffffffffL)
            val flipTransform = drawContext.transform
            val flipSavedSize = flipTransform.getSize()
            flipTransform.canvas().save()
            // The same corner text is drawn again under a 180-degree rotation about the centre,
            // which places it in the opposite corner upside down.
            try {
                flipTransform.transformer.rotate(180.0f, flipCenter)
                scope.drawText(text, cornerTextSize, cornerTextY, cornerTextSize, highlight)
            } finally {
                DrawHelpers.restoreAfter(flipTransform, flipSavedSize)
            }
        }

        // Each call creates a new holder starting from InitialValues.DEFAULT with the structural
        // policy, so separate calls never share state.
        @JvmStatic
        fun defaultTextStyle(): ValueSource {
            val policy = UiConstants.STRUCTURAL_POLICY
            return ValueHolder(InitialValues.DEFAULT, policy)
        }
    }
}
