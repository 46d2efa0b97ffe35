// Stands in for kotlin-stdlib's Intrinsics and text helpers and kotlinx's StateFlowImpl under the names the code calls: Checks (also ObjectsHelper), Texts (StringHelpers), TextPrefix (TextMatching), StateFlowCell.
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object Checks {
    @JvmStatic fun areEqual(a: Any?, b: Any?): Boolean = a == b

    @JvmStatic fun uninitialized(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
}

object Texts {
    @JvmStatic fun trim(s: CharSequence): CharSequence = s.trim()

    @JvmStatic fun removePrefix(s: String, prefix: String): String = s.removePrefix(prefix)

    @JvmStatic fun contains(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        s.contains(other, ignoreCase)

    /** indexOf$default: a set mask bit means that argument takes its default. */
    @JvmStatic fun indexOf(s: CharSequence, other: String, startIndex: Int, ignoreCase: Boolean, defaults: Int): Int =
        s.indexOf(other, if (defaults and 2 != 0) 0 else startIndex, if (defaults and 4 != 0) false else ignoreCase)
}

object TextPrefix {
    @JvmStatic fun startsWith(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)
}

/** A MutableStateFlow whose `updateState(expect, value)` is compare-and-set (a null expect always sets). */
class StateFlowCell(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    fun updateState(expect: Any?, value: Any?): Boolean {
        if (expect != null) return compareAndSet(expect, value)
        this.value = value
        return true
    }
}

typealias ObjectsHelper = Checks
typealias TextMatching = TextPrefix
typealias StringHelpers = Texts
