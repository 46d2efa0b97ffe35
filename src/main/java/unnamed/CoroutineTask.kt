/*
 * Runs one of twenty-two small suspendable bodies, chosen by `id`, through a single
 * coroutine-style class. `invoke` is the entry point: it calls `create` to build a fresh instance
 * that copies `target`, `argument` and `id`, then starts that instance with `invokeSuspend`. On its
 * first call `invokeSuspend` does a body's setup, sets `resumed`, and makes one suspending call. If
 * that call returns `COROUTINE_SUSPENDED`, `invokeSuspend` returns that marker, and the next call
 * to `invokeSuspend` finds `resumed` set and runs only the body's remaining steps. Bodies use
 * `target` and `argument` as their two inputs, cast to whatever types that id expects.
 */
package unnamed

import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.json.Json

/**
 * Every body makes at most one suspending call, so the single `resumed` flag is the whole of the
 * resume state; no other label or counter is kept.
 */
class CoroutineTask : SuspendLambda {
    // Set once the body has been started, so a resume continues after the suspension point.
    var resumed: Boolean = false

    // Selects which coroutine body this instance runs.
    val id: Byte

    /**
     * Mutable because the id 19 body gets its value from `create` after construction and clears it
     * again before running.
     */
    var target: Any? = null

    /**
     * Holds the second input of the body, or the `ChannelFlow` block for id 19; its cast type depends on
     * `id`.
     */
    val argument: Any?

    constructor(block: ChannelFlow, continuation: Continuation<Any?>?) : super(2, continuation) {
        // This constructor always produces the id 19 body, with `argument` holding the block and
        // `target` still null until `create` fills it.
        this.id = 19
        this.argument = block
    }

    /**
     * General constructor used by `create` for ids 0 to 18, 20 and 21; the caller must pass the
     * `target` and `argument` types that `invokeSuspend` later casts for that id.
     */
    constructor(target: Any?, argument: Any?, continuation: Continuation<Any?>?, id: Byte) : super(2, continuation) {
        this.id = id
        this.target = target
        this.argument = argument
    }

    /**
     * Every call goes through `create`, so each invocation runs on a new instance whose `resumed` is
     * false, even if this instance has already run.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        when (id.toInt()) {
            0, 1, 17 -> {
                // These bodies never complete normally.
                (create(continuation as Continuation<Any?>, scope as CoroutineScope) as CoroutineTask).invokeSuspend(unit)
                return suspended
            }
            // Only id 19 passes `scope` without a cast, because that value becomes the block's
            // argument rather than a `CoroutineScope`.
            19 -> return (create(continuation as Continuation<Any?>, scope) as CoroutineTask).invokeSuspend(unit)
            else -> return (create(continuation as Continuation<Any?>, scope as CoroutineScope) as CoroutineTask).invokeSuspend(unit)
        }
    }

    /**
     * Copies this task's inputs into a new instance bound to `continuation`, casting them to the
     * types expected for the id. Any id outside 0 to 20 becomes 21.
     */
    override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val captured = argument
        when (id.toInt()) {
            0 -> return CoroutineTask(target as EventHolder?, captured as ((Any?) -> Unit)?, continuation, 0)
            1 -> return CoroutineTask(target as FlowHolder?, captured as ((Any?) -> Unit)?, continuation, 1)
            2 -> return CoroutineTask(target as FlowHolder?, captured as Int?, continuation, 2)
            3 -> return CoroutineTask(target as SnackbarMessage?, captured as AccessibilityHelper?, continuation, 3)
            4 -> return CoroutineTask(target as Flow<Any?>?, captured as ((Any?) -> Unit)?, continuation, 4)
            5 -> return CoroutineTask(target as BoardState?, captured as SoundPlayer?, continuation, 5)
            6 -> return CoroutineTask(target, captured as MutableState<Any?>?, continuation, 6)
            7 -> return CoroutineTask(target as AppGraph?, captured as DeleteCallback?, continuation, 7)
            8 -> return CoroutineTask(target as HintController?, captured as Board?, continuation, 8)
            9 -> return CoroutineTask(target as AppGraph?, captured as GamePrefs?, continuation, 9)
            10 -> return CoroutineTask(target as AppGraph?, captured as SoundPlayer?, continuation, 10)
            11 -> return CoroutineTask(target as OffsetHolder?, captured as TweenSpec?, continuation, 11)
            12 -> return CoroutineTask(target as Flow<Any?>?, captured, continuation, 12)
            13 -> return CoroutineTask(target as ListScreenState?, captured as LazyListState?, continuation, 13)
            14 -> return CoroutineTask(target as TableState?, captured as SoundPlayer?, continuation, 14)
            15 -> return CoroutineTask(target as SettingsRecord?, captured as ThemeMode?, continuation, 15)
            16 -> return CoroutineTask(target as AppGraph?, captured as State<Any?>?, continuation, 16)
            17 -> return CoroutineTask(target as SharedFlow<Any?>?, captured as ((Any?) -> Unit)?, continuation, 17)
            18 -> return CoroutineTask(target as SettingsRecord?, captured as MutableState<Any?>?, continuation, 18)
            19 -> {
                val task = CoroutineTask(captured as ChannelFlow, continuation)
                // For id 19 the value passed to `invoke` becomes `target`, and the id 19 body later
                // hands it to the block.
                task.target = value
                return task
            }
            20 -> return CoroutineTask(target as Recomposer?, captured as View?, continuation, 20)
            else -> return CoroutineTask(target as State<Any?>?, captured as ((Any?) -> Unit)?, continuation, 21)
        }
    }

    /**
     * Called first by `invoke` and again on each resume. The first pass does setup and sets `resumed`
     * before the suspending call, so that a resume skips the setup. The return value is either the
     * suspension marker, a body's result (ids 2, 8 and 12 use the value that call returns), unit,
     * or null.
     */
    override fun invokeSuspend(result: Any?): Any? {
        // Read only by ids 5 and 14.
        val whistle = Sound.Whistle
        var unit: Any? = Unit
        val captured = argument
        val suspended = COROUTINE_SUSPENDED
        // Stays null unless the id 8 body finds a hint to show.
        var highlight: HintHighlight? = null
        when (id.toInt()) {
            0 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val events = (target as EventHolder).events
                    val value = captured as (Any?) -> Unit
                    val handler = HandlerCollector(value, 1)
                    // Set before the suspending call, because suspension returns straight out of
                    // `invokeSuspend` and the next entry must take the resume branch.
                    resumed = true
                    if (events.flow.collect(handler, this) == suspended) {
                        return suspended
                    }
                }
                // Control reaches here only if the collection returned without suspending or later
                // resumed; the body then ends through `RuntimeHelpers.flowEnded()` and returns null.
                RuntimeHelpers.flowEnded()
                return null
            }
            1 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val flow = (target as FlowHolder).source.flow()
                    val value = captured as (Any?) -> Unit
                    // The handler is wrapped in a `MergedCollector` with selector 6 and passed as the
                    // collector of the flow read from `source.flow()`.
                    val collector = MergedCollector(value, 6)
                    resumed = true
                    if (flow.collect(collector, this) == suspended) {
                        return suspended
                    }
                }
                RuntimeHelpers.flowEnded()
                return null
            }
            2 -> {
                val started = resumed
                var value: Any?
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                        value = result
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    throwOnFailure(result)
                    val numbers = (target as FlowHolder).numbers
                    val number = captured as Int?
                    val block = EqualsNumber(number, null)
                    resumed = true
                    // The call's own result, rather than unit, is what this body returns, both
                    // directly and after a resume.
                    value = numbers.first(block, this)
                    if (value == suspended) {
                        value = suspended
                    }
                }
                return value
            }
            3 -> {
                // Left at `Long.MAX_VALUE` unless the accessibility step below chooses a value, so
                // a recommendation equal to `Int.MAX_VALUE` keeps the wait unbounded.
                var timeout = Long.MAX_VALUE
                val snackbar = target as SnackbarMessage?
                val started = resumed
                if (!started) {
                    throwOnFailure(result)
                    // With no snackbar there is nothing to wait for or act on, so the body
                    // finishes at once with unit.
                    if (snackbar == null) {
                        return unit
                    }
                    val duration = snackbar.visuals.duration
                    val accessibility = captured as AccessibilityHelper?
                    val ordinal = duration.ordinal
                    val baseTimeout: Long
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                RuntimeHelpers.noWhenBranchMatched()
                                return null
                            }
                            baseTimeout = Long.MAX_VALUE
                        } else {
                            baseTimeout = 10000L
                        }
                    } else {
                        baseTimeout = 4000L
                    }
                    if (accessibility != null) {
                        val manager: AccessibilityManager = (accessibility as AndroidAccessibilityHelper).accessibilityManager
                        // Only a finite base wait on API 29 or newer goes to `getRecommendedTimeoutMillis`. For example,
                        // ordinal 0 passes 4000 and uses whatever it returns, unless that is
                        // `Int.MAX_VALUE`. An unbounded base wait, or an older API, keeps the base
                        // value.
                        if (baseTimeout < 2147483647L && Build.VERSION.SDK_INT >= 29) {
                            val recommended = manager.getRecommendedTimeoutMillis(baseTimeout.toInt(), 3)
                            if (recommended != Int.MAX_VALUE) {
                                timeout = recommended.toLong()
                            }
                        } else {
                            timeout = baseTimeout
                        }
                    } else {
                        timeout = baseTimeout
                    }
                    resumed = true
                    if (delay(timeout, this) == suspended) {
                        return suspended
                    }
                } else {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                }
                // Runs after the wait completes, either directly or on resume; the `!!` relies on
                // the null snackbar having returned earlier on the first pass.
                snackbar!!.dismiss()
                return unit
            }
            4 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val flow = target as Flow<Any?>
                    val value = captured as (Any?) -> Unit
                    // The handler is wrapped in a `HandlerCollector` with selector 1, and the flow
                    // is collected into it.
                    val collector = HandlerCollector(value, 1)
                    resumed = true
                    if (flow.collect(collector, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            5 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    // Only a table with no moves yet waits and plays the sound. For example,
                    // `moveCount` 3 returns unit at once and plays nothing.
                    if ((target as BoardState).moveCount != 0) {
                        return unit
                    }
                    resumed = true
                    // After 450 the whistle plays at 0.55; `moveCount` is not checked again on
                    // resume.
                    if (delay(450L, this) == suspended) {
                        return suspended
                    }
                }
                SoundPlayer.play(captured as SoundPlayer, whistle, 0.55f, 0.0f, 12)
                return unit
            }
            6 -> {
                val shown = target
                val state = captured as MutableState<Any?>
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    // The value is published at once; a null value ends the body, so there is
                    // nothing to clear later.
                    state.value = shown
                    if (shown == null) {
                        return unit
                    }
                    resumed = true
                    // A non-null value stays in `state` for 750 before the resume branch resets it
                    // to null below.
                    if (delay(750L, this) == suspended) {
                        return suspended
                    }
                }
                state.value = null
                return unit
            }
            7 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val store = (target as AppGraph).store
                    resumed = true
                    // Removal under this key must finish before `onDeleted()` runs, because it is
                    // reached only after that call completes or resumes.
                    if (store.remove("spiderette", this) == suspended) {
                        return suspended
                    }
                }
                (captured as DeleteCallback).onDeleted()
                return unit
            }
            8 -> {
                val board = captured as Board?
                val started = resumed
                val computed: Any?
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                    computed = result
                } else {
                    throwOnFailure(result)
                    val dispatcher = Dispatchers.Default
                    val block = HintSearch(board, null, 5)
                    resumed = true
                    // The hint is computed through `withContext` on `Dispatchers.Default` with a `HintSearch` block over the
                    // captured board, and the result arrives either here or as `result` on resume.
                    computed = withContext(dispatcher, block, this)
                    if (computed == suspended) {
                        return suspended
                    }
                }
                var hint = computed as Hint?
                val controller = target as HintController
                // If the controller is no longer active, the computed hint is discarded and no
                // highlight or status changes.
                if (!controller.isActive()) {
                    return unit
                }
                // Cleared before the result is applied, so the controller no longer records this
                // request as pending.
                controller.pending = null
                if (hint != null) {
                    // Drop a hint computed for a board that has changed meanwhile.
                    if (board != null && board != controller.board()) {
                        hint = null
                    }
                    // A hint that survives the board check must still pass `HintRules.isHintValid`
                    // against the current board, or the fallback below runs.
                    if (hint == null || !HintRules.isHintValid(controller.board(), hint)) {
                        hint = null
                    }
                } else {
                    hint = null
                }
                val deal = DealHint.INSTANCE
                if (hint == null) {
                    val current = controller.board()
                    // Fallback order: a ranked hint scoring above -150, then the deal hint if
                    // dealing is allowed, then the ranked hint however low it scores. For example,
                    // a best score of -200 gives the deal hint when `canDeal()` is true and the
                    // -200 hint otherwise.
                    val best = HintRules.rankHints(current).firstOrNull()
                    if (best != null && best.score > -150) {
                        hint = best.hint
                    } else if (current.canDeal()) {
                        hint = deal
                    } else if (best != null) {
                        hint = best.hint
                    } else {
                        hint = null
                    }
                }
                if (hint != null) {
                    if (hint == deal) {
                        // A deal hint has no source, index or destination, so those fields are -1
                        // and the last flag marks it as a deal.
                        highlight = HintHighlight(-1, -1, -1, true)
                    } else {
                        // Only deal hints and `MoveHint` can be shown; any other hint type ends
                        // the body through `RuntimeHelpers.noWhenBranchMatched()` with null.
                        if (hint !is MoveHint) {
                            RuntimeHelpers.noWhenBranchMatched()
                            return null
                        }
                        val source = hint.source
                        val index = hint.index
                        val destination = hint.destination
                        highlight = HintHighlight(source, index, destination, false)
                    }
                }
                // Called even when `highlight` is null, so the controller is always told the
                // outcome once a request finishes while active.
                controller.showHighlight(highlight)
                if (hint == null) {
                    controller.status.post(HintStatus.Invalid)
                    val noticeState = controller.notice
                    val notice = noticeState.value as HintNotice?
                    val count = (if (notice != null) notice.count else 0) + 1
                    val kind = HintKind.NoHint
                    noticeState.value = HintNotice(kind, 0, 0, count)
                }
                return unit
            }
            9 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val store = (target as AppGraph).store
                    val prefs = captured as GamePrefs
                    // The prefs object is turned into a JSON string with its generated serializer
                    // and `zl3.d`, and that string is stored under the prefs key.
                    val json: String = Json.encodeToString(GamePrefs.serializer(), prefs)
                    resumed = true
                    if (store.putString("spiderette_prefs", json, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            10 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val updates = (target as AppGraph).settings.updates
                    val player = captured as SoundPlayer
                    // The `SoundPlayer` is wrapped in a `MergedCollector` with selector 7, which
                    // receives the settings `updates` flow.
                    val collector = MergedCollector(player, 7)
                    resumed = true
                    if (updates.collect(collector, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            11 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val animatable = (target as OffsetHolder).offset
                    val zero: Float = 0.0f
                    val spec = captured as TweenSpec
                    resumed = true
                    // The `Animatable` held in `offset` is driven toward 0 using the captured spec
                    // through `animateTo`; the trailing 12 and the null are passed through as given.
                    if (Animatable.animateTo(animatable, zero, spec, null, this, 12) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            12 -> {
                val started = resumed
                var value: Any?
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                        value = result
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    throwOnFailure(result)
                    val source = target as Flow<Any?>
                    val input = captured as Any
                    val block = EqualsValue(input)
                    resumed = true
                    // Passes `Long.MAX_VALUE` and an `EqualsValue` block built from the input to `firstWithin`,
                    // and returns whatever that call yields.
                    value = firstWithin(source, block, Long.MAX_VALUE, this)
                    if (value == suspended) {
                        value = suspended
                    }
                }
                return value
            }
            13 -> {
                val items = (target as ListScreenState).items
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    // An empty list skips the `scrollToItem` call and returns unit without ever setting
                    // `resumed`.
                    if (!items.isEmpty()) {
                        val listState = captured as LazyListState
                        // The item count is read on the first pass and passed to `listState.scrollToItem`, so
                        // items added later are not counted.
                        val size = items.size
                        resumed = true
                        if (listState.scrollToItem(size, this) == suspended) {
                            unit = suspended
                        }
                    }
                }
                return unit
            }
            14 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    if ((target as TableState).moveCount != 0) {
                        return unit
                    }
                    resumed = true
                    if (delay(450L, this) == suspended) {
                        return suspended
                    }
                }
                SoundPlayer.play(captured as SoundPlayer, whistle, 0.55f, 0.0f, 12)
                return unit
            }
            15 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    // `withTheme` combines the current record with the captured theme, and the result,
                    // wrapped as `RecordReplacement` with selector 27, is handed to `updateData`.
                    val updated = SettingsRecord.withTheme(target as SettingsRecord, captured as ThemeMode)
                    resumed = true
                    if (SettingsStore.INSTANCE.updateData(RecordReplacement(updated, 27), this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            16 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val settings = (target as AppGraph).settings
                    val toggle = captured as State<Any?>
                    // Saves the opposite of the toggle's current value; a toggle reading true
                    // stores false.
                    val enabled = !(toggle.value as Boolean)
                    resumed = true
                    if (settings.saveToggle(enabled, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            17 -> {
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val last = Ref.IntRef()
                    // The `Ref.IntRef` holder starts at `Int.MIN_VALUE` before collection, and the
                    // `DistinctIntCollector` (selector 14) gets both the holder and the handler.
                    last.element = Int.MIN_VALUE
                    val flow: Flow<Any?> = target as SharedFlow<Any?>
                    val value = captured as (Any?) -> Unit
                    val collector = DistinctIntCollector(last, value, 14)
                    resumed = true
                    if (flow.collect(collector, this) == suspended) {
                        return suspended
                    }
                }
                RuntimeHelpers.flowEnded()
                return null
            }
            18 -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    val current = target as SettingsRecord
                    val state: State<Any?> = captured as MutableState<Any?>
                    // Unlike id 15, the theme is read from the captured state when the body runs,
                    // not when the task is built.
                    val updated = SettingsRecord.withTheme(current, state.value as ThemeMode)
                    resumed = true
                    if (SettingsStore.INSTANCE.updateData(RecordReplacement(updated, 27), this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            19 -> {
                val value = target
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    // The value is taken into a local above and `target` is cleared before the
                    // block runs, so this instance no longer refers to it during the call.
                    throwOnFailure(result)
                    val block = captured as ChannelFlow
                    target = null
                    resumed = true
                    if (block.collectTo(value, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            20 -> {
                val recomposer = target as Recomposer
                val view = captured as View
                val started = resumed
                if (started) {
                    if (!started) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        throwOnFailure(result)
                    } catch (e: Throwable) {
                        // The identity check leaves the tag alone if a different context has since
                        // been installed on the view, and the exception is then rethrown.
                        if (view.compositionContext === recomposer) {
                            view.setTag(app.welsavik.sling.R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                } else {
                    throwOnFailure(result)
                    try {
                        resumed = true
                        // The recomposer's state flow goes to `first` with an `IsShutDown` block; any
                        // exception while it runs goes to the catch below, which also clears the
                        // tag.
                        val value = recomposer.currentState.first(IsShutDown(2, null, 5), this)
                        if ((if (value != suspended) unit else value) == suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        if (view.compositionContext === recomposer) {
                            view.setTag(app.welsavik.sling.R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                }
                // Detach the composition context once the recomposer is done.
                if (view.compositionContext === recomposer) {
                    view.setTag(app.welsavik.sling.R.id.androidx_compose_ui_view_composition_context, null)
                }
                return unit
            }
            else -> {
                val started = resumed
                if (started) {
                    if (started) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    throwOnFailure(result)
                    // Used for ids 21 and above, since `create` turns any unknown id into 21.
                    val values: FloatArray = SettledFractions.VALUES
                    val counter = Ref.IntRef()
                    val source = target as State<Any?>
                    // The state is wrapped as `StateReader` (selector 23) and passed through
                    // `snapshotFlow`. The result, with a fresh `Ref.IntRef` counter, the settled fractions and
                    // the sink in a `SettleCounter` block, goes to `first`.
                    val flow = snapshotFlow(StateReader(source, 23))
                    val sink = captured as (Any?) -> Unit
                    val block = SettleCounter(counter, values, sink, null, 1)
                    resumed = true
                    if (flow.first(block, this) == suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
