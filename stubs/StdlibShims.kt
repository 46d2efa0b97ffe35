// Stands in for kotlin-stdlib internals (collection, range and error helpers, Ref.FloatRef, the merged-lambda classes) and the small Compose and androidx.core types the helper companion only passes through or reads (State, ScrollableState, AlignmentLine, font entries).
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.delay

/** androidx.core's font-family entry, font info and font result: the typeface factory only passes them on. */
class FontFamilyEntry

class FontInfoEntry

class ResultEntry

/** A byte string read one byte at a time. */
class ByteSequence(private val bytes: ByteArray) {
    fun size(): Int = bytes.size

    fun byteAt(index: Int): Byte = bytes[index]
}

/** A link of a chain; `next` is null at its end. */
class ChainEntry(@JvmField var next: ChainEntry? = null)

typealias ChainNode = ChainEntry

/** Merged one-argument lambdas, chosen by `kind`: 25 gives a chain entry's successor. */
class ChainStep(private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind.toInt()) {
        25 -> (p as ChainEntry).next
        else -> RuntimeHelpers.noWhenBranchMatched()
    }
}

object Errors {
    @JvmStatic fun noSuchElement(message: String): Nothing = throw NoSuchElementException(message)
}

/** An int progression from `first` to `last` (kept as given) by `step`. */
open class SteppedSpan(@JvmField val first: Int, @JvmField val last: Int, @JvmField val step: Int)

/** An int range; a `last` below `first` makes it empty. */
class IntSpan(first: Int, last: Int, step: Int) : SteppedSpan(first, last, step) {
    companion object {
        @JvmField val EMPTY = IntSpan(1, 0, 1)
    }
}

interface OrderedValue : Comparable<OrderedValue>

typealias ValueSource = MutableState<Any?>

/** A snapshot state of the Compose runtime. */
class ValueHolder(initial: Any?, policy: SnapshotMutationPolicy<Any?>) : ValueSource by mutableStateOf(initial, policy)

object InitialValues {
    /** The default text style: every attribute unspecified. */
    @JvmField val DEFAULT = TextStyleSpec()
}

enum class MutationPriority { Default, UserInput, PreventUserInput }

/** What a scroll block scrolls with: `scrollBy` moves up to `pixels` and returns how far it moved. */
fun interface ScrollScope {
    fun scrollBy(pixels: Float): Float
}

interface ScrollableTarget {
    /** Runs `block` as one scroll at `priority`. */
    suspend fun scroll(priority: MutationPriority, block: suspend (ScrollScope) -> Unit)
}

/** A tween: the eased fraction of the way at each fraction of `durationMillis`. */
class AnimSpec(@JvmField val durationMillis: Long, @JvmField val easing: (Float) -> Float)

class FloatHolder {
    @JvmField var value = 0f
}

/**
 * animateScrollBy's block: every 16 ms frame of the animation from 0 to `distance` scrolls by
 * the animated value minus what was consumed so far, and adds what the scroll consumed.
 */
@Suppress("UNUSED_PARAMETER")
class AnimateScrollBlock(
    private val distance: Float, private val spec: AnimSpec, private val consumed: FloatHolder, completion: Any?,
) : suspend (ScrollScope) -> Unit {
    override suspend fun invoke(scope: ScrollScope) {
        val duration = spec.durationMillis
        var time = 0L
        while (true) {
            time = minOf(time + 16, duration)
            val value = if (duration > 0) distance * spec.easing(time.toFloat() / duration) else distance
            consumed.value += scope.scrollBy(value - consumed.value)
            if (time == duration) return
            delay(16)
        }
    }
}

/** A measured layout: the position of an alignment line, NaN when it has none. */
fun interface MeasuredContent {
    fun positionOf(line: AlignmentMark): Float
}

class AlignmentMark

object CollectionHelpers {
    @JvmStatic fun asList(elements: Array<out Any?>): List<Any?> = elements.asList()

    @JvmStatic fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

object CollectionSizes {
    @JvmStatic fun sizeOrDefault(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

object CollectionCopies {
    @JvmStatic fun toSet(items: Iterable<*>): Set<*> = items.toSet()
}

object SetOps {
    @JvmStatic fun plus(set: Set<*>, items: Iterable<*>): Set<*> = set + items
}

/** Merged alignment lambdas `(size, layoutDirection) -> offset`, chosen by `kind` (2: start), and the runtime's throw helpers. */
class RuntimeHelpers(private val kind: Byte) : (Int, Any?) -> Int {
    override fun invoke(size: Int, layoutDirection: Any?): Int = when (kind.toInt()) {
        2 -> 0
        else -> noWhenBranchMatched()
    }

    companion object {
        @JvmStatic fun illegalState(message: String): Nothing = error(message)

        @JvmStatic fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()

        /** What follows a collect that never returns. */
        @JvmStatic fun flowEnded(): Nothing = error("a flow that never ends has ended")
    }
}

object NodeChecks {
    @JvmStatic fun fail(message: String): Nothing = error(message)
}

typealias WeightChecks = LayoutChecks

typealias UnmatchedBranchError = NoWhenBranchMatchedException
