// Stands in for kotlinx-coroutines' flow and context calls under their short names (Flow o12/bu6/uf, collect, withContext aq5, first l80, firstOrNull fw0, the default dispatcher hi1, Ref.IntRef ln5, ChannelFlow p12), the collector and predicate lambdas the suspend bodies build, a timed wait (sm4), Compose's snapshotFlow (hm4) and kotlinx.serialization's Json (zl3, mp3).
package unnamed

import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshotFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

typealias o12 = Flow<Any?>
typealias bu6 = SharedFlow<Any?>
typealias uf = Flow<Any?>
typealias r70 = Flow<Any?>
typealias ol5 = Any
typealias mp3 = SerializationStrategy<Any?>
typealias ln5 = Ref.IntRef

/** The handlers that the collector and predicate lambdas hand each value to. */
typealias qd6 = (Any?) -> Unit
typealias a60 = qd6
typealias we5 = qd6
typealias ph7 = qd6
typealias nz1 = qd6

/** The holder of body 0's event flow. */
class su4(@JvmField val O: Events) {
    class Events(@JvmField val R: o12)
}

/** The holder of body 1's flow (`a.c()`) and body 2's (`e`). */
class ff6(@JvmField val a: Source, @JvmField val e: o12) {
    class Source(private val flow: o12) {
        fun c(): o12 = flow
    }
}

/** A value read in a snapshot (Compose's State). */
typealias gg1 = au6

var ln5.R: Int
    get() = element
    set(value) {
        element = value
    }

/** collect, with an explicit continuation. */
fun o12.a(collector: FlowCollector<Any?>, cont: Continuation<Any?>): Any? = cpsCall(cont) { collect(collector) }

object l80 {
    /** first(predicate): the first value for which the suspend predicate answers true. */
    @JvmStatic fun n(flow: o12, predicate: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
        cpsCall(cont) { flow.first { runTask(predicate, it) as Boolean } }
}

object aq5 {
    /** withContext: runs the block in `context` and returns its value. */
    @JvmStatic fun B0(context: CoroutineContext, block: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
        cpsCall(cont) { withContext(context) { runTask(block, this) } }
}

object hi1 {
    @JvmField val a: CoroutineContext = Dispatchers.Default
}

object fw0 {
    @JvmStatic fun r0(list: List<*>): Any? = list.firstOrNull()
}

object zl3 {
    @JvmField val d: Json = Json
}

/** encodeToString. */
fun Json.c(serializer: mp3, value: Any?): String = encodeToString(serializer, value)

object hm4 {
    /** snapshotFlow: the block's value, again whenever a state it read changes. */
    @JvmStatic fun g0(block: () -> Any?): o12 = snapshotFlow(block)
}

/** The block of body 21's snapshotFlow: reads the state. */
class fw5(private val source: gg1, selector: Int) : () -> Any? {
    override fun invoke(): Any? = source.getValue()
}

object sm4 {
    /** The first value of `source` that the predicate accepts, within `timeMillis`. */
    @JvmStatic fun v(source: r70, predicate: (Any?) -> Boolean, timeMillis: Long, cont: Continuation<Any?>): Any? =
        cpsCall(cont) { withTimeout(timeMillis) { source.first { predicate(it) } } }
}

/** Body 12's predicate: the value is the one awaited. */
class nl5(private val wanted: ol5) : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value == wanted
}

/** ChannelFlow's producer side: `m` (collectTo) sends the flow's values into the producer scope it gets. */
abstract class p12 {
    protected abstract suspend fun collectTo(scope: ProducerScope<Any?>)

    @Suppress("UNCHECKED_CAST")
    fun m(value: Any?, cont: Continuation<Any?>): Any? = cpsCall(cont) { collectTo(value as ProducerScope<Any?>) }
}

/** A collector lambda: hands each value to its handler. */
class sc6(private val handler: qd6, selector: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = handler(value)
}

typealias mj6 = sc6

/** Collector lambdas: 6 hands each value to its handler, 7 lets the sound player follow the settings record. */
class k9(private val target: Any?, private val selector: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (selector == 7) (target as SoundPlayer).enabled = (value as qi7).sound else (target as a60)(value)
    }
}

/** A collector lambda: hands on an int only when it differs from the last one. */
class pg1(private val last: ln5, private val handler: ph7, selector: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val n = value as Int
        if (n != last.R) {
            last.R = n
            handler(n)
        }
    }
}

/** A one-value suspend lambda whose body does not suspend: `h(value, continuation)` runs it on a copy bound to the continuation. */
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
class bv3(private val number: Int?, completion: Continuation<Any?>?) : ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = bv3(number, continuation)

    override fun apply(value: Any?): Any? = value == number
}

/** Recomposer.join's predicate: the recomposer has shut down. */
class y00(arity: Int, completion: Continuation<Any?>?, selector: Int) : ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = y00(2, continuation, 5)

    override fun apply(value: Any?): Any? = value == Recomposer.State.ShutDown
}

/** Body 21's predicate: counts and hands on each value; true at a settled value (one of `values`) after the first. */
class yb4(private val counter: ln5, private val values: FloatArray, private val sink: nz1, completion: Continuation<Any?>?, private val selector: Int) :
    ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = yb4(counter, values, sink, continuation, selector)

    override fun apply(value: Any?): Any? {
        counter.R++
        sink(value)
        return counter.R > 1 && values.any { it == value }
    }
}
