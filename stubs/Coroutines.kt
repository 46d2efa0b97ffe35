// Stands in for the Kotlin coroutine runtime pieces under their short names: Continuation (r41), CoroutineScope (c61), the suspension marker (d61), Unit (nl7), SuspendLambda (t47), Function2 (na2), the throw helpers (b3) and delay (a90), handing on to kotlin-stdlib and kotlinx-coroutines-core.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay

typealias r41 = Continuation<Any?>
typealias c61 = kotlinx.coroutines.CoroutineScope

object d61 {
    @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object nl7 {
    @JvmField val a: Unit = Unit
}

/** The failure box that t47 hands to `s` when it is resumed with an exception. */
class ResultFailure(@JvmField val exception: Throwable)

/** Function2 under its short name: `h` is `invoke`, which t47 forwards to it. */
interface na2 : (Any?, Any?) -> Any? {
    fun h(scope: Any?, continuation: Any?): Any?
}

/**
 * The suspend-lambda base: `q` is create, `s` is invokeSuspend. Like every Kotlin suspend lambda it
 * is a two-argument function, here the project's ComposableContent, so an effect can take it as
 * its block; `invoke(scope, continuation)` is the subclass's `h`.
 */
abstract class t47(@JvmField val arity: Int, @JvmField val completion: r41?) : ComposableContent(), r41 {
    override val context: CoroutineContext get() = completion?.context ?: EmptyCoroutineContext

    override fun invoke(p1: Any?, p2: Any?): Any? = (this as na2).h(p1, p2)

    abstract fun q(continuation: r41?, value: Any?): r41

    abstract fun s(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val raw = result.fold({ it }, { ResultFailure(it) })
        val outcome = try {
            val value = s(raw)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** Runs a stdlib suspend block with an explicit continuation: the value, or the suspension marker. */
fun cpsCall(cont: r41, block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(cont)

/** Calls an explicit-continuation function from a suspend block. */
suspend inline fun awaitCps(crossinline call: (r41) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> call(c) }

/** Runs a na2 task to its end from a suspend block. */
suspend fun runTask(task: na2, scope: Any?): Any? = awaitCps { c -> task.h(scope, c) }

object b3 {
    @JvmStatic fun s(message: String): Nothing = throw IllegalStateException(message)

    /** What follows a collect that never returns. */
    @JvmStatic fun g(): Nothing = throw IllegalStateException("a flow that never ends has ended")

    @JvmStatic fun o(): Nothing = throw NoWhenBranchMatchedException()
}

object a90 {
    @JvmStatic fun n(millis: Long, cont: r41): Any? = cpsCall(cont) { delay(millis) }
}
