/*
 * Models a 9-by-9 match-three board and its rules, touching GameLayer only to set effect fields.
 * startLevel lays out the level for Global.g_nCurLevel through initMapInfo, which places holes,
 * BLOCK cells and a separate JERRY layer, and then deals random colors to EMPTY_POS cells. Each
 * cell is one int whose range gives its kind, so color c reappears as c+6, c+12, c+24, c+30 and
 * c+36. compareGems and findEqualGems leave runs of three as "x,y,type" strings in shared lists
 * that getSameGems, findPair and setUnMatch read and clear. processEspecialGems and
 * makeExplosionWithBombCandy convert specials or add cells to m_arrRemovableGems, which this class
 * never empties.
 */
package com.cyridex.piramid;

import java.util.Vector;

import org.cocos2d.utils.javolution.MathLib;

public class CEngine {

	/**
	 * Marks a playable cell with no gem yet; the constructor fills both boards with it, and
	 * startLevel replaces each one left on m_nBoard with a random color.
	 */
	static final int EMPTY_POS = -1;
	/**
	 * Marks a hole: startLevel never fills it, and isEndBottom steps over it when looking for the
	 * next cell below.
	 */
	static final int NONE_POS = -2;
	/**
	 * Marks a cell in mid-change; isFilledAllCells reports false while any cell holds it.
	 */
	static final int CHANGING_GEM = -3;
	
	/**
	 * Plain colors occupy 0 to GEMS_SORT_COUNT-1, and each constant below that is a multiple of
	 * six is the base of a six-wide block, so a value minus its base gives its color: 14 is an
	 * around bomb of color 2.
	 */
	static final int GENERAL_CANDY = 0;
	static final int ROW_BOMB_CANDY = 6;
	static final int AROUND_BOMB_CANDY = 12;
	/**
	 * The change-color candy, the two ingredient items and BLOCK are single values with no color;
	 * findEqualGems matches only 0..17 and 36 up, so these values, like the explosion blocks
	 * 24..35, never join a run.
	 */
	static final int CHANGE_COLOR_CANDY = 18;
	static final int COIN_CHEST = 19;
	static final int MAGIC_LAMP = 20;
	static final int BLOCK = 21;
	/**
	 * JERRY is written only to m_nJerryBoard, a layer separate from the gems.
	 */
	static final int JERRY = 22;
	static final int CHAIN = 23;
	/**
	 * makeExplosionWithBombCandy adds 18 to a bomb, so row bomb 9 (color 3) becomes 27 here and
	 * around bomb 15 becomes 33 in the next block.
	 */
	static final int EXPLOSION_ROW_BOMB_CANDY = 24;
	static final int EXPLOSION_AROUND_BOMB_CANDY = 30;
	/**
	 * Chained color c is c+36; startLevel adds it to chosen cells, and isMoveable rejects any
	 * value from here up.
	 */
	static final int CHAIN_CANDY = 36;
	/**
	 * Width and height of every board; the loops and bounds checks use it, though initMapInfo
	 * writes literal 9s.
	 */
	static final int ROW_COUNT = 9;
	/**
	 * Both the number of colors and the width of each special block; getColorCountPerLevel can
	 * lower the colors actually dealt to 5, 4 or 3.
	 */
	static final int GEMS_SORT_COUNT = 6;	
	/**
	 * While true, compareGems and findEqualGems read m_nSearchBoard instead of m_nBoard; findPair
	 * sets it and resets it before each return.
	 */
	boolean m_bFindPair;
	/**
	 * Offsets to the four orthogonal neighbors, used by findPair to try each swap.
	 */
	int arrDirections[][] = {{-1,0},{1,0},{0,-1},{0,1}};
	/**
	 * Run found by findEqualGems along the first board index (direction 0), one "x,y,type" string
	 * per cell; the next list holds direction 1.
	 */
	Vector<String> m_arrEqualGemsX = new Vector<String>();
	Vector<String> m_arrEqualGemsY = new Vector<String>();
	/**
	 * Cells queued for removal in the same "x,y,type" form; getSameGems does nothing while this
	 * list is non-empty.
	 */
	Vector<String> m_arrRemovableGems = new Vector<String>();
	/**
	 * Ingredients still to collect, per type; getAllIngredients treats a zero total as all
	 * collected, and createGems spawns none of a type whose count is 0.
	 */
	int m_nItemCondition[] = new int[Global.INGREDIENT_COUNT];
	/**
	 * How many of each ingredient createGems has placed so far; a type is no longer chosen once
	 * this reaches its quota in Global.g_nItemCondition.
	 */
	int m_nAppeardItemCount[] = new int[Global.INGREDIENT_COUNT];
	/**
	 * Main grid indexed [x][y] as the parameter names use it; isEndBottom treats a larger y as
	 * lower.
	 */
	int m_nBoard[][] = new int[ROW_COUNT][];
	/**
	 * JERRY layer parallel to m_nBoard; cells that initMapInfo does not set stay EMPTY_POS, and
	 * isRemovedAllJerries checks this board.
	 */
	int m_nJerryBoard[][] = new int[ROW_COUNT][];
	/**
	 * Scratch copy on which findPair tries swaps, so m_nBoard is not changed while searching.
	 */
	int m_nSearchBoard[][] = new int[ROW_COUNT][];
	/**
	 * Read here only by isExistIngredients; the constructor allocates it and leaves every value 0.
	 */
	int m_nTmpBoard[][] = new int[ROW_COUNT][];
	/**
	 * Set by getSameGems when it queues a match; the constructor clears it.
	 */
	boolean m_bExChangeMade;
	/**
	 * Allocates all four boards as 9 arrays of 9; only m_nBoard and m_nJerryBoard are set to
	 * EMPTY_POS, while the other two keep Java's default 0.
	 */
	public CEngine()
	{
		for (int i = 0; i < ROW_COUNT; i++)
		{
			m_nBoard[i] = new int[ROW_COUNT];
			m_nJerryBoard[i] = new int[ROW_COUNT];
			m_nSearchBoard[i] = new int[ROW_COUNT];
			m_nTmpBoard[i] = new int[ROW_COUNT];
			for (int j = 0; j < ROW_COUNT; j++)
			{
				m_nBoard[i][j] = EMPTY_POS;
				m_nJerryBoard[i][j] = EMPTY_POS;
			}
		}
		m_bExChangeMade = false;
	}
	
	/**
	 * Stamps the layout for Global.g_nCurLevel onto the boards by overwriting chosen cells with
	 * NONE_POS, BLOCK or, on m_nJerryBoard, JERRY; every other cell keeps its current value, so
	 * this expects the EMPTY_POS boards the constructor made. A level with no branch, such as 38,
	 * keeps a fully open board. Several levels give JERRY only to cells not already made holes,
	 * which is why those loops run after the holes are set.
	 */
	@SuppressWarnings("static-access")
	void initMapInfo()
	{
		if (Global.g_nCurLevel == 0)
		{
			// Level 0 leaves only x 0..7 by y 0..4 open: every cell with y from 5 to 8 and every
			// cell with x 8 becomes a hole.
			for (int i = 0; i < 9; i++)
			{
				for (int j = 5; j < 9; j++)
					m_nBoard[i][j] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
		}
		else if (Global.g_nCurLevel == 1)
		{
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;
			m_nBoard[8][7] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 2)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][7] = NONE_POS;
				m_nBoard[i][8] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
				m_nBoard[0][0] = NONE_POS;
				m_nBoard[6][0] = NONE_POS;
				m_nBoard[0][6] = NONE_POS;
				m_nBoard[6][6] = NONE_POS;
			}
		}
		else if (Global.g_nCurLevel == 3)
		{
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[1][1] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][7] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[7][7] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 4)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[6][i] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
			m_nBoard[1][1] = NONE_POS;
			m_nBoard[2][1] = NONE_POS;
			m_nBoard[3][1] = NONE_POS;
			m_nBoard[4][1] = NONE_POS;
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[5][3] = NONE_POS;
			m_nBoard[5][5] = NONE_POS;
			m_nBoard[5][7] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 5)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[5][i] = NONE_POS;
				m_nBoard[6][i] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
			// Level 5's JERRY cells form the 3-by-3 square x 1..3, y 1..3.
			for (int i = 1; i < 4; i++)
				for (int j = 1; j < 4; j++)
					m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 6)
		{
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
			for (int i = 1; i < 8; i++)
			{
				for (int j = 1; j < 7; j++)
				{
					m_nJerryBoard[i][j] = JERRY;
				}
			}
		}
		else if (Global.g_nCurLevel == 7)
		{
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[4][0] = NONE_POS;
			m_nBoard[4][1] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[8][7] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
			for (int i = 1; i < 3; i++)
				for (int j = 1; j < 3; j++)
					m_nJerryBoard[i][j] = JERRY;
			for (int i = 6; i < 8; i++)
				for (int j = 1; j < 3; j++)
					m_nJerryBoard[i][j] = JERRY;
			for (int i = 3; i < 6; i++)
				for (int j = 5; j < 8; j++)
					m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 8)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][7] = NONE_POS;
				m_nBoard[i][8] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;
			m_nBoard[0][6] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[7][3] = NONE_POS;
			m_nBoard[7][5] = NONE_POS;
			m_nBoard[7][6] = NONE_POS;
			for (int i = 0; i < 9; i++)
			{
				for (int j = 2; j < 5; j++)
				{
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
				}
			}
		}
		else if (Global.g_nCurLevel == 9)
		{
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[4][5] = NONE_POS;
			m_nBoard[8][3] = NONE_POS;
			for (int i = 0; i < 9; i++)
			{
				for (int j = 4; j < 9; j++)
				{
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
				}
			}
		}
		if (Global.g_nCurLevel == 10)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[5][i] = NONE_POS;
				m_nBoard[6][i] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
		}
		else if (Global.g_nCurLevel == 11)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[8][i] = NONE_POS;
			}
			for (int i = 0; i < 5; i++)
			{
				m_nBoard[0][i] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
			}
			for (int i = 0; i < 3; i++)
			{
				m_nBoard[1][i] = NONE_POS;
				m_nBoard[6][i] = NONE_POS;
			}
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 12)
		{
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[3][3] = NONE_POS;
			m_nBoard[5][3] = NONE_POS;
			m_nBoard[3][5] = NONE_POS;
			m_nBoard[5][5] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;

			for (int i = 1; i < 8; i++)
				for (int j = 1; j < 8; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 13)
		{
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][4] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;
			m_nBoard[4][0] = NONE_POS;
			m_nBoard[4][1] = NONE_POS;
			m_nBoard[4][2] = NONE_POS;
			m_nBoard[4][6] = NONE_POS;
			m_nBoard[4][7] = NONE_POS;
			m_nBoard[4][8] = NONE_POS;
			m_nBoard[8][3] = NONE_POS;
			m_nBoard[8][4] = NONE_POS;
			m_nBoard[8][5] = NONE_POS;

			for (int i = 1; i < 8; i++)
				for (int j = 1; j < 8; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 14)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][5] = NONE_POS;
				m_nBoard[i][6] = NONE_POS;
				m_nBoard[i][7] = NONE_POS;
				m_nBoard[i][8] = NONE_POS;
			}
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 15)
		{
			for(int i = 0; i < 9; i++)
				m_nBoard[4][i] = NONE_POS;
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 16)
		{
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[1][1] = NONE_POS;
			m_nBoard[3][0] = NONE_POS;
			m_nBoard[3][1] = NONE_POS;
			m_nBoard[5][0] = NONE_POS;
			m_nBoard[5][1] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[2][8] = NONE_POS;
			m_nBoard[6][8] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
			m_nBoard[8][7] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 17)
		{
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[0][2] = NONE_POS;
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[1][1] = NONE_POS;
			m_nBoard[2][0] = NONE_POS;
			m_nBoard[6][0] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;
			m_nBoard[8][2] = NONE_POS;
			m_nBoard[0][6] = NONE_POS;
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][7] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[2][8] = NONE_POS;
			m_nBoard[6][8] = NONE_POS;
			m_nBoard[7][7] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[8][6] = NONE_POS;
			m_nBoard[8][7] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
			m_nBoard[3][4] = NONE_POS;
			m_nBoard[4][3] = NONE_POS;
			m_nBoard[4][4] = NONE_POS;
			m_nBoard[5][4] = NONE_POS;
			m_nBoard[4][5] = NONE_POS;
			for (int i = 1; i < 8; i++)
				for (int j = 1; j < 8; j++)
					if(m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 18)
		{
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][4] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;

			m_nBoard[3][0] = NONE_POS;
			m_nBoard[4][0] = NONE_POS;
			m_nBoard[5][0] = NONE_POS;

			m_nBoard[8][3] = NONE_POS;
			m_nBoard[8][4] = NONE_POS;
			m_nBoard[8][5] = NONE_POS;

			m_nBoard[3][8] = NONE_POS;
			m_nBoard[4][8] = NONE_POS;
			m_nBoard[5][8] = NONE_POS;

			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 19)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[8][i] = NONE_POS;
			}
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[6][8] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[7][7] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[6][0] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 20)
		{
			// Level 20 turns cells into BLOCK rather than holes and puts JERRY under the same
			// cells.
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][6] = BLOCK;
				m_nBoard[i][7] = BLOCK;
				m_nBoard[0][5] = BLOCK;
				m_nBoard[1][5] = BLOCK;
				m_nBoard[7][5] = BLOCK;
				m_nBoard[8][5] = BLOCK;
				m_nBoard[2][8] = BLOCK;
				m_nBoard[3][8] = BLOCK;
				m_nBoard[4][8] = BLOCK;
				m_nBoard[5][8] = BLOCK;
				m_nBoard[6][8] = BLOCK;
			}
			for (int i = 0; i < 9; i++)
			{
				m_nJerryBoard[i][6] = JERRY;
				m_nJerryBoard[i][7] = JERRY;
				m_nJerryBoard[0][5] = JERRY;
				m_nJerryBoard[1][5] = JERRY;
				m_nJerryBoard[7][5] = JERRY;
				m_nJerryBoard[8][5] = JERRY;
				m_nJerryBoard[2][8] = JERRY;
				m_nJerryBoard[3][8] = JERRY;
				m_nJerryBoard[4][8] = JERRY;
				m_nJerryBoard[5][8] = JERRY;
				m_nJerryBoard[6][8] = JERRY;
			}
		}
		else if (Global.g_nCurLevel == 21)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][3] = BLOCK;
				m_nBoard[i][4] = BLOCK;
				m_nBoard[i][5] = NONE_POS;
				m_nBoard[i][6] = NONE_POS;
				m_nBoard[i][7] = NONE_POS;
				m_nBoard[i][8] = NONE_POS;
			}
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 22)
		{
			for (int i = 2; i < 9; i++)
			{
				m_nBoard[0][i] = BLOCK;
				m_nBoard[2][i] = BLOCK;
				m_nBoard[4][i] = BLOCK;
				m_nBoard[6][i] = BLOCK;
				m_nBoard[8][i] = BLOCK;

				m_nJerryBoard[0][i] = JERRY;
				m_nJerryBoard[2][i] = JERRY;
				m_nJerryBoard[4][i] = JERRY;
				m_nJerryBoard[6][i] = JERRY;
				m_nJerryBoard[8][i] = JERRY;
			}
		}
		else if (Global.g_nCurLevel == 23)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[5][i] = NONE_POS;
				m_nBoard[6][i] = NONE_POS;
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
			m_nBoard[0][4] = NONE_POS;
			m_nBoard[1][3] = NONE_POS;
			m_nBoard[2][4] = NONE_POS;
			m_nBoard[3][3] = NONE_POS;
			m_nBoard[4][4] = NONE_POS;
		}
		else if (Global.g_nCurLevel == 24)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nJerryBoard[i][6] = JERRY;
				m_nJerryBoard[i][7] = JERRY;
				m_nJerryBoard[i][8] = JERRY;

				m_nBoard[i][7] = BLOCK;
 			}
		}
		else if (Global.g_nCurLevel == 25)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[7][i] = NONE_POS;
				m_nBoard[8][i] = NONE_POS;
			}
			for (int i = 0; i < 7; i++)
			{
				m_nBoard[i][6] = BLOCK;
				m_nBoard[i][7] = BLOCK;
				m_nBoard[i][8] = BLOCK;
			}
		}
		else if (Global.g_nCurLevel == 26)
		{
			for (int i = 0; i < 9; i++)
 			{
				m_nBoard[0][i] = BLOCK;
				m_nBoard[8][i] = BLOCK;

				m_nBoard[i][8] = BLOCK;
			}
		}
		else if (Global.g_nCurLevel == 27)
		{
			for (int i = 0; i < 5; i++)
			{
				m_nBoard[4][i] = BLOCK;
				m_nJerryBoard[4][i] = JERRY;
			}
			for(int i = 0; i < 9; i++)
			{
				m_nBoard[i][5] = BLOCK;
				m_nBoard[i][7] = BLOCK;
			}
			m_nBoard[1][6] = BLOCK;
			m_nBoard[1][8] = BLOCK;

			m_nBoard[3][6] = BLOCK;
			m_nBoard[3][8] = BLOCK;

			m_nBoard[5][6] = BLOCK;
			m_nBoard[5][8] = BLOCK;

			m_nBoard[7][6] = BLOCK;
			m_nBoard[7][8] = BLOCK;

			for(int i = 0; i < 9; i++)
			{
				m_nJerryBoard[i][5] = JERRY;
				m_nJerryBoard[i][6] = JERRY;
				m_nJerryBoard[i][7] = JERRY;
				m_nJerryBoard[i][8] = JERRY;
			}
		}
		else if (Global.g_nCurLevel == 28)
		{
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][4] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;
			m_nBoard[8][3] = NONE_POS;
			m_nBoard[8][4] = NONE_POS;
			m_nBoard[8][5] = NONE_POS;
			m_nBoard[4][4] = NONE_POS;
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
				{
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;

					if (m_nBoard[i+6][j] != NONE_POS)
						m_nJerryBoard[i + 6][j] = JERRY;

					if (m_nBoard[i][j + 6] != NONE_POS)
					{
						m_nJerryBoard[i][j + 6] = JERRY;
						m_nBoard[i][j + 6] = BLOCK;
					}
					if (m_nBoard[i + 6][j + 6] != NONE_POS)
					{
						m_nJerryBoard[i + 6][j + 6] = JERRY;
						m_nBoard[i + 6][j + 6] = BLOCK;
					}
				}

		}
		else if (Global.g_nCurLevel == 29)
		{
			// Builds a stepped pyramid of blocks: each pass fills x from n to i-1 at column y,
			// then narrows by one on each side and moves y down by one. Traced: y 8 gets x 0..8, y
			// 7 gets 1..7, y 6 gets 2..6, y 5 gets 3..5 and y 4 gets only x 4; the passes for i 4
			// and 3 fill nothing because n has passed i.
			int y = 8;
			int n = 0;
			for (int i = 9; i >= 3; i--)
			{
				for (int j = n; j < i; j++)
					m_nBoard[j][y] = BLOCK;

				n++;
				y--;
			}
		}
		else if (Global.g_nCurLevel == 30)
		{
			// Level 30 starts from all holes and reopens only the cells listed below, the reverse
			// of the other levels.
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					m_nBoard[i][j] = NONE_POS;

			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][6] = EMPTY_POS;
				m_nBoard[i][7] = EMPTY_POS;
				m_nBoard[i][8] = EMPTY_POS;
			}

			m_nBoard[1][0] = EMPTY_POS;
			m_nBoard[1][1] = EMPTY_POS;
			m_nBoard[3][0] = EMPTY_POS;
			m_nBoard[3][1] = EMPTY_POS;
			m_nBoard[5][0] = EMPTY_POS;
			m_nBoard[5][1] = EMPTY_POS;
			m_nBoard[7][0] = EMPTY_POS;
			m_nBoard[7][1] = EMPTY_POS;

			m_nBoard[2][3] = EMPTY_POS;
			m_nBoard[2][4] = EMPTY_POS;
			m_nBoard[4][3] = EMPTY_POS;
			m_nBoard[4][4] = EMPTY_POS;
			m_nBoard[6][3] = EMPTY_POS;
			m_nBoard[6][4] = EMPTY_POS;

			m_nJerryBoard[1][0] = JERRY;
			m_nJerryBoard[1][1] = JERRY;
			m_nJerryBoard[3][0] = JERRY;
			m_nJerryBoard[3][1] = JERRY;
			m_nJerryBoard[5][0] = JERRY;
			m_nJerryBoard[5][1] = JERRY;
			m_nJerryBoard[7][0] = JERRY;
			m_nJerryBoard[7][1] = JERRY;

			m_nJerryBoard[2][3] = JERRY;
			m_nJerryBoard[2][4] = JERRY;
			m_nJerryBoard[4][3] = JERRY;
			m_nJerryBoard[4][4] = JERRY;
			m_nJerryBoard[6][3] = JERRY;
			m_nJerryBoard[6][4] = JERRY;
		}
		else if (Global.g_nCurLevel == 31)
		{
			m_nBoard[0][0] = NONE_POS;
			m_nBoard[0][1] = NONE_POS;
			m_nBoard[0][2] = NONE_POS;
			m_nBoard[1][0] = NONE_POS;
			m_nBoard[1][1] = NONE_POS;
			m_nBoard[2][0] = NONE_POS;
			m_nBoard[6][0] = NONE_POS;
			m_nBoard[7][0] = NONE_POS;
			m_nBoard[7][1] = NONE_POS;
			m_nBoard[8][0] = NONE_POS;
			m_nBoard[8][1] = NONE_POS;
			m_nBoard[8][2] = NONE_POS;
			m_nBoard[0][6] = NONE_POS;
			m_nBoard[0][7] = NONE_POS;
			m_nBoard[0][8] = NONE_POS;
			m_nBoard[1][7] = NONE_POS;
			m_nBoard[1][8] = NONE_POS;
			m_nBoard[2][8] = NONE_POS;
			m_nBoard[6][8] = NONE_POS;
			m_nBoard[7][7] = NONE_POS;
			m_nBoard[7][8] = NONE_POS;
			m_nBoard[8][6] = NONE_POS;
			m_nBoard[8][7] = NONE_POS;
			m_nBoard[8][8] = NONE_POS;
			// Each pass sets [i][j] and its mirror [j][i], so the BLOCK cells form a plus sign: x
			// 2..6 by y 3..5 and x 3..5 by y 2..6.
			for (int i = 2; i < 7; i++)
				for (int j = 3; j < 6; j++)
				{
					m_nBoard[i][j] = BLOCK;
					m_nBoard[j][i] = BLOCK;
				}

		}
		else if (Global.g_nCurLevel == 32)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][4] = NONE_POS;
				m_nBoard[4][i] = NONE_POS;
			}
			m_nJerryBoard[1][1] = JERRY;
			m_nJerryBoard[1][2] = JERRY;
			m_nJerryBoard[2][1] = JERRY;
			m_nJerryBoard[2][2] = JERRY;
			m_nJerryBoard[6][1] = JERRY;
			m_nJerryBoard[6][2] = JERRY;
			m_nJerryBoard[7][1] = JERRY;
			m_nJerryBoard[7][2] = JERRY;

			m_nJerryBoard[1][6] = JERRY;
			m_nJerryBoard[1][7] = JERRY;
			m_nJerryBoard[2][6] = JERRY;
			m_nJerryBoard[2][7] = JERRY;
			m_nJerryBoard[6][6] = JERRY;
			m_nJerryBoard[6][7] = JERRY;
			m_nJerryBoard[7][6] = JERRY;
			m_nJerryBoard[7][7] = JERRY;
		}
		else if (Global.g_nCurLevel == 33)
		{
			for (int i = 2; i < 7; i++)
			{
				m_nBoard[2][i] = NONE_POS;
				m_nBoard[6][i] = NONE_POS;

				m_nBoard[3][2] = NONE_POS;
				m_nBoard[5][2] = NONE_POS;

				m_nBoard[3][6] = NONE_POS;
				m_nBoard[5][6] = NONE_POS;
			}
		}
		else if (Global.g_nCurLevel == 34)
		{
			m_nBoard[0][3] = NONE_POS;
			m_nBoard[0][4] = NONE_POS;
			m_nBoard[0][5] = NONE_POS;
			m_nBoard[8][3] = NONE_POS;
			m_nBoard[8][4] = NONE_POS;
			m_nBoard[8][5] = NONE_POS;
			m_nBoard[4][4] = NONE_POS;

			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
		else if (Global.g_nCurLevel == 35)
		{
			for (int i = 0; i < 9; i=i+2)
				m_nBoard[i][6] = BLOCK;
			for (int i = 1; i < 9; i = i + 2)
				m_nBoard[i][5] = BLOCK;
		}
		else if (Global.g_nCurLevel == 36)
		{
			for (int i = 0; i < 3; i++)
			{
				m_nBoard[i][6] = BLOCK;
				m_nBoard[i+6][6] = BLOCK;

				m_nBoard[2][i + 6] = BLOCK;
				m_nBoard[6][i + 6] = BLOCK;
			}
			for (int i = 0; i < 2; i++)
			{
				m_nJerryBoard[i][7] = JERRY;
				m_nJerryBoard[i][8] = JERRY;
				m_nJerryBoard[i + 7][7] = JERRY;
				m_nJerryBoard[i + 7][8] = JERRY;
			}
			for (int i = 0; i < 9; i++)
				m_nJerryBoard[4][i] = JERRY;

			for (int i = 0; i < 3; i++)
			{
				m_nJerryBoard[3][i + 6] = JERRY;
				m_nJerryBoard[5][i + 6] = JERRY;
			}
		}
		else if (Global.g_nCurLevel == 37)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nJerryBoard[i][5] = JERRY;
				m_nJerryBoard[i][6] = JERRY;
				m_nJerryBoard[i][7] = JERRY;
				m_nJerryBoard[i][8] = JERRY;
			}

			for (int i = 0; i < 9; i = i + 2)
			{
				m_nBoard[i][6] = BLOCK;
				m_nBoard[i][8] = BLOCK;
			}

			for (int i = 1; i < 9; i = i + 2)
			{
				m_nBoard[i][5] = BLOCK;
				m_nBoard[i][7] = BLOCK;
			}
		}
		else if (Global.g_nCurLevel == 39)
		{
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 5; j++)
					m_nBoard[i][j] = NONE_POS;

			for(int i = 3; i < 6; i++)
				for (int j = 0; j < 2; j++)
					m_nBoard[i][j] = NONE_POS;

			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 9; j++)
					if (m_nBoard[i][j] != NONE_POS)
						m_nJerryBoard[i][j] = JERRY;
		}
	}
	
	/**
	 * Builds a level from scratch: lays out the map, deals a random color to each EMPTY_POS cell,
	 * then chains chosen cells by adding CHAIN_CANDY to whatever they now hold. The random colors
	 * can form ready-made runs; setUnMatch is the method here that breaks a found run.
	 */
	@SuppressWarnings("static-access")
	void startLevel()
	{
		initMapInfo();
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				// MathLib.random with bounds 0 and count-1 gives a color from 0 to count-1
				// inclusive, for example 0..4 on a five-color level.
				if (m_nBoard[i][j] == EMPTY_POS)
					m_nBoard[i][j] = MathLib.random(0, getColorCountPerLevel() - 1);
			}
		}

		// These additions must follow the color fill, since a chain stores its color as value
		// minus 36: a cell holding 3 becomes 39.
		if (Global.g_nCurLevel == 24)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][6] += CHAIN_CANDY;
			}
		}
		else if (Global.g_nCurLevel == 35)
		{
			for (int i = 0; i < 9; i = i + 2)
				m_nBoard[i][5] += CHAIN_CANDY;

			for (int i = 1; i < 9; i = i + 2)
				m_nBoard[i][6] += CHAIN_CANDY;
		}
		else if (Global.g_nCurLevel == 36)
		{
			for (int i = 0; i < 9; i++)
				m_nBoard[4][i] += CHAIN_CANDY;

			for (int i = 0; i < 3; i++)
			{
				m_nBoard[3][i + 6] += CHAIN_CANDY;
				m_nBoard[5][i + 6] += CHAIN_CANDY;
			}

			m_nBoard[0][8] += CHAIN_CANDY;
			m_nBoard[8][8] += CHAIN_CANDY;
		}
		else if (Global.g_nCurLevel == 37)
		{
			for (int i = 0; i < 9; i = i + 2)
			{
				m_nBoard[i][5] += CHAIN_CANDY;
				m_nBoard[i][7] += CHAIN_CANDY;
			}

			for (int i = 1; i < 9; i = i + 2)
			{
				m_nBoard[i][6] += CHAIN_CANDY;
				m_nBoard[i][8] += CHAIN_CANDY;
			}
		}
		else if (Global.g_nCurLevel == 38)
		{
			for (int i = 0; i < 9; i++)
			{
				m_nBoard[i][8] += CHAIN_CANDY;
			}

			m_nBoard[4][4] += CHAIN_CANDY;
		}
		else if (Global.g_nCurLevel == 39)
		{
			// Starts at index 2 because [5][0] and [5][1] are holes on this level, so only open
			// cells on that line are chained.
			for (int i = 2; i < 9; i++)
				m_nBoard[5][i] += CHAIN_CANDY;
		}
	}	
	
	/**
	 * Fills cell (nX,nY) with a new gem. On ingredient levels (condition R_ITEM_C), a 1-in-30 roll
	 * can place COIN_CHEST or MAGIC_LAMP instead, but only while ingredients remain and some type
	 * is still below its spawn quota; otherwise the cell gets a random color, as in startLevel.
	 */
	@SuppressWarnings("static-access")
	void createGems(int nX, int nY)
	{
		if (Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C)
		{
			// MathLib.random(0, 29) is spread over 30 values, so comparing with 29 gives the
			// 1-in-30 chance; the quota checks keep the number placed from passing
			// Global.g_nItemCondition.
			if (MathLib.random(0, 29) == 29 && !getAllIngredients() && (m_nAppeardItemCount[0] < Global.g_nItemCondition[Global.g_nCurLevel][0] || m_nAppeardItemCount[1] < Global.g_nItemCondition[Global.g_nCurLevel][1]))
			{
				int nItemType = -1;
				// When both types are still needed and under quota, one is picked at random by
				// offsetting a random ingredient index by COIN_CHEST; otherwise the one type still
				// open is chosen, with the coin chest checked first.
				if (m_nItemCondition[0] > 0 && m_nItemCondition[1] > 0 && m_nAppeardItemCount[0] < Global.g_nItemCondition[Global.g_nCurLevel][0] && m_nAppeardItemCount[1] < Global.g_nItemCondition[Global.g_nCurLevel][1])
				{
					nItemType = MathLib.random(0, Global.INGREDIENT_COUNT - 1) + COIN_CHEST;
				}
				else if (m_nItemCondition[0] > 0 && Global.g_nItemCondition[Global.g_nCurLevel][0] > m_nAppeardItemCount[0])
					nItemType = COIN_CHEST;
				else if (m_nItemCondition[1] > 0 && Global.g_nItemCondition[Global.g_nCurLevel][1] > m_nAppeardItemCount[1])
					nItemType = MAGIC_LAMP;


				// The placed count rises only for the type actually written, so later quota checks
				// stay accurate.
				if (nItemType == COIN_CHEST)
				{
					m_nAppeardItemCount[0]++;
				}

				else if (nItemType == MAGIC_LAMP)
				{
					m_nAppeardItemCount[1]++;
				}
				m_nBoard[nX][nY] = nItemType;
			}
			else
				m_nBoard[nX][nY] = MathLib.random(0, getColorCountPerLevel() - 1);
		}
		else
		{
			m_nBoard[nX][nY] = MathLib.random(0, getColorCountPerLevel() - 1);
		}
	}

	/**
	 * Number of colors dealt on the current level: 6 by default, 5 or 4 for the listed levels and
	 * 3 on level 30. Callers pass count-1 as the upper bound to MathLib.random, and setUnMatch
	 * wraps colors at this count.
	 */
	int getColorCountPerLevel()	{
		
		int nAppearGemCount = GEMS_SORT_COUNT;

		if (Global.g_nCurLevel == 8 || Global.g_nCurLevel == 10 || Global.g_nCurLevel == 11 || Global.g_nCurLevel == 16 || Global.g_nCurLevel == 18 || Global.g_nCurLevel == 19 || Global.g_nCurLevel == 21)
			nAppearGemCount = 5;

		if (Global.g_nCurLevel == 17 || Global.g_nCurLevel == 15 || Global.g_nCurLevel == 14 || Global.g_nCurLevel == 23 || Global.g_nCurLevel == 33)
				nAppearGemCount = 4;

		if (Global.g_nCurLevel == 30)
			nAppearGemCount = 3;

		return nAppearGemCount;
	}
	
	
	/**
	 * Queues one match from m_nBoard into m_arrRemovableGems and reports whether it did. It
	 * refuses while earlier removals are still queued, and during a pair search, when compareGems
	 * would read m_nSearchBoard. compareGems returns at the first run it finds, so a board with
	 * several runs needs one call per run after the previous batch is cleared.
	 */
	boolean getSameGems()
	{
		if (m_arrRemovableGems.size() > 0)
			return false;
		if (m_bFindPair)
		{
			return false;
		}
		else if (compareGems())
		{
			int nIndex;
			if (m_arrEqualGemsX.size() >= 3)
			{
				for (nIndex = 0; nIndex < m_arrEqualGemsX.size(); nIndex++)
				{
					m_arrRemovableGems.add(m_arrEqualGemsX.elementAt(nIndex));
				}
			}
			// Both lists are cleared even when a run is too short, so the next compareGems starts
			// empty.
			m_arrEqualGemsX.removeAllElements();
			if (m_arrEqualGemsY.size() >= 3)
			{
				for (nIndex = 0; nIndex < m_arrEqualGemsY.size(); nIndex++)
				{
					m_arrRemovableGems.add(m_arrEqualGemsY.elementAt(nIndex));
				}
			}
			m_arrEqualGemsY.removeAllElements();
			// Three or more queued cells means at least one full run was copied.
			if (m_arrRemovableGems.size() >= 3)
			{
				m_bExChangeMade = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans cells in order of x, then y, and stops at the first cell whose run of matching colors
	 * along x or along y has three or more cells. A run along x also looks up the y-run through
	 * each of its cells, so an L or T shape ends up split between the two lists. It returns true
	 * with the run left in the lists, or false with both lists empty.
	 */
	boolean compareGems()
	{
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				int nGemType = m_nBoard[i][j];
				if(m_bFindPair)
					nGemType = m_nSearchBoard[i][j];
				// Holes, empty and changing cells are negative and skipped; blocks, items and
				// explosions pass this test, but findEqualGems never adds them, so their runs stay
				// empty.
				if (nGemType > -1)
				{
					// Direction 0 collects the contiguous run through (i,j) along the first index.
					findEqualGems(i, j, nGemType, 0);
					if (m_arrEqualGemsX.size() < 3)
					{
						m_arrEqualGemsX.removeAllElements();
					}
					else
					{
						// Each cell of the x-run is checked for a crossing y-run; the y list is
						// cleared whenever its total is still under three, so a short crossing run
						// is dropped before the next cell is tried.
						for (int index = 0; index < m_arrEqualGemsX.size(); index++)
						{
							String []arr=m_arrEqualGemsX.elementAt(index).split(",");
							int nXX = Integer.valueOf(arr[0]);
							findEqualGems(nXX, j, nGemType, 1);
							if (m_arrEqualGemsY.size() < 3)
								m_arrEqualGemsY.removeAllElements();
						}
					}
					// The start cell's own y-run is tried last; if that cell is already in the
					// list from the loop above, findEqualGems returns at once.
					findEqualGems(i, j, nGemType, 1);
					if (m_arrEqualGemsY.size() < 3)
						m_arrEqualGemsY.removeAllElements();
					if (m_arrEqualGemsX.size() >= 3 || m_arrEqualGemsY.size() >= 3)
						return true;
				}
			}
		}
		return false;
	}
	/**
	 * Recursively gathers the run through (nX,nY) along one axis: direction 0 steps the first
	 * index by one each way, direction 1 the second. A cell joins only if its value is a color or
	 * chained color (0..17 or 36 up) and equals nGemType or nGemType plus 6, 12 or 36. Matching is
	 * relative to the start value, so starting from plain 2 picks up 2, 8, 14 and 38, while
	 * starting from row bomb 8 matches 8 and 14 but not plain 2.
	 */
	void findEqualGems(int nX, int nY, int nGemType, int nDirection)
	{
		// Off-board neighbors end the recursion here, so a run stops at the edge.
		if (nX < 0 || nY < 0 || nX >= ROW_COUNT || nY >= ROW_COUNT)
			return ;
		 int nTmpGemType = m_nBoard[nX][nY];
		 if (m_bFindPair)
			 nTmpGemType = m_nSearchBoard[nX][nY];
			
		if ((nTmpGemType >= CHAIN_CANDY || (nTmpGemType >= 0 && nTmpGemType < CHANGE_COLOR_CANDY)) && (nTmpGemType == nGemType || nTmpGemType == nGemType + ROW_BOMB_CANDY || nTmpGemType == nGemType + AROUND_BOMB_CANDY || nTmpGemType == nGemType+ CHAIN_CANDY))
		{
			// Each stored "x,y,type" string is parsed to detect a cell already listed; without
			// this check, two matching neighbors would recurse into each other forever.
			if (nDirection == 0)
				for (int i = 0; i < m_arrEqualGemsX.size(); i++)
				{
					String[] arr = m_arrEqualGemsX.elementAt(i).split(",");
					if (Integer.parseInt(arr[0]) == nX && Integer.parseInt(arr[1]) == nY)
						return ;
				}
			else if (nDirection == 1)
				for (int i = 0; i < m_arrEqualGemsY.size(); i++)
				{
					String[] arr = m_arrEqualGemsY.elementAt(i).split(",");
					if (Integer.parseInt(arr[0]) == nX && Integer.parseInt(arr[1]) == nY)
						return ;
				}
			// Stores the cell's actual value rather than nGemType, so later readers such as
			// setUnMatch see the real special type.
			if (nDirection == 0)
				m_arrEqualGemsX.add(String.format("%d,%d,%d", nX, nY, nTmpGemType));
			else if (nDirection == 1)
				m_arrEqualGemsY.add(String.format("%d,%d,%d", nX, nY, nTmpGemType));
			if (nDirection == 0)
			{
				findEqualGems(nX - 1, nY, nGemType, 0);
				findEqualGems(nX + 1, nY, nGemType, 0);
			}

			if (nDirection == 1)
			{
				findEqualGems(nX, nY - 1, nGemType, 1);
				findEqualGems(nX, nY + 1, nGemType, 1);
			}
		}

	}
	/**
	 * Reports whether any single swap of two neighboring gems would make a run. It copies m_nBoard
	 * into m_nSearchBoard and, with m_bFindPair set, tries every cell against its four neighbors
	 * when both hold a value from 0 to 18, undoing each swap before the next. compareGems scans
	 * the whole scratch board, so a run already on m_nBoard also makes this return true. Chained
	 * candies, items and blocks are never swapped here.
	 */
	boolean findPair()
	{
		m_bFindPair = true;
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				// The copy is refreshed on each call, so the search sees the current board.
				m_nSearchBoard[i][j] = m_nBoard[i][j];
			}
		}
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				int nStartGem = m_nSearchBoard[i][j];
				// Only colors, bombs and the change-color candy (0..18) are tried, on either side
				// of a swap.
				if (nStartGem < 0 || nStartGem > CHANGE_COLOR_CANDY)
					continue;
					
				for (int k = 0; k < 4; k++)
				{
					int nToX = i + arrDirections[k][0];
					int nToY = j + arrDirections[k][1];
					if (nToX < 0 || nToX >= ROW_COUNT || nToY < 0 || nToY >= ROW_COUNT)
						continue;
					int nToGem = m_nSearchBoard[nToX][nToY];
					if (nToGem < 0 || nToGem > CHANGE_COLOR_CANDY)
						continue;
					// Example: a 3 at (2,4) beside a 5 at (3,4) is tried as a 5 at (2,4) and a 3
					// at (3,4).
					m_nSearchBoard[i][j] = nToGem;
					m_nSearchBoard[nToX][nToY] = nStartGem;
					boolean bExist = false;
					if (compareGems())
						bExist = true;
					// The swap is undone and the lists are cleared before the result is used, so
					// neither the scratch board nor the shared lists keep trial state.
					m_nSearchBoard[i][j] = nStartGem;
					m_nSearchBoard[nToX][nToY] = nToGem;
					m_arrEqualGemsX.removeAllElements();
					m_arrEqualGemsY.removeAllElements();
					if (bExist)
					{
						// Reset before returning, so later compareGems calls read m_nBoard again.
						m_bFindPair = false;
						return bExist;
					}
				}
			}
		}
		m_bFindPair = false;
		return false;
	}
	
	
	/**
	 * Rerolls every plain color 0..5 using the level's color count; specials, chained candies,
	 * items, blocks and holes keep their cells.
	 */
	void replaceAllGems()
	{
		for (int i = 0; i < ROW_COUNT; i++)
			for (int j = 0; j < ROW_COUNT; j++)
				if (m_nBoard[i][j] >= 0 && m_nBoard[i][j] < GEMS_SORT_COUNT)
					m_nBoard[i][j] = MathLib.random(0, getColorCountPerLevel() - 1);
	}
	
	/**
	 * Applies the effect of swapping two specials, or a special with a color, given both cells and
	 * their values. It returns true for the four handled pairings and false, changing nothing, for
	 * any other. Change-color pairings rewrite the board or queue cells; bomb pairings also set
	 * GameLayer fields for the two line effects.
	 */
	@SuppressWarnings("static-access")
	boolean processEspecialGems(int nFromX, int nFromY, int nFromGem, int nToX, int nToY, int nToGem)
	{
		// Change-color candy (18) with a row bomb of color c: every c, c+6 and c+12 on the board,
		// and the bomb cell, become explosion c+24. Example: bomb 8 gives c 2, so every 2, 8 and
		// 14 turns into 26, while a chained 38 is left as is.
		if ((nFromGem == CHANGE_COLOR_CANDY && nToGem < AROUND_BOMB_CANDY && nToGem >= ROW_BOMB_CANDY) || (nToGem == CHANGE_COLOR_CANDY && nFromGem < AROUND_BOMB_CANDY && nFromGem>= ROW_BOMB_CANDY))
		{
			int nGemType;

			if (nFromGem == CHANGE_COLOR_CANDY)
			{
				nGemType = nToGem - ROW_BOMB_CANDY;
				m_nBoard[nToX][nToY] = nGemType + EXPLOSION_ROW_BOMB_CANDY;
			}
			else
			{
				nGemType = nFromGem - ROW_BOMB_CANDY;
				m_nBoard[nFromX][nFromY] = nGemType + EXPLOSION_ROW_BOMB_CANDY;
			}
			// The candy cell itself keeps the value 18; only cells of color c in plain, row-bomb
			// or around-bomb form are converted.
			for (int i = 0; i < ROW_COUNT; i++)
				for (int j = 0; j < ROW_COUNT; j++)
					if (m_nBoard[i][j] == nGemType || m_nBoard[i][j] == (nGemType + ROW_BOMB_CANDY) || m_nBoard[i][j] == (nGemType + AROUND_BOMB_CANDY))
						m_nBoard[i][j] = nGemType + EXPLOSION_ROW_BOMB_CANDY;
		}
		else if ((nFromGem == CHANGE_COLOR_CANDY && nToGem < GEMS_SORT_COUNT && nToGem >= GENERAL_CANDY) || (nToGem == CHANGE_COLOR_CANDY && nFromGem < GEMS_SORT_COUNT && nFromGem >= GENERAL_CANDY))
		{
			// Change-color candy with plain color c: every c and chained c+36 on the board is
			// queued for removal, and every around bomb c+12 becomes explosion c+30, while row
			// bombs of color c are untouched. The candy cell is not queued here.
			int nGemType;
			GameLayer.getInstance().m_bEffectChangeColor = true;
			if (nFromGem == CHANGE_COLOR_CANDY)
			{
				nGemType = nToGem;
				m_nBoard[nToX][nToY] = nGemType;
			}
			else
			{
				nGemType = nFromGem;
				m_nBoard[nFromX][nFromY] = nGemType;
			}	
			for(int i = 0;i < ROW_COUNT; i++)
				for(int j = 0; j < ROW_COUNT; j++)
				{
					if (m_nBoard[i][j] == nGemType || m_nBoard[i][j] == nGemType + CHAIN_CANDY)
					{
						m_arrRemovableGems.add(String.format("%d,%d,%d", i, j, m_nBoard[i][j]));
					}
					if (m_nBoard[i][j] == nGemType + AROUND_BOMB_CANDY)
					{
						m_nBoard[i][j] = nGemType + EXPLOSION_AROUND_BOMB_CANDY;
					}
				}
		}
		else if(nFromGem >= ROW_BOMB_CANDY && nFromGem < AROUND_BOMB_CANDY && nToGem >= ROW_BOMB_CANDY && nToGem < AROUND_BOMB_CANDY)
		{
			// Two row bombs: both revert to plain colors, then the whole line at y=nFromY and the
			// whole line at x=nToX are queued. isRemovable excludes only negatives and the two
			// ingredients, so blocks and chains on those lines are queued too.
			m_nBoard[nFromX][nFromY] = nFromGem - ROW_BOMB_CANDY;
			m_nBoard[nToX][nToY] = nToGem - ROW_BOMB_CANDY;

			for(int i = 0;i < ROW_COUNT; i++)
			{
				int nGemType = m_nBoard[i][nFromY];
				if(isRemovable(nGemType))
					m_arrRemovableGems.add(String.format("%d,%d,%d", i, nFromY, nGemType));

				nGemType = m_nBoard[nToX][i];
				if(isRemovable(nGemType))
					m_arrRemovableGems.add(String.format("%d,%d,%d", nToX, i, nGemType));
			}

			// The first effect runs along x at y=nFromY (X -1, start at screen width), the second
			// along y at x=nToX (Y -1, start at screen height); the coordinate set to -1 is the
			// one the line spans.
			GameLayer.getInstance().m_bDrawBombEffect = true;
			int nClrIndex = m_nBoard[nFromX][nFromY];
			// The color index falls back to ROW_BOMB_CANDY (6) whenever the cell does not hold a
			// plain color 0..5.
			if(nClrIndex >= ROW_BOMB_CANDY || nClrIndex < GENERAL_CANDY)
				nClrIndex = ROW_BOMB_CANDY;
			GameLayer.getInstance().m_nClrBombEffectIndex = nClrIndex;
			GameLayer.getInstance().m_nDrawBombEffectX = -1;
			GameLayer.getInstance().m_nDrawBombEffectY = nFromY; 
			GameLayer.getInstance().m_nBombEffectDrawingTmpPos = (int)Global.SCREEN_WIDTH;
			GameLayer.getInstance().m_bDrawBombEffect1 = true;
			nClrIndex = m_nBoard[nToX][nToY];
			if(nClrIndex >= ROW_BOMB_CANDY || nClrIndex < GENERAL_CANDY)
				nClrIndex = ROW_BOMB_CANDY;
			GameLayer.getInstance().m_nClrBombEffectIndex1 = nClrIndex;
			GameLayer.getInstance().m_nDrawBombEffectX1 = nToX;
			GameLayer.getInstance().m_nDrawBombEffectY1 = -1;
			GameLayer.getInstance().m_nBombEffectDrawingTmpPos1 = (int)Global.SCREEN_HEIGHT;

			return true;
		}
		else if(( nFromGem >= ROW_BOMB_CANDY &&  nFromGem < AROUND_BOMB_CANDY &&  nToGem >= AROUND_BOMB_CANDY &&  nToGem < CHANGE_COLOR_CANDY) ||
		 ( nToGem >= ROW_BOMB_CANDY &&  nToGem < AROUND_BOMB_CANDY &&  nFromGem >= AROUND_BOMB_CANDY &&  nFromGem < CHANGE_COLOR_CANDY))
		{			
			// Row bomb with around bomb, in either order: % GEMS_SORT_COUNT reduces both to their
			// color (8 becomes 2, 14 becomes 2), then three full lines are queued around each
			// cell.
			m_nBoard[nFromX][nFromY] = nFromGem % GEMS_SORT_COUNT;
			m_nBoard[nToX][nToY] = nToGem % GEMS_SORT_COUNT;
			
			// Lines x = nFromX-1 to nFromX+1 across every y; indexes off the board are skipped, so
			// when nFromX is 0 only x 0 and 1 are used.
			for(int i = 0;i < ROW_COUNT; i++)
			{
				for(int j = nFromX - 1; j <= nFromX + 1; j++)
				{
					if(j >= ROW_COUNT || j < 0)
						continue;
					int nGemType = m_nBoard[j][i];
					if(isRemovable(nGemType))
						 m_arrRemovableGems.add(String.format("%d,%d,%d", j, i, nGemType));
				}
			}
			// Lines y = nToY-1 to nToY+1 across every x, clipped the same way.
			for(int i = 0;i < ROW_COUNT; i++)
			{
				for(int j = nToY - 1; j <= nToY + 1; j++)
				{
					if(j >= ROW_COUNT || j < 0)
						continue;
					int nGemType = m_nBoard[i][j];
					if(isRemovable(nGemType))
						 m_arrRemovableGems.add(String.format("%d,%d,%d", i, j, nGemType));
				}
			}
			// The effect pair mirrors the row-bomb case: the first spans y at x=nFromX using
			// screen height, the second spans x at y=nToY using screen width.
			GameLayer.getInstance().m_bDrawBombEffect = true;
			int nClrIndex = m_nBoard[nFromX][nFromY];
			if(nClrIndex >= ROW_BOMB_CANDY || nClrIndex < GENERAL_CANDY)
				nClrIndex = ROW_BOMB_CANDY;
			GameLayer.getInstance().m_nClrBombEffectIndex = nClrIndex;
			GameLayer.getInstance().m_nDrawBombEffectX = nFromX;
			GameLayer.getInstance().m_nDrawBombEffectY = -1; 
			GameLayer.getInstance().m_nBombEffectDrawingTmpPos = (int)Global.SCREEN_HEIGHT;
			GameLayer.getInstance().m_bDrawBombEffect1 = true;

			nClrIndex = m_nBoard[nToX][nToY];
			if(nClrIndex >= ROW_BOMB_CANDY || nClrIndex < GENERAL_CANDY)
				nClrIndex = ROW_BOMB_CANDY;
			GameLayer.getInstance().m_nClrBombEffectIndex1 = nClrIndex;
			GameLayer.getInstance().m_nDrawBombEffectX1 = -1;
			GameLayer.getInstance().m_nDrawBombEffectY1 = nToY;
			GameLayer.getInstance().m_nBombEffectDrawingTmpPos1 = (int)Global.SCREEN_WIDTH;

			return true;
		}
		else
			return false;

		// Both change-color branches leave the if chain without returning, so they reach this
		// true.
		return true;
	}
	
	
	/**
	 * True only when no cell holds CHANGING_GEM; holes and EMPTY_POS cells do not count against
	 * it.
	 */
	boolean isFilledAllCells()
	{
		for (int i = 0; i < ROW_COUNT; i++)
			for (int j = 0; j < ROW_COUNT; j++)
				if(m_nBoard[i][j] == CHANGING_GEM)
					return false;
		return true;
	}
	
	/**
	 * Any non-negative value except the two ingredients, so colors, specials, chains, explosions
	 * and BLOCK all qualify.
	 */
	boolean isRemovable(int nGemType)
	{
		return nGemType > -1 && nGemType != MAGIC_LAMP && nGemType != COIN_CHEST;
	}

	/**
	 * Non-negative values below CHAIN_CANDY except BLOCK; ingredients and explosions count as
	 * movable, chained candies do not.
	 */
	boolean isMoveable(int nGemType)
	{
		return nGemType > -1 && nGemType != BLOCK && nGemType < CHAIN_CANDY;
	}

	/**
	 * Primes every bomb on the board for explosion and fires every change-color candy. Each cell's
	 * value is read once before any change, so a bomb converted in this pass is not converted
	 * again.
	 */
	@SuppressWarnings("static-access")
	void makeExplosionWithBombCandy()
	{
		int i, j, row, col;
		for (i = 0; i < ROW_COUNT; i++)
		{
			for (j = 0; j < ROW_COUNT; j++)
			{
				int nGemType = m_nBoard[i][j];
				// Adding 18 maps row bomb 6+c onto EXPLOSION_ROW_BOMB_CANDY+c; for example, 11
				// becomes 29.
				if (nGemType >= ROW_BOMB_CANDY && nGemType < AROUND_BOMB_CANDY)
				{
					m_nBoard[i][j] = nGemType + CHANGE_COLOR_CANDY;
				}

				// Likewise, around bomb 12+c lands on EXPLOSION_AROUND_BOMB_CANDY+c; for example,
				// 12 becomes 30.
				if (nGemType >= AROUND_BOMB_CANDY && nGemType < CHANGE_COLOR_CANDY)
				{
					m_nBoard[i][j] = nGemType + CHANGE_COLOR_CANDY;
				}
				if (nGemType == CHANGE_COLOR_CANDY)
				{
					GameLayer.getInstance().m_bEffectChangeColor = true;
					// Each change-color candy picks its own random color and queues every cell
					// holding exactly that plain value; bombs and chains of that color are not
					// included.
					int nRemoveGemType = MathLib.random(0, getColorCountPerLevel() - 1);
					for (row = 0; row < ROW_COUNT; row++)
					{
						for (col = 0; col < ROW_COUNT; col++)
						{
							if (m_nBoard[row][col] == nRemoveGemType)
							{
								m_arrRemovableGems.add(String.format("%d,%d,%d", row, col, m_nBoard[row][col]));
							}
						}
					}
					// The candy becomes color 0 and is queued itself after the scan, so it is not
					// caught as a match of the random color.
					m_nBoard[i][j] = GENERAL_CANDY;
					m_arrRemovableGems.add(String.format("%d,%d,%d", i, j, m_nBoard[i][j]));
				}

			}
		}
	}

	boolean isExistChangeColorGem()
	{
		for (int i = 0; i < ROW_COUNT; i++)
			for (int j = 0; j < ROW_COUNT; j++)
				if(m_nBoard[i][j] == CHANGE_COLOR_CANDY)
					return true;
		return false;
	}
	
	/**
	 * True if any row or around bomb remains; the two range tests together cover 6..17.
	 */
	boolean isExistEspecialGems()
	{
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				int nGemType = m_nBoard[i][j];
				if((nGemType >= ROW_BOMB_CANDY && nGemType < AROUND_BOMB_CANDY) || (nGemType >= AROUND_BOMB_CANDY && nGemType < CHANGE_COLOR_CANDY))
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True if any explosion cell remains, 24..29 or 30..35; each range is its base plus six.
	 */
	boolean isExistExplosions()
	{
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				int nGemType =m_nBoard[i][j];

				if ((nGemType >= EXPLOSION_ROW_BOMB_CANDY && nGemType < EXPLOSION_ROW_BOMB_CANDY + ROW_BOMB_CANDY) ||
							(nGemType >= EXPLOSION_AROUND_BOMB_CANDY && nGemType < EXPLOSION_AROUND_BOMB_CANDY + ROW_BOMB_CANDY))
					return true;
					
			}
		}
		return false;
	}
	
	/**
	 * True once m_nJerryBoard holds no JERRY; a level that placed none is true from the start.
	 */
	boolean isRemovedAllJerries()
	{
		for (int i = 0; i < ROW_COUNT; i++)
			for (int j = 0; j < ROW_COUNT; j++)
				if (m_nJerryBoard[i][j] == JERRY)
					return false;
		return true;
	}

	/**
	 * Looks for an ingredient on either m_nBoard or m_nTmpBoard.
	 */
	boolean isExistIngredients()
	{
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < ROW_COUNT; j++)
			{
				if (m_nBoard[i][j] == MAGIC_LAMP || m_nBoard[i][j] == COIN_CHEST || m_nTmpBoard[i][j] == MAGIC_LAMP || m_nTmpBoard[i][j] == COIN_CHEST)
					return true;
			}
		}
		return false;
	}
	/**
	 * True when the remaining ingredient counts sum to zero or less, so a level with no targets
	 * counts as all collected.
	 */
	boolean getAllIngredients()
	{
		int nCount = 0;
		for (int i = 0; i < Global.INGREDIENT_COUNT; i++)
		{
			nCount += m_nItemCondition[i];
		}
		if (nCount > 0)
			return false;
		return true;
	}
	/**
	 * Returns the first y below nY at column nX that is not a hole, or -1 when there is none.
	 * Example: with nY 3, a hole at [nX][4] and anything else at [nX][5], it returns 5; with nY 8
	 * it returns -1 at once. EMPTY_POS and BLOCK cells both count as stopping points.
	 */
	int isEndBottom(int nX, int nY)
	{
		int nEndBottomY = -1;
		if (nY + 1 < ROW_COUNT)
			nEndBottomY = nY + 1;

		if (nEndBottomY < ROW_COUNT && nEndBottomY > -1)
		{
			while (true)
			{
				if (m_nBoard[nX][nEndBottomY] != NONE_POS)
				{
					return nEndBottomY;
				}
				nEndBottomY++;
				if(nEndBottomY >= ROW_COUNT)
				{
					nEndBottomY = -1;
					break;
				}
			}
		}
		return nEndBottomY;
	}
	/**
	 * Breaks the run found by compareGems by bumping the middle entry of each list to the next
	 * color, wrapping to 0 at the level's color count. It must run with m_bFindPair false, since
	 * compareGems would otherwise read the scratch board. Only one run changes per call, so a
	 * board with several runs needs repeated calls.
	 */
	void setUnMatch()
	{
		
		if (compareGems())
		{
			String[] arr;
			int nX, nY, nGem;
			int nCount = m_arrEqualGemsX.size();
			if(nCount >= 3)
			{
				// For an x-run found from its lowest cell, the list is in increasing order, so
				// size/2 picks the middle: x 2, 3, 4 gives index 1, which is x 3.
				int nMiddle = nCount / 2;
				arr = m_arrEqualGemsX.elementAt(nMiddle).split(",");
				nX = Integer.parseInt(arr[0]);
				nY = Integer.parseInt(arr[1]);
				nGem = Integer.parseInt(arr[2]);
				int nAnother = nGem + 1;
				// Example: a run of color 5 on a six-color level gives 6, which wraps to 0; a
				// stored special such as 8 also wraps to 0, since 9 passes the count.
				if (nAnother >= getColorCountPerLevel()) nAnother = 0;
				m_nBoard[nX][nY] = nAnother;
			}
			// The y-run, if any, is broken the same way, after the x-run.
			nCount = m_arrEqualGemsY.size();
			if(nCount >= 3)
			{
				int nMiddle = nCount / 2;
				arr = m_arrEqualGemsY.elementAt(nMiddle).split(",");
				nX = Integer.parseInt(arr[0]);
				nY = Integer.parseInt(arr[1]);
				nGem = Integer.parseInt(arr[2]);
				int nAnother = nGem + 1;
				if (nAnother >= getColorCountPerLevel()) nAnother = 0;
				m_nBoard[nX][nY] = nAnother;
			}
			// Both lists are cleared so the next compareGems starts empty.
			m_arrEqualGemsX.removeAllElements();
			m_arrEqualGemsY.removeAllElements();
		}
	}
}
