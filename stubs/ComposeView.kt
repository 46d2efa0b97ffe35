// Stands in for Compose UI's Android view host: AbstractComposeView (ComposeHostView), ComposeView (ContentComposeView) composing into UiNodes, its owner view (OwnerView) and the main-thread recomposer set-up (UiRuntime).
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import app.welsavik.sling.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The frame clock and apply notifications a recomposer needs on the main thread. */
object UiRuntime {
    private val frameClock = object : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = onFrame(System.nanoTime())
    }
    private var applyScheduled = false
    private var observing = false

    val context: CoroutineContext get() = Dispatchers.Main + frameClock

    /** Once per process: snapshot writes made outside a composition are sent on to the recomposers. */
    fun ensureStarted() {
        if (observing) return
        observing = true
        Snapshot.registerGlobalWriteObserver {
            if (!applyScheduled) {
                applyScheduled = true
                CoroutineScope(Dispatchers.Main).launch {
                    applyScheduled = false
                    Snapshot.sendApplyNotifications()
                }
            }
        }
    }

    /** A recomposer running on the main thread until it is cancelled. */
    fun startRecomposer(): Recomposer {
        ensureStarted()
        val recomposer = Recomposer(context)
        CoroutineScope(context).launch(start = CoroutineStart.UNDISPATCHED) { recomposer.runRecomposeAndApplyChanges() }
        return recomposer
    }
}

/** AbstractComposeView: disposes its composition when detached unless an ancestor is a pooling container. */
abstract class ComposeHostView(context: Context) : FrameLayout(context) {
    init {
        addOnAttachStateChangeListener(AttachStateListener(this, 3))
    }

    abstract fun disposeComposition()
}

/** AndroidComposeView, the owner view a host composes for; its layers come from a ComposeHostStrategy. */
class OwnerView(context: Context) : ViewGroup(context) {
    @JvmField val layers: LayerProvider = ComposeHostStrategy(this)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

/**
 * A ComposeView: composes its content into `root` while attached. Without a parent context it uses
 * the window's recomposer, installing one on the root view when there is none.
 */
open class ContentComposeView(context: Context) : ComposeHostView(context) {
    @JvmField val root = UiNode()
    private var content: ComposableContent? = null
    private var parentContext: CompositionContext? = null
    private var composition: Composition? = null

    init {
        addView(OwnerView(context))
    }

    fun setParentCompositionContext(parent: CompositionContext?) {
        parentContext = parent
    }

    fun setContent(content: ComposableContent) {
        this.content = content
        if (isAttachedToWindow) compose()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        compose()
    }

    override fun disposeComposition() {
        composition?.dispose()
        composition = null
    }

    private fun compose() {
        val content = content ?: return
        val parent = parentContext ?: rootView.compositionContext as CompositionContext? ?: installWindowRecomposer()
        val composition = composition ?: Composition(UiApplier(root), parent).also { composition = it }
        val block: (Composer, Int) -> Unit = { composer, changed -> content.invoke(UiComposer(composer), changed) }
        SET_CONTENT.invoke(composition, block)
    }

    /**
     * Puts a new recomposer in the root view's composition-context tag; the clean-up task (body 20)
     * clears the tag when the recomposer ends, and the root view's detach cancels that task and with it
     * the recomposer.
     */
    private fun installWindowRecomposer(): Recomposer {
        val root = rootView
        val created = UiRuntime.startRecomposer()
        root.setTag(R.id.androidx_compose_ui_view_composition_context, created)
        val unset = AppUtils.launch(CoroutineScope(UiRuntime.context), null, null, CoroutineTask(created, root, null, 20), 3)
        unset.invokeOnCompletion { created.cancel() }
        root.addOnAttachStateChangeListener(AttachStateListener(DetachJob(unset), 4))
        return created
    }

    private companion object {
        // Composition.setContent takes a composable Function2, which plain Kotlin cannot name.
        val SET_CONTENT = Composition::class.java.getMethod("setContent", Function2::class.java)
    }
}
