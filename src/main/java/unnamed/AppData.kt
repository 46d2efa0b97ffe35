/*
 * The app's data holders: presence and its status label, the game catalog, the local and online
 * game records and stats that achievements are counted from, data records, and the build info.
 */
package unnamed

import app.welsavik.sling.R

object BuildInfo {
    const val FLAVOR = "hamsling"

    /** Composable content that emits nothing. */
    @JvmField val EMPTY_CONTENT = ComposableContent(0, false, { _: Any?, _: Any? -> Unit })
}

/** A player's presence: last seen (0 = never), the game being played and whether online. */
data class PresenceInfo(val lastSeenMillis: Long, val currentGame: String?, val isOnline: Boolean)

/** A presence shown as text in a colour; `playing` when it names a game. */
data class StatusLabel(val text: String, val color: Long, val playing: Boolean)

/** A game's localised name. */
class GameTitle(@JvmField val resource: TextResource) {
    fun resolve(composer: UiComposer): String? = AppComposeUtils.stringResource(resource, composer)
}

class CatalogGame(@JvmField val id: String, @JvmField val title: GameTitle?)

/** The games of the app, by id. */
object GameCatalog {
    private val games = listOf(
        CatalogGame("spiderette", GameTitle(TextResource(R.string.game_spiderette))),
        CatalogGame("chess", GameTitle(TextResource(R.string.game_chess))),
    ).associateBy { it.id }

    @JvmStatic fun find(id: String): CatalogGame? = games[id]
}

/** An achievement: its counter `progress` against `target`. */
data class Achievement(
    val id: String,
    val title: TextResource,
    val description: TextResource,
    val icon: VectorIcon,
    val color: Long,
    val progress: Int,
    val target: Int,
)

/** A local game's record. */
data class GameRecord(val wins: Int, val played: Int)

/** The online record of one game. */
data class OnlineRecord(val gameId: String, val wins: Int, val losses: Int, val draws: Int)

data class PlayerStats(val currentStreak: Int, val bestStreak: Int)

/** Where records come from: `home` is its home location. */
class RecordSource(@JvmField val home: String)

data class DataRecord(val name: String, val home: String)
