// Stands in for Compose UI's pieces over the real Compose runtime: the Composer as the code calls it (UiComposer), its restart scope, the layout node (UiNode) and its applier, and the lambda wrapper (ComposableContent).
package unnamed

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.ScopeUpdateScope

object Sentinels {
    @JvmField val EMPTY: Any = Composer.Empty
}

/** A composable lambda, and the two-argument function base: `invoke(composer, changed)` runs its block. */
open class ComposableContent protected constructor() : (Any?, Any?) -> Any? {
    @JvmField var key: Int = 0
    @JvmField var tracked: Boolean = false
    @JvmField var block: Any? = null

    constructor(key: Int, tracked: Boolean, block: Any?) : this() {
        this.key = key
        this.tracked = tracked
        this.block = block
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = (block as (Any?, Any?) -> Any?).invoke(p1, p2)
}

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
            if (value != null) (scope as ScopeUpdateScope).updateScope { c, changed -> value.invoke(UiComposer(c), changed) }
        }

    fun invalidate() = scope.invalidate()
}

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

    fun shouldExecute(flags: Int, parametersChanged: Boolean): Boolean = composer.shouldExecute(parametersChanged, flags)

    fun rememberedValue(): Any? = composer.rememberedValue()

    fun updateRememberedValue(value: Any?) = composer.updateRememberedValue(value)

    fun changed(value: Any?): Boolean = composer.changed(value)

    fun startNode() = composer.startNode()

    fun createNode(factory: () -> UiNode) = composer.createNode(factory)

    fun useNode() = composer.useNode()

    /** Runs `setter(currentNode, value)` when the changes are applied. */
    fun apply(value: Any?, setter: (UiNode, Any?) -> Unit) = composer.apply<Any?, UiNode>(value) { setter(this, it) }
}

/** A layout node: its children in order and, for a text node, its text. */
open class UiNode {
    @JvmField val children = ArrayList<UiNode>()
    @JvmField var parentNode: UiNode? = null
    @JvmField var text: String? = null

    fun parent(): UiNode? = parentNode

    /** The texts of this node and every node below it, depth first. */
    fun texts(): List<String> = listOfNotNull(text) + children.flatMap { it.texts() }

    companion object {
        @JvmField val CONSTRUCTOR: () -> UiNode = { UiNode() }
    }
}

class UiApplier(root: UiNode) : AbstractApplier<UiNode>(root) {
    override fun insertTopDown(index: Int, instance: UiNode) {
        current.children.add(index, instance)
        instance.parentNode = current
    }

    override fun insertBottomUp(index: Int, instance: UiNode) {}

    override fun remove(index: Int, count: Int) {
        repeat(count) { current.children.removeAt(index).parentNode = null }
    }

    override fun move(from: Int, to: Int, count: Int) {
        val moved = (0 until count).map { current.children.removeAt(from) }
        current.children.addAll(if (to > from) to - count else to, moved)
    }

    override fun onClear() {
        root.children.clear()
    }
}
