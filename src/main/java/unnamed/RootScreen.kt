/*
 * The app's root screen, composed by MainActivity: the app's name and one line for each state
 * that the activity routes links into, recomposed when one of them changes.
 */
package unnamed

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import app.welsavik.MainActivity
import app.welsavik.sling.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Merged composable lambdas `(composer, changed)`, chosen by `id`; id 28 is the root screen. */
class MultiLambda(@JvmField val captured: Any?, @JvmField val id: Byte) : ComposableContent() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        rootScreen(captured as MainActivity, p1 as UiComposer, p2 as Int)
        return Unit
    }

    private fun rootScreen(activity: MainActivity, composer: UiComposer, changed: Int) {
        composer.startRestartGroup(-1702353110)
        if (composer.shouldExecute(changed and 1, changed != 0)) {
            val container = activity.getContainer()
            composer.startNode()
            if (composer.inserting) composer.createNode(UiNode.CONSTRUCTOR) else composer.useNode()
            composer.label(activity.getString(R.string.app_name))
            val lines = arrayOf(
                R.string.screen_plus to container.plus.showPlus,
                R.string.screen_join_code to container.joinCode,
                R.string.screen_link_target to container.linkTarget,
                R.string.screen_pending_invite to container.invites.pendingCode,
            )
            for ((label, cell) in lines) {
                val value = watch(composer, cell) ?: activity.getString(R.string.screen_none)
                composer.label(activity.getString(label, value))
            }
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        composer.endRestartGroup()?.updateBlock = this
    }

    /** Reads a flow's value as composition state, collected while the call site is remembered. */
    private fun watch(composer: UiComposer, flow: StateFlow<Any?>): Any? {
        var holder = composer.rememberedValue()
        if (holder === Sentinels.EMPTY) {
            holder = FlowState(flow, CoroutineScope(composer.composer.applyCoroutineContext))
            composer.updateRememberedValue(holder)
        }
        return (holder as FlowState).state.value
    }

    private class FlowState(private val flow: StateFlow<Any?>, private val scope: CoroutineScope) : RememberObserver {
        val state = mutableStateOf(flow.value)
        private var job: Job? = null

        override fun onRemembered() {
            job = scope.launch { flow.collect { state.value = it } }
        }

        override fun onForgotten() {
            job?.cancel()
        }

        override fun onAbandoned() {
            job?.cancel()
        }
    }
}
