// Stands in for Material3's snackbar data (SnackbarMessage, also named ri6) and Compose UI's accessibility manager (AccessibilityHelper, also named m1; its Android implementation z5 and the API 29 timeout call yf).
package unnamed

import android.content.Context
import android.view.accessibility.AccessibilityManager

enum class SnackbarDuration { Short, Long, Indefinite }

/** SnackbarVisuals: the text and, as `b`, how long it shows. */
class SnackbarVisuals(@JvmField val message: String, @JvmField val b: SnackbarDuration)

/** SnackbarData: `a` is its visuals; `a()` dismisses it. */
class SnackbarMessage(@JvmField val a: SnackbarVisuals, private val onDismiss: () -> Unit) {
    fun a() = onDismiss()
}

typealias ri6 = SnackbarMessage

/** Compose's AccessibilityManager, which snackbars take their timeout from. */
interface AccessibilityHelper

typealias m1 = AccessibilityHelper

/** AndroidAccessibilityManager: the system service under `a`. */
class z5(context: Context) : AccessibilityHelper {
    @JvmField val a = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
}

object yf {
    /** getRecommendedTimeoutMillis: the user's timeout for content with these flags (3: icons and text). */
    @JvmStatic fun d(manager: AccessibilityManager, timeout: Int, flags: Int): Int = manager.getRecommendedTimeoutMillis(timeout, flags)
}
