// Stands in for the game server (presence, lobbies, invites) and the billing service: plain in-process fakes that never contact the configured host; billing answers unpaid.
package unnamed

import kotlin.coroutines.Continuation

/** The game server at `host`, kept in memory: nothing is sent over the network. */
class GameServer(@JvmField val host: String) {
    private val online = HashSet<String>()
    private val lobbies = HashMap<String, LobbyStatus>()
    private val invites = HashMap<String, String>()

    fun setOnline(player: String, isOnline: Boolean) {
        if (isOnline) online.add(player) else online.remove(player)
    }

    /** Whether other players see `player` online. */
    fun isOnline(player: String): Boolean = player in online

    /** Another player's side: the lobby's status changes. */
    fun setLobbyStatus(lobbyId: String, status: LobbyStatus) {
        lobbies[lobbyId] = status
    }

    /** The lobby's status as the server sees it, or null when it has no such lobby. */
    fun lobbyStatus(lobbyId: String, cont: Continuation<Any?>): Any? = lobbies[lobbyId]

    /** Issues an invite code for `owner` (another player's side of the invite). */
    fun issueInvite(owner: String, code: String) {
        invites[code] = owner
    }

    /** Redeems an invite code once: the inviting player, or null for an unknown or used code. */
    fun redeemInvite(code: String, cont: Continuation<Any?>): Any? = invites.remove(code)
}

/** The billing service: the Plus entitlement is never bought here, so it answers unpaid. */
open class Billing {
    open fun queryEntitlement(cont: Continuation<Any?>): Any? = false
}
