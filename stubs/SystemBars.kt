// Stands in for AndroidX activity's edge-to-edge pieces: SystemBarStyle (BarStyle), its dark-mode rule, the per-SDK EdgeToEdge implementations, the updater and the hidden view that re-runs it on configuration changes.
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager

/** The detect-dark-mode rule: id 4 never dark, id 5 always dark. */
class BarStyleRule(private val id: Byte) {
    fun isDark(resources: Resources): Boolean = id.toInt() == 5
}

/** A system bar style: mode 1 is light (dark icons), mode 2 is dark (light icons). */
class BarStyle(@JvmField val mode: Int, @JvmField val rule: BarStyleRule)

object SystemBars {
    @JvmField var impl: SystemBarsImpl? = null
}

open class SystemBarsImpl {
    open fun setUp(status: BarStyle, nav: BarStyle, window: Window, view: View, statusDark: Boolean, navDark: Boolean) {}

    open fun apply(window: Window) {}
}

open class SystemBarsApi28 : SystemBarsImpl() {
    override fun apply(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

open class SystemBarsApi29 : SystemBarsApi28() {
    override fun setUp(status: BarStyle, nav: BarStyle, window: Window, view: View, statusDark: Boolean, navDark: Boolean) {
        window.setDecorFitsSystemWindows(false)
        setColors(window)
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
        val appearance = (if (statusDark) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) or
            (if (navDark) 0 else WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        window.insetsController?.setSystemBarsAppearance(
            appearance,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
        )
    }

    @Suppress("DEPRECATION")
    protected open fun setColors(window: Window) {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}

open class SystemBarsApi30 : SystemBarsApi29() {
    override fun apply(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
    }
}

/** From SDK 35 the bars are drawn edge to edge by the platform, so their colours are left alone. */
open class SystemBarsApi35 : SystemBarsApi30() {
    override fun setColors(window: Window) {}
}

class SystemBarsUpdater(
    private val impl: SystemBarsImpl,
    private val status: BarStyle,
    private val nav: BarStyle,
    private val activity: Activity,
    private val view: View,
) : Runnable {
    override fun run() {
        val resources = view.resources
        impl.setUp(status, nav, activity.window, view, status.rule.isDark(resources), nav.rule.isDark(resources))
    }
}

class SystemBarsMarkerView(private val updater: SystemBarsUpdater, context: Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updater.run()
    }
}
