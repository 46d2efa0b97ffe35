// Stands in for Compose UI and Foundation modifiers (size, padding, scroll, semantics, clickable, weight, background, alpha), shapes, BoxWithConstraints, LaunchedEffect and the spring animation of an Int.
package unnamed

import android.content.res.Resources
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** A Modifier: its elements in order, outermost first. */
interface UiModifier {
    val elements: List<ModifierElement>

    fun then(other: UiModifier): UiModifier =
        if (other === EmptyModifier.INSTANCE) this else ModifierList(elements + other.elements)
}

/** One modifier element; `create()` makes its node for a layout node's chain. */
interface ModifierElement : UiModifier {
    override val elements: List<ModifierElement> get() = listOf(this)

    fun create(): ModifierNode = object : ModifierNode() {}
}

private data class ModifierList(override val elements: List<ModifierElement>) : UiModifier

enum class EmptyModifier : UiModifier {
    INSTANCE;

    override val elements: List<ModifierElement> get() = emptyList()

    override fun then(other: UiModifier): UiModifier = other
}

/** A semantics node that fills its layout node's config with `apply`. */
private class ConfigNode(private val apply: (SemanticsConfig) -> Unit) : ModifierNode(), SemanticsModifierNode {
    override fun applySemantics(config: SemanticsConfig) = apply(config)
}

/** A semantics block that puts fixed properties. */
internal data class PutProperties(val values: Map<String, Any?>) : UnaryCallback {
    override fun invoke(arg: Any?): Any? {
        (arg as SemanticsConfig).putAll(values)
        return null
    }
}

/** Appends semantics with fixed properties. */
internal fun UiModifier.properties(vararg values: Pair<String, Any?>): UiModifier =
    then(SemanticsModifiers.Semantics(false, PutProperties(mapOf(*values))))

object SizeModifiers {
    /** Size bounds in dp; NaN leaves a bound open. */
    data class Size(val minWidth: Float, val maxWidth: Float, val minHeight: Float, val maxHeight: Float) : ModifierElement

    /** Fills this fraction of the available width. */
    data class FillWidth(val fraction: Float) : ModifierElement

    @JvmStatic fun fillWidth(modifier: UiModifier?, fraction: Float): UiModifier = (modifier ?: EmptyModifier.INSTANCE).then(FillWidth(fraction))

    /** heightIn$default: bit 0 leaves min open, bit 1 max. */
    @JvmStatic fun heightIn(modifier: UiModifier, min: Float, max: Float, defaults: Int): UiModifier =
        modifier.then(Size(Float.NaN, Float.NaN, if (defaults and 1 != 0) Float.NaN else min, if (defaults and 2 != 0) Float.NaN else max))

    @JvmStatic fun size(modifier: UiModifier, size: Float): UiModifier = modifier.then(Size(size, size, size, size))

    @JvmStatic fun height(modifier: UiModifier, height: Float): UiModifier = modifier.then(Size(Float.NaN, Float.NaN, height, height))
}

object PaddingModifiers {
    /** Space in dp around the content. */
    data class Padding(val start: Float, val top: Float, val end: Float, val bottom: Float) : ModifierElement

    @JvmStatic fun symmetric(modifier: UiModifier, horizontal: Float, vertical: Float): UiModifier =
        modifier.then(Padding(horizontal, vertical, horizontal, vertical))

    /** padding$default(horizontal, vertical): a set bit makes that value 0. */
    @JvmStatic fun symmetricDefault(modifier: UiModifier, horizontal: Float, vertical: Float, defaults: Int): UiModifier =
        symmetric(modifier, if (defaults and 1 != 0) 0f else horizontal, if (defaults and 2 != 0) 0f else vertical)

    /** padding$default(start, top, end, bottom): a set bit makes that value 0. */
    @JvmStatic fun edges(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int): UiModifier {
        fun edge(bit: Int, value: Float) = if (defaults and bit != 0) 0f else value
        return modifier.then(Padding(edge(1, start), edge(2, top), edge(4, end), edge(8, bottom)))
    }
}

object ScrollModifiers {
    /** Scrolls the content vertically by `state`'s offset in px. */
    data class Scroll(val state: MutableState<Int>, val enabled: Boolean) : ModifierElement

    /** A remembered scroll offset, starting at 0. */
    @JvmStatic fun rememberScroll(composer: UiComposer): MutableState<Int> = composer.remember { mutableStateOf(0) }

    @JvmStatic fun verticalScroll(modifier: UiModifier, state: MutableState<Int>, enabled: Boolean): UiModifier =
        modifier.then(Scroll(state, enabled))

    /** Appends semantics set by `block`. */
    @JvmStatic fun applyBlock(modifier: UiModifier, block: UnaryCallback): UiModifier =
        SemanticsModifiers.semantics(modifier, false, block)
}

object SemanticsModifiers {
    /** Semantics that `block` puts into the config; `mergeDescendants` merges the children's into this node's. */
    data class Semantics(val mergeDescendants: Boolean, val block: UnaryCallback) : ModifierElement {
        override fun create(): ModifierNode = ConfigNode { config ->
            if (mergeDescendants) config.mergeDescendants = true
            block.invoke(config)
        }
    }

    @JvmStatic fun semantics(modifier: UiModifier, mergeDescendants: Boolean, block: UnaryCallback): UiModifier =
        modifier.then(Semantics(mergeDescendants, block))
}

object ClickModifiers {
    /** A click on the node runs `onClick` (the "OnClick" semantics action) while enabled; it merges its children's semantics. */
    data class Clickable(val enabled: Boolean, val label: String?, val onClick: NoArgCallback) : ModifierElement {
        override fun create(): ModifierNode = ConfigNode { config ->
            config.mergeDescendants = true
            if (enabled) config["OnClick"] = onClick
            if (label != null) config["OnClickLabel"] = label
        }
    }

    /** clickable$default(enabled, onClickLabel, role): bit 0 makes it enabled, bit 1 leaves no label. */
    @JvmStatic fun clickable(modifier: UiModifier, enabled: Boolean, label: String?, onClick: NoArgCallback, defaults: Int): UiModifier =
        modifier.then(Clickable(defaults and 1 != 0 || enabled, if (defaults and 2 != 0) null else label, onClick))
}

/** A Row or Column child's share of the space left, by weight. */
data class WeightModifier(val weight: Float, val fill: Boolean) : ModifierElement

enum class RectShapes { RECTANGLE }

enum class CircleShapes { CIRCLE }

/** LaunchedEffect's observer: runs `body` on `context` while remembered. */
private class Effect(private val context: CoroutineContext, private val body: suspend CoroutineScope.() -> Unit) : RememberObserver {
    private var job: Job? = null

    override fun onRemembered() {
        job = CoroutineScope(context).launch(block = body)
    }

    override fun onForgotten() {
        job?.cancel()
    }

    override fun onAbandoned() {}
}

/** LaunchedEffect(key) { body }: runs `body` while this call site stays in the composition with an equal key. */
internal fun UiComposer.effect(key: Any?, body: suspend CoroutineScope.() -> Unit) {
    remember(key) { Effect(composer.applyCoroutineContext, body) }
}

private const val FRAME_MS = 16L

/** Moves the value linearly to `target` over `millis`, one step a frame. */
internal suspend fun MutableState<Float>.tweenTo(target: Float, millis: Long) {
    val start = value
    val frames = maxOf(1L, millis / FRAME_MS)
    for (i in 1..frames) {
        delay(FRAME_MS)
        value = start + (target - start) * i / frames
    }
}

object ModifierEffects {
    /** Paints `color` in `shape` behind the content. */
    data class Background(val color: Long, val shape: Any) : ModifierElement

    /** Draws the content at this opacity. */
    data class Alpha(val alpha: Float) : ModifierElement

    /** BoxWithConstraints' scope: the width in dp its content may take. */
    data class BoxScope(val maxWidth: Float)

    /** A damped spring for an Int, with a visibility threshold of 1. */
    data class Spring(val dampingRatio: Float, val stiffness: Float) {
        /** Moves `state` to `target` frame by frame, ending on it. */
        internal suspend fun animate(state: MutableState<Int>, target: Int) {
            val step = FRAME_MS / 1000f
            val damping = 2 * dampingRatio * sqrt(stiffness)
            var x = state.value.toFloat()
            var velocity = 0f
            while (abs(target - x) >= 0.5f || abs(velocity) >= 0.5f) {
                delay(FRAME_MS)
                velocity += (stiffness * (target - x) - damping * velocity) * step
                x += velocity * step
                state.value = x.roundToInt()
            }
            state.value = target
        }
    }

    @JvmStatic fun background(modifier: UiModifier, color: Long, shape: Any): UiModifier = modifier.then(Background(color, shape))

    /** LaunchedEffect(key, block): `block` is a suspend task invoked as (scope, continuation). */
    @JvmStatic fun launchedEffect(block: ComposableContent, composer: UiComposer, key: Any?) =
        composer.effect(key) { awaitCps { c -> block.invoke(this, c) } }

    /** spring$default(dampingRatio, stiffness, visibilityThreshold): bit 0 gives ratio 1, bit 1 stiffness 1500. */
    @JvmStatic fun spring(dampingRatio: Float, stiffness: Float, visibilityThreshold: Any?, defaults: Int): Spring =
        Spring(if (defaults and 1 != 0) 1f else dampingRatio, if (defaults and 2 != 0) 1500f else stiffness)

    /** BoxWithConstraints$default(modifier, contentAlignment, ...): bit 1 aligns top start; the content gets the screen width. */
    @JvmStatic fun constrainedBox(modifier: UiModifier, alignment: Any?, content: ComposableLambda, composer: UiComposer, changed: Int, defaults: Int) {
        val policy = BoxPolicies.create(if (defaults and 2 != 0) UiConstants.TOP_START else alignment, false)
        composer.emit(policy, modifier) {
            content.invoke(BoxScope(Resources.getSystem().configuration.screenWidthDp.toFloat()), composer, 0)
        }
    }
}

object Animations {
    /** animateIntAsState$default: the target at first, then a spring toward each new target (bit 1: the default spring). */
    @JvmStatic fun animateInt(target: Int, spec: ModifierEffects.Spring, label: String, composer: UiComposer, changed: Int, defaults: Int): State<Int> {
        val state = composer.remember { mutableStateOf(target) }
        val spring = if (defaults and 2 != 0) ModifierEffects.Spring(1f, 1500f) else spec
        composer.effect(target) { spring.animate(state, target) }
        return state
    }
}
