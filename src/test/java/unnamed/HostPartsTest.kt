/*
 * Checks under Robolectric how the app's Compose host views handle layers, composition, the window
 * recomposer and component callbacks as they are attached and detached, as well as popup and
 * attach-listener cleanup. Some tests start the real MainActivity and take its host from the
 * content view; others build an OwnerView on a plain activity. Many assertions depend on attach
 * and detach dispatch, so views are added to and removed from frame, which is the activity's
 * content view, instead of only being constructed.
 */
package unnamed

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import app.welsavik.MainActivity
import app.welsavik.sling.R
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HostPartsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Making frame the content view means views added to it are attached to the activity's window.
     */
    private val frame = FrameLayout(activity).also { activity.setContentView(it) }

    /** An application context that keeps the component callbacks registered with it. */
    private class AppCounter(base: Context) : ContextWrapper(base) {
        val registered = mutableListOf<ComponentCallbacks>()
        /**
         * Returning itself makes callbacks registered through getApplicationContext land in the
         * registered list.
         */
        override fun getApplicationContext() = this
        override fun registerComponentCallbacks(callback: ComponentCallbacks) { registered += callback }
        override fun unregisterComponentCallbacks(callback: ComponentCallbacks) { registered -= callback }
    }

    /**
     * Starts a fresh MainActivity on each call; the host is expected to be the first child of its
     * content view.
     */
    private fun appContent(): ViewGroup =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)!!

    @Test
    fun b1TheAppHostsOwnerViewTakesLayersFromItsStrategy() {
        val host = appContent().getChildAt(0) as ContentComposeView
        val strategy = (host.getChildAt(0) as OwnerView).layers as ComposeHostStrategy
        // The app's activity is set up by now, so the strategy already counts as attached.
        assertTrue(strategy.attached)
        val layer = strategy.acquire()
        assertTrue(layer.impl is RenderNodeLayerImpl)
        strategy.release(layer)
        assertTrue(layer.released)
    }

    @Test
    fun b2TheAppHostKeepsItsCompositionOnlyUnderAPoolingAncestor() {
        val content = appContent()
        val host = content.getChildAt(0) as ContentComposeView
        val ancestor = content.parent as View
        // The Boolean true marks a pooling container, so the composition is kept after removal;
        // the String "true" at the next tag does not count, and the composition is then disposed.
        ancestor.setTag(R.id.is_pooling_container_tag, true)
        content.removeView(host)
        assertTrue(host.root.texts().isNotEmpty())
        content.addView(host)
        ancestor.setTag(R.id.is_pooling_container_tag, "true")
        content.removeView(host)
        assertTrue(host.root.texts().isEmpty())
    }

    @Test
    fun b2AHostAttachedAgainInOneTurnKeepsTheWindowRecomposer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val host = content.getChildAt(0) as ContentComposeView
        val decor = activity.window.decorView
        // The window's recomposer is kept as a tag on the decor view; the final assert requires
        // this same instance after each reattach.
        val recomposer = decor.getTag(R.id.androidx_compose_ui_view_composition_context) as Recomposer
        val joinCode = activity.getContainer().joinCode
        for (code in listOf("AAAA1", "BBBB2", "CCCC3")) {
            // The first code is written while the host is attached; each later one follows a
            // remove and add with no looper turn in between.
            if (code != "AAAA1") {
                content.removeView(host)
                content.addView(host)
            }
            joinCode.value = code
            shadowOf(Looper.getMainLooper()).idle()
            // An earlier test's main looper may have dropped the apply that the screen's state write scheduled.
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(host.root.texts().toString(), "Join code: $code" in host.root.texts())
        }
        assertSame(recomposer, decor.getTag(R.id.androidx_compose_ui_view_composition_context))
    }

    @Test
    fun callbacksAreRegisteredOnlyWhileAttachedAndNeverTwice() {
        val app = AppCounter(activity)
        val owner = OwnerView(app)
        val strategy = owner.layers as ComposeHostStrategy
        assertEquals(0, app.registered.size)
        frame.addView(owner)
        // A second attach notice for the same strategy must not register its callbacks again: the
        // list below holds them once.
        AttachStateListener(strategy, 0).onViewAttachedToWindow(owner)
        // A strategy built for an owner that is already attached registers right away, after the
        // first one.
        val early = ComposeHostStrategy(owner)
        assertEquals(listOf(strategy.callbacks, early.callbacks), app.registered)
        frame.removeView(owner)
        // Detaching unregisters the callbacks of both strategies.
        assertEquals(0, app.registered.size)
    }

    @Test
    fun below29AcquireFallsBackForGoodToOneContainer() {
        val owner = OwnerView(activity)
        val strategy = owner.layers as ComposeHostStrategy
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static, so it is restored in finally together with viewLayerSupported;
        // otherwise later tests would run with both changed.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            // android-all 15 has no android.view.RenderNode, so ViewLayerImpl throws.
            val layers = listOf(strategy.acquire(), strategy.acquire())
            assertFalse(ComposeHostStrategy.viewLayerSupported)
            // After the first failure the static flag stays false, so every later acquire uses the
            // child-view kind.
            assertTrue(layers.all { it.impl is ChildViewLayerImpl })
            val container = owner.getChildAt(0) as LayerContainerView
            // Both layers share one container, which is added as the owner's only child and
            // returned again by ensureContainer.
            assertEquals(1, owner.childCount)
            assertSame(container, strategy.ensureContainer(owner))
            assertEquals(true, container.getTag(R.id.hide_graphics_layer_in_inspector_tag))
            assertFalse(container.clipChildren || container.clipToPadding)
            strategy.release(layers[0])
            // Releasing one of the two layers removes only that layer's child and leaves the
            // container in place.
            assertEquals(1, container.childCount)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            ComposeHostStrategy.viewLayerSupported = true
        }
    }

    @Test
    fun releaseDiscardsALayerOnce() {
        var discards = 0
        val layer = Layer(object : LayerImpl { override fun discard() { discards++ } })
        val provider = OwnerView(activity).layers
        provider.release(layer)
        provider.release(layer)
        // A second release of the same layer must not discard it again.
        assertEquals(1, discards)
    }

    @Test
    fun popupsTakeTheirLayoutListenerOffALiveObserverOnDetach() {
        for (popup in listOf(CascadingPopup(), StandardPopup())) {
            val anchor = View(activity)
            popup.show(anchor)
            frame.addView(anchor)
            // Before attach, a view has a temporary tree observer that Android merges into the
            // window's observer when the view is attached, and it is dead after that.
            assertFalse(popup.treeObserver!!.isAlive)
            frame.removeView(anchor)
            // After detach, a global layout on the window must not disturb the popup, which still
            // holds the same anchor.
            frame.viewTreeObserver.dispatchOnGlobalLayout()
            assertSame(anchor, popup.anchor)
        }
    }

    @Test
    fun theDefaultKindCancelsItsJobOnDetach() {
        val job = Job()
        val view = View(activity).also { frame.addView(it) }
        view.addOnAttachStateChangeListener(AttachStateListener(DetachJob(job), 4))
        frame.removeView(view)
        // Removing the view runs the listener's detach handling, which must cancel the job.
        assertTrue(job.isCancelled)
    }
}
