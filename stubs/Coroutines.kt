// Stands in for the Kotlin coroutine runtime pieces that code with explicit continuations calls: SuspendLambda, the failure check of a resumed result and delay, handing on to kotlin-stdlib and kotlinx-coroutines-core.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay

/** The failure box that SuspendLambda hands to `invokeSuspend` when it is resumed with an exception. */
class ResultFailure(@JvmField val exception: Throwable)

/** Rethrows when `result` is the failure a task was resumed with. */
fun throwOnFailure(result: Any?) {
    if (result is ResultFailure) throw result.exception
}

/**
 * The suspend-lambda base. Like every Kotlin suspend lambda it is a two-argument function, here
 * the project's ComposableContent, so an effect can take it as its block; each subclass writes
 * `invoke(scope, continuation)`.
 */
abstract class SuspendLambda(@JvmField val arity: Int, @JvmField val completion: Continuation<Any?>?) : ComposableContent(), Continuation<Any?> {
    override val context: CoroutineContext get() = completion?.context ?: EmptyCoroutineContext

    abstract override fun invoke(p1: Any?, p2: Any?): Any?

    abstract fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?>

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val raw = result.fold({ it }, { ResultFailure(it) })
        val outcome = try {
            val value = invokeSuspend(raw)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** Runs a stdlib suspend block with an explicit continuation: the value, or the suspension marker. */
fun cpsCall(cont: Continuation<Any?>, block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(cont)

/** Calls an explicit-continuation function from a suspend block. */
suspend inline fun awaitCps(crossinline call: (Continuation<Any?>) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> call(c) }

/** Runs a suspend-lambda task to its end from a suspend block. */
suspend fun runTask(task: (Any?, Any?) -> Any?, scope: Any?): Any? = awaitCps { c -> task(scope, c) }

/** delay, with an explicit continuation. */
fun delay(millis: Long, cont: Continuation<Any?>): Any? = cpsCall(cont) { delay(millis) }
