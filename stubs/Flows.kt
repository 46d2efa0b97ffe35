// Stands in for kotlinx-coroutines' flow and context calls with explicit continuations (collect, first, withContext, ChannelFlow's collectTo), the collector and predicate lambdas the suspend bodies build and a timed wait (firstWithin).
package unnamed

import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.State
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** The holder of body 0's event flow. */
class EventHolder(@JvmField val events: Events) {
    class Events(@JvmField val flow: Flow<Any?>)
}

/** The holder of body 1's flow (`source.flow()`) and body 2's (`numbers`). */
class FlowHolder(@JvmField val source: Source, @JvmField val numbers: Flow<Any?>) {
    class Source(private val flow: Flow<Any?>) {
        fun flow(): Flow<Any?> = flow
    }
}

/** collect, with an explicit continuation. */
fun Flow<Any?>.collect(collector: FlowCollector<Any?>, cont: Continuation<Any?>): Any? = cpsCall(cont) { collect(collector) }

/** first(predicate), with an explicit continuation: the first value for which the suspend predicate answers true. */
fun Flow<Any?>.first(predicate: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
    cpsCall(cont) { first { runTask(predicate, it) as Boolean } }

/** withContext, with an explicit continuation: runs the block in `context` and returns its value. */
fun withContext(context: CoroutineContext, block: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
    cpsCall(cont) { withContext(context) { runTask(block, this) } }

/** The block of body 21's snapshotFlow: reads the state. */
class StateReader(private val source: State<Any?>, selector: Int) : () -> Any? {
    override fun invoke(): Any? = source.value
}

/** The first value of `source` that the predicate accepts, within `timeMillis`. */
fun firstWithin(source: Flow<Any?>, predicate: (Any?) -> Boolean, timeMillis: Long, cont: Continuation<Any?>): Any? =
    cpsCall(cont) { withTimeout(timeMillis) { source.first { predicate(it) } } }

/** Body 12's predicate: the value is the one awaited. */
class EqualsValue(private val wanted: Any) : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value == wanted
}

/** ChannelFlow's producer side: `collectTo` sends the flow's values into the producer scope it gets. */
abstract class ChannelFlow {
    protected abstract suspend fun collectTo(scope: ProducerScope<Any?>)

    /** collectTo, with an explicit continuation. */
    @Suppress("UNCHECKED_CAST")
    fun collectTo(value: Any?, cont: Continuation<Any?>): Any? = cpsCall(cont) { collectTo(value as ProducerScope<Any?>) }
}

/** A collector lambda: hands each value to its handler. */
class HandlerCollector(private val handler: (Any?) -> Unit, selector: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = handler(value)
}

/** Collector lambdas: 6 hands each value to its handler, 7 lets the sound player follow the settings record. */
class MergedCollector(private val target: Any?, private val selector: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (selector == 7) (target as SoundPlayer).enabled = (value as SettingsRecord).sound else (target as (Any?) -> Unit)(value)
    }
}

/** A collector lambda: hands on an int only when it differs from the last one. */
class DistinctIntCollector(private val last: Ref.IntRef, private val handler: (Any?) -> Unit, selector: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val n = value as Int
        if (n != last.element) {
            last.element = n
            handler(n)
        }
    }
}

/** A one-value suspend lambda whose body does not suspend: `invoke(value, continuation)` runs it on a copy bound to the continuation. */
abstract class ValueLambda(completion: Continuation<Any?>?) : SuspendLambda(2, completion) {
    private var value: Any? = null

    protected abstract fun copy(continuation: Continuation<Any?>?): ValueLambda

    protected abstract fun apply(value: Any?): Any?

    override fun invoke(scope: Any?, continuation: Any?): Any? = (create(continuation as Continuation<Any?>, scope) as SuspendLambda).invokeSuspend(Unit)

    override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> = copy(continuation).also { it.value = value }

    override fun invokeSuspend(result: Any?): Any? {
        throwOnFailure(result)
        return apply(value)
    }
}

/** Body 2's predicate: the value is the number. */
class EqualsNumber(private val number: Int?, completion: Continuation<Any?>?) : ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = EqualsNumber(number, continuation)

    override fun apply(value: Any?): Any? = value == number
}

/** Recomposer.join's predicate: the recomposer has shut down. */
class IsShutDown(arity: Int, completion: Continuation<Any?>?, selector: Int) : ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = IsShutDown(2, continuation, 5)

    override fun apply(value: Any?): Any? = value == Recomposer.State.ShutDown
}

/** Body 21's predicate: counts and hands on each value; true at a settled value (one of `values`) after the first. */
class SettleCounter(private val counter: Ref.IntRef, private val values: FloatArray, private val sink: (Any?) -> Unit, completion: Continuation<Any?>?, private val selector: Int) :
    ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = SettleCounter(counter, values, sink, continuation, selector)

    override fun apply(value: Any?): Any? {
        counter.element++
        sink(value)
        return counter.element > 1 && values.any { it == value }
    }
}
