/*
 * The app's own pieces of the composables in FontAndIconHelper: their restart blocks and content
 * lambdas, the snackbar queue and its fading items, the tab row's content, the section host, the
 * copy and share actions, string and language look-ups, and the share icon, whose art is missing
 * (built by MiscIcons.solid).
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

object AppComposeUtils {
    private var share: VectorIcon? = null

    @JvmStatic fun stringResource(res: TextResource, composer: UiComposer): String = ResourceHelpers.stringResource(res.id, composer)

    /** The localized text with `args` formatted into it. */
    @JvmStatic fun formattedResource(res: TextResource, args: Array<Any?>, composer: UiComposer): String = appContext().getString(res.id, *args)

    /** An arrow pointing up. */
    @JvmStatic
    fun shareIcon(): VectorIcon = share ?: MiscIcons.solid("Rounded.Share", PathStarts.startAt(12f, 3f).lineTo(19f, 10f).lineTo(14f, 10f).lineTo(14f, 20f).lineTo(10f, 20f).lineTo(10f, 10f).lineTo(5f, 10f).close().nodes)
        .also { share = it }
}

object LanguageHelpers {
    /** The app language's code, e.g. "fa". */
    @JvmStatic fun current(composer: UiComposer): String = Locale.forLanguageTag(AppUtils.localeTag()).language
}

/** SnackbarHostState: the message shown now; composables reading it recompose when it changes. */
class SnackbarQueue {
    @JvmField val currentMessage: MutableState<Any?> = mutableStateOf(null)
}

/** The snackbar timeout is CoroutineTask id 3. */
typealias SnackbarTimeoutEffect = CoroutineTask

/** FadeInFadeOutState: the last message seen, the items still shown and the pane's recompose scope. */
class SnackbarFadeState {
    @JvmField var current: Any? = null
    @JvmField var items: MutableList<Any?> = ArrayList()
    @JvmField var scope: UiScope? = null
}

data class FadeItem(val key: Any?, val content: ComposableLambda)

/**
 * One message's item in the snackbar pane, invoked as (children, composer, changed): it fades in
 * (150 ms) while its message is the current one, else fades out (75 ms) and then leaves the pane.
 */
class SnackbarItemContent(
    @JvmField val key: SnackbarMessage, @JvmField val current: SnackbarMessage?, @JvmField val state: SnackbarFadeState,
    @JvmField val paneTitle: String,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(children: Any?, c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        val visible = key == current
        val alpha = composer.remember { mutableStateOf(if (visible) 0f else 1f) }
        composer.effect(visible) {
            alpha.tweenTo(if (visible) 1f else 0f, if (visible) 150L else 75L)
            if (key != state.current) {
                state.items.removeAll { (it as FadeItem).key == key }
                state.scope?.invalidate()
            }
        }
        val item = EmptyModifier.INSTANCE.properties("LiveRegion" to "Polite", "PaneTitle" to paneTitle, "Dismiss" to NoArgCallback { key.dismiss() })
        composer.emit(BoxPolicies.create(UiConstants.TOP_START, false), item.then(ModifierEffects.Alpha(alpha.value))) {
            (children as ComposableLambda).invoke(composer, 0)
        }
        return Unit
    }
}

/** The pane's content for one message. */
class SnackbarSlot(@JvmField val content: ComposableLambda, @JvmField val message: Any?, @JvmField val id: Byte) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? = content.invoke(message!!, p1 as UiComposer, p2 as Int)
}

/** Merged restart blocks: `id` 26 replays SnackbarPane, 1 ClickableSection, 20 TabRow. */
class RestartBlock(
    @JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val changed: Int, @JvmField val id: Byte,
) : ComposableContent() {
    private var modifier: UiModifier? = null

    constructor(items: List<*>, selectedIndex: Int, onSelect: UnaryCallback, modifier: UiModifier?, changed: Int, id: Byte) :
        this(items, selectedIndex, onSelect, changed, id) {
        this.modifier = modifier
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        when (id.toInt()) {
            26 -> FontAndIconHelper.SnackbarPane(a as SnackbarMessage?, b as UiModifier?, c as ComposableLambda, composer, changed or 1)
            1 -> FontAndIconHelper.ClickableSection(a as String, b as NoArgCallback, c as NoArgCallback, composer, changed or 1)
            else -> FontAndIconHelper.TabRow(a as List<*>, b as Int, c as UnaryCallback, modifier, composer, changed or 1)
        }
        return Unit
    }
}

typealias SectionRestartBlock = RestartBlock

/** Restart blocks of the argument-free composables: `id` 26 EmptyIconPlaceholder, 27 InsetDivider. */
class SimpleRestartBlock(@JvmField val changed: Int, @JvmField val id: Byte) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        if (id.toInt() == 26) FontAndIconHelper.EmptyIconPlaceholder(changed or 1, p1 as UiComposer)
        else FontAndIconHelper.InsetDivider(changed or 1, p1 as UiComposer)
        return Unit
    }
}

class RowRestartBlock(
    @JvmField val icon: VectorIcon, @JvmField val title: String, @JvmField val onClick: NoArgCallback, @JvmField val tint: Long,
    @JvmField val subtitle: String?, @JvmField val trailing: ComposableContent?, @JvmField val changed: Int, @JvmField val defaults: Int,
) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        FontAndIconHelper.IconLabelRow(icon, title, onClick, tint, subtitle, trailing, p1 as UiComposer, changed or 1, defaults)
        return Unit
    }
}

class HostRestartBlock(
    @JvmField val hostState: SnackbarQueue, @JvmField val modifier: UiModifier?, @JvmField val content: ComposableLambda,
    @JvmField val changed: Int, @JvmField val defaults: Int,
) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        FontAndIconHelper.TicketSnackbarHost(hostState, modifier, content, p1 as UiComposer, changed or 1, defaults)
        return Unit
    }
}

class ShareRestartBlock(
    @JvmField val friendCode: String, @JvmField val onShared: NoArgCallback, @JvmField val modifier: UiModifier?,
    @JvmField val scrollable: Boolean, @JvmField val changed: Int, @JvmField val defaults: Int, @JvmField val id: Byte,
) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        FontAndIconHelper.ShareFriendSection(changed or 1, defaults, onShared, p1 as UiComposer, modifier, friendCode, scrollable)
        return Unit
    }
}

/** Semantics blocks: `id` 1 makes the icon row a button, 2 makes the tab row a selectable group. */
class ModifierBlock(@JvmField val id: Byte) : UnaryCallback {
    override fun invoke(arg: Any?): Any? {
        val config = arg as SemanticsConfig
        if (id.toInt() == 1) config["Role"] = "Button" else config["SelectableGroup"] = true
        return Unit
    }
}

/** The big friend code's semantics: read out one character at a time. */
class CodeSemantics(@JvmField val code: String, @JvmField val id: Byte) : UnaryCallback {
    override fun invoke(arg: Any?): Any? {
        (arg as SemanticsConfig)["ContentDescription"] = code.trim().toList().joinToString(" ")
        return Unit
    }
}

/** Puts `text` on the clipboard, then calls `onShared`. */
class CopyAction(
    @JvmField val clipboard: ClipboardAccess, @JvmField val text: String, @JvmField val onShared: NoArgCallback, @JvmField val id: Byte,
) : NoArgCallback {
    override fun invoke() {
        clipboard.setText(text)
        onShared.invoke()
    }
}

/** Hands `text` to the URI opener. */
class ShareAction(@JvmField val uriOpener: UriOpener, @JvmField val text: String, @JvmField val id: Byte) : NoArgCallback {
    override fun invoke() = uriOpener.open(text)
}

object SectionHost {
    /** Shows `content` in a centred box whose dismiss action calls `onDismiss`. */
    @JvmStatic
    fun show(onDismiss: NoArgCallback, content: ComposableLambda, composer: UiComposer, changed: Int) =
        composer.emit(BoxPolicies.create(UiConstants.CENTER, false), EmptyModifier.INSTANCE.properties("Dismiss" to onDismiss)) {
            content.invoke(composer, 0)
        }
}

/** The section's content: `title` as a clickable item that calls `onClick`. */
class SectionContent(@JvmField val title: String, @JvmField val onClick: NoArgCallback, @JvmField val id: Byte) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        val item = PaddingModifiers.symmetric(ClickModifiers.clickable(EmptyModifier.INSTANCE, true, null, onClick, 6), 16f, 12f)
        composer.emit(BoxPolicies.create(UiConstants.CENTER, false), item) { composer.label(title) }
        return Unit
    }
}

/**
 * The tab row inside BoxWithConstraints, invoked as (scope, composer, changed): one tab per item
 * across the width, the selected one in the accent colour, and a 3 dp indicator under the tab at
 * `animatedIndex`. A tab click calls `onSelect(index)`.
 */
class TabRowContent(
    @JvmField val items: List<*>, @JvmField val animatedIndex: State<Int>, @JvmField val selectedIndex: Int,
    @JvmField val onSelect: UnaryCallback, @JvmField val id: Byte,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        val tabWidth = (scope as ModifierEffects.BoxScope).maxWidth / maxOf(1, items.size)
        val accent = FontAndIconHelper.currentAccentColor()
        val center = BoxPolicies.create(UiConstants.CENTER, false)
        val row = RowPolicies.create(Arrangements.START, UiConstants.CENTER_VERTICALLY, composer, 0)
        composer.emit(row, SizeModifiers.fillWidth(EmptyModifier.INSTANCE, 1f)) {
            items.forEachIndexed { index, item ->
                val selected = index == selectedIndex
                val tab = EmptyModifier.INSTANCE.then(SizeModifiers.Size(tabWidth, tabWidth, 48f, Float.NaN)).properties("Selected" to selected)
                composer.emit(center, ClickModifiers.clickable(tab, true, null, NoArgCallback { onSelect.invoke(index) }, 6)) {
                    composer.label(item.toString(), if (selected) accent else null)
                }
            }
        }
        val offset = PaddingModifiers.edges(EmptyModifier.INSTANCE, tabWidth * animatedIndex.value, 0f, 0f, 0f, 14)
        val indicator = ModifierEffects.background(offset.then(SizeModifiers.Size(tabWidth, tabWidth, 3f, 3f)), accent, RectShapes.RECTANGLE)
        composer.emit(SpacerPolicy.INSTANCE, indicator)
        return Unit
    }
}
