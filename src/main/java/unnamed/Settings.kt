/*
 * The app's settings: one record (sound on or off, the theme) in the settings store, which the
 * sound player follows and the settings choices update.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet

/** The theme the settings choose. */
enum class et6 { System, Light, Dark }

/** The settings record. */
data class qi7(val sound: Boolean = true, val theme: et6 = et6.System) {
    companion object {
        /** The record with another theme. */
        @JvmStatic fun a(record: qi7, theme: et6): qi7 = record.copy(theme = theme)
    }
}

/** A settings update that replaces the record by the one it holds. */
class ix5(private val record: Any?, selector: Int) : (Any?) -> Any? {
    override fun invoke(current: Any?): Any? = record
}

/** The settings store: the record as it changes, and `a` (updateData), which applies a transform to it. */
class ti7 {
    @JvmField val records = MutableStateFlow(qi7())

    fun a(transform: (Any?) -> Any?, cont: Continuation<Any?>): Any? = records.updateAndGet { transform(it) as qi7 }

    companion object {
        @JvmField val a = ti7()
    }
}

/** The app's settings over the store: their updates and the sound switch. */
class AppSettings(private val store: ti7) {
    val updates: Flow<qi7> get() = store.records

    fun saveToggle(enabled: Boolean, cont: Continuation<Any?>): Any? = store.a({ (it as qi7).copy(sound = enabled) }, cont)
}
