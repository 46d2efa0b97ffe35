/*
 * Tests the hint logic for a board of card columns with a stock: which moves HintRules accepts,
 * how it scores and orders them, and how HintController turns a request into a highlight, a status
 * event or a notice. Boards are written as text through board(), and hint() starts a request and
 * joins its pending job within the coroutine test scope, so results are read only after the work
 * has finished.
 */
package unnamed

import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpideretteTest {
    /** Columns of cards such as "6S" (ranks A23456789TJQK, suits SHDC; "-" marks a face-down card), and a stock. */
    private fun board(vararg columns: String, stock: Int = 0) = Board(
        columns.map { c -> c.split(" ").filter { it.isNotEmpty() }.map { Board.Card("A23456789TJQK".indexOf(it[it.length - 2]) + 1, "SHDC".indexOf(it.last()), it[0] != '-') } },
        List(stock) { Board.Card(1, 0, false) },
    )

    /**
     * Pairs a move with the score that rankHints is expected to give it.
     */
    private fun move(source: Int, index: Int, destination: Int, score: Int) = ScoredHint(MoveHint(source, index, destination), score)

    @Test fun rulesAndRanking() {
        // Column 0 has a face-down 9C under 5H, column 2 holds the run 7D 6S 5S, column 3 is
        // empty, and there are seven stock cards.
        val b = board("-9C 5H", "6H", "7D 6S 5S", "", stock = 7)
        assertTrue(HintRules.isHintValid(b, MoveHint(0, 1, 1)))
        assertTrue(HintRules.isHintValid(b, MoveHint(2, 1, 3)))
        // The rejected moves include picking up a face-down card, a move onto its own column, an
        // index past the column's end and a column that does not exist.
        for (m in listOf(MoveHint(0, 0, 1), MoveHint(2, 0, 3), MoveHint(2, 1, 0), MoveHint(1, 0, 1), MoveHint(0, 5, 1), MoveHint(9, 0, 1))) {
            assertFalse(m.toString(), HintRules.isHintValid(b, m))
        }
        assertFalse(b.canDeal())
        assertFalse(HintRules.isHintValid(b, DealHint.INSTANCE))
        // A single column with one stock card accepts the deal that b refuses.
        assertTrue(HintRules.isHintValid(board("5H", stock = 1), DealHint.INSTANCE))
        assertEquals(
            listOf(move(0, 1, 1, 250), move(0, 1, 3, 50), move(2, 1, 3, -150), move(2, 2, 1, -200), move(1, 0, 3, -300), move(2, 2, 3, -300)),
            HintRules.rankHints(b),
        )
    }

    /** Asks for a hint (body 8) and waits for it. */
    private suspend fun TestScope.hint(board: Board, current: () -> Board = { board }): HintController {
        val controller = HintController(this, current)
        controller.requestHint()
        // Joining the pending job makes sure the highlight and notice are set before the caller
        // reads them.
        controller.pending!!.join()
        return controller
    }

    private fun HintController.shown() = highlight.value

    @Test fun hintBranches() = runTest {
        val reveal = hint(board("-9C 5H", "6H", stock = 7))
        assertEquals(HintHighlight(0, 1, 1, false), reveal.shown())
        // Once the request is done, pending is cleared and no status event is sent.
        assertNull(reveal.pending)
        assertNull(reveal.status.events.tryReceive().getOrNull())
        assertEquals(HintHighlight(0, 1, 1, false), hint(board("6S 5H", "6D", stock = 7)).shown())
        // With stock left, this board's result is a highlight with -1 positions and the flag set;
        // the same board without stock gets the move instead.
        assertEquals(HintHighlight(-1, -1, -1, true), hint(board("6H 5H", "6D", stock = 7)).shown())
        assertEquals(HintHighlight(0, 1, 1, false), hint(board("6H 5H", "6D")).shown())
        var current = board("-9C 5H", "6H", stock = 7)
        val changed = HintController(this) { current }
        changed.requestHint()
        // The board changes after the request but before the job runs, and the highlight follows
        // the new board.
        current = board("6D", "6S 5H", stock = 7)
        changed.pending!!.join()
        assertEquals(HintHighlight(1, 1, 0, false), changed.shown())
        var reads = 0
        // The board that is read changes after three reads, and the result is then the -1
        // highlight.
        val staleAfterThreeReads = hint(board("-9C 5H", "6H", stock = 7)) { if (++reads <= 3) board("-9C 5H", "6H", stock = 7) else board("5H", "7C", stock = 7) }
        assertEquals(HintHighlight(-1, -1, -1, true), staleAfterThreeReads.shown())
        val none = hint(board("KS", "KH"))
        assertNull(none.shown())
        // With no move and no stock, there is no highlight, an Invalid status is sent, and the
        // notice counts 1; asking again raises the count to 2.
        assertEquals(HintStatus.Invalid, none.status.events.tryReceive().getOrNull())
        assertEquals(HintNotice(HintKind.NoHint, 0, 0, 1), none.notice.value)
        none.requestHint()
        none.pending!!.join()
        assertEquals(2, (none.notice.value as HintNotice).count)
        val won = hint(board())
        // On an empty board the request's job remains pending, and it sets neither a highlight nor
        // a notice.
        assertNotNull(won.pending)
        assertNull(won.shown())
        assertNull(won.notice.value)
    }
}
