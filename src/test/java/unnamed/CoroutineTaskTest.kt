/*
 * Exercises coroutine tasks that need no Android services. It covers collectors that forward flow
 * values to a handler, a collector that drops repeats, a snapshot-state watcher that finishes at
 * 1f, the 750 ms flash, settings choices and several one-shot tasks. Each test records what the
 * handler receives in seen. Long-lived tasks are launched with start and stepped with runCurrent,
 * while finite ones are awaited with runTask. The start and task helpers defined here are also
 * used by the other test classes in the package.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts a task as the app does. */
fun CoroutineScope.start(task: CoroutineTask) = AppUtils.launch(this, null, null, task, 3)

/**
 * Builds a task with no third argument. The id is narrowed to Byte, so it only survives unchanged
 * within -128..127.
 */
fun task(target: Any?, argument: Any?, id: Int) = CoroutineTask(target, argument, null, id.toByte())

@OptIn(ExperimentalCoroutinesApi::class)
/** Under Robolectric: runTest loads Dispatchers.Main, which needs android.os.Build. */
@RunWith(RobolectricTestRunner::class)
class CoroutineTaskTest {
    // Keeps every value passed to handler in order; tests clear it between cases.
    private val seen = ArrayList<Any?>()
    private val handler: (Any?) -> Unit = { seen.add(it) }

    @Test fun collectorsHandOnTheirFlow() = runTest {
        val events = MutableSharedFlow<Any?>()
        // Tasks 0 and 1 both collect the same shared flow, so every emission reaches the handler
        // twice.
        val endless = listOf(start(task(EventHolder(EventHolder.Events(events)), handler, 0)), start(task(FlowHolder(FlowHolder.Source(events), emptyFlow()), handler, 1)))
        // Both collectors must subscribe first, because a MutableSharedFlow without replay drops
        // values emitted before anyone collects.
        runCurrent()
        events.emit("a")
        events.emit("b")
        runCurrent()
        assertEquals(listOf("a", "a", "b", "b"), seen)
        // Neither collector completes while the shared flow stays open, so both must be cancelled
        // by hand.
        assertTrue(endless.all { it.isActive })
        endless.forEach { it.cancel() }
        // Given a flow that completes, task 0 ends with IllegalStateException instead of
        // returning.
        assertTrue(runCatching { runTask(task(EventHolder(EventHolder.Events(flowOf(1))), handler, 0), this) }.exceptionOrNull() is IllegalStateException)
        seen.clear()
        // Task 4 forwards every value of a finite flow and then returns Unit.
        assertEquals(Unit, runTask(task(flowOf(1, 2, 3), handler, 4), this))
        assertEquals(listOf(1, 2, 3), seen)
        seen.clear()
        val ints = MutableSharedFlow<Any?>()
        // Task 17 drops consecutive duplicates, so 1, 1, 2 arrives as 1, 2.
        val distinct = start(task(ints, handler, 17))
        runCurrent()
        for (n in listOf(1, 1, 2)) ints.emit(n)
        runCurrent()
        assertEquals(listOf(1, 2), seen)
        distinct.cancel()
        seen.clear()
        val fraction = mutableStateOf<Any?>(0f)
        // Task 21 reports each state value as it changes and completes once the value reaches 1f.
        val settle = start(task(fraction, handler, 21))
        for (f in listOf(0.5f, 1f)) {
            runCurrent()
            fraction.value = f
            // The write happens outside any composition, so applying it by hand is what lets the
            // snapshot observer see it.
            Snapshot.sendApplyNotifications()
        }
        runCurrent()
        assertTrue(settle.isCompleted)
        assertEquals(listOf(0f, 0.5f, 1f), seen)
    }

    @Test fun flashClearsAfter750ms() = runTest {
        val state = mutableStateOf<Any?>(null)
        // Task 6 puts the text into the state at once and sets it back to null after 750 ms.
        val job = start(task("Saved", state, 6))
        advanceTimeBy(749)
        assertEquals("Saved", state.value)
        job.join()
        assertEquals(750L, currentTime)
        assertNull(state.value)
        // A null text returns at once, leaving the clock at 750.
        runTask(task(null, state, 6), this)
        assertEquals(750L, currentTime)
    }

    @Test fun settingsChoicesUpdateTheRecord() = runTest { // bodies 15, 18
        SettingsStore.INSTANCE.records.value = SettingsRecord()
        // Task 15 stores a copy of the given record with the chosen theme, keeping its sound off.
        runTask(task(SettingsRecord(sound = false), ThemeMode.Dark, 15), this)
        assertEquals(SettingsRecord(false, ThemeMode.Dark), SettingsStore.INSTANCE.records.value)
        // Task 18 takes the theme from the state and stores it in the given record.
        runTask(task(SettingsRecord(), mutableStateOf<Any?>(ThemeMode.Light), 18), this)
        assertEquals(SettingsRecord(true, ThemeMode.Light), SettingsStore.INSTANCE.records.value)
    }

    @Test fun theRest() = runTest { // bodies 2, 11, 12, 13, 19
        assertEquals(2, runTask(task(FlowHolder(FlowHolder.Source(emptyFlow()), flowOf(1, 2, 3)), 2, 2), this))
        val offset = Animatable(80f)
        // Task 11 animates the offset from 80 to 0 over the tween's 160 ms.
        start(task(OffsetHolder(offset), TweenSpec(160), 11)).join()
        assertEquals(0f, offset.value, 0f)
        assertEquals(160L, currentTime)
        // Task 12 returns the flow's first value equal to the argument.
        assertEquals("b", runTask(task(flowOf("a", "b", "c"), "b", 12), this))
        val list = LazyListState()
        // For three items, task 13 scrolls the list to index 3; an empty list leaves the position
        // unchanged.
        runTask(task(ListScreenState(listOf("a", "b", "c")), list, 13), this)
        assertEquals(3, list.firstVisibleItemIndex)
        runTask(task(ListScreenState(emptyList<Any>()), list, 13), this)
        assertEquals(3, list.firstVisibleItemIndex)
        val producer = object : ChannelFlow() {
            override suspend fun collectTo(scope: ProducerScope<Any?>) {
                scope.send("x")
                scope.send("y")
            }
        }
        // runTask calls the producer's collectTo with the channelFlow's producer scope, so its
        // sends become the collected values.
        assertEquals(listOf("x", "y"), channelFlow<Any?> { runTask(CoroutineTask(producer, null), this) }.toList())
    }
}
