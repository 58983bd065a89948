/*
 * Runs a memory card game on a Canvas. play initialises the shared static state, then loops every
 * 100 ms: it draws each frame through gfx, and paint copies the screen image to the display, until
 * mode becomes 3. The mode value picks the frame: 1 is the menu, 2 the board, 4 the win screen and
 * 5 the pause screen. Key events only set keyCode and keyHeld, which the loop reads. gamesetup
 * runs before mode 2 is first entered; it fills board with pairs of cells that share a number, one
 * word from /Russian.txt and one from /English.txt, then shuffles them.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Game extends Canvas implements Runnable
{
public static Random RNG;

public static Image screen;
public static Game instance;
public static Graphics gfx;
public static int keyCode;
public static int keyHeld;
/**
 * Only slots 0 and 1 are used, as loop counters in play.
 */
public static int[] counters;
/**
 * Allocated 31 by 31 in play and indexed [column][row]; only the first columns by rows cells are
 * in play.
 */
public static Cell[][] board;
public static int mode;
/**
 * Shared loop index in gamesetup and the board drawing, and also the highlighted item in modes 1
 * and 5, so it is reset to 0 after each use.
 */
public static int col;

public static Image font_img;
public static int columns;
public static int cursor_x;
/**
 * Yellow level of the cursor, stepped by 17 each frame; cursor_b is -1 while it falls and 0 while
 * it rises.
 */
public static int cursor_c;
public static int cursor_b;
public static int cursor_y;
public static Image font_img_gold;
/**
 * -1 when every in-play cell has been cleared, else 0; recomputed each board frame.
 */
public static int gameover;
public static int row;

public static Image letter;
public static String[] menu;
/**
 * Column and row of the first card picked in a turn, or -1 when no card is held.
 */
public static int memo_x;
public static int memo_y;
public static InputStream res;
/**
 * Nonzero while the word of the card under the cursor is shown; cursor movement is blocked
 * meanwhile.
 */
public static int popup;
public static int rows;
	@Override
	public void paint(Graphics g) {
		// Shows the frame that play drew into the screen image; nothing is drawn here directly.
		g.drawImage(screen, 0, 0, Graphics.TOP|Graphics.LEFT);
	}
	@Override
	public void run() {
            try{
			play();
		} catch (Exception e){

			}
	}
	@Override
	public void keyPressed(int k) {
		// keyCode is consumed once per press by the loop, while keyHeld lasts until release, so
		// moves repeat every frame the key is held.
		keyCode = k;
		keyHeld = k;
	}

	/**
	 * Scans the font index file, a glyph name line followed by its number line, until the name
	 * equals c or is EOF, and returns the number read with it. The file is reopened for every
	 * character, and a character with no entry gets the EOF entry's number.
	 */
	public static int findchar(String c) throws Exception
	{
		boolean b = false;
		boolean b2 = false;
		String chr = "";
		int num = 0;
		
			InputStream r = Resource.open("/VN_RU_EN_FONT.txt");
			b = (r != null);
			if(b)
			do
			{
				chr = Resource.readline(r);
				num = Integer.parseInt(Resource.readline(r));
				b2 = (c.compareTo(chr) == 0);
				b2 = b2 || chr.compareTo("EOF") == 0;
			}while(!b2);
			Resource.close(r);
		return num;
	}
	
	/**
	 * Draws str with 8 by 8 glyphs cut from a horizontal strip: glyph number n starts at x = (n -
	 * 1) * 8, so number 3 comes from pixels 16 to 23. Each character advances 8 pixels.
	 */
	public static void drawstring(String str, int x, int y, Image fnt) throws Exception
	{
		int c = 0;
		int num = 0;
			while(str.length() > c)
			{
				num = findchar(String.valueOf(str.charAt(c)));
				letter = Image.createImage(fnt, (num - 1) * 8, 0, 8, 8, Sprite.TRANS_NONE);
				gfx.drawImage(letter, x + (c * 8), y, Graphics.TOP | Graphics.LEFT);
				c = c + 1;
			}
	}
	
	@Override
	public void keyReleased(int k) {
		// Only keyHeld is cleared; a press not yet read stays in keyCode.
		keyHeld = 0;
	}
	/**
	 * Picks (columns * rows) / 2 + 1 word numbers, rejecting repeats, and writes each into two
	 * cells: first with the line from the Russian file, then with the line from the English file.
	 * It then swaps every cell with a random one, and also resets the cursor, the held card and
	 * the popup.
	 */
	public static void gamesetup() throws Exception
	{
		int num = 0;
		int pick = 0;
		String str = "";
		boolean b = false;
		boolean b2 = false;
		int[] nums;
		nums = new int[451];
		int x = 0;
		int y = 0;
		Cell obj;
		RNG = new Random();
		cursor_x = 0;
		cursor_y = 0;
		cursor_c = 255;
		cursor_b = -1;
		memo_x = -1;
		memo_y = -1;
		popup = 0;
		num = 0;
		x = 0;
		// Counts the lines of the English list up to and including "EOF". The random indices are
		// drawn from the word lines between the title line and "EOF".
		res = Resource.open("/English.txt");
		b = (res != null);
		if(b)
		{
			do
			{
				// With a title line, ten word lines and EOF, num ends at 12, so picks fall in 1 to
				// 10.
				num = num + 1;
				str = Resource.readline(res);
				b2 = str.compareTo("EOF") == 0;
			}while(!b2);
			Resource.close(res);
		}
		b = (res != null);
		if(b)
		{
			col = 0;
			// The bound is inclusive, so (columns * rows) / 2 + 1 slots are zeroed, matching the
			// pick loop below.
			while(((columns * rows) / 2) >= col)
			{
				nums[col] = 0;
				col = col + 1;
			}
		}
		col = 0;
		while(((columns * rows) / 2) >= col)
		{
			// Redraws while pick equals an earlier pick; x becomes 0 when a repeat is found.
			do
			{
				x = -1;
				// Clearing the sign bit keeps the remainder non-negative, so pick falls in
				// 1..num - 2, the word lines.
				pick = ((RNG.nextInt() & Integer.MAX_VALUE) % (num - 2)) + 1;
				row = 0;
				while(col - 1 >= row)
				{
					b = pick == nums[row];
					if(b)
					x = 0;
					row = row + 1;
				}
				// y counts attempts across the whole loop, not per pick; once it passes 600, a
				// repeat no longer forces a redraw.
				y = y + 1;
				b = y > 600;
			}while(!b && x == 0);
			nums[col] = pick;
			col = col + 1;
		}
		// x alternates between -1 and 0 (x ^ -1 flips it) to choose the Russian or the English
		// file. y indexes the current pick and advances after the English card, so cards fill down
		// each column in pairs.
		x = -1;
		y = 0;
		col = 0;
		while(columns - 1 >= col)
		{
			row = 0;
			while(rows - 1 >= row)
			{
				// each pair takes a Russian card, then an English card
				b = x == -1;
				if(b)
				res = Resource.open("/Russian.txt");
				b = x == 0;
				if(b)
				res = Resource.open("/English.txt");
				b = res != null;
				if(b)
				{
					// Reads nums[y] + 1 lines, leaving str at line index nums[y]; index 0 is the
					// first line, which picks never use.
					for(int x1 = 0; nums[y] >= x1; x1 = x1 + 1){
					str = Resource.readline(res);}
				}
				b = res != null;
				if(b)
				Resource.close(res);
				board[col][row].num = nums[y];
				board[col][row].word = str;
				x = x ^ -1;
				b = (x == -1);
				if(b)
				{
					y = y + 1;
				}
				row = row + 1;
			}
			col = col + 1;
		}
		// Swaps each cell with one at a random position. The Copy into a new Cell keeps the old
		// contents once board[col][row] is overwritten.
		col = 0;
		while(columns - 1 >= col)
		{
			row = 0;
			while(rows - 1 >= row)
			{
				x = RNG.nextInt() & Integer.MAX_VALUE;
				x = x % columns;
				y = RNG.nextInt() & Integer.MAX_VALUE;
				y = y % rows;
				obj = new Cell().Copy(board[col][row]);
				board[col][row] = board[x][y];
				board[x][y] = obj;
				row = row + 1;
			}
			col = col + 1;
		}
		col = 0;
	}
	/**
	 * Grey 10 by 5 card; the same size and the 4-pixel gap appear in every card drawer and in the
	 * layout arithmetic.
	 */
	public static void drawcard(int x, int y) throws Exception
	{
		gfx.setColor(200, 200, 200);
		gfx.fillRect(x, y, 10, 5);
		gfx.setColor(0, 0, 0);
		gfx.drawRect(x, y, 10, 5);
	}
	
	public static void drawmemocard(int x, int y) throws Exception
	{
		gfx.setColor(255, 255, 255);
		gfx.fillRect(x, y, 10, 5);
		gfx.setColor(0, 0, 0);
		gfx.drawRect(x, y, 10, 5);
	}
	
	/**
	 * Covers the card and its outline, since drawRect spans width + 1 pixels.
	 */
	public static void drawclearedcard(int x, int y) throws Exception
	{
		gfx.setColor(255, 255, 255);
		gfx.fillRect(x, y, 10 + 1, 5 + 1);
	}
	
	/**
	 * cursor_c steps by 17 between 255 and 0 and reverses exactly at the ends, because 255 is 15 *
	 * 17. The frame sits one pixel outside the card at the cursor, in the same centred grid that
	 * play uses.
	 */
	public static void drawcursor() throws Exception
	{
		boolean b = false;
		
			gfx.setColor(cursor_c, cursor_c, 0);
			b = cursor_b != 0;
			if(b)
			{
				cursor_c = cursor_c - 17;
			}
			else
			{
				cursor_c = cursor_c + 17;
			}
			b = cursor_c == 255;
			if(b)
			{
				cursor_b = -1;
			}
			b = cursor_c == 0;
			if(b)
			{
				cursor_b = 0;
			}
			// With a 176-pixel width and 2 columns, the grid starts at 88 - 14 = 74, so cursor_x 1
			// puts the frame at 74 - 1 + 14 = 87.
			gfx.drawRect(((screen.getWidth() / 2) - ((columns * (10 + 4)) / 2)) - 1 + (cursor_x * (10 + 4)), ((screen.getHeight() / 2) - ((rows * (5 + 4)) / 2)) - 1 + (cursor_y * (5 + 4)), 10 + 2, 5 + 2);
		
	}
	
	/**
	 * Resets all shared state, loads the two fonts and six menu lines, then runs the frame loop:
	 * each frame clears to white, handles the current mode, repaints and sleeps 100 ms.
	 */
	public static void play() throws Exception
	{
		boolean b = false;
		boolean b2 = false;
		RNG = new Random();
		counters = new int[25];
		keyCode = 0;
		keyHeld = 0;
		mode = 0;
		col = 0;
		row = 0;
		res = null;
		font_img = Image.createImage(1, 1);
		font_img_gold = Image.createImage(1, 1);
		letter = Image.createImage(1, 1);
		menu = new String[6];
		counters[0] = 0;
		do
		{
			menu[counters[0]] = "";
			counters[0] = counters[0] + 1;
			b = counters[0] > 5;
		}while(!b);
		rows = 0;
		columns = 0;
		cursor_x = 0;
		cursor_y = 0;
		cursor_c = 0;
		cursor_b = 0;
		// Allocated at the maximum size once, so changing rows and columns in the menu needs no
		// reallocation; every cell is created so that gamesetup can write into it.
		board = new Cell[31][31];
		counters[0] = 0;
		do
		{
			counters[1] = 0;
			do
			{
				board[counters[0]][counters[1]] = new Cell();
				counters[1] = counters[1] + 1;
				b = counters[1] > 30;
			}while(!b);
			counters[0] = counters[0] + 1;
			b = counters[0] > 30;
		}while(!b);
		memo_x = 0;
		memo_y = 0;
		popup = 0;
		gameover = 0;
		col = 0;
		mode = 1;
		rows = 2;
		columns = 2;
			font_img = Image.createImage("/VN_RU_EN_FONT.png");
			font_img_gold = Image.createImage("/VN_RU_EN_FONT_GOLD.png");
			res = Resource.open("/Menu.txt");
			b = (res != null);
			if(b)
			{
				menu[0] = Resource.readline(res);
				menu[1] = Resource.readline(res);
				menu[2] = Resource.readline(res);
				menu[3] = Resource.readline(res);
				menu[4] = Resource.readline(res);
				menu[5] = Resource.readline(res);
				Resource.close(res);
			}
			do
			{
				gfx.setColor(255, 255, 255);
				gfx.fillRect(0, 0, screen.getWidth(), screen.getHeight());
				b = mode == 1;
				if(b)
				{
					gfx.setColor(0, 0, 0);
					b = col == 0;
					if(b)
					{
						// The highlighted item is drawn with the gold font.
						drawstring(menu[0], (screen.getWidth() / 2) - 40, 10, font_img_gold);
					}
					else
					{
						drawstring(menu[0], (screen.getWidth() / 2) - 40, 10, font_img);
					}
					b = col == 1;
					if(b)
					{
						drawstring(menu[1], (screen.getWidth() / 2) - 40, 20, font_img_gold);
						drawstring(String.valueOf(rows), ((screen.getWidth() / 2) - 40) + 56, 20, font_img_gold);
					}
					else
					{
						drawstring(menu[1], (screen.getWidth() / 2) - 40, 20, font_img);
						drawstring(String.valueOf(rows), ((screen.getWidth() / 2) - 40) + 56, 20, font_img);
					}
					b = col == 2;
					if(b)
					{
						drawstring(menu[2], (screen.getWidth() / 2) - 40, 30, font_img_gold);
						drawstring(String.valueOf(columns), ((screen.getWidth() / 2) - 40) + 80, 30, font_img_gold);
					}
					else
					{
						drawstring(menu[2], (screen.getWidth() / 2) - 40, 30, font_img);
						drawstring(String.valueOf(columns), ((screen.getWidth() / 2) - 40) + 80, 30, font_img);
					}
					b = col == 3;
					if(b)
					{
						drawstring(menu[3], (screen.getWidth() / 2) - 40, 40, font_img_gold);
					}
					else
					{
						drawstring(menu[3], (screen.getWidth() / 2) - 40, 40, font_img);
					}
					// Highlight moves follow keyHeld and repeat every frame while the key is held;
					// selection reads keyCode and clears it, so one press acts once.
					b = keyHeld == Canvas.KEY_NUM8;
					if(b)
					{
						col = col + 1;
						b = col > 3;
						if(b)
						col = 0;
					}
					b = keyHeld == Canvas.KEY_NUM2;
					if(b)
					{
						col = col - 1;
						b = col < 0;
						if(b)
						col = 3;
					}
					int key = keyCode;
					keyCode = 0;
					b = key == Canvas.KEY_NUM5;
					if(b)
					{
						b = col == 0;
						if(b)
						{
							gamesetup();
							mode = 2;
						}
						b = col == 1;
						if(b)
						{
							// When columns is odd, rows steps by 2 so the card count stays even;
							// at the limit it wraps to 2, or to 1 when columns is even. Example: a
							// 208-pixel height gives 208 / 9 = 23, so with even columns rows 22
							// wraps to 1.
							b = (columns & 1) != 0;
							if(b)
							{
								b = (rows + 2) >= screen.getHeight() / (5 + 4);
								if(b)
								{
									rows = 2;
								}
								else
								{
									rows = rows + 2;
								}
							}
							else
							{
								b = (rows + 1) >= screen.getHeight() / (5 + 4);
								if(b)
								{
									rows = 1;
								}
								else
								{
									rows = rows + 1;
								}
							}
						}
						b = col == 2;
						if(b)
						{
							// Same rule for columns, using the card width 10 + 4: with rows odd it
							// steps by 2.
							b = (rows & 1) != 0;
							if(b)
							{
								b = (columns + 2) >= screen.getWidth() / (10 + 4);
								if(b)
								{
									columns = 2;
								}
								else
								{
									columns = columns + 2;
								}
							}
							else
							{
								b = (columns + 1) >= screen.getWidth() / (10 + 4);
								if(b)
								{
									columns = 1;
								}
								else
								{
									columns = columns + 1;
								}
							}
						}
						b = col == 3;
						if(b)
						{
							mode = 3;
						}
					}
				}
				b = mode == 2;
				if(b)
				{
					col = 0;
					while(columns - 1 >= col)
					{
						row = 0;
						while(rows - 1 >= row)
						{
							// Cards sit in a grid of 14 by 9 pixel cells centred on the screen;
							// the held card is redrawn white and cleared cards (num -1) are
							// blanked.
							drawcard((screen.getWidth() / 2) - ((columns * (10 + 4)) / 2) + (col * (10 + 4)), (screen.getHeight() / 2) - ((rows * (5 + 4)) / 2) + (row * (5 + 4)));
							b = col == memo_x;
							b2 = row == memo_y;
							b = b & b2;
							if(b)
							{
								drawmemocard((screen.getWidth() / 2) - ((columns * (10 + 4)) / 2) + (col * (10 + 4)), (screen.getHeight() / 2) - ((rows * (5 + 4)) / 2) + (row * (5 + 4)));
							}
							b = board[col][row].num == -1;
							if(b)
							{
								drawclearedcard((screen.getWidth() / 2) - ((columns * (10 + 4)) / 2) + (col * (10 + 4)), (screen.getHeight() / 2) - ((rows * (5 + 4)) / 2) + (row * (5 + 4)));
							}
							row = row + 1;
						}
						col = col + 1;
					}
					drawcursor();
					gfx.setColor(0, 0, 0);
					b = popup != 0;
					if(b)
					{
						gfx.setColor(255, 255, 255);
						// The box is the word width, 8 pixels per character, plus 8 pixels on each
						// side, centred on the screen.
						gfx.fillRect((screen.getWidth() / 2) - (((board[cursor_x][cursor_y].word.length() * 8) / 2)) - 8, (screen.getHeight() / 2) - 16, (board[cursor_x][cursor_y].word.length() * 8) + 16, 24);
						gfx.setColor(0, 0, 0);
						gfx.drawRect((screen.getWidth() / 2) - (((board[cursor_x][cursor_y].word.length() * 8) / 2)) - 8, (screen.getHeight() / 2) - 16, (board[cursor_x][cursor_y].word.length() * 8) + 16, 24);
						drawstring(board[cursor_x][cursor_y].word, (screen.getWidth() / 2) - (((board[cursor_x][cursor_y].word.length() * 8) / 2)), (screen.getHeight() / 2) - 8, font_img);
					}
					b = popup == 0;
					if(b)
					{
						b = keyHeld == Canvas.KEY_NUM8;
						if(b)
						{
							cursor_y = cursor_y + 1;
							b = cursor_y > (rows - 1);
							if(b)
							cursor_y = 0;
						}
						b = keyHeld == Canvas.KEY_NUM2;
						if(b)
						{
							cursor_y = cursor_y - 1;
							b = cursor_y < 0;
							if(b)
							cursor_y = rows - 1;
						}
						b = keyHeld == Canvas.KEY_NUM6;
						if(b)
						{
							cursor_x = cursor_x + 1;
							b = cursor_x > (columns - 1);
							if(b)
							cursor_x = 0;
						}
						b = keyHeld == Canvas.KEY_NUM4;
						if(b)
						{
							cursor_x = cursor_x - 1;
							b = cursor_x < 0;
							if(b)
							cursor_x = columns - 1;
						}
					}
					// Holding 0 opens the pause screen; col is reset for its highlight.
					b = keyHeld == Canvas.KEY_NUM0;
					if(b)
					{
						mode = 5;
						col = 0;
					}
					int key = keyCode;
					keyCode = 0;
					b = key == Canvas.KEY_NUM5;
					if(b)
					{
						// On a live card, a showing popup is closed first. Otherwise the first
						// pick is held and shown, and picking it again only reshows it. A second
						// pick shows its word, then either clears both cards when their numbers
						// match or drops the held pick.
						b = board[cursor_x][cursor_y].num != -1;
						if(b)
						{
							b = popup != 0;
							if(b)
							{
								popup = 0;
							}
							else
							{
								b = (memo_x == -1) & (board[cursor_x][cursor_y].num != -1);
								if(b)
								{
									memo_x = cursor_x;
									memo_y = cursor_y;
									popup = -1;
								}
								else
								{
									b = (memo_x == cursor_x) & (memo_y == cursor_y);
									if(b)
									{
										popup = -1;
									}
									else
									{
										b = board[memo_x][memo_y].num == board[cursor_x][cursor_y].num;
										if(b)
										{
											popup = -1;
											board[memo_x][memo_y].num = -1;
											board[cursor_x][cursor_y].num = -1;
											memo_x = -1;
											memo_y = -1;
										}
										else
										{
											memo_x = -1;
											memo_y = -1;
											popup = -1;
										}
									}
								}
							}
						}
						else
						{
							b = popup != 0;
							if(b)
							{
								popup = 0;
							}
						}
					}
					// gameover stays -1 only if no in-play cell has a number other than -1; the
					// win screen waits until the last popup is closed.
					gameover = -1;
					col = 0;
					while(columns - 1 >= col)
					{
						row = 0;
						while(rows - 1 >= row)
						{
							b = board[col][row].num != -1;
							if(b)
							gameover = 0;
							row = row + 1;
						}
						col = col + 1;
					}
					b = popup == 0;
					b = (gameover != 0) & b;
					if(b)
					mode = 4;
					col = 0;
				}
				b = mode == 4;
				if(b)
				{
					// Centres menu[4] by shifting left half its width, 4 pixels per character.
					drawstring(menu[4], (screen.getWidth() / 2) - (menu[4].length() * 4), 10, font_img);
					int key = keyCode;
					keyCode = 0;
					b = key == Canvas.KEY_NUM5;
					if(b)
					{
						mode = 1;
						col = 0;
					}
				}
				b = mode == 5;
				if(b)
				{
					b = col == 0;
					if(b)
					{
						// col 0 resumes the board as it was; col 1 returns to the menu, where
						// starting a game builds a new board.
						drawstring(menu[5], (screen.getWidth() / 2) - 40, 10, font_img_gold);
					}
					else
					{
						drawstring(menu[5], (screen.getWidth() / 2) - 40, 10, font_img);
					}
					b = col == 1;
					if(b)
					{
						drawstring(menu[3], (screen.getWidth() / 2) - 40, 20, font_img_gold);
					}
					else
					{
						drawstring(menu[3], (screen.getWidth() / 2) - 40, 20, font_img);
					}
					b = keyHeld == Canvas.KEY_NUM8;
					if(b)
					{
						col = col + 1;
						b = col > 1;
						if(b)
						col = 0;
					}
					b = keyHeld == Canvas.KEY_NUM2;
					if(b)
					{
						col = col - 1;
						b = col < 0;
						if(b)
						col = 1;
					}
					int key = keyCode;
					keyCode = 0;
					b = key == Canvas.KEY_NUM5;
					if(b)
					{
						b = col == 0;
						if(b)
						{
							mode = 2;
						}
						b = col == 1;
						if(b)
						{
							mode = 1;
							col = 0;
						}
					}
				}
				// serviceRepaints makes paint run before the sleep, so the frame is shown before
				// the next one overwrites it.
				instance.repaint();
				instance.serviceRepaints();
				Thread.sleep(100);
				// Mode 3, chosen from the menu, ends the loop and the application.
				b = mode == 3;
			}while(!b);
			FW.fw.destroyApp(true);
		
	}
}
