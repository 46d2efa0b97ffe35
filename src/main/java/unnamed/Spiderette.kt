/*
 * Spiderette's rules (Spider on a seven-column layout: build down regardless of suit, move runs of
 * one suit, deal one card to each column), its hints and their controller, the game's states and
 * prefs, and the throw-on-failure step that R8 merged into the same holder.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.Serializable

/** A board: the columns, bottom card first, and the stock still to deal. */
data class Board(val columns: List<List<Card>>, val stock: List<Card>) {
    /** A card: rank 1 (ace) to 13 (king), suit 0 to 3. */
    data class Card(val rank: Int, val suit: Int, val faceUp: Boolean = true)

    /** A deal needs cards in the stock and no empty column. */
    fun canDeal(): Boolean = stock.isNotEmpty() && columns.none { it.isEmpty() }

    fun isWon(): Boolean = stock.isEmpty() && columns.all { it.isEmpty() }
}

sealed class Hint

/** Move the cards of column `source` from `index` on to column `destination`. */
data class MoveHint(val source: Int, val index: Int, val destination: Int) : Hint()

class DealHint private constructor() : Hint() {
    companion object {
        @JvmField val INSTANCE = DealHint()
    }
}

data class ScoredHint(val hint: Hint, val score: Int)

object HintRules {
    /** A move takes a face-up run of one suit, each card one below the last, onto an empty column or the next rank up. */
    @JvmStatic fun isHintValid(board: Board, hint: Hint): Boolean = when (hint) {
        is DealHint -> board.canDeal()
        is MoveHint -> {
            val from = board.columns.getOrNull(hint.source)
            val to = board.columns.getOrNull(hint.destination)
            val i = hint.index
            from != null && to != null && hint.source != hint.destination && i in from.indices && from[i].faceUp &&
                (i until from.lastIndex).all { from[it + 1].suit == from[it].suit && from[it + 1].rank == from[it].rank - 1 } &&
                (to.isEmpty() || to.last().rank == from[i].rank + 1)
        }
    }

    /** Every legal move, best first. */
    @JvmStatic fun rankHints(board: Board): List<ScoredHint> {
        val n = board.columns.size
        val moves = (0 until n).flatMap { s -> board.columns[s].indices.flatMap { i -> (0 until n).map { d -> MoveHint(s, i, d) } } }
        return moves.filter { isHintValid(board, it) }.map { ScoredHint(it, score(board, it)) }.sortedByDescending { it.score }
    }

    /**
     * Building in suit, turning a card over or emptying a column is worth something; filling an
     * empty column costs, and taking a card off the next rank up (worst, off its own suit) is
     * pointless.
     */
    private fun score(board: Board, move: MoveHint): Int {
        val from = board.columns[move.source]
        val to = board.columns[move.destination]
        val card = from[move.index]
        var score = when {
            to.isEmpty() -> if (move.index == 0) -300 else -100
            to.last().suit == card.suit -> 100
            else -> 0
        }
        if (move.index > 0) {
            val below = from[move.index - 1]
            score += when {
                !below.faceUp -> 150
                below.rank == card.rank + 1 -> if (below.suit == card.suit) -200 else -50
                else -> 0
            }
        } else if (to.isNotEmpty()) {
            score += 50
        }
        return score
    }
}

/** The hint search that body 8 runs off the main thread: the best move, if it gains something. */
class HintSearch(private val board: Board?, completion: Continuation<Any?>?, private val selector: Int) : ValueLambda(completion) {
    override fun copy(continuation: Continuation<Any?>?) = HintSearch(board, continuation, selector)

    override fun apply(value: Any?): Any? = board?.let { HintRules.rankHints(it).firstOrNull { hint -> hint.score > 0 }?.hint }
}

/** What the board highlights: a move, or the stock for a deal. */
data class HintHighlight(val source: Int, val index: Int, val destination: Int, val isDeal: Boolean)

enum class HintStatus { Invalid }

enum class HintKind { NoHint }

/** A notice for the player; `count` tells repeated notices apart. */
data class HintNotice(val kind: HintKind, val from: Int, val to: Int, val count: Int)

/** One-shot events: each posted value is received once from `events`. */
class OneShot<T> {
    @JvmField val events = Channel<T>(Channel.UNLIMITED)

    fun post(value: T) {
        events.trySend(value)
    }
}

/** Works out hints for the game on `current`'s board while it is in play and shows them. */
class HintController(private val scope: CoroutineScope, private val current: () -> Board) {
    /** The hint request being worked out (body 8). */
    @JvmField var pending: Job? = null
    @JvmField val highlight = mutableStateOf<Any?>(null)
    @JvmField val status = OneShot<HintStatus>()
    @JvmField val notice = mutableStateOf<Any?>(null)

    fun isActive(): Boolean = !current().isWon()

    fun board(): Board = current()

    fun showHighlight(highlight: HintHighlight?) {
        this.highlight.value = highlight
    }

    /** Asks for a hint on the current board, unless one is being worked out. */
    fun requestHint() {
        if (pending == null) pending = AppUtils.launch(scope, null, null, CoroutineTask(this, board(), null, 8), 3)
    }
}

/** A Spiderette game in play. */
class BoardState(val board: Board, val moveCount: Int)

/** A card-table game in play. */
class TableState(val moveCount: Int)

/** The player's Spiderette choices: how many suits a new game deals. */
@Serializable
data class GamePrefs(val suits: Int = 1)

/** Runs once the saved game is deleted (body 7). */
fun interface DeleteCallback {
    fun onDeleted()
}
