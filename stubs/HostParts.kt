// Stands in for Compose UI's graphics-layer pieces (GraphicsContext, GraphicsLayer and its impls, the layer container), AppCompat's menu popups, the window recomposer's job and kotlin's generateSequence.
package unnamed

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.RenderNode
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/** GraphicsContext: hands out layers and takes them back. */
interface LayerProvider {
    fun acquire(): Layer

    fun release(layer: Layer)
}

/** GraphicsLayerImpl: the drawing resource behind a layer. */
interface LayerImpl {
    fun discard()
}

/** GraphicsLayer: `released` is set by the provider before it discards the layer. */
class Layer(@JvmField val impl: LayerImpl) {
    @JvmField var released = false

    fun discard() = impl.discard()
}

/** GraphicsLayerV29: a layer on a RenderNode. */
class RenderNodeLayerImpl : LayerImpl {
    private val node = RenderNode("GraphicsLayer")

    override fun discard() = node.discardDisplayList()
}

/** GraphicsLayerV23: a layer on the hidden `android.view.RenderNode`; throws where that class is missing. */
class ViewLayerImpl(owner: OwnerView, @JvmField val canvas: CanvasBox, @JvmField val scope: LayerDrawScope) : LayerImpl {
    private val node: Any = Class.forName("android.view.RenderNode")
        .getMethod("create", String::class.java, View::class.java).invoke(null, "Compose", owner)!!

    override fun discard() {
        node.javaClass.getMethod("discardDisplayList").invoke(node)
    }
}

/** GraphicsViewLayer: a layer drawn by a child view of the container. */
class ChildViewLayerImpl(@JvmField val container: ChildContainer) : LayerImpl {
    private val view = View(container.context).also { container.addView(it) }

    override fun discard() = container.removeView(view)
}

/** CanvasHolder. */
class CanvasBox

/** CanvasDrawScope. */
class LayerDrawScope

/** DrawChildContainer: holds the views of child-view layers. */
open class ChildContainer(context: Context) : ViewGroup(context) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

/** ViewLayerContainer. */
class LayerContainerView(context: Context) : ChildContainer(context)

/** The graphics context's component callbacks: nothing of its own to trim. */
class MemoryCallbacks : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {}

    @Deprecated("ComponentCallbacks.onLowMemory")
    override fun onLowMemory() {}

    override fun onTrimMemory(level: Int) {}
}

/**
 * MenuPopup: shown at an anchor, it follows the anchor's global layouts (dismissed, `anchor` null,
 * once the anchor is no longer shown) until the anchor detaches (AttachStateListener kind 1 or 2).
 */
abstract class MenuPopup(kind: Byte) {
    @JvmField var anchor: View? = null
    @JvmField var treeObserver: ViewTreeObserver? = null
    @JvmField val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { if (anchor?.isShown == false) anchor = null }
    private val detachListener = AttachStateListener(this, kind)

    fun show(anchor: View) {
        this.anchor = anchor
        val first = treeObserver == null
        treeObserver = anchor.viewTreeObserver
        if (first) treeObserver!!.addOnGlobalLayoutListener(layoutListener)
        anchor.addOnAttachStateChangeListener(detachListener)
    }
}

/** CascadingMenuPopup. */
class CascadingPopup : MenuPopup(1)

/** StandardMenuPopup. */
class StandardPopup : MenuPopup(2)

/** The job tied to a view's attachment; the default AttachStateListener kind cancels it. */
class DetachJob(@JvmField val job: Job) {
    fun cancel(cause: CancellationException?) = job.cancel(cause)
}

/** kotlin's generateSequence: seed, then `next` of each element until null; a null seed gives none. */
object Sequences {
    @JvmStatic fun <T : Any> generate(seed: T?, next: (T) -> T?): Sequence<T> = generateSequence(seed, next)
}

/** The parent of a ViewParent: the step of the pooling-ancestor walk. */
object ParentStep : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = (p1 as ViewParent).parent
}
