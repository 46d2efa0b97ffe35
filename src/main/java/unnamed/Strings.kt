/*
 * The app's strings as the screens name them: each holder field is a lazy TextResource, a string
 * resource id resolved with the application's resources (strings.xml holds the texts).
 */
package unnamed

import app.welsavik.sling.R

/** A string resource; `value` is its text in the application's current locale. */
data class TextResource(@JvmField val id: Int) {
    /**
     * Resolved on every read rather than cached, so the text follows the resources and locale in
     * effect at that moment. The !! throws a NullPointerException if a screen reads it before
     * AppContext.application is set.
     */
    val value: String get() = AppContext.application!!.getString(id)
}

/**
 * Wraps each id in Kotlin's default synchronized lazy. The TextResource is built on the first read
 * of the field's value and reused after that, but its text is still looked up again on each read
 * of TextResource.value.
 */
private fun text(id: Int): Lazy<TextResource> = lazy { TextResource(id) }

/**
 * Readers unwrap twice: FIELD.value gives the TextResource, and its value gives the text. No
 * string is touched while this object initialises, since each field only holds an unstarted Lazy.
 */
object StatusStrings {
    @JvmField val STATUS_OFFLINE = text(R.string.status_offline)
    @JvmField val STATUS_ONLINE = text(R.string.status_online)
    @JvmField val INVITE_MESSAGE = text(R.string.invite_message)
    @JvmField val CODE_HINT = text(R.string.code_hint)
}

/**
 * The fields are independent, so each Lazy starts on its own first read; reading one never builds
 * the others.
 */
object SocialStrings {
    @JvmField val PLAYING_GAME = text(R.string.playing_game)
    @JvmField val JUST_NOW = text(R.string.just_now)
    @JvmField val MINUTES_AGO = text(R.string.minutes_ago)
    @JvmField val HOURS_AGO = text(R.string.hours_ago)
    @JvmField val DAYS_AGO = text(R.string.days_ago)
    @JvmField val LONG_AGO = text(R.string.long_ago)
    @JvmField val INVITE_TITLE = text(R.string.invite_title)
}

object InviteStrings {
    @JvmField val INVITE_SUBTITLE = text(R.string.invite_subtitle)
    @JvmField val QR_DESCRIPTION = text(R.string.qr_description)
}

/**
 * Titles and descriptions come in pairs that share a name stem, such as WINS_10_TITLE with
 * WINS_10_DESCRIPTION. A new entry needs both fields and both string resources, or the R.string
 * references will not compile.
 */
object CommonStrings {
    @JvmField val COPY_LINK = text(R.string.copy_link)
    @JvmField val SHARE_LINK = text(R.string.share_link)
    @JvmField val FIRST_WIN_TITLE = text(R.string.first_win_title)
    @JvmField val FIRST_WIN_DESCRIPTION = text(R.string.first_win_description)
    @JvmField val WINS_10_TITLE = text(R.string.wins_10_title)
    @JvmField val WINS_10_DESCRIPTION = text(R.string.wins_10_description)
    @JvmField val WINS_50_TITLE = text(R.string.wins_50_title)
    @JvmField val WINS_50_DESCRIPTION = text(R.string.wins_50_description)
    @JvmField val STREAK_3_TITLE = text(R.string.streak_3_title)
    @JvmField val STREAK_3_DESCRIPTION = text(R.string.streak_3_description)
    @JvmField val STREAK_7_TITLE = text(R.string.streak_7_title)
    @JvmField val STREAK_7_DESCRIPTION = text(R.string.streak_7_description)
    @JvmField val GAMES_5_TITLE = text(R.string.games_5_title)
    @JvmField val GAMES_5_DESCRIPTION = text(R.string.games_5_description)
    @JvmField val GAMES_10_TITLE = text(R.string.games_10_title)
    @JvmField val GAMES_10_DESCRIPTION = text(R.string.games_10_description)
    @JvmField val ONLINE_FIRST_TITLE = text(R.string.online_first_title)
    @JvmField val ONLINE_FIRST_DESCRIPTION = text(R.string.online_first_description)
    @JvmField val ONLINE_WIN_TITLE = text(R.string.online_win_title)
    @JvmField val ONLINE_WIN_DESCRIPTION = text(R.string.online_win_description)
    @JvmField val FRIEND_TITLE = text(R.string.friend_title)
    @JvmField val FRIEND_DESCRIPTION = text(R.string.friend_description)
    @JvmField val LEVEL_5_TITLE = text(R.string.level_5_title)
    @JvmField val LEVEL_5_DESCRIPTION = text(R.string.level_5_description)
    @JvmField val LEVEL_10_TITLE = text(R.string.level_10_title)
    @JvmField val LEVEL_10_DESCRIPTION = text(R.string.level_10_description)
}
