/*
 * Spiderette's rules, and the throw-on-failure step that R8 merged into the same holder.
 */
package unnamed

object gm4 {
    /** Rethrows when `result` is the failure a task was resumed with. */
    @JvmStatic fun h0(result: Any?) {
        if (result is ResultFailure) throw result.exception
    }
}
