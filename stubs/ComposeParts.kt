// Stands in for Compose pieces the suspend bodies call: Animatable (with its TweenSpec and its holder), LazyListState (and the list screen's state), the view's composition-context tag, and the settled fractions of body 21.
package unnamed

import android.view.View
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay

/** The composition context installed on the view. */
val View.compositionContext: Any? get() = getTag(app.welsavik.sling.R.id.androidx_compose_ui_view_composition_context)

/** AnimationSpec, as a tween: how long an animation runs. */
class TweenSpec(@JvmField val durationMillis: Int)

/** Animatable over a float state. */
class Animatable(initial: Float) {
    private val state = mutableFloatStateOf(initial)
    val value: Float get() = state.floatValue

    companion object {
        /** animateTo$default: moves the value to `target` in 16 ms frames over the spec's duration. */
        @JvmStatic fun animateTo(anim: Animatable, target: Float, spec: TweenSpec, initialVelocity: Any?, cont: Continuation<Any?>, defaults: Int): Any? = cpsCall(cont) {
            val start = anim.value
            val frames = maxOf(1, spec.durationMillis / 16)
            for (i in 1..frames) {
                delay(16)
                anim.state.floatValue = start + (target - start) * i / frames
            }
        }
    }
}

/** The holder of an offset animatable (body 11). */
class OffsetHolder(@JvmField val offset: Animatable)

/** LazyListState: `scrollToItem` makes the item at the index the first visible one. */
class LazyListState {
    private val first = mutableIntStateOf(0)
    val firstVisibleItemIndex: Int get() = first.intValue

    fun scrollToItem(index: Int, cont: Continuation<Any?>): Any? {
        first.intValue = index
        return Unit
    }
}

/** A list screen's state: its items (body 13). */
class ListScreenState(@JvmField val items: List<*>)

/** The settled fractions body 21 waits for. */
object SettledFractions {
    @JvmField val VALUES = floatArrayOf(0f, 1f)
}
