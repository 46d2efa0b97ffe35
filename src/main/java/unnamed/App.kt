/*
 * The app's process-wide state and its controllers: the static client config, the service graph
 * that ServiceRegistry builds on the platform services, and the container of presence, lobby,
 * Plus and invite controllers that MainActivity routes links into.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The client's static config, and as an instance the remote config payload with its links. */
class AppConfig(@JvmField val links: Links?) {
    /** The remote config's links. */
    class Links(@JvmField val supportUrl: String?)

    companion object {
        @JvmField var serverHost: String? = null
        @JvmField var versionName: String? = null
        @JvmField var versionCode: Int = 0
        @JvmField var appName: String? = null
        @JvmField var sdkVersion: Int = 0
    }
}

object AppContext {
    @JvmField var activityRef: WeakReference<Activity>? = null
    @JvmField var application: Context? = null
}

/** Once-per-process set-up that runs before the config is filled. */
object AppInitializer {
    /** Starts the snapshot apply notifications that every composition of the app relies on. */
    fun start() = UiRuntime.ensureStarted()
}

/** Device-side services: the app's preferences. */
class PlatformServices(@JvmField val context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("welsavik", Context.MODE_PRIVATE)
}

object ServiceRegistry {
    @JvmField var platform: PlatformServices? = null

    @JvmStatic fun create(): AppGraph = AppGraph(platform!!)
}

/** The service graph: the key-value store, the settings, the sound player (following the settings), the game server and billing. */
class AppGraph(platform: PlatformServices, @JvmField val billing: Billing = Billing()) {
    @JvmField val store = AppStore(platform.prefs)
    @JvmField val settings = AppSettings(SettingsStore.INSTANCE)
    @JvmField val sounds = SoundPlayer(platform.context)
    @JvmField val server = GameServer(AppConfig.serverHost!!)

    init {
        AppUtils.launch(mainScope(), null, null, CoroutineTask(this, sounds, null, 10), 3)
    }
}

/** A key-value store on the platform's preferences; writes complete at once. */
class AppStore(private val prefs: SharedPreferences) {
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String, cont: Continuation<Any?>): Any? {
        prefs.edit().putString(key, value).commit()
        return Unit
    }

    fun remove(key: String, cont: Continuation<Any?>): Any? {
        prefs.edit().remove(key).commit()
        return Unit
    }
}

private fun mainScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** The player of this install, as the server knows it. */
private const val PLAYER = "me"

class AppContainer(@JvmField val graph: AppGraph) {
    @JvmField val presence = PresenceController(graph.server)
    @JvmField val lobby = LobbyController(graph.server)
    @JvmField val plus = PlusController(graph.billing)
    @JvmField val invites = InviteController(graph.server)
    @JvmField val joinCode = StateFlowCell(null)
    @JvmField val linkTarget = StateFlowCell(null)
}

/** Online presence: the player is online while the app is in the foreground. */
class PresenceController(private val server: GameServer) {
    @JvmField val online = StateFlowCell(false)

    var foreground: Boolean = false
        set(value) {
            field = value
            server.setOnline(PLAYER, value)
            online.value = value
        }
}

enum class LobbyStatus { Waiting, Matched, Closed }

class LobbyState(@JvmField val lobbyId: String, @JvmField val status: LobbyStatus)

/** The online-match lobby: a waiting lobby is re-synced with the server when the app returns. */
class LobbyController(@JvmField val server: GameServer) {
    @JvmField var foreground: Boolean = false
    @JvmField val state = StateFlowCell(null)
    @JvmField val scope = mainScope()

    /** Tells the server the player is back in a waiting lobby, so it keeps the lobby open. */
    fun resume() {
        val lobby = state.value as LobbyState? ?: return
        if (lobby.status == LobbyStatus.Waiting) server.setOnline(PLAYER, true)
    }
}

/** The Plus subscription: `showPlus` asks the screen for the Plus page, `entitled` is billing's answer. */
class PlusController(@JvmField val billing: Billing) {
    @JvmField var refreshOnStart: Boolean = false
    @JvmField val scope = mainScope()
    @JvmField val showPlus = StateFlowCell(false)
    @JvmField val entitled = StateFlowCell(false)
}

/** Friend invites: the code being redeemed and the outcome of the last redemption. */
class InviteController(@JvmField val server: GameServer) {
    @JvmField val pendingCode = StateFlowCell(null)
    @JvmField val redeemed = StateFlowCell(null)
    @JvmField val scope = mainScope()
}

/** How an invite redemption ended: the inviting player, or null when the code was unknown. */
class InviteOutcome(@JvmField val code: String, @JvmField val inviter: String?)

/**
 * The controller tasks' shared shape: `invoke` builds a fresh task bound to the continuation and
 * starts it; the body makes one call to a service that may suspend, then records its answer.
 */
abstract class ControllerTask(continuation: Continuation<Any?>?) : SuspendLambda(2, continuation) {
    @JvmField var resumed = false

    override fun invoke(scope: Any?, continuation: Any?): Any? = (create(continuation as Continuation<Any?>, scope) as SuspendLambda).invokeSuspend(Unit)

    /** The service call's answer: the call is made on the first pass, the result on a resume. */
    protected fun call(result: Any?, service: (Continuation<Any?>) -> Any?): Any? {
        throwOnFailure(result)
        if (resumed) return result
        resumed = true
        return service(this)
    }
}

/** Id 1: re-syncs a waiting lobby with the server. */
class LobbySuspendTask(@JvmField val target: LobbyController, continuation: Continuation<Any?>?, @JvmField val id: Byte) : ControllerTask(continuation) {
    override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> = LobbySuspendTask(target, continuation, id)

    override fun invokeSuspend(result: Any?): Any? {
        val lobby = target.state.value as LobbyState? ?: return Unit
        val status = call(result) { target.server.lobbyStatus(lobby.lobbyId, it) }
        if (status === COROUTINE_SUSPENDED) return status
        target.state.compareAndSet(lobby, LobbyState(lobby.lobbyId, status as LobbyStatus? ?: LobbyStatus.Closed))
        return Unit
    }
}

/** Id 3: refreshes the Plus entitlement from billing. */
class PlusSuspendTask(@JvmField val target: PlusController, continuation: Continuation<Any?>?, @JvmField val id: Byte) : ControllerTask(continuation) {
    override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> = PlusSuspendTask(target, continuation, id)

    override fun invokeSuspend(result: Any?): Any? {
        val paid = call(result) { target.billing.queryEntitlement(it) }
        if (paid === COROUTINE_SUSPENDED) return paid
        target.entitled.value = paid as Boolean
        return Unit
    }
}

/** Id 8: redeems the invite code `argument` with the server and records the outcome. */
class SuspendTask(@JvmField val target: Any?, @JvmField val argument: Any?, continuation: Continuation<Any?>?, @JvmField val id: Byte) : ControllerTask(continuation) {
    override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> = SuspendTask(target, argument, continuation, id)

    override fun invokeSuspend(result: Any?): Any? {
        val invites = target as InviteController
        val code = argument as String
        val inviter = call(result) { invites.server.redeemInvite(code, it) }
        if (inviter === COROUTINE_SUSPENDED) return inviter
        invites.redeemed.value = InviteOutcome(code, inviter as String?)
        invites.pendingCode.compareAndSet(code, null)
        return Unit
    }
}

/** The app's link parsing. */
object Links {
    private val APP_HOST = Regex("https?://(www\\.)?games\\.example")
    private val ORIGIN = Regex("^[^:/?#]+://[^/?#]*")

    /** The in-app route a welsavik or app-host https link names, or null. */
    @JvmStatic fun extractTarget(url: String): String? {
        val link = url.trim()
        val route = when {
            link.startsWith("welsavik://") -> link.removePrefix("welsavik://")
            link.contains("#/") && isAppHost(ORIGIN.find(link)?.value.orEmpty().lowercase(Locale.ROOT)) ->
                link.substringAfter("#/")
            else -> return null
        }
        return route.substringBefore('?').substringBefore('#').trim('/').ifEmpty { null }
    }

    /** Whether `origin` (scheme and host, lower case) is the app's own web site. */
    @JvmStatic fun isAppHost(origin: String): Boolean = APP_HOST.matches(origin)

    /** The invite code in a link or in typed text: letters and digits, upper case. */
    @JvmStatic fun normalizeCode(urlOrCode: String): String {
        var code = urlOrCode.trim()
        for (marker in arrayOf("invite/", "/i/")) {
            val at = code.indexOf(marker, ignoreCase = true)
            if (at >= 0) {
                code = code.substring(at + marker.length)
                break
            }
        }
        code = code.substringBefore('?').substringBefore('#').substringBefore('/')
        return code.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
    }
}

object LanguageState {
    @JvmField val tag = StateFlowCell(null)
}

object AppUtils {
    /** kotlinx `launch` with its `$default` mask: bit 1 defaults the context, bit 2 the start. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Function2<*, *, *>, defaults: Int): Job {
        @Suppress("UNCHECKED_CAST")
        return scope.launch(
            if (defaults and 1 != 0) kotlin.coroutines.EmptyCoroutineContext else context!!,
            if (defaults and 2 != 0) CoroutineStart.DEFAULT else start!!,
            block as suspend CoroutineScope.() -> Unit,
        )
    }

    /** The app language: the first chosen app locale, else the default locale. */
    @JvmStatic fun localeTag(): String {
        val tags = AppLocales.current()
        return if (tags.isEmpty()) Locale.getDefault().toLanguageTag() else tags.get(0).toLanguageTag()
    }
}
