/*
 * Drives the running Game through its own key handlers and checks the static fields and off-screen
 * pixels that each frame leaves behind. Every helper presses keys and then polls with waitFor, so
 * no step assumes how fast the game thread runs. Each test starts from the mode and board the
 * previous one left, down to the two-card deal that t6 sets up and t7 finishes. The screen is 176
 * by 176 pixels, which puts the board's centre at 88.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as FW starts it in MicroEmulator's headless runner, pressing keys on the canvas
 * and waiting on the state that each frame leaves. The steps run in name order on one game, and
 * quit ends it, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
/**
 * The menu draws its chosen line in this colour; pixels are compared with alpha masked off.
 */
static final int GOLD = 0xCC9900;
static Thread gameThread;

	@BeforeClass
	public static void startFW() throws Exception {
		// The system class loader makes the emulator load the same Game class as the test, so the
		// statics read here are the ones the game writes.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FW"});
		waitFor(() -> Game.mode == 1);
		// The game thread is found as the one whose stack is inside Game.play, so t9 can join it.
		for(Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
		for(StackTraceElement s : e.getValue())
		if(s.getClassName().equals("Game") && s.getMethodName().equals("play"))
		gameThread = e.getKey();
		assertEquals(176, Game.screen.getWidth());
		assertEquals(176, Game.screen.getHeight());
	}

	static void waitFor(BooleanSupplier state) throws Exception {
		// The 20-second deadline turns a state that never comes into a failed assert instead of a
		// hang.
		long end = System.currentTimeMillis() + 20000;
		while(!state.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	/** A held key acts every frame, so it is let go as soon as the frame has acted on it. */
	static void hold(int key, BooleanSupplier state) throws Exception {
		Game.instance.keyPressed(key);
		waitFor(state);
		Game.instance.keyReleased(key);
	}

	static void select(BooleanSupplier state) throws Exception {
		// The key is let go at once, and the wait then sees the single action it caused.
		Game.instance.keyPressed(Canvas.KEY_NUM5);
		Game.instance.keyReleased(Canvas.KEY_NUM5);
		waitFor(state);
	}

	static void choose(int line) throws Exception {
		while(Game.col != line)
		{
			int col = Game.col;
			hold(Canvas.KEY_NUM8, () -> Game.col != col);
		}
	}

	static void moveTo(int x, int y) throws Exception {
		// Only right and down are pressed, so reaching a lower index relies on the cursor
		// wrapping.
		while(Game.cursor_x != x)
		{
			int cx = Game.cursor_x;
			hold(Canvas.KEY_NUM6, () -> Game.cursor_x != cx);
		}
		while(Game.cursor_y != y)
		{
			int cy = Game.cursor_y;
			hold(Canvas.KEY_NUM8, () -> Game.cursor_y != cy);
		}
	}

	/** The cursor's brightness steps once a board frame: two steps mean a whole frame has run. */
	static void nextFrame() throws Exception {
		for(int i = 0; i < 2; i = i + 1)
		{
			int c = Game.cursor_c;
			waitFor(() -> Game.cursor_c != c);
		}
	}

	/** Steps the chosen menu number once with 5 and gives its new value. */
	static int step() throws Exception {
		// Both sizes are watched, so the wait ends whichever of them changes.
		int rows = Game.rows;
		int columns = Game.columns;
		select(() -> Game.rows != rows || Game.columns != columns);
		return Game.col == 1 ? Game.rows : Game.columns;
	}

	static boolean lineHas(int y, int rgb) {
		int[] px = new int[80 * 8];
		Game.screen.getRGB(px, 0, 80, 48, y, 80, 8);
		for(int p : px)
		if((p & 0xFFFFFF) == rgb)
		return true;
		return false;
	}

	static boolean cardEdgeIsBlack(int col, int row) {
		int[] px = new int[1];
		// Cards sit 14 pixels apart across and 9 down around the centre; on a 2 by 2 board, card
		// 0,0 is at 74, 79.
		Game.screen.getRGB(px, 0, 1, 88 - Game.columns * 7 + col * 14, 88 - Game.rows * 9 / 2 + row * 9, 1, 1);
		return (px[0] & 0xFFFFFF) == 0;
	}

	/** The first card on the 2 x 2 board, other than x, y, whose num is num, or with same false is not. */
	static int[] card(int num, boolean same, int x, int y) {
		// The search covers only the 2 by 2 board that t6 and t7 deal.
		for(int cx = 0; cx < 2; cx = cx + 1)
		for(int cy = 0; cy < 2; cy = cy + 1)
		if((cx != x || cy != y) && (Game.board[cx][cy].num == num) == same)
		return new int[] {cx, cy};
		return null;
	}

	static List<String> list(String name) throws Exception {
		// The word lists come from the classpath as UTF-8, one word per line.
		BufferedReader in = new BufferedReader(new InputStreamReader(GameTest.class.getResourceAsStream(name), "UTF-8"));
		List<String> lines = new ArrayList<String>();
		for(String line = in.readLine(); line != null; line = in.readLine())
		lines.add(line);
		return lines;
	}

	/** Each pair is one word line of both lists, and no pair is dealt twice. */
	static void assertPairs(List<String> russian, List<String> english) {
		Map<Integer, String> seen = new HashMap<Integer, String>();
		for(int x = 0; x < Game.columns; x = x + 1)
		for(int y = 0; y < Game.rows; y = y + 1)
		{
			Cell c = Game.board[x][y];
			// A card's num indexes both lists and must lie between 1 and size minus 2.
			assertTrue("word line " + c.num, c.num >= 1 && c.num < english.size() - 1);
			assertTrue(c.word, c.word.equals(russian.get(c.num)) || c.word.equals(english.get(c.num)));
			// seen maps num to the first word dealt; a second card with that num must hold the
			// other language's word.
			String other = seen.put(c.num, c.word);
			if(other != null)
			assertNotEquals("pair dealt twice: " + c.word, other, c.word);
		}
		// The count of distinct nums must be half the cells, e.g. 99 for 18 by 11.
		assertEquals(Game.columns * Game.rows / 2, seen.size());
	}

	@Test
	public void t1_mainMenuShowsTheChoiceInGoldAndWraps() throws Exception {
		waitFor(() -> lineHas(10, GOLD) && lineHas(20, 0) && !lineHas(20, GOLD));
		assertEquals("Start", Game.menu[0]);
		hold(Canvas.KEY_NUM8, () -> Game.col == 1);
		waitFor(() -> lineHas(20, GOLD) && !lineHas(10, GOLD));
		hold(Canvas.KEY_NUM2, () -> Game.col == 0);
		hold(Canvas.KEY_NUM2, () -> Game.col == 3);
		hold(Canvas.KEY_NUM8, () -> Game.col == 0);
	}

	@Test
	public void t2_boardSizeStepsByOneAndWrapsToOne() throws Exception {
		choose(1);
		// From 2 by 2, rows step to 18 and then wrap to 1.
		for(int rows = 3; rows <= 18; rows = rows + 1)
		assertEquals(rows, step());
		assertEquals(1, step());
		// With one row, columns step by 2 so that the cards pair up.
		choose(2);
		// One row makes columns step 2, 4, 6, 8, 10 and back to 2.
		assertEquals(4, step());
		for(int columns = 6; columns <= 10; columns = columns + 2)
		assertEquals(columns, step());
		assertEquals(2, step());
	}

	@Test
	public void t3_oddColumnsStepRowsByTwoAndWrapToTwo() throws Exception {
		choose(1);
		// Rows wrap from 1 to 2, then 3 columns makes the count odd, so rows step by two.
		assertEquals(2, step());
		choose(2);
		assertEquals(3, step());
		choose(1);
		for(int rows = 4; rows <= 18; rows = rows + 2)
		assertEquals(rows, step());
		assertEquals(2, step());
	}

	@Test
	public void t4_startDealsTheLargestBoardInTranslationPairs() throws Exception {
		// Rows are even here, which allows 11 columns.
		while(Game.rows != 18)
		step();
		choose(2);
		while(Game.columns != 11)
		step();
		choose(0);
		select(() -> Game.mode == 2);
		assertPairs(list("/Russian.txt"), list("/English.txt"));
	}

	@Test
	public void t5_pauseContinuesTheSameBoardOrExits() throws Exception {
		hold(Canvas.KEY_NUM6, () -> Game.cursor_x == 1);
		Cell[][] board = Game.board;
		String word = board[3][4].word;
		hold(Canvas.KEY_NUM0, () -> Game.mode == 5);
		waitFor(() -> lineHas(10, GOLD) && !lineHas(20, GOLD));
		select(() -> Game.mode == 2);
		// The same array means that continuing does not deal again.
		assertSame(board, Game.board);
		assertEquals(word, Game.board[3][4].word);
		assertEquals(1, Game.cursor_x);
		hold(Canvas.KEY_NUM0, () -> Game.mode == 5);
		hold(Canvas.KEY_NUM8, () -> Game.col == 1);
		select(() -> Game.mode == 1);
	}

	@Test
	public void t6_playMatchesAPairAndForgetsAMismatch() throws Exception {
		choose(1);
		// With 11 columns, rows wrap to 2, and columns then wrap to 1 and step to 2, giving a 2 by
		// 2 board.
		assertEquals(2, step());
		choose(2);
		assertEquals(1, step());
		assertEquals(2, step());
		choose(0);
		select(() -> Game.mode == 2);
		int[] p = card(Game.board[0][0].num, true, 0, 0);
		int[] o = card(Game.board[0][0].num, false, 0, 0);
		int other = Game.board[o[0]][o[1]].num;
		moveTo(0, 0);
		// memo_x holds the first card's column while it waits for its partner.
		select(() -> Game.popup != 0 && Game.memo_x == 0);
		select(() -> Game.popup == 0);
		moveTo(o[0], o[1]);
		// A mismatch sets memo_x back to -1 and leaves both nums as they were.
		select(() -> Game.popup != 0 && Game.memo_x == -1);
		assertEquals(other, Game.board[o[0]][o[1]].num);
		select(() -> Game.popup == 0);
		moveTo(0, 0);
		select(() -> Game.popup != 0);
		select(() -> Game.popup == 0);
		moveTo(p[0], p[1]);
		// A match marks both cards with num -1.
		select(() -> Game.popup != 0 && Game.board[0][0].num == -1 && Game.board[p[0]][p[1]].num == -1);
		select(() -> Game.popup == 0);
		// A matched card loses its black edge and an unmatched one keeps it.
		waitFor(() -> !cardEdgeIsBlack(0, 0) && cardEdgeIsBlack(o[0], o[1]));
		assertEquals(2, Game.mode);
	}

	@Test
	public void t7_winComesAfterTheLastPopupCloses() throws Exception {
		// The two cards still unmatched after t6 form the last pair.
		int[] o = card(-1, false, -1, -1);
		int[] q = card(-1, false, o[0], o[1]);
		moveTo(o[0], o[1]);
		select(() -> Game.popup != 0);
		select(() -> Game.popup == 0);
		moveTo(q[0], q[1]);
		select(() -> Game.popup != 0 && Game.board[q[0]][q[1]].num == -1);
		// A whole frame passes with the popup open, and the mode is still play.
		nextFrame();
		assertEquals(2, Game.mode);
		select(() -> Game.mode == 4);
		waitFor(() -> lineHas(10, 0));
	}

	@Test
	public void t8_oneRowDealsRepeatNoPair() throws Exception {
		// The win screen leaves the board alone, so gamesetup can deal here as play calls it.
		assertEquals(4, Game.mode);
		List<String> russian = list("/Russian.txt");
		List<String> english = list("/English.txt");
		Game.rows = 1;
		Game.columns = 10;
		// Repeated random deals of a 1 by 10 board make a repeated or broken pair likely to show.
		for(int i = 0; i < 300; i = i + 1)
		{
			Game.gamesetup();
			assertPairs(russian, english);
		}
		select(() -> Game.mode == 1);
	}

	@Test
	public void t9_exitEndsTheLoopAndTheMIDlet() throws Exception {
		hold(Canvas.KEY_NUM2, () -> Game.col == 3);
		select(() -> Game.mode == 3);
		gameThread.join(20000);
		assertFalse(gameThread.isAlive());
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != FW.fw);
	}

	/**
	 * This name sorts before the t steps, so it runs first.
	 */
	@Test
	public void findcharGivesGlyphsAndBlankForUnknown() throws Exception {
		assertEquals(17, Game.findchar("S"));
		assertEquals(43, Game.findchar("Р"));
		assertEquals(1, Game.findchar("€"));
	}
}
