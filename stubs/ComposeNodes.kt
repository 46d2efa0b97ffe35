// Stands in for Compose UI's modifier-node chain (Modifier.Node, DelegatingNode, NodeChain, MutableVector) and the helpers that walk it, semantics, node emission, and the Box/Row/Column/Spacer measure policies with their alignments and arrangements.
package unnamed

import android.util.Log
import androidx.compose.runtime.structuralEqualityPolicy

/** A node that can take part in a layout node's modifier chain. */
interface DelegatableNode

/** A node the traversal walks find by `traverseKey()` (kind 0x40000). */
interface TraversableNode : DelegatableNode {
    fun traverseKey(): Any?
}

/** A node that adds semantics (kind 8) to its layout node. */
interface SemanticsModifierNode : DelegatableNode {
    fun applySemantics(config: SemanticsConfig) {}
}

/**
 * Modifier.Node: an entry of a layout node's chain (`parent` toward the head, `child` toward the
 * tail), or a delegate of one (delegates are linked through `child`; `self` is their chain node).
 */
abstract class ModifierNode : DelegatableNode {
    var parent: ModifierNode? = null
        internal set
    var child: ModifierNode? = null
        internal set
    var self: ModifierNode = this
        private set
    var attached = false
        private set
    internal var layoutNode: UiNode? = null

    /** Its kinds, from the interfaces it implements: 8 semantics, 0x40000 traversable. */
    open val kinds: Int
        get() = (if (this is SemanticsModifierNode) 8 else 0) or (if (this is TraversableNode) 0x40000 else 0)

    /** Its kinds and those of every node after it. */
    val childKinds: Int get() = kinds or (child?.childKinds ?: 0)

    internal open fun bind(self: ModifierNode, owner: UiNode?, attached: Boolean) {
        this.self = self
        layoutNode = owner
        this.attached = attached
    }
}

/** A node that hands parts of its work to delegates; its kinds include theirs. */
abstract class DelegatingNode : ModifierNode() {
    var delegate: ModifierNode? = null
        private set

    override val kinds: Int
        get() {
            var all = super.kinds
            var node = delegate
            while (node != null) {
                all = all or node.kinds
                node = node.child
            }
            return all
        }

    /** Adds `node` as the last delegate. */
    protected fun <T : ModifierNode> delegate(node: T): T {
        val first = delegate
        if (first == null) delegate = node
        else {
            var last: ModifierNode = first
            while (true) last = last.child ?: break
            last.child = node
        }
        node.bind(self, layoutNode, attached)
        return node
    }

    override fun bind(self: ModifierNode, owner: UiNode?, attached: Boolean) {
        super.bind(self, owner, attached)
        var node = delegate
        while (node != null) {
            node.bind(self, owner, attached)
            node = node.child
        }
    }
}

/** A layout node's chain: the nodes of its modifier's elements, head first, then a tail node of its own. */
class NodeChain internal constructor(owner: UiNode, entries: List<ModifierNode>) {
    val tail: ModifierNode = object : ModifierNode() {}
    val head: ModifierNode = entries.firstOrNull() ?: tail

    init {
        var previous: ModifierNode? = null
        for (node in entries + tail) {
            node.parent = previous
            previous?.child = node
            previous = node
        }
        bind(owner, owner.attached)
    }

    internal fun bind(owner: UiNode?, attached: Boolean) {
        var node: ModifierNode? = head
        while (node != null) {
            node.bind(node, owner, attached)
            node = node.child
        }
    }
}

/** MutableVector<Modifier.Node>: a growable stack of nodes. */
class NodeStack(private var items: Array<ModifierNode?>) {
    var size = 0
        private set

    fun add(node: ModifierNode) {
        if (size == items.size) items = items.copyOf(maxOf(16, size * 2))
        items[size++] = node
    }

    fun removeAt(index: Int): ModifierNode? {
        val node = items[index]
        items.copyInto(items, index, index + 1, size)
        items[--size] = null
        return node
    }
}

enum class TraversalAction { ContinueTraversal, SkipSubtreeAndContinueTraversal, CancelTraversal }

/** SemanticsConfiguration: the properties of a node's semantics, by name. */
class SemanticsConfig : LinkedHashMap<String, Any?>() {
    var mergeDescendants = false
}

/** SemanticsNode: a layout node's semantics as seen from its outermost semantics node. */
class SemanticsNodeInfo(
    @JvmField val outerNode: ModifierNode,
    @JvmField val mergingEnabled: Boolean,
    @JvmField val layoutNode: UiNode,
    @JvmField val config: SemanticsConfig,
)

/** Emits a layout node with its policy, locals, key hash and modifier, then `children` inside it. */
internal inline fun UiComposer.emit(policy: Any?, modifier: UiModifier, children: () -> Unit = {}) {
    val hash = compositeKeyHash.hashCode()
    val locals = currentLocals()
    startNode()
    if (inserting) createNode(UiNode.CONSTRUCTOR) else useNode()
    NodeUpdater.set(UiConstants.SET_MEASURE_POLICY, this, policy)
    NodeUpdater.set(UiConstants.SET_LOCALS, this, locals)
    NodeUpdater.set(UiConstants.SET_KEY_HASH, this, hash)
    NodeUpdater.set(UiConstants.SET_MODIFIER, this, modifier)
    children()
    end(true)
}

object UiHelpers {
    /** The packed colour of an 0xAARRGGBB value. */
    @JvmStatic fun colorOf(argb: Long): Long = argb shl 32

    /** Composed modifiers are not used, so a modifier is already what it materializes to. */
    @JvmStatic fun materialize(composer: UiComposer, modifier: UiModifier?): UiModifier = modifier ?: EmptyModifier.INSTANCE

    @JvmStatic fun popOrNull(stack: NodeStack?): ModifierNode? =
        if (stack == null || stack.size == 0) null else stack.removeAt(stack.size - 1)

    /** The layout node whose chain holds `node`. */
    @JvmStatic fun layoutNodeOf(node: DelegatableNode): UiNode = (node as ModifierNode).self.layoutNode!!

    /** Pushes the chain head of each child layout node, the first child last so that it pops first. */
    @JvmStatic fun pushChildren(stack: NodeStack, node: ModifierNode) {
        val children = layoutNodeOf(node).children
        for (i in children.indices.reversed()) stack.add(children[i].nodes.head)
    }

    @JvmStatic fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * The app's button: `icon` and `label` in a row `height` dp high, white on the accent colour for
     * PRIMARY, else accent-coloured; a click calls `onClick`. `$default` bits: 5 no icon description,
     * 6 enabled, 8 an icon of 20 dp.
     */
    @JvmStatic
    fun ActionButton(
        label: String, onClick: NoArgCallback, modifier: UiModifier, style: ButtonStyle, icon: VectorIcon?, iconDescription: String?,
        enabled: Boolean, height: Float, iconSize: Float, fontSize: Int, composer: UiComposer, changed: Int, defaults: Int,
    ) {
        val accent = FontAndIconHelper.currentAccentColor()
        val filled = style == ButtonStyle.PRIMARY
        val content = if (filled) colorOf(0xFFFFFFFFL) else accent
        var button = ClickModifiers.clickable(SizeModifiers.height(modifier, height), defaults and 0x40 != 0 || enabled, null, onClick, 6)
        if (filled) button = ModifierEffects.background(button, accent, RectShapes.RECTANGLE)
        val row = RowPolicies.create(SpacedArrangement(8f, true, UiConstants.CENTER_HORIZONTALLY), UiConstants.CENTER_VERTICALLY, composer, 0)
        composer.emit(row, button) {
            if (icon != null) {
                val size = SizeModifiers.size(EmptyModifier.INSTANCE, if (defaults and 0x100 != 0) 20f else iconSize)
                IconView.Icon(0, 0, content, composer, icon, size, if (defaults and 0x20 != 0) null else iconDescription)
            }
            composer.label(label, content, ResourceHelpers.textUnitOf(fontSize.toFloat(), 0x1_0000_0000L))
        }
    }
}

object UiConstants {
    /** A BiasAlignment: -1 start or top, 0 centre, 1 end or bottom; NaN on the axis it does not align. */
    data class Alignment(val horizontal: Float, val vertical: Float)

    @JvmField val TOP_START = Alignment(-1f, -1f)
    @JvmField val CENTER = Alignment(0f, 0f)
    @JvmField val START = Alignment(-1f, Float.NaN)
    @JvmField val CENTER_HORIZONTALLY = Alignment(0f, Float.NaN)
    @JvmField val ROW_TOP = Alignment(Float.NaN, -1f)
    @JvmField val CENTER_VERTICALLY = Alignment(Float.NaN, 0f)

    @JvmField val SET_MEASURE_POLICY: (UiNode, Any?) -> Unit = { node, value -> node.measurePolicy = value }
    @JvmField val SET_LOCALS: (UiNode, Any?) -> Unit = { node, value -> node.locals = value as androidx.compose.runtime.CompositionLocalMap? }
    @JvmField val SET_KEY_HASH: (UiNode, Any?) -> Unit = { node, value -> node.compositeKeyHash = value as Int }
    @JvmField val SET_MODIFIER: (UiNode, Any?) -> Unit = { node, value -> node.modifier = value as UiModifier }

    @JvmField val STRUCTURAL_POLICY = structuralEqualityPolicy<Any?>()
}

/** Children placed one after another with `space` between them (Arrangement.spacedBy). */
data class SpacedArrangement(val space: Float, val rtlMirror: Boolean, val alignment: Any?)

object Arrangements {
    @JvmField val START = SpacedArrangement(0f, true, null)
    @JvmField val TOP = SpacedArrangement(0f, false, null)
}

object BoxPolicies {
    /** Children stacked and placed by `alignment`. */
    data class Box(val alignment: Any?, val propagateMinConstraints: Boolean)

    @JvmStatic fun create(alignment: Any?, propagateMinConstraints: Boolean): Box = Box(alignment, propagateMinConstraints)
}

object RowPolicies {
    /** Children side by side, spaced by `arrangement`, aligned vertically by `alignment`. */
    data class Row(val arrangement: Any?, val alignment: Any?)

    @JvmStatic fun create(arrangement: Any?, alignment: Any?, composer: UiComposer, changed: Int): Row = Row(arrangement, alignment)
}

object ColumnPolicies {
    /** Children one below the other, spaced by `arrangement`, aligned horizontally by `alignment`. */
    data class Column(val arrangement: Any?, val alignment: Any?)

    @JvmStatic fun create(arrangement: Any?, alignment: Any?, composer: UiComposer, changed: Int): Column = Column(arrangement, alignment)
}

/** A childless node's policy: its size is what its modifier and the constraints give. */
enum class SpacerPolicy { INSTANCE }
