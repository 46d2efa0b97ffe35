/*
 * The game sounds and their player.
 */
package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import app.welsavik.sling.R

/** A game sound: its raw resource. */
enum class Sound(@JvmField val res: Int) { Whistle(R.raw.whistle) }

/** Plays the game sounds through a SoundPool; silent while the settings turn sound off. */
class SoundPlayer(context: Context) {
    private val pool = SoundPool.Builder().setMaxStreams(4).setAudioAttributes(
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build(),
    ).build()
    private val ids = Sound.entries.associateWith { pool.load(context, it.res, 1) }

    /** Whether sounds play: the settings record's sound switch, which body 10 follows. */
    @Volatile var enabled = true

    companion object {
        /** play$default: bit 1 of `defaults` plays at full volume, bit 2 at normal speed (rate 1). */
        @JvmStatic fun play(player: SoundPlayer, sound: Sound, volume: Float, rate: Float, defaults: Int) {
            if (!player.enabled) return
            val level = if (defaults and 2 != 0) 1f else volume
            player.pool.play(player.ids.getValue(sound), level, level, 1, 0, if (defaults and 4 != 0) 1f else rate)
        }
    }
}
