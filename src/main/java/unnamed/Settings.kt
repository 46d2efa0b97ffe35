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
enum class ThemeMode { System, Light, Dark }

/** The settings record. */
data class SettingsRecord(val sound: Boolean = true, val theme: ThemeMode = ThemeMode.System) {
    companion object {
        /** The record with another theme. */
        @JvmStatic fun withTheme(record: SettingsRecord, theme: ThemeMode): SettingsRecord = record.copy(theme = theme)
    }
}

/** A settings update that replaces the record by the one it holds. */
class RecordReplacement(private val record: Any?, selector: Int) : (Any?) -> Any? {
    override fun invoke(current: Any?): Any? = record
}

/** The settings store: the record as it changes, and `updateData`, which applies a transform to it. */
class SettingsStore {
    @JvmField val records = MutableStateFlow(SettingsRecord())

    fun updateData(transform: (Any?) -> Any?, cont: Continuation<Any?>): Any? = records.updateAndGet { transform(it) as SettingsRecord }

    companion object {
        @JvmField val INSTANCE = SettingsStore()
    }
}

/** The app's settings over the store: their updates and the sound switch. */
class AppSettings(private val store: SettingsStore) {
    val updates: Flow<SettingsRecord> get() = store.records

    fun saveToggle(enabled: Boolean, cont: Continuation<Any?>): Any? = store.updateData({ (it as SettingsRecord).copy(sound = enabled) }, cont)
}
