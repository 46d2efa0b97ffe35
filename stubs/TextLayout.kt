// Stands in for Compose ui-text's StaticLayout factory pieces: the per-API builder calls (StaticLayoutApi28/33/35) and its argument check (LayoutChecks).
package unnamed

import android.graphics.text.LineBreakConfig
import android.text.StaticLayout

object LayoutChecks {
    @JvmStatic fun invalid(message: String): Nothing = throw IllegalArgumentException(message)
}

object StaticLayoutApi28 {
    @JvmStatic fun applyFallbackSpacing(builder: StaticLayout.Builder) {
        builder.setUseLineSpacingFromFallbacks(true)
    }
}

object StaticLayoutApi33 {
    @JvmStatic fun applyLineBreakConfig(builder: StaticLayout.Builder, lineBreakStyle: Int, lineBreakWordStyle: Int) {
        builder.setLineBreakConfig(
            LineBreakConfig.Builder().setLineBreakStyle(lineBreakStyle).setLineBreakWordStyle(lineBreakWordStyle).build()
        )
    }
}

object StaticLayoutApi35 {
    /** Lines break on advances, not glyph bounds, as on earlier levels. */
    @JvmStatic fun applyApi35(builder: StaticLayout.Builder) {
        builder.setUseBoundsForWidth(false)
    }
}
