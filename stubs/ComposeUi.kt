// Stands in for Compose UI's pieces over the real Compose runtime: the Composer as the code calls it (UiComposer), its restart scope, the layout node (UiNode), its applier and node updaters, the composable-lambda wrapper (ComposableContent) and the callback types.
package unnamed

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.ScopeUpdateScope
import java.text.NumberFormat
import java.util.Locale

object Sentinels {
    @JvmField val EMPTY: Any = Composer.Empty
}

/** A callback without arguments (Function0). */
fun interface NoArgCallback {
    fun invoke()
}

/** A callback with one argument (Function1). */
fun interface UnaryCallback {
    fun invoke(arg: Any?): Any?
}

/**
 * A composable lambda (ComposableLambdaImpl), and the two-argument function base: `invoke(composer,
 * changed)` or `invoke(arg, composer, changed)` runs its block in a restart group of its own.
 */
open class ComposableContent protected constructor() : (Any?, Any?) -> Any? {
    @JvmField var key: Int = 0
    @JvmField var tracked: Boolean = false
    @JvmField var block: Any? = null

    constructor(key: Int, tracked: Boolean, block: Any?) : this() {
        this.key = key
        this.tracked = tracked
        this.block = block
    }

    override fun invoke(p1: Any?, p2: Any?): Any? = compose(p1 as UiComposer, NO_ARG, p2 as Int)

    fun invoke(p1: Any?, composer: UiComposer, changed: Int): Any? = compose(composer, p1, changed)

    @Suppress("UNCHECKED_CAST")
    private fun compose(composer: UiComposer, arg: Any?, changed: Int): Any? {
        composer.startRestartGroup(key)
        val result = if (arg === NO_ARG) (block as (Any?, Any?) -> Any?)(composer, changed)
        else (block as (Any?, Any?, Any?) -> Any?)(arg, composer, changed)
        composer.endRestartGroup()?.updateScope { c, _ -> compose(c, arg, changed or 1) }
        return result
    }

    private companion object {
        val NO_ARG = Any()
    }
}

typealias ComposableLambda = ComposableContent

/** A recompose scope: `updateBlock` replays the group when the scope is invalidated; flag bit 0 marks it used. */
class UiScope(private val composer: Composer, private val scope: RecomposeScope) {
    var flags: Int = 0
        set(value) {
            field = value
            if (value and 1 != 0) composer.recordUsed(scope)
        }

    var updateBlock: ComposableContent? = null
        set(value) {
            field = value
            if (value != null) updateScope { c, changed -> value.invoke(c, changed) }
        }

    fun invalidate() = scope.invalidate()

    internal fun updateScope(block: (UiComposer, Int) -> Unit) =
        (scope as ScopeUpdateScope).updateScope { c, changed -> block(UiComposer(c), changed) }
}

/** The Composer under the name the code calls; every member forwards to the real runtime's composer. */
class UiComposer(@JvmField val composer: Composer) {
    val inserting: Boolean get() = composer.inserting
    val compositeKeyHash: Long get() = composer.compositeKeyHashCode

    fun startRestartGroup(key: Int): UiComposer {
        composer.startRestartGroup(key)
        return this
    }

    fun endRestartGroup(): UiScope? = composer.endRestartGroup()?.let { UiScope(composer, it as RecomposeScope) }

    fun currentRecomposeScope(): UiScope? = composer.recomposeScope?.let { UiScope(composer, it) }

    fun startGroup(key: Int) = composer.startReplaceGroup(key)

    fun startMovableGroup(key: Int, dataKey: Any?) = composer.startMovableGroup(key, dataKey)

    /** Closes a group (false) or the node opened by startNode (true). */
    fun end(isNode: Boolean) = if (isNode) composer.endNode() else composer.endReplaceGroup()

    fun skipToGroupEnd() = composer.skipToGroupEnd()

    fun startDefaults() = composer.startDefaults()

    fun endDefaults() = composer.endDefaults()

    fun defaultsInvalid(): Boolean = composer.defaultsInvalid

    fun shouldExecute(flags: Int, parametersChanged: Boolean): Boolean = composer.shouldExecute(parametersChanged, flags)

    fun rememberedValue(): Any? = composer.rememberedValue()

    fun updateRememberedValue(value: Any?) = composer.updateRememberedValue(value)

    fun changed(value: Any?): Boolean = composer.changed(value)

    fun changedInstance(value: Any?): Boolean = composer.changedInstance(value)

    fun changedInt(value: Int): Boolean = composer.changed(value)

    fun changedBoolean(value: Boolean): Boolean = composer.changed(value)

    fun changedLong(value: Long): Boolean = composer.changed(value)

    fun consume(key: CompositionLocal<*>): Any? = composer.consume(key)

    fun currentLocals(): CompositionLocalMap = composer.currentCompositionLocalMap

    fun startNode() = composer.startNode()

    fun createNode(factory: () -> UiNode) = composer.createNode(factory)

    fun useNode() = composer.useNode()

    /** Runs `setter(currentNode, value)` when the changes are applied. */
    fun apply(value: Any?, setter: (UiNode, Any?) -> Unit) = composer.apply<Any?, UiNode>(value) { setter(this, it) }
}

/** `remember { make() }`: the value kept in the next slot, made and kept there on first composition. */
@Suppress("UNCHECKED_CAST")
internal inline fun <T> UiComposer.remember(make: () -> T): T {
    val held = rememberedValue()
    if (held !== Sentinels.EMPTY) return held as T
    return make().also { updateRememberedValue(it) }
}

/** `remember(key) { make() }`: made again whenever `key` changes. */
@Suppress("UNCHECKED_CAST")
internal inline fun <T> UiComposer.remember(key: Any?, make: () -> T): T {
    val keyChanged = changed(key)
    val held = rememberedValue()
    if (!keyChanged && held !== Sentinels.EMPTY) return held as T
    return make().also { updateRememberedValue(it) }
}

/** Updater.set: remembers `value` and applies `setter` to the current node when inserting or when it changed. */
object NodeUpdater {
    @JvmStatic
    fun set(setter: (UiNode, Any?) -> Unit, composer: UiComposer, value: Any?) {
        if (composer.inserting || composer.rememberedValue() != value) {
            composer.updateRememberedValue(value)
            composer.apply(value, setter)
        }
    }

    /** What is left of the key-hash check after `set(SET_KEY_HASH, ...)`: nothing more to do. */
    @JvmStatic
    fun markKeyHash(composer: UiComposer) {}
}

/** Setting the composite key hash on the current node. */
object KeyHashes {
    /** The caller has found the hash new: remember it and apply it. */
    @JvmStatic
    fun applyKeyHash(hash: Int, composer: UiComposer, value: Int, setter: (UiNode, Any?) -> Unit) {
        composer.updateRememberedValue(hash)
        composer.apply(value, setter)
    }

    @JvmStatic
    fun updateKeyHash(hash: Int, composer: UiComposer, setter: (UiNode, Any?) -> Unit, applier: UiComposer) =
        NodeUpdater.set(setter, composer, hash)
}

object ComposeSupport {
    @JvmStatic
    fun currentKeyHash(composer: UiComposer): Int = composer.compositeKeyHash.hashCode()

    /** The number in the app language's digits. */
    @JvmStatic
    fun formatNumber(value: Int, composer: UiComposer): String =
        NumberFormat.getIntegerInstance(Locale.forLanguageTag(AppUtils.localeTag())).format(value)
}

/** rememberComposableLambda, and the icons kept with it. */
object ComposeLambdas {
    private var copy: VectorIcon? = null
    private var firstWin: VectorIcon? = null

    /** One lambda per call site, remembered; its block is the latest one given. */
    @JvmStatic
    fun composableLambda(key: Int, block: Any, composer: UiComposer): ComposableLambda {
        val lambda = composer.remember { ComposableContent(key, true, block) }
        lambda.block = block
        return lambda
    }

    /** Two stacked sheets. */
    @JvmStatic
    fun copyIcon(): VectorIcon = copy ?: MiscIcons.solid("Rounded.ContentCopy", PathStarts.startAt(4f, 6f).lineTo(8f, 6f).lineTo(8f, 2f).lineTo(20f, 2f).lineTo(20f, 18f).lineTo(16f, 18f).lineTo(16f, 22f).lineTo(4f, 22f).close().nodes)
        .also { copy = it }

    /** A hexagonal medal. */
    @JvmStatic
    fun firstWinIcon(): VectorIcon = firstWin ?: MiscIcons.solid("Rounded.FirstWin", PathStarts.startAt(12f, 2f).lineTo(20.7f, 7f).lineTo(20.7f, 17f).lineTo(12f, 22f).lineTo(3.3f, 17f).lineTo(3.3f, 7f).close().nodes)
        .also { firstWin = it }
}

/** A layout node: its children in order, its measure policy, locals, key hash, modifier and node chain, and for a text node its text. */
open class UiNode {
    @JvmField val children = ArrayList<UiNode>()
    @JvmField var parentNode: UiNode? = null
    @JvmField var text: String? = null
    @JvmField var measurePolicy: Any? = null
    @JvmField var locals: CompositionLocalMap? = null
    @JvmField var compositeKeyHash: Int = 0

    /** Whether the node is in a composed tree; the nodes of its chain are attached with it. */
    var attached = false
        private set

    var nodes = NodeChain(this, emptyList())
        private set

    /** Setting it builds a new node chain from its elements. */
    var modifier: UiModifier = EmptyModifier.INSTANCE
        set(value) {
            field = value
            nodes.bind(null, false)
            nodes = NodeChain(this, value.elements.map { it.create() })
        }

    fun parent(): UiNode? = parentNode

    /** The semantics of this node's chain and its nodes' delegates, or null when it has no semantics node. */
    fun semanticsConfig(): SemanticsConfig? {
        var config: SemanticsConfig? = null
        fun applyFrom(first: ModifierNode?) {
            var node = first
            while (node != null) {
                if (node is SemanticsModifierNode) node.applySemantics(config ?: SemanticsConfig().also { config = it })
                if (node is DelegatingNode) applyFrom(node.delegate)
                node = node.child
            }
        }
        applyFrom(nodes.head)
        return config
    }

    /** The texts of this node and every node below it, depth first. */
    fun texts(): List<String> = listOfNotNull(text) + children.flatMap { it.texts() }

    internal fun setAttached(on: Boolean) {
        attached = on
        nodes.bind(this, on)
        for (child in children) child.setAttached(on)
    }

    companion object {
        @JvmField val CONSTRUCTOR: () -> UiNode = { UiNode() }
    }
}

/** The applier over a root UiNode, which it attaches; nodes inserted under an attached node are attached. */
class UiApplier(root: UiNode) : AbstractApplier<UiNode>(root) {
    init {
        root.setAttached(true)
    }

    override fun insertTopDown(index: Int, instance: UiNode) {
        current.children.add(index, instance)
        instance.parentNode = current
        if (current.attached) instance.setAttached(true)
    }

    override fun insertBottomUp(index: Int, instance: UiNode) {}

    override fun remove(index: Int, count: Int) {
        repeat(count) {
            val node = current.children.removeAt(index)
            node.parentNode = null
            node.setAttached(false)
        }
    }

    override fun move(from: Int, to: Int, count: Int) {
        val moved = (0 until count).map { current.children.removeAt(from) }
        current.children.addAll(if (to > from) to - count else to, moved)
    }

    override fun onClear() {
        for (child in root.children) child.setAttached(false)
        root.children.clear()
    }
}
