// Stands in for AndroidX activity/appcompat/lifecycle plumbing: ComponentActivity (ComposeActivity), SavedStateRegistry and its controller, AppCompat's saved-state provider and context listener, the view-tree owner lookups, the default content layout params and the application-locale API.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.welsavik.sling.R
import java.util.Locale

/** Key to provider; the state restored from a bundle waits under its key until a provider consumes it. */
class StateRegistry {
    private val providers = LinkedHashMap<String, CompatStateProvider>()
    private var restored: Bundle? = null

    fun registerProvider(key: String, provider: CompatStateProvider) {
        require(key !in providers) { "SavedStateProvider with the given key is already registered" }
        providers[key] = provider
    }

    fun consumeRestoredState(key: String): Bundle? {
        val state = restored?.getBundle(key)
        restored?.remove(key)
        return state
    }

    fun restore(saved: Bundle?) {
        restored = saved?.getBundle(SAVED_KEY)
    }

    fun save(out: Bundle) {
        val all = Bundle(restored ?: Bundle())
        for ((key, provider) in providers) all.putBundle(key, provider.saveState())
        out.putBundle(SAVED_KEY, all)
    }

    private companion object {
        const val SAVED_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"
    }
}

class StateRegistryController {
    @JvmField val registry = StateRegistry()
}

open class ComposeActivity : Activity() {
    @JvmField val stateController = StateRegistryController()
    private val contextListeners = ArrayList<CompatContextListener>()

    fun addContextListener(listener: CompatContextListener) {
        contextListeners.add(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        stateController.registry.restore(savedInstanceState)
        for (listener in contextListeners) listener.onContextAvailable(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateController.registry.save(outState)
    }
}

/** AppCompat's provider under "androidx:appcompat": its delegate keeps no state of its own here. */
class CompatStateProvider(private val activity: Activity) {
    fun saveState(): Bundle = Bundle()
}

/** AppCompat's context listener: takes its restored state and applies the application locale to the activity. */
class CompatContextListener(private val activity: ComposeActivity) {
    fun onContextAvailable(context: Context) {
        activity.stateController.registry.consumeRestoredState("androidx:appcompat")
        val tags = AppLocales.current()
        if (tags.isEmpty()) return
        val resources = activity.resources
        val config = resources.configuration
        config.setLocale(tags.get(0))
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}

private fun findTag(view: View, id: Int): Any? {
    var current: Any? = view
    while (current is View) {
        current.getTag(id)?.let { return it }
        current = current.parent
    }
    return null
}

object LifecycleOwnerLookup {
    @JvmStatic fun find(view: View): Any? = findTag(view, R.id.view_tree_lifecycle_owner)
}

object ViewModelStoreOwnerLookup {
    @JvmStatic fun find(view: View): Any? = findTag(view, R.id.view_tree_view_model_store_owner)
}

object SavedStateOwnerLookup {
    @JvmStatic fun find(view: View): Any? = findTag(view, R.id.view_tree_saved_state_registry_owner)
}

object ComposeViewDefaults {
    @JvmField val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** LocaleListCompat: an ordered list of locales. */
class LocaleTags(private val locales: List<Locale>) {
    fun isEmpty(): Boolean = locales.isEmpty()

    fun get(index: Int): Locale = locales[index]

    fun toLanguageTags(): String = locales.joinToString(",") { it.toLanguageTag() }

    companion object {
        @JvmStatic fun parse(commaTags: String): LocaleTags =
            LocaleTags(commaTags.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { Locale.forLanguageTag(it) })
    }
}

/** The application locales, kept in the app's preferences so that later launches see them. */
object AppLocales {
    private const val PREFS = "app_locales"
    private const val KEY = "tags"

    private fun prefs() = AppContext.application!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic fun current(): LocaleTags = LocaleTags.parse(prefs().getString(KEY, "") ?: "")

    @JvmStatic fun apply(tags: LocaleTags) {
        prefs().edit().putString(KEY, tags.toLanguageTags()).commit()
        if (!tags.isEmpty()) Locale.setDefault(tags.get(0))
    }
}
