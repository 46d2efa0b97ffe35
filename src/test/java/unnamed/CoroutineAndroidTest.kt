/*
 * Checks, under Robolectric on virtual time, the coroutine tasks that depend on Android services.
 * These cover snackbar timing with and without accessibility timeouts, the whistle on game start,
 * writes to the app's store and settings, and clearing a view's composition tag when its
 * recomposer ends. Each test builds a task with the package's task helper. It then either launches
 * the task with start and steps virtual time, or awaits it with runTask. The app and its graph are
 * shared by every test, and the settings test resets SettingsStore.INSTANCE before relying on it.
 */
package unnamed

import android.media.SoundPool
import android.os.Looper
import android.view.View
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.mutableStateOf
import app.welsavik.WelsavikApp
import app.welsavik.sling.R
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CoroutineAndroidTest {
    private val app = RuntimeEnvironment.getApplication() as WelsavikApp
    /**
     * graph supplies the store and the sound player that the store-and-settings test inspects.
     */
    private val graph = app.container.graph

    /** How long body 3 shows a message before dismissing it; null if not within a day. */
    private fun TestScope.shown(duration: SnackbarDuration, accessibility: AccessibilityHelper?): Long? {
        // Time is measured from the scope's virtual clock at launch, so several calls can follow
        // one another inside one runTest.
        val start = currentTime
        var dismissed: Long? = null
        // The dismiss callback records the elapsed virtual time; it stays null when the task never
        // dismisses.
        val job = start(task(SnackbarMessage(SnackbarVisuals("Saved", duration)) { dismissed = currentTime - start }, accessibility, 3))
        // One day of virtual time is the ceiling, and anything still showing then is reported as
        // null.
        advanceTimeBy(86_400_000)
        // Cancelling ends an indefinite wait, so the next call does not inherit a running task.
        job.cancel()
        return dismissed
    }

    @Test fun snackbarTimeout() = runTest {
        // With no helper, Short lasts 4000 ms and Long 10000 ms, while Indefinite never dismisses.
        assertEquals(4000L, shown(SnackbarDuration.Short, null))
        assertEquals(10000L, shown(SnackbarDuration.Long, null))
        assertNull(shown(SnackbarDuration.Indefinite, null))
        val helper = AndroidAccessibilityHelper(app)
        assertEquals(4000L, shown(SnackbarDuration.Short, helper))
        // Once the accessibility manager reports a 20000 ms non-interactive timeout, Short lasts
        // 20000 ms instead of 4000.
        shadowOf(helper.accessibilityManager).setNonInteractiveUiTimeout(20000)
        assertEquals(20000L, shown(SnackbarDuration.Short, helper))
        // With a timeout of Int.MAX_VALUE, even Long is not dismissed within the day.
        shadowOf(helper.accessibilityManager).setNonInteractiveUiTimeout(Int.MAX_VALUE)
        assertNull(shown(SnackbarDuration.Long, helper))
        val before = currentTime
        // A null message makes the task return Unit at once, and the next assertion checks that
        // the clock did not move.
        assertEquals(Unit, runTask(task(null, helper, 3), this))
        assertEquals(before, currentTime)
    }

    @Test fun gameStartWhistle() = runTest {
        val player = SoundPlayer(app)
        // Reflection reaches the private pool so that the Robolectric shadow can list the
        // whistle's playbacks.
        val pool = SoundPlayer::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(player) as SoundPool
        val plays = { shadowOf(pool).getResourcePlaybacks(R.raw.whistle) }
        val board = Board(listOf(emptyList()), emptyList())
        val job = start(task(BoardState(board, 0), player, 5))
        // At 449 ms nothing has played; join lets the 450 ms delay finish.
        advanceTimeBy(449)
        assertTrue(plays().isEmpty())
        job.join()
        assertEquals(450L, currentTime)
        // The whistle plays at volume 0.55 on both channels at normal rate.
        assertEquals(listOf(0.55f, 0.55f, 1f), plays().single().let { listOf(it.leftVolume, it.rightVolume, it.rate) })
        // A BoardState with 3 and a TableState(3) play nothing, so one playback remains;
        // TableState(0) adds a second.
        runTask(task(BoardState(board, 3), player, 5), this)
        runTask(task(TableState(3), player, 14), this)
        assertEquals(1, plays().size)
        runTask(task(TableState(0), player, 14), this)
        assertEquals(2, plays().size)
        // With the player disabled, the same TableState(0) trigger adds nothing.
        player.enabled = false
        runTask(task(TableState(0), player, 14), this)
        assertEquals(2, plays().size)
    }

    @Test fun storeAndSettings() = runTest { // bodies 7, 9, 10, 16
        // Seeds a saved game under the key that task 7 must remove.
        app.getSharedPreferences("welsavik", 0).edit().putString("spiderette", "{}").commit()
        var deleted = 0
        // The callback counts its calls; task 7 must clear the key and call it exactly once.
        runTask(task(graph, DeleteCallback { deleted++ }, 7), this)
        assertNull(graph.store.getString("spiderette"))
        assertEquals(1, deleted)
        // Task 9 stores the prefs as JSON under the prefs key.
        runTask(task(graph, GamePrefs(suits = 2), 9), this)
        assertEquals("{\"suits\":2}", graph.store.getString("spiderette_prefs"))
        // Resetting the singleton record keeps settings from earlier tests out of this one.
        SettingsStore.INSTANCE.records.value = SettingsRecord()
        runTask(task(graph, mutableStateOf<Any?>(true), 16), this)
        assertFalse(SettingsStore.INSTANCE.records.value.sound)
        // Idling the main looper delivers the record change to the sound player, whose enabled
        // flag follows the record's sound.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(graph.sounds.enabled)
        SettingsStore.INSTANCE.records.value = SettingsRecord(sound = true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(graph.sounds.enabled)
    }

    @Test fun recomposerEndClearsTheViewTag() = runTest { // body 20
        // This is the tag id under which Compose keeps a view's composition context.
        val id = R.id.androidx_compose_ui_view_composition_context
        val view = View(app)
        val ended = Recomposer(EmptyCoroutineContext)
        view.setTag(id, ended)
        val job = start(task(ended, view, 20))
        runCurrent()
        // While the recomposer runs, task 20 leaves the tag as it is.
        assertSame(ended, view.getTag(id))
        // Ending the recomposer that the tag holds makes the task clear the tag.
        ended.cancel()
        job.join()
        assertNull(view.getTag(id))
        val replaced = Recomposer(EmptyCoroutineContext)
        // When the tag holds something else, ending the task's recomposer leaves the tag
        // untouched.
        view.setTag(id, "other")
        start(task(replaced, view, 20)).also { runCurrent() }.also { replaced.cancel() }.join()
        assertEquals("other", view.getTag(id))
        val running = Recomposer(EmptyCoroutineContext)
        view.setTag(id, running)
        // Cancelling the task itself, rather than the recomposer, also clears the tag.
        val cancelled = start(task(running, view, 20))
        runCurrent()
        cancelled.cancel()
        cancelled.join()
        assertTrue(cancelled.isCancelled)
        assertNull(view.getTag(id))
    }
}
