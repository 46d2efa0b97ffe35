// Stands in for Compose pieces the suspend bodies call: State and MutableState (au6, tj4) over the runtime's snapshot state, Animatable (cd, ne, cs0), LazyListState (gx3, cd7), the recomposer's state and the view's composition-context tag (lm5, eu7), classes read only for their initialisation (es6, a77, xi7), and the settled fractions of body 21 (a64).
package unnamed

import android.view.View
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

interface au6 {
    fun getValue(): Any?
}

class tj4(initial: Any?) : au6 {
    private val state = mutableStateOf(initial)

    override fun getValue(): Any? = state.value

    fun setValue(value: Any?) {
        state.value = value
    }
}

/** A value a screen shows for a moment (body 6). */
typealias hs3 = Any

typealias lm5 = Recomposer

/** The recomposer's state flow. */
val lm5.u: Flow<Any?> get() = currentState

object eu7 {
    /** The composition context installed on the view. */
    @JvmStatic fun a(view: View): Any? = view.getTag(app.welsavik.sling.R.id.androidx_compose_ui_view_composition_context)
}

/** AnimationSpec, as a tween: how long an animation runs. */
class ne(@JvmField val durationMillis: Int)

/** Animatable over a float state. */
class cd(initial: Float) {
    private val state = mutableFloatStateOf(initial)
    val value: Float get() = state.floatValue

    companion object {
        /** animateTo$default: moves the value to `target` in 16 ms frames over the spec's duration. */
        @JvmStatic fun a(anim: cd, target: Float, spec: ne, initialVelocity: Any?, cont: Continuation<Any?>, defaults: Int): Any? = cpsCall(cont) {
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
class cs0(@JvmField val c: cd)

/** LazyListState: `f` (scrollToItem) makes the item at the index the first visible one. */
class gx3 {
    private val first = mutableIntStateOf(0)
    val firstVisibleItemIndex: Int get() = first.intValue

    fun f(index: Int, cont: Continuation<Any?>): Any? {
        first.intValue = index
        return Unit
    }

    companion object {
        @JvmField val y: Any = Unit
    }
}

/** A list screen's state: its items (body 13). */
class cd7(@JvmField val j: List<*>)

object es6 {
    @JvmField val a: Any = Unit
}

object a77 {
    @JvmField val a: Any = Unit
}

object xi7 {
    @JvmField val b: Any = Unit
}

object a64 {
    /** The settled fractions body 21 waits for. */
    @JvmField val q = floatArrayOf(0f, 1f)
}
