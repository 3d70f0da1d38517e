/*
 * Checks the rules the jobs rest on, partly on a CEngine built by the test and partly on a running
 * level whose board, moves or score the test sets before letting frames tick. plant fills every
 * on-board cell with (i + 2j) % 6, where neighbours always differ, then overwrites chosen cells,
 * so each test knows exactly which match or fall it sets up. Raising g_nAvailableLevelCount before
 * toBoard lets a test reach a locked level.
 */
package com.cyridex.piramid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the game's jobs rest on: matches, special gems, falling, reshuffles, level ends, stars and lives. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	@Rule
	public final GameHost host = new GameHost();

	/** Gems (i + 2j) % 6 on the board's cells, where no match stands and no swap makes one, then the planted {i, j, gem}. */
	private static void plant(int[][] board, int[]... planted) {
		// Cells holding NONE_POS lie outside the level's shape and keep that value.
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				if (board[i][j] != CEngine.NONE_POS)
					board[i][j] = (i + 2 * j) % 6;
		// Planted gems go in after the pattern, so they override it.
		for (int[] p : planted)
			board[p[0]][p[1]] = p[2];
	}

	private static TreeSet<String> removable(CEngine engine) {
		// Each entry's last comma-separated field is cut off, leaving "i,j", so the sets compare
		// cells regardless of that field and of order.
		return engine.m_arrRemovableGems.stream().map(s -> s.substring(0, s.lastIndexOf(','))).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	public void threeOrMoreAlikeInARowOrAColumnMatch() {
		CEngine engine = new CEngine();
		plant(engine.m_nBoard);
		assertFalse(engine.getSameGems());
		// Row 4 holds (i + 8) % 6, so (4,4) is 0; planting 0 at (2,4) and (3,4) makes three zeros
		// in a row.
		plant(engine.m_nBoard, new int[] { 2, 4, 0 }, new int[] { 3, 4, 0 });
		assertTrue(engine.getSameGems());
		assertEquals(new TreeSet<String>(Arrays.asList("2,4", "3,4", "4,4")), removable(engine));
		// Cleared so the next check does not still see the first match.
		engine.m_arrRemovableGems.clear();
		// Column 6 holds 2j % 6, so (6,4) is 2; with 2 planted in rows 1 to 3 it makes four in a
		// column, all removed.
		plant(engine.m_nBoard, new int[] { 6, 1, 2 }, new int[] { 6, 2, 2 }, new int[] { 6, 3, 2 });
		assertTrue(engine.getSameGems());
		assertEquals(new TreeSet<String>(Arrays.asList("6,1", "6,2", "6,3", "6,4")), removable(engine));
	}

	/** Plants the gems on level 1's board, then swaps (2,2) with (2,3) and lets the match play out. */
	private int[][] swapOnPlanted(int[]... planted) {
		// (2,2) and (2,3) are neighbours in column 2; one second lets the match clear and the new
		// gem appear.
		GameLayer game = GameLayer.m_instance;
		plant(game.m_eg.m_nBoard, planted);
		game.m_nIdleTime = 0;
		host.swap(new int[] { 2, 2, 2, 3 });
		host.waitSeconds(1);
		return game.m_eg.m_nBoard;
	}

	private static boolean has(int[][] board, int gem) {
		return Arrays.stream(board).flatMapToInt(Arrays::stream).anyMatch(g -> g == gem);
	}

	@Test
	public void fourInALineMakeARocketFiveACololourBombAndAnLAnAroundBomb() {
		host.toBoard(1);
		// Each shape is finished by the gem the swap moves from (2,3) into (2,2): four 1s in row 2
		// leave gem 1+6, five leave 18, and the L of 2s along row 2 and column 2 leaves 2+12.
		int[][] four = { { 0, 2, 1 }, { 1, 2, 1 }, { 3, 2, 1 }, { 2, 3, 1 } };
		assertTrue(has(swapOnPlanted(four), 1 + 6));
		int[][] five = { { 0, 2, 1 }, { 1, 2, 1 }, { 3, 2, 1 }, { 4, 2, 1 }, { 2, 3, 1 } };
		assertTrue(has(swapOnPlanted(five), 18));
		int[][] ell = { { 0, 2, 2 }, { 1, 2, 2 }, { 2, 0, 2 }, { 2, 1, 2 }, { 2, 3, 2 } };
		assertTrue(has(swapOnPlanted(ell), 2 + 12));
	}

	@Test
	public void gemsFallIntoEmptyCellsAndNewOnesFillTheTop() {
		host.toBoard(1);
		int[][] board = GameLayer.m_instance.m_eg.m_nBoard;
		// Emptying (0,4) drops column 0's gems one cell: rows 0 to 3 hold 0, 2, 4, 0 and end in
		// rows 1 to 4, and a new gem from 0 to 5 fills row 0.
		plant(board, new int[] { 0, 4, -1 });
		GameLayer.m_instance.m_nIdleTime = 0;
		host.waitSeconds(1);
		assertEquals(Arrays.asList(0, 2, 4, 0), Arrays.asList(board[0][1], board[0][2], board[0][3], board[0][4]));
		assertTrue(board[0][0] >= 0 && board[0][0] < 6);
	}

	@Test
	public void anIdleBoardIsReshuffledOnlyWhenNoSwapCanMatch() {
		host.toBoard(1);
		int[][] board = GameLayer.m_instance.m_eg.m_nBoard;
		// Planting 0 at (1,0) and (2,1) lets swapping (2,0) with (2,1) make three zeros in row 0,
		// so no reshuffle comes and (2,1) keeps its 0.
		plant(board, new int[] { 1, 0, 0 }, new int[] { 2, 1, 0 });
		GameLayer.m_instance.m_nIdleTime = 0;
		host.waitSeconds(3);
		assertEquals(0, board[2][1]);
		// The bare pattern allows no matching swap, so the game reshuffles, shows its label, and
		// the board differs from the copy.
		plant(board);
		int[][] before = Arrays.stream(board).map(int[]::clone).toArray(int[][]::new);
		GameLayer.m_instance.m_nIdleTime = 0;
		host.waitSeconds(3);
		host.assertShows("label \"false possible to match. Resuffle.\"");
		assertFalse(Arrays.deepEquals(before, board));
	}

	@Test
	public void aTimeLevelEndsWhenItsTimeRunsOut() {
		// Level 20 is a time level; with time left set to 1, four seconds of ticking end it in
		// Game Over.
		Global.g_nAvailableLevelCount = 20;
		host.toBoard(20);
		host.assertShows("time left");
		GameLayer.m_instance.m_nCondition = 1;
		host.waitSeconds(4);
		host.assertShows("GameOverLayer");
	}

	@Test
	public void aJellyLevelFailsWhenMovesRunOutWithJellyLeftAndSucceedsWhenItIsCleared() {
		// On jelly level 6, no moves left with jelly still on the board fails the level.
		Global.g_nAvailableLevelCount = 6;
		host.toBoard(6);
		GameLayer.m_instance.m_nCondition = 0;
		host.waitSeconds(4);
		host.assertShows("GameOverLayer");
		host.tap(240, 260);
		host.playFromMap(6);
		// Filling m_nJerryBoard with -1 clears every jelly; g_nTargetScore[5] is level 6's target,
		// so the last move ends in success.
		for (int[] column : GameLayer.m_instance.m_eg.m_nJerryBoard)
			Arrays.fill(column, -1);
		Global.g_nGameScore = Global.g_nTargetScore[5];
		GameLayer.m_instance.m_nCondition = 1;
		host.waitSeconds(8);
		host.assertShows("GameSuccessLayer");
	}

	@Test
	public void anItemsLevelSucceedsWhenItsItemReachesTheBottom() {
		CEngine engine = new CEngine();
		// With (0,7) outside the board, isEndBottom from (0,6) reports row 8, the cell past it.
		engine.m_nBoard[0][7] = CEngine.NONE_POS;
		assertEquals(8, engine.isEndBottom(0, 6));
		Global.g_nAvailableLevelCount = 11;
		host.toBoard(11);
		int[][] board = GameLayer.m_instance.m_eg.m_nBoard;
		// On level 11 a coin chest over an empty bottom cell reaches the bottom; within a second
		// the first item count is 0, and with the target score met the level then succeeds.
		board[0][7] = CEngine.COIN_CHEST;
		board[0][8] = -1;
		Global.g_nGameScore = Global.g_nTargetScore[10];
		GameLayer.m_instance.m_nCondition = 1;
		host.waitSeconds(1);
		assertEquals(0, GameLayer.m_instance.m_eg.m_nItemCondition[0]);
		host.waitSeconds(8);
		host.assertShows("GameSuccessLayer");
	}

	@Test
	public void theMapGivesOneStarAtTheTargetTwoAtTenAndThreeAtTwentyPercentMore() {
		// Levels 1 to 6 get these scores; level 1's 999 is under its 1000-point target and earns
		// no stars, and the trailing newline proves no later level has stars.
		int[] scores = { 999, 8000, 11000, 14400, 14299, 16799 };
		System.arraycopy(scores, 0, Global.g_nCurrentScore, 0, scores.length);
		host.toMap();
		host.assertShows("stars: 2:1 3:2 4:3 5:1 6:2\n");
	}

	@Test
	public void theMapCreditsLivesForTimeAwayUpToTheMaximum() {
		Global.g_nLife = 19;
		host.restart();
		// The saved map time is in wall-clock epoch seconds; 90 minutes away would return three
		// lives, but 19 plus one already reaches the maximum of 20.
		Global.saveSharedPrefers("lifeTime", (int) (System.currentTimeMillis() / 1000) - 3 * 30 * 60);
		host.toMap();
		host.assertShows("map: lives 20, timer Full");
	}

	@Test
	public void theNoLivesScreenCreditsTheTimeSinceTheMapAndLetsGo() {
		// The No Lives screen credits a map time 31 minutes back, returning one life within 1.5
		// seconds.
		host.failAtLastLife(() -> Global.saveSharedPrefers("lifeTime", (int) (System.currentTimeMillis() / 1000) - 31 * 60));
		host.waitSeconds(1.5f);
		assertEquals(1, Global.g_nLife);
		assertFalse(host.screen().contains("NoLivesLayer"));
		host.tap(240, 260);
		host.assertShows("map: lives 1,");
	}

	@Test
	public void theNoLivesScreenCarriesTheCountdownOverAndKeepsLivesToTheMaximum() {
		// With 5 minutes left and 10 minutes away, the life arrives and the other 5 minutes carry
		// into a new 30-minute countdown, leaving about 25.
		int now = (int) (System.currentTimeMillis() / 1000);
		host.failAtLastLife(() -> {
			Global.g_nLifeTime = 5 * 60;
			Global.saveSharedPrefers("lifeTime", now - 10 * 60);
		});
		assertEquals(1, Global.g_nLife);
		assertTrue(Global.g_nLifeTime > 24 * 60 && Global.g_nLifeTime <= 25 * 60);
		// 100 hours away would return far more than 20 lives, but the count stops at the maximum.
		host.failAtLastLife(() -> Global.saveSharedPrefers("lifeTime", now - 100 * 60 * 60));
		assertEquals(20, Global.g_nLife);
	}

	@Test
	public void theScoresAreSavedAsOneStringAndReadBack() {
		// Level 1's starting best score is 6000; zeroing the array between saveSettings and
		// loadSettings proves the values come back from the one saved string.
		assertEquals(6000, Global.g_nCurrentScore[0]);
		int[] scores = new int[Global.LEVEL_COUNT];
		for (int i = 0; i < scores.length; i++)
			scores[i] = i * 1000 + 7;
		System.arraycopy(scores, 0, Global.g_nCurrentScore, 0, scores.length);
		Global.saveSettings();
		Arrays.fill(Global.g_nCurrentScore, 0);
		Global.loadSettings();
		assertArrayEquals(scores, Global.g_nCurrentScore);
	}
}
