/*
 * Composes FontAndIconHelper's composables into a real Compose composition over a UiNode tree. It
 * checks the nodes, modifiers, texts and callbacks they produce, as well as its semantics builder
 * and modifier-node walks. compose ties a Recomposer to the test's virtual clock and sets content
 * through UiComposer. settle pushes pending snapshot writes and advances time, so that
 * recomposition and timeouts run. Callbacks append to the shared events list, the walk tests share
 * the node tree built by the fields near the end, and the @Before method stores an application
 * before any test runs.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composition
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The composables and node walks of FontAndIconHelper, composed into a real composition. */
@OptIn(ExperimentalCoroutinesApi::class, InternalComposeApi::class)
@RunWith(RobolectricTestRunner::class)
class FontComposablesTest {
    /**
     * An application stored by an earlier test is kept; one is only filled in when none is set.
     */
    @Before fun app() {
        AppContext.application = AppContext.application ?: RuntimeEnvironment.getApplication()
    }

    /** Composes `content` into a new attached root, as ContentComposeView does, with a recomposer on virtual time. */
    private fun TestScope.compose(content: (UiComposer) -> Unit): UiNode {
        val root = UiNode()
        // The recomposer lives in backgroundScope so that runTest does not wait for its endless
        // loop when the test ends.
        val recomposer = Recomposer(backgroundScope.coroutineContext)
        // The loop runs on the frame clock from UiRuntime's context, so frames follow virtual
        // time.
        backgroundScope.launch(UiRuntime.context[MonotonicFrameClock]!!) { recomposer.runRecomposeAndApplyChanges() }
        // Lets the recompose loop start before any content is set.
        runCurrent()
        // The wrapper ignores its second argument and hands the composer, cast to UiComposer, to
        // content.
        val body = ComposableContent(1, true, { c: Any?, _: Any? -> content(c as UiComposer) })
        val block: (Composer, Int) -> Unit = { c, changed -> body.invoke(UiComposer(c), changed) }
        // setContent is reached by reflection with a plain Function2, and it takes the block that
        // wraps the raw Composer in UiComposer.
        Composition::class.java.getMethod("setContent", Function2::class.java).invoke(Composition(UiApplier(root), recomposer), block)
        // Runs the first composition and applies it to root before the root is returned.
        runCurrent()
        return root
    }

    /** Lets `ms` of virtual time pass, recomposing what changed. */
    private fun TestScope.settle(ms: Long = 0) {
        // Hands pending state writes to the recomposer before time moves.
        Snapshot.sendApplyNotifications()
        advanceTimeBy(ms)
        runCurrent()
        // A second round picks up writes made while time advanced, such as a message's dismiss
        // callback clearing the queue.
        Snapshot.sendApplyNotifications()
        runCurrent()
    }

    /**
     * Lists nodes in pre-order, so taking the last match finds the innermost node.
     */
    private fun UiNode.all(): List<UiNode> = listOf(this) + children.flatMap { it.all() }

    /** Runs the semantics `action` of the innermost node holding `text` that has it. */
    private fun UiNode.act(text: String, action: String = "OnClick") =
        (all().last { text in it.texts() && it.semanticsConfig()?.get(action) != null }.semanticsConfig()!![action] as NoArgCallback).invoke()

    private fun UiComposer.text(text: String) =
        TextViews.Text(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, this, 0, 0, 0x3FFFE)

    /**
     * Composes one rememberRelativeTimeText per presence in a single composition and collects the
     * labels in order.
     */
    private fun TestScope.labels(vararg presences: PresenceInfo?): List<StatusLabel> {
        val out = ArrayList<StatusLabel>()
        compose { c -> presences.forEach { out += FontAndIconHelper.rememberRelativeTimeText(it, c) } }
        return out
    }

    /**
     * A null presence reads Offline in muted text. A game id shows as Playing with the game name,
     * chess as Chess, whether or not the player is online. Online without a game reads Online in
     * the online colour.
     */
    @Test fun statusLabels() = runTest {
        val muted = ThemeColors.LIGHT.mutedText
        val activity = ThemeColors.activityColor
        assertEquals(
            listOf(
                StatusLabel("Offline", muted, false), StatusLabel("Playing Chess", activity, true),
                StatusLabel("Playing g1", activity, true), StatusLabel("Online", ThemeColors.onlineColor, false),
            ),
            labels(null, PresenceInfo(0, "chess", true), PresenceInfo(0, "g1", false), PresenceInfo(0, null, true)),
        )
        // The dark theme changes the online and activity colours; the finally block restores LIGHT
        // so that other tests see the default.
        ThemeColors.state.value = ThemeColors.DARK
        try {
            assertEquals(
                listOf(StatusLabel("Online", UiHelpers.colorOf(0xFF6BD879), false), StatusLabel("Playing g1", UiHelpers.colorOf(0xFFD7A6D7), true)),
                labels(PresenceInfo(0, null, true), PresenceInfo(0, "g1", true)),
            )
        } finally {
            ThemeColors.state.value = ThemeColors.LIGHT
        }
    }

    @Test fun relativeTimeThresholds() = runTest { // whole minutes, each threshold from both sides
        // Each time is pushed a further 30 s back, so whole minutes are counted without landing on
        // a boundary.
        val now = System.currentTimeMillis()
        // Each threshold is straddled: under 1 min reads Just now, 60 min starts hours, 1440
        // starts days, and 43200 (30 days) reads Long ago.
        val minutes = longArrayOf(0, 1, 59, 60, 1439, 1440, 43199, 43200)
        // A last-seen time of 0 reads Offline rather than a relative time.
        val seen = minutes.map { PresenceInfo(now - it * 60_000 - 30_000, null, false) } + PresenceInfo(0, null, false)
        val labels = labels(*seen.toTypedArray())
        assertEquals(
            listOf("Just now", "1 min ago", "59 min ago", "1 h ago", "23 h ago", "1 d ago", "29 d ago", "Long ago", "Offline"),
            labels.map { it.text },
        )
        // Relative times are never shown as playing and always use the muted colour.
        assertTrue(labels.all { it.color == ThemeColors.LIGHT.mutedText && !it.playing })
    }

    /**
     * The icon is cached, so the Paint comparison below meets the same instance the row was given.
     */
    private val icon = FontAndIconHelper.playArrow()
    private val tint = ThemeColors.socialColor
    private val events = ArrayList<String>()
    private var trailingRuns = 0
    /**
     * trailingRuns counts how often the trailing slot composes, which the skip test uses to detect
     * recomposition.
     */
    private val trailing = ComposableContent(3, true, { c: Any?, _: Any? -> trailingRuns++; (c as UiComposer).text(">") })

    /**
     * Composes the six small composables side by side under one root. The tab row starts with
     * index 1 selected and reports clicks by index.
     */
    private fun TestScope.rows() = compose { c ->
        FontAndIconHelper.IconLabelRow(icon, "Title", { events += "row" }, tint, "Sub", trailing, c, 0, 0)
        FontAndIconHelper.EmptyIconPlaceholder(0, c)
        FontAndIconHelper.InsetDivider(0, c)
        FontAndIconHelper.EmptySpace(c, SizeModifiers.height(EmptyModifier.INSTANCE, 14f))
        FontAndIconHelper.TabRow(listOf("A", "B"), 1, { events += "tab $it"; null }, null, c, 0)
        FontAndIconHelper.ClickableSection("Rules", { events += "rules" }, { events += "dismiss" }, c, 0)
    }

    @Test fun rowsAndSmallComposables() = runTest {
        val root = rows()
        assertEquals(listOf("Title", "Sub", ">", "A", "B", "Rules"), root.texts())
        // Destructuring takes the first four of the six children, namely the row, placeholder,
        // divider and spacer.
        val (row, placeholder, divider, space) = root.children
        assertEquals(6, root.children.size)
        // The row has three children, and the icon is painted in the only child of the first one.
        assertEquals(3, row.children.size)
        assertTrue(IconView.Paint(icon, tint) in row.children[0].children.single().modifier.elements)
        assertEquals(ThemeColors.LIGHT.mutedText, placeholder.modifier.elements.filterIsInstance<IconView.Paint>().single().tint)
        // The divider fills the width, is padded 72 on the left and 14 on the right, and paints
        // the divider colour on a rectangle.
        assertEquals(
            listOf(
                SizeModifiers.FillWidth(1f), PaddingModifiers.Padding(72f, 0f, 14f, 0f), SizeModifiers.Size(Float.NaN, Float.NaN, 2f, 2f),
                ModifierEffects.Background(ThemeColors.LIGHT.dividerColor, RectShapes.RECTANGLE),
            ),
            divider.modifier.elements,
        )
        // EmptySpace keeps only the size from the given modifier, measures with the shared
        // SpacerPolicy and has no children.
        assertEquals(listOf(SizeModifiers.Size(Float.NaN, Float.NaN, 14f, 14f)), space.modifier.elements)
        assertSame(SpacerPolicy.INSTANCE, space.measurePolicy)
        assertTrue(space.children.isEmpty())
    }

    @Test fun clicksReachCallbacks() = runTest {
        val root = rows()
        // Each act runs the innermost matching node's action, and tab A reports index 0.
        root.act("Title")
        root.act("A")
        root.act("Rules")
        root.act("Rules", "Dismiss")
        assertEquals(listOf("row", "tab 0", "rules", "dismiss"), events)
    }

    @Test fun unchangedArgumentsSkip() = runTest {
        // Only the outer lambda reads tick, so changing it recomposes the caller while a row with
        // equal arguments is skipped.
        val tick = mutableStateOf(0)
        val title = mutableStateOf("Title")
        // The same callback instance is passed on every recomposition, so it compares equal.
        val onClick = NoArgCallback {}
        val root = compose { c ->
            tick.value
            FontAndIconHelper.IconLabelRow(icon, title.value, onClick, tint, "Sub", trailing, c, 0, 0)
        }
        val row = root.children.single()
        tick.value = 1
        settle()
        // The trailing slot has still run only once, which shows that the row was skipped.
        assertEquals(1, trailingRuns)
        title.value = "Renamed"
        settle()
        // A new title recomposes the row and its trailing slot, yet the row node itself is reused.
        assertEquals(2, trailingRuns)
        assertSame(row, root.children.single())
        assertEquals(listOf("Renamed", "Sub", ">"), root.texts())
    }

    /**
     * Provides a clipboard and a URI handler that log to events around ShareFriendSection. The
     * code is passed with spaces and in lower case.
     */
    private fun TestScope.share() = compose { c ->
        c.composer.startProviders(arrayOf(Locals.CLIPBOARD provides ClipboardAccess { events += "clip $it" }, Locals.URI_HANDLER provides UriOpener { events += "open $it" }))
        FontAndIconHelper.ShareFriendSection(0, 12, { events += "shared" }, c, null, " ab12 ", false)
        // endProviders must pair with startProviders, or the composer's group stack is left
        // unbalanced.
        c.composer.endProviders()
    }

    @Test fun shareFriendSection() = runTest {
        val column = share().children.single()
        assertEquals(
            listOf("Invite a friend", "Share your link or let your friend scan the code", "Your friend code", " ab12 ", "games.example", "Copy link", "Share link"),
            column.texts(),
        )
        // The section is a single scrolling column.
        assertTrue(column.modifier.elements.any { it is ScrollModifiers.Scroll })
        // The QR code is the first node painting a Bitmap. ZXing must decode it to the friend
        // link, which carries the code trimmed and upper-cased.
        val qr = column.all().firstNotNullOf { node -> node.modifier.elements.firstNotNullOfOrNull { (it as? IconView.Paint)?.image as? Bitmap } }
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals("https://games.example/play/#/friend/AB12", decoded.text)
    }

    @Test fun copyThenSharedShareAlone() = runTest {
        val root = share()
        // The shared text keeps the raw code with its spaces, followed by a newline and the
        // normalised link.
        val text = "Play with me! My friend code is  ab12 \nhttps://games.example/play/#/friend/AB12"
        // Copy link writes the text to the clipboard and then calls the shared callback, while
        // Share link only opens the text through the URI handler.
        root.act("Copy link")
        assertEquals(listOf("clip $text", "shared"), events)
        root.act("Share link")
        assertEquals(listOf("clip $text", "shared", "open $text"), events)
    }

    private val host = SnackbarQueue()
    /**
     * Slot content receives the message as its first argument and renders its text.
     */
    private val slot = ComposableContent(9, true, { m: Any?, c: Any?, _: Any? -> (c as UiComposer).text((m as SnackbarMessage).visuals.message) })

    /**
     * The dismiss callback logs the virtual time and clears the queue's current message itself.
     */
    private fun TestScope.message(text: String) = SnackbarMessage(SnackbarVisuals(text, SnackbarDuration.Short)) {
        events += "$text dismissed at $currentTime"
        host.currentMessage.value = null
    }

    private fun TestScope.snackbars() = compose { c -> FontAndIconHelper.TicketSnackbarHost(host, null, slot, c, 0, 2) }

    @Test fun snackbarShowsUntilItsTimeout() = runTest {
        // The message is queued before composing, so it shows from the first frame.
        host.currentMessage.value = message("Saved")
        val root = snackbars()
        assertEquals(listOf("Saved"), root.texts())
        // A Short message stays for 4000 ms, so at 3999 ms nothing has been dismissed.
        settle(3999)
        assertEquals(listOf("Saved"), root.texts())
        settle(1)
        assertEquals(listOf("Saved dismissed at 4000"), events)
        // 100 ms after the dismissal, the text is gone from the tree.
        settle(100)
        assertEquals(emptyList<String>(), root.texts())
    }

    @Test fun newMessageWhileOneShows() = runTest {
        host.currentMessage.value = message("A")
        val root = snackbars()
        settle(3000)
        // Replacing A at 3000 ms shows both texts for a moment, and within 100 ms only B is left.
        host.currentMessage.value = message("B")
        settle()
        assertEquals(listOf("A", "B"), root.texts())
        settle(100)
        assertEquals(listOf("B"), root.texts())
        settle(3899)
        assertEquals(emptyList<String>(), events)
        // B's 4000 ms count starts when it was set at 3000, so it is dismissed at 7000, and A's
        // callback never runs.
        settle(1)
        assertEquals(listOf("B dismissed at 7000"), events)
    }

    /**
     * A node that traversals find by its key. OtherKeyed shares the key but not the class, which
     * separates key matches from same-type matches.
     */
    private open class Keyed(private val key: String) : ModifierNode(), TraversableNode {
        override fun traverseKey() = key
    }

    private class OtherKeyed(key: String) : Keyed(key)

    /**
     * Setting other picks OtherKeyed, so the same key can be attached with either class.
     */
    private data class Key(val key: String, val other: Boolean = false) : ModifierElement {
        override fun create(): ModifierNode = if (other) OtherKeyed(key) else Keyed(key)
    }

    /** A chain node whose semantics come through its delegate. */
    private class Delegating(inner: ModifierElement) : DelegatingNode() {
        /**
         * The inner node is delegated in the constructor, so its semantics are reached through
         * this node.
         */
        init { delegate(inner.create()) }
    }

    private data class Delegated(val inner: ModifierElement) : ModifierElement {
        override fun create(): ModifierNode = Delegating(inner)
    }

    /**
     * The root's chain holds a Keyed k followed by a semantics node that puts x = 1.
     */
    private val root = UiNode().apply { modifier = Key("k").then(SemanticsModifiers.semantics(EmptyModifier.INSTANCE, true, UnaryCallback { (it as SemanticsConfig).put("x", 1) })) }
    /**
     * a's chain holds k, then o, then an OtherKeyed k.
     */
    private val a = UiNode().apply { modifier = Key("k").then(Key("o")).then(Key("k", true)) }
    private val a1 = UiNode().apply { modifier = Key("k") }
    private val b = UiNode().apply { modifier = Key("k") }
    /**
     * Inserts a and b under root and a1 under a, then returns to root.
     */
    private val applier = UiApplier(root).apply {
        insertTopDown(0, a)
        insertTopDown(1, b)
        down(a)
        insertTopDown(0, a1)
        up()
    }
    /**
     * t1 is the root's k node, and s is the semantics node after it.
     */
    private val t1 = root.nodes.head
    private val s = t1.child!!
    /**
     * t2 is a's first k, and two steps on is t4, the OtherKeyed k.
     */
    private val t2 = a.nodes.head
    private val t4 = t2.child!!.child!!
    /**
     * t5 is a1's k node and t6 is b's.
     */
    private val t5 = a1.nodes.head
    private val t6 = b.nodes.head

    /**
     * Records each node the walk visits and gives the walk answer's result for it, true by
     * default.
     */
    private fun walk(start: (UnaryCallback) -> Unit, answer: (Any?) -> Any = { true }) =
        ArrayList<Any?>().also { seen -> start(UnaryCallback { seen += it; answer(it) }) }

    @Test fun nodeWalks() {
        val info = FontAndIconHelper.buildSemanticsNode(root, true)
        // The semantics modifier node s is chosen as the outer node, and its config holds x.
        assertSame(s, info.outerNode)
        assertSame(root, info.layoutNode)
        assertEquals(1, info.config["x"])
        // Semantics reached through a delegate are found, with the delegating node as the outer
        // node.
        val delegated = UiNode().apply { modifier = Delegated(SemanticsModifiers.Semantics(false, UnaryCallback { (it as SemanticsConfig).put("y", 2) })) }
        val viaDelegate = FontAndIconHelper.buildSemanticsNode(delegated, false)
        assertSame(delegated.nodes.head, viaDelegate.outerNode)
        assertEquals(mapOf("y" to 2), viaDelegate.config)
        // From t4, the ancestors keyed k are t2 in the same chain and then t1 in the parent, while
        // o is passed over.
        assertEquals(listOf(t2, t1), walk({ FontAndIconHelper.visitAncestors(t4, "k", it) }))
        // A same-type walk from t5 accepts only Keyed nodes, so the OtherKeyed t4 is left out.
        assertEquals(listOf(t2, t1), walk({ FontAndIconHelper.visitAncestorsOfSameType(t5 as Keyed, it) }))
        val go: (Any?) -> Any = { TraversalAction.ContinueTraversal }
        // A key walk from t1 visits a's chain first, then a1's, then b's.
        assertEquals(listOf(t2, t4, t5, t6), walk({ FontAndIconHelper.visitSubtreeIf(t1, "k", it) }, go))
        assertEquals(listOf(t2, t5, t6), walk({ FontAndIconHelper.visitSubtreeOfSameTypeIf(t1 as Keyed, it) }, go))
    }

    @Test fun walkActionsAndUnattachedStart() {
        // When the callback answers false, the ancestor walk stops after its first visit.
        assertEquals(listOf(t2), walk({ FontAndIconHelper.visitAncestors(t4, "k", it) }, { false }))
        val skipA: (Any?) -> Any = { if (it === t2) TraversalAction.SkipSubtreeAndContinueTraversal else TraversalAction.ContinueTraversal }
        // Skipping t2's subtree drops t4 and a1's t5 but still reaches b's t6.
        assertEquals(listOf(t2, t6), walk({ FontAndIconHelper.visitSubtreeIf(t1, "k", it) }, skipA))
        val cancelAtT4: (Any?) -> Any = { if (it === t4) TraversalAction.CancelTraversal else TraversalAction.ContinueTraversal }
        // Cancelling at t4 ends the walk right after that visit.
        assertEquals(listOf(t2, t4), walk({ FontAndIconHelper.visitSubtreeIf(t1, "k", it) }, cancelAtT4))
        // Removing b detaches t6, so both walks that start from it throw IllegalStateException.
        applier.remove(1, 1)
        val errors = listOf<() -> Unit>(
            { FontAndIconHelper.visitAncestors(t6, "k", UnaryCallback { true }) },
            { FontAndIconHelper.visitSubtreeIf(t6, "k", UnaryCallback { TraversalAction.ContinueTraversal }) },
        ).map { runCatching(it).exceptionOrNull() }
        assertEquals(
            listOf("visitAncestors called on an unattached node", "visitSubtreeIf called on an unattached node"),
            errors.map { (it as IllegalStateException).message },
        )
    }
}
