// Stands in for Material3's snackbar data (SnackbarMessage) and Compose UI's accessibility manager (AccessibilityHelper, with its Android implementation).
package unnamed

import android.content.Context
import android.view.accessibility.AccessibilityManager

enum class SnackbarDuration { Short, Long, Indefinite }

/** SnackbarVisuals: the text and how long it shows. */
class SnackbarVisuals(@JvmField val message: String, @JvmField val duration: SnackbarDuration)

/** SnackbarData: its visuals; `dismiss()` dismisses it. */
class SnackbarMessage(@JvmField val visuals: SnackbarVisuals, private val onDismiss: () -> Unit) {
    fun dismiss() = onDismiss()
}

/** Compose's AccessibilityManager, which snackbars take their timeout from. */
interface AccessibilityHelper

/** AndroidAccessibilityManager: the system service under `accessibilityManager`. */
class AndroidAccessibilityHelper(context: Context) : AccessibilityHelper {
    @JvmField val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
}
