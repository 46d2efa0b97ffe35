/*
 * The app's theme: the light and dark colour schemes (the current one is snapshot state, so a
 * switch recomposes its readers), the fixed accent colours, the text styles and button styles.
 * Colours are packed Longs: the ARGB int in the high 32 bits.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

private fun argb(value: Long): Long = value shl 32

/** The colours that differ between the light and the dark theme. */
data class ThemeScheme(
    val isDark: Boolean,
    val titleText: Long,
    val headingText: Long,
    val mutedText: Long,
    val dividerColor: Long,
    val tabBackground: Long,
)

object ThemeColors {
    @JvmField val LIGHT = ThemeScheme(false, argb(0xFF1C1B1F), argb(0xFF111318), argb(0xFF6B7280), argb(0x1F000000), argb(0xFFF1F3F6))
    @JvmField val DARK = ThemeScheme(true, argb(0xFFEDEDF0), argb(0xFFFFFFFF), argb(0xFF9AA0AA), argb(0x33FFFFFF), argb(0xFF1E2126))

    /** The current scheme. */
    @JvmField val state = mutableStateOf(LIGHT)

    @JvmStatic fun current(): ThemeScheme = state.value

    @JvmField val onlineColor = argb(0xFF2E9B45)
    @JvmField val activityColor = argb(0xFF8E4A8E)
    @JvmField val exploreColor = argb(0xFF2F7DD1)
    @JvmField val progressColor = argb(0xFF14958A)
    @JvmField val socialColor = argb(0xFFD2457A)
    @JvmField val winColor = argb(0xFFE0A100)
    @JvmField val winSeriesColor = argb(0xFFE5661E)
}

/**
 * A text style. Zero means unspecified: colour, font size, letter spacing and line height are
 * packed as elsewhere (sizes as Compose TextUnits: unit type in the high 32 bits, 1 = sp, value
 * bits low), font weight 100..900, text direction 1 = left to right.
 */
data class TextStyleSpec(
    val color: Long = 0L,
    val fontSize: Long = 0L,
    val fontWeight: Int = 0,
    val letterSpacing: Long = 0L,
    val textDirection: Int = 0,
    val lineHeight: Long = 0L,
) {
    companion object {
        /**
         * TextStyle.copy with its `$default` mask (bit i set: parameter i keeps the style's value;
         * bits 0 color, 1 fontSize, 7 letterSpacing, 16 textDirection, 17 lineHeight). The other
         * parameters are attributes this style does not hold, always passed as defaults.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic fun copy(
            style: TextStyleSpec, color: Long, fontSize: Long, p2: Any?, p3: Any?, letterSpacing: Long, p8: Any?, p10: Any?,
            textDirection: Int, lineHeight: Long, p18: Any?, p21: Int, mask: Int,
        ): TextStyleSpec = style.copy(
            color = if (mask and 1 != 0) style.color else color,
            fontSize = if (mask and 2 != 0) style.fontSize else fontSize,
            letterSpacing = if (mask and (1 shl 7) != 0) style.letterSpacing else letterSpacing,
            textDirection = if (mask and (1 shl 16) != 0) style.textDirection else textDirection,
            lineHeight = if (mask and (1 shl 17) != 0) style.lineHeight else lineHeight,
        )
    }
}

/** The app's typography: a size in sp, a colour and a weight. */
object TextStyles {
    private fun style(sizeSp: Int, color: Long, weight: Int) =
        TextStyleSpec(color, (1L shl 32) or sizeSp.toFloat().toRawBits().toLong(), weight)

    @JvmStatic fun regular(sizeSp: Int, color: Long): TextStyleSpec = style(sizeSp, color, 400)

    @JvmStatic fun medium(sizeSp: Int, color: Long): TextStyleSpec = style(sizeSp, color, 500)

    @JvmStatic fun bold(sizeSp: Int, color: Long): TextStyleSpec = style(sizeSp, color, 700)
}

/** A text alignment: 1 left, 2 right, 3 center, 4 justify, 5 start, 6 end. */
@JvmInline
value class TextAlignment(val value: Int)

/** A button's look: filled (primary) or tonal (secondary). */
enum class ButtonStyle { PRIMARY, SECONDARY }

object ButtonStyles {
    /** The filled button look. */
    @JvmStatic fun filled(): ButtonStyle = ButtonStyle.PRIMARY
}
