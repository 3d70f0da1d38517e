/*
 * Runs one level of a match-three board game as a cocos2d layer. It reads the level's settings
 * from Global, builds a fresh CEngine whose integer grid holds every cell's value, and redraws
 * that grid every frame in draw. A scheduled tick, onTime, drives the loop in a fixed order: it
 * refreshes labels, counts down the move or time budget, drains the engine's queued removals in
 * removeEqualGems, drops gems into empty cells with checkBlankCell, fires bombs, and now and then
 * checks for a win or loss. Touch handlers pick a cell and a swipe direction, and changeGem
 * animates the swap with temporary sprites. While a swap or drop runs, the cells involved hold
 * CHANGING_GEM, and the animation callbacks write the real values back.
 */
package com.cyridex.piramid;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.ccColor4F;
import org.cocos2d.utils.javolution.MathLib;

public class GameLayer extends CCLayer {
    /**
     * Shared instance handed out by getInstance; onExit sets it back to null so the next
     * getInstance builds a new layer.
     */
    static GameLayer m_instance = null;
    /**
     * One sprite per item image index, built in initImages and never added as children; draw
     * repositions and visits the same sprite for every cell that uses that image.
     */
    CCSprite[] m_sprCandies;
    CCSprite m_sprSelect;
    
    /**
     * Engine holding the board, jelly and temporary grids plus the queue of cells to remove;
     * onEnter replaces it on every entry.
     */
    CEngine m_eg;
    /**
     * Set only after onEnter has built the engine and every sprite and label; draw skips the board
     * until then, and several sound effects are gated on it.
     */
    public boolean m_bShowedBoard = false;
    /**
     * Counts unpaused ticks since onEnter. Matching is held off for the first 50 ticks, a second
     * passes every 30, results are checked every 40, and around-bombs pulse every 6.
     */
    int m_nTick;
    /**
     * Remaining moves, or seconds on time levels. It starts from the level's condition detail,
     * grows by purchased moves, and falls per successful swap or per 30 ticks.
     */
    int m_nCondition;
    /**
     * Ticks since the last touch that landed on a full board; past 150 the board is checked for
     * any possible move.
     */
    int m_nIdleTime;
    CCSprite m_sprExcellent;
    CCSprite m_sprGood;
    CCLabel m_lblMagicLampCount;
    CCLabel m_lblCoinChestCount;
    CCLabel m_lblStickCount;
    CCSprite m_sprMagicLamp;
    CCSprite m_sprCoinChest;
    CCSprite m_sprStick;
    
    /**
     * While true, the next tap on a movable cell clears it with a stick instead of selecting it.
     */
    boolean m_bPickedStick;

    /**
     * Tags for the result overlays, so getChildByTag can find them and keep each from being added
     * twice.
     */
    final int GAMESUCCESS_TAG = 818;
    final int GAMEOVER_TAG = 819;
    
    /**
     * True from a touch-down on a selectable cell until touch-up; swipes are only read while it is
     * set.
     */
    boolean m_bSelectedGem;
    /**
     * Board coordinates (column, row) of the touched cell and of the neighbour it is being swapped
     * with.
     */
    CGPoint m_ptSelectedGem;
    CGPoint m_ptChangingGem;
    CCSprite m_sprSelectedGem;
    CCSprite m_sprGem1;
    
    CCSprite m_sprGem2;
    /**
     * True while a swap animation runs; touches that would start another swap are refused until
     * onEndChangingAnim clears it.
     */
    boolean m_bSwitching;
    /**
     * Swaps made in the current gesture: 1 means the first swap, which is reversed if it makes no
     * match; the reverse swap takes it to 2 and then back to 0.
     */
    int m_nChangingCount;
    
    /**
     * Values the two cells held before the swap; onEndChangingAnim writes them back crossed over.
     */
    int m_nChangeGem1Type;
    int m_nChangeGem2Type;
    /**
     * Ticks since a triggered bomb was found; processBomb waits until this reaches 7 before
     * detonating.
     */
    int m_nExplosionTime;
    boolean m_bExplosion;
    /**
     * Set once the level's end condition is reached. It blocks new swaps, and later calls to
     * checkGameResult only wait for the board to settle.
     */
    boolean m_bChecked;
    
    /**
     * Makes sure displayGameResult is scheduled at most once per result.
     */
    boolean m_bDisplayedResult;
    /**
     * Lets the result show before the remaining bombs and special gems have cleared.
     */
    boolean m_bFailed;
    /**
     * Screen point of the touch-down; touch-up sets it to zero, and ccTouchesMoved treats zero as
     * no drag in progress.
     */
    CGPoint m_ptSelectedPos;
    /**
     * State of the sword sweep drawn over a row or column bomb: the sweep's pixel position along
     * its axis, the column or row it covers (-1 on the unused axis), and its colour index. draw
     * moves it 25 device pixels per frame.
     */
    public boolean m_bDrawBombEffect;
    
    public int m_nBombEffectDrawingTmpPos;

    public int m_nDrawBombEffectY;
    public int m_nDrawBombEffectX; 
    public int m_nClrBombEffectIndex;
    /**
     * A second sweep whose fields draw handles in the same way as the first.
     */
    public boolean m_bDrawBombEffect1;
    public int m_nBombEffectDrawingTmpPos1;
    
    public int m_nDrawBombEffectY1;
    public int m_nDrawBombEffectX1; 
    
    public int m_nClrBombEffectIndex1;
    
    /**
     * Combo state: touch-down resets both, and each removal batch after the first one in a chain
     * multiplies its score by the running count.
     */
    boolean m_bContinouslyMakingTick;
    int m_nContinouslyCount;
    CCLabel m_lblScore;
    
    public boolean m_bEffectChangeColor;
    /**
     * Set once the end condition is reached; onTime then sets off the remaining bomb candies every
     * 30 ticks.
     */
    boolean m_bConditionRemovedSuccessfully;
    CCLabel m_lblCondition;

	/**
	 * Cell width and height in device pixels, scaled from 34 by 32 design units; the offsets inset
	 * the first cell from the board's top-left corner.
	 */
	final float CELL_SIZE_X = Global.iDevPixelX(34f);
	final float CELL_SIZE_Y = Global.iDevPixelY(32f);
	final float OFFSET_X = Global.iDevPixelX(5f);
	final float OFFSET_Y = Global.iDevPixelY(5f);
	
	/**
	 * Board image number for each level index: 40 entries, so g_nCurLevel must stay between 0 and
	 * 39.
	 */
	int nBoardImgIndex[] = 
	{
		1,2,3,4,5,6,7,8,9,10,
		6,11,13,14,15,12,16,17,18,19,
		28,15,28,20,28,22,28,28,21,28,
		25,23,24,26,21,28,28,28,28,27
	};
	
	/**
	 * Top-left corner of the board for each level, in design units, also indexed by g_nCurLevel
	 * over 40 entries.
	 */
	CGPoint ptAryStartBoardPos[] = 
	{
		CGPoint.ccp(170f,240f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(186f,274f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(200f,307f),
		CGPoint.ccp(219f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(170f,274f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(219f,307f),
		CGPoint.ccp(167f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,238f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,238f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(217f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(183f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f),
		CGPoint.ccp(151f,307f)
	};
	
	/**
	 * Board corner for the current level, set by setBoardStartPos; every cell position and hit
	 * rectangle is measured from it.
	 */
	CGPoint m_ptStartBoard;
	/**
	 * Score-popup colours, indexed by the colour index that removeEqualGems works out for a batch.
	 */
	ccColor3B clrGems[] = 
	{
			ccColor3B.ccc3(0xfe,0x00,0xff),//item0
			ccColor3B.ccc3(0x1b,0xff,0x05),//item1
			ccColor3B.ccc3(0x0f,0xfe,0xfc),//item2
			ccColor3B.ccc3(0xfd,0x19,0x19),//item3
			ccColor3B.ccc3(0xff,0xfc,0x45),//item4
			ccColor3B.ccc3(0xff,0xcf,0x74),//item5
			ccColor3B.ccRED
	};
    /**
     * Forwards each scheduler update to onTime. onEnter schedules it, and displayGameResult
     * unschedules it on success.
     */
    private UpdateCallback tickCallback = new UpdateCallback()
    {
        public void update(float d)
        {
            onTime(d);
        }
    };

    /**
     * Enables touches so that the ccTouches handlers below receive events.
     */
    GameLayer()
    {
        super();
        isTouchEnabled_ = true;
    }
    
    /**
     * Creates the layer lazily on the first call, and again after onExit has cleared it.
     */
    public static GameLayer getInstance()
    {           
               if (m_instance == null)
                    m_instance = new GameLayer();            
               return m_instance;
    }

    @Override
    public void onEnter()
    {
            super.onEnter();
            //Load background.
    		CCSprite sprBg = CCSprite.sprite(String.format("game_bg%d.png",1+Global.g_nCurLevel/10));
    		addChild(sprBg, -2);
    		sprBg.setPosition(Global.SCREEN_WIDTH / 2f, Global.SCREEN_HEIGHT / 2f);
    		sprBg.setScaleX(Global.scaleX);
    		sprBg.setScaleY(Global.scaleY);
    		
    		// Picks one of the two level tracks at random.
    		if(MathLib.random( 0, 1 ) == 0)
    			Global.playBackground(Global._BGM_ID.B_LEVEL1);
    		else
    			Global.playBackground(Global._BGM_ID.B_LEVEL2);

            // Resets all per-level state and the global score, because a fresh layer also runs
            // through here on each entry.
            m_bSelectedGem = false;
    		m_nChangingCount = 0;
    		m_nTick = 0;
    		m_nExplosionTime = 0;
    		m_bExplosion = false;
    		Global.g_nGameScore = 0;
    		m_bChecked = false;
    		m_bDisplayedResult = false;
    		m_nIdleTime = 0;
    		m_bFailed = false;
    		m_bDrawBombEffect = false;
    		m_bPickedStick = false;
    		m_bContinouslyMakingTick = false;
    		m_nContinouslyCount = 0;
    		m_bEffectChangeColor = false;
    		m_bConditionRemovedSuccessfully = false;
    		
    		m_eg = new CEngine();
    		
    		// On item levels the engine gets its own copy of the item targets, which
    		// checkIsIngredient counts down as items reach the bottom.
    		if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C)
    		{
    		    for(int i=0;i<Global.INGREDIENT_COUNT;i++){
    		    	m_eg.m_nItemCondition[i] = Global.g_nItemCondition[Global.g_nCurLevel][i];
    		    	m_eg.m_nAppeardItemCount[i] = 0;
    		    }
    		}
    		
    		// Clears the temporary grid that holds a gem's value while it is falling. Both loops
    		// use ROW_COUNT, so the board is square.
    		for(int i=0; i<CEngine.ROW_COUNT; i++)
    			for(int j=0; j<CEngine.ROW_COUNT; j++){
    				m_eg.m_nTmpBoard[i][j] = CEngine.NONE_POS;
    			}

    		// The engine fills its board first, and the start point must be set before initImages
    		// places the board sprite.
    		m_eg.startLevel();
    		
    		setBoardStartPos();
    		
    		initImages();
    		initLabels();
    		initButtons();
    		m_bShowedBoard = true;
    		
            // Scheduled last, because onTime uses labels and sprites that the init methods create.
            schedule(tickCallback);
    }
    
    void setBoardStartPos(){
    	// Lifts the level's corner by 13 design units; level 0 gives (170, 253).
    	m_ptStartBoard = CGPoint.ccp(ptAryStartBoardPos[Global.g_nCurLevel].x ,ptAryStartBoardPos[Global.g_nCurLevel].y+13f);
    }
    
    void initImages(){
		CCSprite sprBoard = CCSprite.sprite(String.format("board%d.png",nBoardImgIndex[Global.g_nCurLevel]));
		addChild(sprBoard, -1);
		sprBoard.setScaleX(Global.scaleX);
		sprBoard.setScaleY(Global.scaleY);
		// Anchored at its top-left so that the sprite's corner matches m_ptStartBoard, from which
		// every cell offset is measured.
		sprBoard.setAnchorPoint(0, 1f);
		sprBoard.setPosition(Global.iDevPixelX(m_ptStartBoard.x), Global.iDevPixelY(m_ptStartBoard.y));

		CCSprite sprInforBar = CCSprite.sprite("game_info_bg.png");
		addChild(sprInforBar);
		sprInforBar.setScaleX(Global.scaleX);
		sprInforBar.setScaleY(Global.scaleY);
		sprInforBar.setPosition(Global.iDevPixelX(66f+1f),Global.SCREEN_HEIGHT/2f+Global.iDevPixelY(12f));
	
		m_sprStick = CCSprite.sprite("stick.png");
		m_sprStick.setScaleX(Global.scaleX);
		m_sprStick.setScaleY(Global.scaleY);
		addChild(m_sprStick);
		// Parked off-screen at (-100, -100) until a stick is armed and follows the finger.
		m_sprStick.setPosition(-100f,-100f);

	    // Images item0 to item23; any value that draw or the sprite lookup maps to an index must
	    // fall below 24.
	    m_sprCandies = new CCSprite[24];
	    for(int i=0; i<24; i++){
	    	m_sprCandies[i] = CCSprite.sprite(String.format("item%d.png",i));
	    }
	       
    }
    
    void initLabels(){
    	CCLabel lblTargetScore = CCLabel.makeLabel(String.format("%d",Global.g_nTargetScore[Global.g_nCurLevel]),"Candcu__.ttf",Global.iDevPixelX(18f));
    	addChild(lblTargetScore);
    	lblTargetScore.setPosition(Global.iDevPixelX(79f+1f),Global.iDevPixelY(242f)+Global.iDevPixelY(12f));
    	lblTargetScore.setColor(ccColor3B.ccc3(255,0,255));
    	
    	     	
    	m_lblCondition = CCLabel.makeLabel("0","Candcu__.ttf",Global.iDevPixelX(16f));
    	addChild(m_lblCondition);
     	m_lblCondition.setPosition(Global.iDevPixelX(79f+1f),Global.iDevPixelY(191f)+Global.iDevPixelY(12f));
    	m_lblCondition.setString(String.format("%d", Global.g_nConditionDetail[Global.g_nCurLevel]));
    	m_lblCondition.setColor(ccColor3B.ccc3(229,252,39));
    	
    	// The countdown starts from the same detail value the label shows.
    	m_nCondition = Global.g_nConditionDetail[Global.g_nCurLevel];
    	
		String strConditionLabel = "";
		// Time levels show the time icon and every other level shows the moves icon.
		if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C)
			strConditionLabel = "imgTimes.png";
		else
			strConditionLabel = "imgMoves.png";
		
		CCSprite sprCondition  = CCSprite.sprite(strConditionLabel);
		addChild(sprCondition);
		sprCondition.setPosition(Global.iDevPixelX(23f),Global.iDevPixelY(193f)+Global.iDevPixelY(12f));
    	
    	m_lblScore = CCLabel.makeLabel("0","Candcu__.ttf",Global.iDevPixelX(16f));
    	addChild(m_lblScore);
    	m_lblScore.setPosition(Global.iDevPixelX(79f+1f),Global.iDevPixelY(148f)+Global.iDevPixelY(12f));
    	m_lblScore.setColor(ccColor3B.ccc3(3,205,255));
    	
    	m_sprGood = CCSprite.sprite("txtGood.png");
    	addChild(m_sprGood,2);
    	m_sprGood.setScaleX(Global.scaleX);
    	m_sprGood.setScaleY(Global.scaleY);
    	m_sprGood.setVisible(false);
    	m_sprGood.setPosition(-100f,-100f);

    	m_sprExcellent = CCSprite.sprite("txtExcellent.png");
    	addChild(m_sprExcellent,2);
    	m_sprExcellent.setVisible(false);
    	m_sprExcellent.setPosition(-100f,-100f);
    	m_sprExcellent.setScaleX(Global.scaleX);
    	m_sprExcellent.setScaleY(Global.scaleY);
    	
        // Item icons and their counters exist only on item levels whose target for that item is
        // positive; otherwise they stay null, and onTime guards its label updates with the same
        // test.
        m_sprCoinChest = null;
        m_sprMagicLamp = null;
        if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C){
        	if(Global.g_nItemCondition[Global.g_nCurLevel][0] > 0)  { 
        		m_sprCoinChest = CCSprite.sprite("item19.png");
        		addChild(m_sprCoinChest);
        		m_sprCoinChest.setScaleX(Global.scaleX * 0.7f);
        		m_sprCoinChest.setScaleY(Global.scaleY * 0.7f);
        		m_sprCoinChest.setPosition(Global.iDevPixelX(12f),Global.iDevPixelY(301f)+Global.iDevPixelY(8f));
        		
        		m_lblCoinChestCount = CCLabel.makeLabel("0","Candcu__.ttf",Global.iDevPixelX(12f));
        		addChild(m_lblCoinChestCount);
        		m_lblCoinChestCount.setPosition(Global.iDevPixelX(33f),Global.iDevPixelY(301f)+Global.iDevPixelY(8f));
        	}
        	if(Global.g_nItemCondition[Global.g_nCurLevel][1] > 0){
        		m_sprMagicLamp = CCSprite.sprite("item20.png");
        		addChild(m_sprMagicLamp);
        		m_sprMagicLamp.setScaleX(Global.scaleX * 0.7f);
        		m_sprMagicLamp.setScaleY(Global.scaleY * 0.7f);
        		m_sprMagicLamp.setPosition(Global.iDevPixelX(12f),Global.iDevPixelY(274f)+Global.iDevPixelY(9f));
        		
        		m_lblMagicLampCount = CCLabel.makeLabel("0","Candcu__.ttf",Global.iDevPixelX(12f));
        		addChild(m_lblMagicLampCount);
        		m_lblMagicLampCount.setPosition(Global.iDevPixelX(33f),Global.iDevPixelY(274f)+Global.iDevPixelY(9f));
        	}
        }
		
        // Hidden stick counter; onTime sets its text every tick to the count, or "+" when none are
        // left.
        m_lblStickCount = CCLabel.makeLabel("0","Candcu__.ttf",Global.iDevPixelX(12f));
		addChild(m_lblStickCount,2);
		m_lblStickCount.setPosition(Global.iDevPixelX(114f),Global.iDevPixelY(303f)+Global.iDevPixelY(7f));
		m_lblStickCount.setVisible(false);	
    }
    
    void initButtons(){
    	
    	CCMenuItemImage btnPause = CCMenuItemImage.item("btnGameBack.png", "btnGameBack.png",this,"onPause");
    	btnPause.setPosition(Global.iDevPixelX(118f),Global.iDevPixelY(33f)+Global.iDevPixelY(12f));
    	btnPause.setScaleX(Global.scaleX);
    	btnPause.setScaleY(Global.scaleY);
    	
    	CCMenuItemToggle btnBgm = CCMenuItemToggle.item
		(
		    this,
		    "menuBGM",
		    CCMenuItemImage.item("btnMuteMusic.png", "btnMuteMusic.png"),
		    CCMenuItemImage.item("btnMusic.png", "btnMusic.png")
		);
		// Toggle index 1 is the on image and 0 the muted one, matching how menuBGM and menuEffect
		// read selectedIndex.
		if(Global.g_bBgm)
			btnBgm.setSelectedIndex(1);
		else
			btnBgm.setSelectedIndex(0);
    	btnBgm.setPosition(Global.iDevPixelX(35f),Global.iDevPixelY(100f)+Global.iDevPixelY(12f));

    	btnBgm.setScaleX(Global.scaleX);
    	btnBgm.setScaleY(Global.scaleY);
    	
    	CCMenuItemToggle btnEffect = CCMenuItemToggle.item
		(
		    this,
		    "menuEffect",
		    CCMenuItemImage.item("btnMuteSound.png", "btnMuteSound.png"),
		    CCMenuItemImage.item("btnSound.png", "btnSound.png")
		);
		if(Global.g_bEffect)
			btnEffect.setSelectedIndex(1);
		else
			btnEffect.setSelectedIndex(0);
    	btnEffect.setPosition(Global.iDevPixelX(88f),Global.iDevPixelY(80f)+Global.iDevPixelY(12f));

    	btnEffect.setScaleX(Global.scaleX);
    	btnEffect.setScaleY(Global.scaleY);
    	
    	
    	CCMenuItemImage btnPick = CCMenuItemImage.item("btnPick.png", "btnPick.png",this,"onPick");
    	btnPick.setPosition(Global.iDevPixelX(103f),Global.iDevPixelY(290f)+Global.iDevPixelY(7f));
    	btnPick.setScaleX(Global.scaleX);
    	btnPick.setScaleY(Global.scaleY);
    	
    	CCMenu menu = CCMenu.menu(btnPause,btnBgm,btnEffect);
    	// Menu placed at the origin so that each item's position is in layer coordinates.
    	menu.setPosition(CGPoint.zero());
    	addChild(menu);
    }
    
    /**
     * Starts the purchase; onTime adds any moves placed in Global.g_nMoreMove to the budget.
     */
    public void onMoreMove(Object sender){
    	Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
    	Global.mBillingMgr.Purchase(Global.IAP_MOREMOVE);
    }
    
    /**
     * Arms the stick when at least one is owned; otherwise opens a purchase.
     */
    public void onPick(Object sender){
    	Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
    	if(Global.g_nStickCount > 0)
    		m_bPickedStick = true;
    	else
    		Global.mBillingMgr.Purchase(Global.IAP_10LIVES);
    }
	
	/**
	 * Index 1 turns music on at full volume and index 0 mutes it; the choice is saved at once.
	 */
	public void menuBGM(Object sender){
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
        if(((CCMenuItemToggle)sender).selectedIndex() == 1){
        	Global.g_bBgm = true;
        	SoundEngine.sharedEngine().setSoundVolume(1f);
        }
        else{
        	Global.g_bBgm = false;
        	SoundEngine.sharedEngine().setSoundVolume(0f);
        }
        Global.saveSettings();
	}
	
	/**
	 * Same pattern for sound effects, through the effects volume.
	 */
	public void menuEffect(Object sender){
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
        if(((CCMenuItemToggle)sender).selectedIndex() == 1){
        	Global.g_bEffect = true;
        	SoundEngine.sharedEngine().setEffectsVolume(1f);
        }
        else{
        	Global.g_bEffect = false;
        	SoundEngine.sharedEngine().setEffectsVolume(0f);
        }
        Global.saveSettings();
	}    

    /**
     * Pauses play and opens PauseLayer above the board. A life is taken only once some of the
     * budget has been used, meaning m_nCondition is below its starting value.
     */
    public void onPause( Object sender )
    {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
        Global.g_bGamePause = true;
     	if(m_nCondition < Global.g_nConditionDetail[Global.g_nCurLevel])
     		Global.g_nLife --;
    	
    	Global.saveSettings();
        addChild(new PauseLayer(), 10); 
    }
    
    /**
     * Per-frame game loop; synchronized so that only one call runs on this layer at a time.
     */
    synchronized public void onTime(float delta){
    	
    	if(Global.g_nStickCount > 0)
    		m_lblStickCount.setString(String.format("%d",Global.g_nStickCount));
    	else
    		m_lblStickCount.setString("+");
    	
    	// Bought moves are added on every tick, even while paused; if the game-over overlay is
    	// showing, it is removed and both result flags are cleared so play can continue and a new
    	// result can be reached.
    	if(Global.g_nMoreMove>0) { 
    		m_nCondition += Global.g_nMoreMove;
    		Global.g_nMoreMove = 0;
    		
    		if(Global.g_bGameOver){
    			m_bChecked = false;
    			CCNode node = this.getChildByTag(GAMEOVER_TAG); 
    			this.removeChild(node, true);
    			m_bDisplayedResult = false;
    		}
    	}
    	
    	// Everything below is frozen while paused, including the countdown and gem movement.
    	if(!Global.g_bGamePause) {
        	m_nTick++;
        	m_nIdleTime++;
        	
        	// For the first 50 ticks the engine is told to set up unmatched gems; after that, a
        	// full board is scanned for matches, which are queued for removeEqualGems.
        	if(m_nTick > 50)
        	{
        		if(m_eg.isFilledAllCells()){
        			m_eg.getSameGems();
        		}
        	}else{
        		m_eg.setUnMatch();
        	}
        	// After 150 idle ticks, if there is no colour-change gem and no swap makes a pair, the
        	// board is reshuffled and a notice falls from the top of the screen over 1.6 seconds
        	// before onRemoveThis deletes it.
        	if(m_nIdleTime>150) {
        		m_nIdleTime = 0;
        		if(!m_eg.isExistChangeColorGem() && !m_eg.findPair()){
        			m_eg.replaceAllGems();
        			CCLabel lbl = CCLabel.makeLabel("false possible to match. Resuffle.","Candcu__.ttf",Global.iDevPixelX(36f));
        			addChild(lbl);
        			lbl.setColor(ccColor3B.ccBLACK);
        			
        			lbl.setPosition(Global.iDevPixelX(300f),Global.SCREEN_HEIGHT);
        		
        			lbl.runAction( CCSequence.actions(
            				CCMoveTo.action( 1.6f, CGPoint.ccp( Global.iDevPixelX(300), 0 ) ),
            				CCCallFuncN.action( this, "onRemoveThis" )
            			    )
        			    );
        		}
        	}
        	// Shows collected over target, where collected is target minus remaining; a target of
        	// 3 with 1 left shows "2/3".
        	if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C){
        	  if(Global.g_nItemCondition[Global.g_nCurLevel][0] > 0)
        		m_lblCoinChestCount.setString(String.format("%d/%d",Global.g_nItemCondition[Global.g_nCurLevel][0]-m_eg.m_nItemCondition[0],Global.g_nItemCondition[Global.g_nCurLevel][0]));
        	  if(Global.g_nItemCondition[Global.g_nCurLevel][1] > 0)
          		m_lblMagicLampCount.setString(String.format("%d/%d",Global.g_nItemCondition[Global.g_nCurLevel][1]-m_eg.m_nItemCondition[1],Global.g_nItemCondition[Global.g_nCurLevel][1]));
        	}
        	if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C){
        		// One second passes every 30 ticks. The value is clamped at 0 and shown as mm:ss,
        		// so 75 shows "01:15".
        		if(m_nTick % 30 == 0)
        			m_nCondition--;
        		
        		if(m_nCondition < 0)
        			m_nCondition = 0;
        		m_lblCondition.setString(String.format("%02d:%02d",m_nCondition/60,m_nCondition%60));
        	}else m_lblCondition.setString(String.format("%d",m_nCondition));
        	
        	if(m_bExplosion)
        		m_nExplosionTime++;
            	
        	m_lblScore.setString(String.format("%d",Global.g_nGameScore));
    
        	// Removals run first, then falling, and bombs only on a full board, so a bomb never
        	// fires into cells that are still moving.
        	removeEqualGems();
        	checkBlankCell();
    		if(m_eg.isFilledAllCells())
    			checkBombs();
    		// Once the end condition is reached, the leftover bomb candies go off every 30 ticks.
    		if(m_bConditionRemovedSuccessfully && (m_nTick % 30 == 0))
    			m_eg.makeExplosionWithBombCandy();
    		
    		// The result is checked every 40 ticks, only on a full board and only while no result
    		// has been decided.
    		if(!Global.g_bGameOver && !Global.g_bGameSuccess && m_nTick%40 == 0){
    			 if(m_eg.isFilledAllCells())
    				checkGameResult();
    		}
        }
    }
    
    /**
     * Callback target for actions that must remove their own node when they finish.
     */
    public void onRemoveThis(Object sender){
    	removeChild((CCNode)sender, true);
    }
    /**
     * Works in two phases: first it waits for the end condition and sets m_bChecked; on later
     * calls it waits until the board is quiet before scheduling the result.
     */
    void checkGameResult(){
    	
		if(m_bChecked) {
			
			// Quiet means a full board with no explosions, special gems or colour-change gems,
			// unless the level already failed; the result appears 0.5 seconds later, and only
			// once.
			if(m_eg.isFilledAllCells() && !m_bDisplayedResult && ((!m_eg.isExistExplosions() && !m_eg.isExistEspecialGems() && !m_eg.isExistChangeColorGem()) || m_bFailed)){
				schedule("displayGameResult",0.5f);
				m_bDisplayedResult = true;
			}
		}
		else{
			if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C){
				if(m_nCondition <= 0){
					m_bChecked = true;
               	        m_eg.makeExplosionWithBombCandy();
	               	    m_bConditionRemovedSuccessfully = true;
				}
			}else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_JERRY_C || Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C){
				// Goal met early: each 5 leftover moves turns a random plain gem into a row bomb
				// worth 3000. With 12 moves left, nExtra is 2, and the loop keeps drawing random
				// cells until it has converted two.
				if((Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_JERRY_C && m_eg.isRemovedAllJerries()) ||
						(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C && m_eg.getAllIngredients())){
					int nExtra = m_nCondition / 5;
					while(nExtra>0){
						int nX = MathLib.random(0, 8);
						int nY = MathLib.random(0, 8);
						if(m_eg.m_nBoard[nX][nY]!=CEngine.NONE_POS && m_eg.m_nBoard[nX][nY] >= 0 && m_eg.m_nBoard[nX][nY] <CEngine.GEMS_SORT_COUNT){
							m_eg.m_nBoard[nX][nY] = m_eg.m_nBoard[nX][nY]+CEngine.ROW_BOMB_CANDY;
							nExtra --;
							Global.g_nGameScore += 3000;
							showScore(3000,nX,nY,ccColor3B.ccRED);
						}
					}
					m_bChecked = true;
					m_eg.makeExplosionWithBombCandy();
					m_nCondition = 0;
           	        m_bConditionRemovedSuccessfully = true;
				}
				// Also reached right after the goal-met branch, because that branch zeroes
				// m_nCondition. m_bFailed only lets the result show before specials clear;
				// displayGameResult still decides win or loss from the goals.
				if(m_nCondition<= 0){
					m_bChecked = true;
					m_bFailed = true;
				}
				
			}else{		
				// Any other condition type ends only when the budget is exactly 0.
				if(m_nCondition==0)
				{
               	        m_eg.makeExplosionWithBombCandy();
					m_bChecked = true;	               	    	
	               	    	m_bConditionRemovedSuccessfully = true;
				}
			}
		}
    }
    
    /**
     * Runs once because it unschedules itself. Score and time levels compare the score to the
     * target only once the budget is used up; jelly and item levels need both their goal and the
     * target score.
     */
    public void displayGameResult(float f){
		unschedule("displayGameResult");
		if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.SCORE_C){
			if(m_nCondition <= 0)
			{
			   	m_nCondition = 0;
				if(Global.g_nTargetScore[Global.g_nCurLevel] <= Global.g_nGameScore){
					Global.g_bGameSuccess = true;
				}else{
					Global.g_bGameOver = true;
				}
			}				    		
		}else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C)
		{
		    if(m_nCondition <= 0)
			{
				m_nCondition = 0;
				if(Global.g_nTargetScore[Global.g_nCurLevel] <= Global.g_nGameScore){
					Global.g_bGameSuccess = true;
				}else{
					Global.g_bGameOver = true;
				}
			}				
		}else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_JERRY_C)
		{
			if(m_eg.isRemovedAllJerries() && Global.g_nTargetScore[Global.g_nCurLevel] <= Global.g_nGameScore){
				Global.g_bGameSuccess = true;
			}
			else{
				Global.g_bGameOver = true;
			}
		}else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C)
		{
			if(m_eg.getAllIngredients() && Global.g_nTargetScore[Global.g_nCurLevel] <= Global.g_nGameScore){
				Global.g_bGameSuccess = true;
			}
			else{
				Global.g_bGameOver = true;
			}
		}	
		// Overlays go above the board at z 10, and each only once thanks to its tag; success also
		// stops the tick.
		if(Global.g_bGameOver)
			if(this.getChildByTag(GAMEOVER_TAG)==null)
				addChild(new GameOverLayer(), 10, GAMEOVER_TAG );

		if(Global.g_bGameSuccess) {
		    unschedule(tickCallback);
		      if(this.getChildByTag(GAMESUCCESS_TAG)==null)
			   addChild(new GameSuccessLayer(), 10, GAMESUCCESS_TAG );
		}

    }
    
	/**
	 * Scans the whole board for triggered bombs. processBomb clears m_bExplosion after each
	 * detonation, so the next bomb found restarts the timer, and bombs go off one at a time about
	 * 7 ticks apart.
	 */
	void checkBombs(){


		for(int j=0; j<CEngine.ROW_COUNT; j++)
		{
			for(int i=0; i<CEngine.ROW_COUNT; i++)
			{
				if(m_eg.m_nBoard[i][j] >= CEngine.EXPLOSION_AROUND_BOMB_CANDY && m_eg.m_nBoard[i][j] < CEngine.CHAIN_CANDY){
					
					if(!m_bExplosion){
						m_nExplosionTime = 0;
						m_bExplosion = true;
					}
					processBomb(i,j,0);
				}else if(m_eg.m_nBoard[i][j] >= CEngine.EXPLOSION_ROW_BOMB_CANDY && m_eg.m_nBoard[i][j] < CEngine.EXPLOSION_AROUND_BOMB_CANDY){
					if(!m_bExplosion){
						m_nExplosionTime = 0;
						m_bExplosion = true;
					}
					processBomb(i,j,1);						
					
				}
			}
		}
	}
	
	void processBomb(int nX , int nY, int nBombType){
		// Waits until the explosion timer has run 7 ticks; before that the call does nothing, and
		// checkBombs tries again on the next tick.
		if(!m_bExplosion || m_nExplosionTime < 7)
			return;
		if(m_bShowedBoard)
			Global.playSystemEffect(Global._EFFECT_ID.E_EXPLOSION);
		if(nBombType == 0)
			processAroundBomb(nX,nY);
		else processRowBomb(nX,nY);
		m_bExplosion = false;
	}
	
	/**
	 * Queues every removable cell in the 3x3 block around the bomb, clipped at the board edges, as
	 * "x,y,type" strings; removeEqualGems later drops any duplicate positions.
	 */
	void processAroundBomb(int nX , int nY){
		for(int j = nY-1; j <= nY + 1; j ++)
		{
			for(int i = nX-1; i <= nX + 1; i ++)
			{
				if(i >= 0 && j >= 0 && i < CEngine.ROW_COUNT && j < CEngine.ROW_COUNT){				
					
					if(m_eg.isRemovable(m_eg.m_nBoard[i][j]))
						m_eg.m_arrRemovableGems.add(String.format("%d,%d,%d",i,j,m_eg.m_nBoard[i][j]));
				}
			}
		}
		
	}
	
	
	/**
	 * Starts the sword sweep and queues a whole line; the colour index is capped at
	 * GEMS_SORT_COUNT.
	 */
	void processRowBomb(int nX , int nY){
		m_bDrawBombEffect = true;
		
		int nClrIndex = m_eg.m_nBoard[nX][nY]-CEngine.EXPLOSION_ROW_BOMB_CANDY;
		if(nClrIndex>=CEngine.GEMS_SORT_COUNT)
			nClrIndex = CEngine.GEMS_SORT_COUNT;
		
		m_nClrBombEffectIndex = nClrIndex;
		int n = MathLib.random(0, 1);
		// A roll of 0 clears column nX, with the sweep starting at the top of the screen;
		// otherwise it clears row nY, with the sweep starting at the right edge.
		if(n==0){
			m_nDrawBombEffectX = nX;
			m_nDrawBombEffectY = -1;
			m_nBombEffectDrawingTmpPos = (int)Global.SCREEN_HEIGHT;
			for(int i=0; i<CEngine.ROW_COUNT; i++)
			{
				int nGemType = m_eg.m_nBoard[nX][i];					
				if(m_eg.isRemovable(nGemType))
					m_eg.m_arrRemovableGems.add(String.format("%d,%d,%d",nX, i,nGemType));
						
			}
		}else{
			m_nDrawBombEffectX = -1;
			m_nDrawBombEffectY = nY;
			m_nBombEffectDrawingTmpPos = (int)Global.SCREEN_WIDTH;
			for(int i=0; i<CEngine.ROW_COUNT; i++)
			{
				int nGemType = m_eg.m_nBoard[i][nY];					
				if(m_eg.isRemovable(nGemType))
					m_eg.m_arrRemovableGems.add(String.format("%d,%d,%d",i, nY,nGemType));
							
			}			
		}

	}



	
	/**
	 * Rows are scanned from the bottom (the highest j is lowest on screen) so that lower gems move
	 * first. Each movable gem falls into an empty cell straight below it, or diagonally below when
	 * the side cell holds a block or a chain, and empty cells with no playable cell above them get
	 * new gems.
	 */
	void checkBlankCell(){

		for(int j = CEngine.ROW_COUNT - 1; j >= 0; j--)
		{
			for(int i = 0; i < CEngine.ROW_COUNT; i++){
				
				if(m_eg.m_nBoard[i][j] >= CEngine.EMPTY_POS){
					if(m_eg.m_nBoard[i][j] > CEngine.EMPTY_POS && (m_eg.m_nBoard[i][j]!=CEngine.BLOCK) && m_eg.m_nBoard[i][j] < CEngine.CHAIN_CANDY){
					
						int nMinX = i - 1;
						int nMaxX = i + 1;
						
						for(int x = nMinX; x <= nMaxX; x++){
							
							if((j + 1) < CEngine.ROW_COUNT && x >= 0 && x <= (CEngine.ROW_COUNT-1) && (x==i || m_eg.m_nBoard[x][j]==CEngine.BLOCK || m_eg.m_nBoard[x][j]>=CEngine.CHAIN_CANDY) && m_eg.m_nBoard[i][j] >= CEngine.EMPTY_POS)
							{
								if(m_eg.m_nBoard[x][j+1] == CEngine.EMPTY_POS){
									dropGemToEmptyPos(i,j,x,j+1);							
								}else if(m_eg.m_nBoard[x][j+1] == CEngine.NONE_POS && x==i){
									// NONE_POS marks holes that are not part of the board; a gem
									// drops straight through them to the first cell below that is
									// not a hole, if that cell is empty.
									int nY = j + 2;
									if(nY < CEngine.ROW_COUNT){
										while(m_eg.m_nBoard[x][nY] == CEngine.NONE_POS && nY < 8)
											nY++;
										if(nY < CEngine.ROW_COUNT && m_eg.m_nBoard[x][nY] == CEngine.EMPTY_POS){
											dropGemToEmptyPos(i,j,x,nY);										
										}							
									}
								}
							}
						}
					}else if(m_eg.m_nBoard[i][j] == CEngine.EMPTY_POS){
						if(checkIsTopRow(i,j)){
							m_eg.createGems(i,j);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * True for row 0, or when every cell above is a hole, so that new gems appear in the highest
	 * playable cell of each column.
	 */
	boolean checkIsTopRow(int nX, int nY){
		if(nY == 0)
			return true;
		else{
			for(int i=nY-1; i>=0; i--)
			{
				if(m_eg.m_nBoard[nX][i] != CEngine.NONE_POS)
					return false;
			}
		}
		return true;	
	}
	
	/**
	 * Animates one gem falling over 0.15 seconds. The tag packs the source index (row times
	 * ROW_COUNT plus column) plus 100 times the target index; if ROW_COUNT is 9, moving (2,3) to
	 * (2,4) gives 29 + 3800 = 3829, so both indices must stay below 100.
	 */
	void dropGemToEmptyPos(int nFromX,int nFromY, int nToX, int nToY){
		int nGemType = m_eg.m_nBoard[nFromX][nFromY];
		
		CCSprite sprGem = CCSprite.sprite(getGemName(nGemType));
		addChild(sprGem);
		sprGem.setScaleX(Global.scaleX);
		sprGem.setScaleY(sprGem.getScaleX());
		sprGem.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ CELL_SIZE_X/2f + nFromX*CELL_SIZE_X + OFFSET_X,Global.iDevPixelY(m_ptStartBoard.y)-CELL_SIZE_Y/2f - nFromY*CELL_SIZE_Y - OFFSET_Y);
		sprGem.setTag(nFromY*CEngine.ROW_COUNT+nFromX+(nToY*CEngine.ROW_COUNT+nToX)*100);
		
		// The value waits in the temporary grid, and both cells hold CHANGING_GEM so that
		// matching, dropping and touches leave them alone until onEndMoving.
		m_eg.m_nTmpBoard[nFromX][nFromY] = m_eg.m_nBoard[nFromX][nFromY];
		m_eg.m_nBoard[nFromX][nFromY] = CEngine.CHANGING_GEM;
		m_eg.m_nBoard[nToX][nToY] = CEngine.CHANGING_GEM;
		
		sprGem.runAction( CCSequence.actions(
				CCMoveTo.action( 0.15f, CGPoint.ccp( Global.iDevPixelX(m_ptStartBoard.x)+ CELL_SIZE_X/2f + nToX*CELL_SIZE_X + OFFSET_X, Global.iDevPixelY(m_ptStartBoard.y) - CELL_SIZE_Y/2f - nToY * CELL_SIZE_Y - OFFSET_Y ) ),
				CCCallFuncN.action( this, "onEndMoving" )
			    )
			    );   	
	}

    /**
     * Decodes the tag from dropGemToEmptyPos, empties the source, moves the stored value into the
     * target, and then checks whether it was an item that has reached the bottom.
     */
    public void onEndMoving(Object sender){
    	CCSprite spr = (CCSprite)sender;
    	int nTag = spr.getTag();
    	removeChild(spr, true);
    	
    	int nnFrom = nTag%100;
    	int nnTo = nTag/100;
    	int nX = nnFrom%CEngine.ROW_COUNT;
    	int nY = nnFrom/CEngine.ROW_COUNT;
    	
    	int nTargetX = nnTo%CEngine.ROW_COUNT;
    	int nTargetY = nnTo/CEngine.ROW_COUNT;
    	
    	m_eg.m_nBoard[nX][nY] = CEngine.EMPTY_POS;
    	m_eg.m_nBoard[nTargetX][nTargetY] = m_eg.m_nTmpBoard[nX][nY];
    	m_eg.m_nTmpBoard[nX][nY] = CEngine.EMPTY_POS;
    	
    	checkIsIngredient(nTargetX,nTargetY);

    }
  
    /**
     * An item that reaches the bottom (isEndBottom gives -1 or -2) is collected: the remaining
     * count drops, its icon blinks 10 times over 2 seconds, the cell empties, and 3000 points are
     * added.
     */
    void checkIsIngredient(int nX, int nY){
    	if((m_eg.m_nBoard[nX][nY] == CEngine.MAGIC_LAMP || m_eg.m_nBoard[nX][nY] == CEngine.COIN_CHEST) && (m_eg.isEndBottom(nX, nY) == -1 || m_eg.isEndBottom(nX, nY) == -2) ){
    		
    		if(m_eg.m_nBoard[nX][nY] == CEngine.MAGIC_LAMP){

    			m_eg.m_nItemCondition[1]--;

    			m_sprMagicLamp.runAction(CCSequence.actions(CCBlink.action(2f, 10), CCCallFuncN.action( this, "onShowMagicLampImage")));
    		}
    		if(m_eg.m_nBoard[nX][nY] == CEngine.COIN_CHEST){
    			m_eg.m_nItemCondition[0]--;

    			m_sprCoinChest.runAction(CCSequence.actions(CCBlink.action(2f, 10), CCCallFuncN.action( this, "onShowCoinChestImage")));
    		}

    		m_eg.m_nBoard[nX][nY] = CEngine.EMPTY_POS;
    		
			Global.g_nGameScore += 3000;
			showScore(3000,nX,nY,ccColor3B.ccRED);
    	}
    }

    /**
     * Makes the icon visible again after the blink ends.
     */
    public void onShowMagicLampImage(Object sender){
		m_sprMagicLamp.setVisible(true);
    }
    
    public void onShowCoinChestImage(Object sender){
		m_sprCoinChest.setVisible(true);
    }

    
    /**
     * Processes the queue of cells to remove. It first keeps only the first entry for each
     * position, then clears jelly, breaks neighbouring blocks, and decides what each cell becomes.
     * Finally it scores the whole batch once, plays feedback and empties the queue.
     */
    void removeEqualGems(){
    	
    	if(m_eg.m_arrRemovableGems.size() == 0)
    		return;
    	int nGemType;
    	Vector<String> arrResult = new Vector<String>();
    	
    	for(int i=0;i<m_eg.m_arrRemovableGems.size(); i++){
    		String str = m_eg.m_arrRemovableGems.elementAt(i);
    		String[] arr = str.split(",");
    		int nX = Integer.valueOf(arr[0]);
    		int nY = Integer.valueOf(arr[1]);
    		
    		boolean bIsExist = false;
    		for(int k = 0; k < arrResult.size(); k++){
    			String str1 = arrResult.elementAt(k);
        		String[] arr1 = str1.split(",");
        		int nX1 = Integer.valueOf(arr1[0]);
        		int nY1 = Integer.valueOf(arr1[1]);
    			if(nX == nX1 && nY == nY1){
    				bIsExist = true;
    				break;
    			}
    		}
    		if(!bIsExist)
    			arrResult.add(m_eg.m_arrRemovableGems.elementAt(i));
    	}
    	m_eg.m_arrRemovableGems.removeAllElements();
    	for(int i=0;i<arrResult.size(); i++){
    		m_eg.m_arrRemovableGems.add(arrResult.elementAt(i));
    	}
    	arrResult.removeAllElements();
    	
    	int nAllCount = m_eg.m_arrRemovableGems.size();
    	
    	nGemType = -1;
        int nMiddleX = -1;
        int nMiddleY = -1;
    	for(int i=0; i < nAllCount; i++){
    		String str = m_eg.m_arrRemovableGems.elementAt(i);
    		String[] arr = str.split(",");
    		int nX = Integer.parseInt(arr[0]);
    		int nY = Integer.parseInt(arr[1]);
    		nGemType = Integer.parseInt(arr[2]);
    		
    		
    	    // Any removed cell that is neither a block nor chained clears the jelly under it, with
    	    // a sound if jelly was there.
    	    if( (m_eg.m_nBoard[nX][nY] != CEngine.BLOCK) && (m_eg.m_nBoard[nX][nY] < CEngine.CHAIN_CANDY)){
				if(m_eg.m_nJerryBoard[nX][nY] == CEngine.JERRY){
		    		Global.playSystemEffect(Global._EFFECT_ID.E_BREAK_JELLY);
				}
			m_eg.m_nJerryBoard[nX][nY] = CEngine.EMPTY_POS;
    	    }
    		
    		if(m_eg.m_nBoard[nX][nY] >= 0 && (m_eg.m_nBoard[nX][nY] != CEngine.BLOCK) && m_eg.m_nBoard[nX][nY] < CEngine.CHAIN_CANDY){
    			
    		// Plain or special gems break blocks directly to their left, right, above and below.
    		if( (nX + 1) <= 8)
    			if(m_eg.m_nBoard[nX + 1][nY] == CEngine.BLOCK) 
    				m_eg.m_nBoard[nX + 1][nY] = CEngine.EMPTY_POS;
    		if((nX - 1) >= 0)
    			if(m_eg.m_nBoard[nX - 1][nY] == CEngine.BLOCK) 
    				m_eg.m_nBoard[nX - 1][nY] = CEngine.EMPTY_POS;
    		
    		if((nY - 1) >= 0)
    			if(m_eg.m_nBoard[nX][nY - 1] == CEngine.BLOCK) 
    				m_eg.m_nBoard[nX][nY - 1] = CEngine.EMPTY_POS;
			
    		if( (nY + 1) <= 8)
    			if(m_eg.m_nBoard[nX][nY + 1] == CEngine.BLOCK) 
    				m_eg.m_nBoard[nX][nY + 1] = CEngine.EMPTY_POS;  		
    		}

    		// By default a removed cell becomes empty; the middle entry of a batch made by a swap
    		// may become a special gem instead.
    		int nCreatingGemType = CEngine.EMPTY_POS;
    		// In a batch of 4 the entry at index 2 becomes a row bomb of its own colour.
    		if(nAllCount == 4 && i == nAllCount/2 && m_eg.m_bExChangeMade){
    			//Rocket
       			nCreatingGemType = nGemType+CEngine.ROW_BOMB_CANDY;
    		}else if(nAllCount >= 5 && i == nAllCount/2 && m_eg.m_bExChangeMade){
    			// Bomb
    			boolean bIsOnOneLine = true;
    			boolean bIsEqualX = true;
    			int nTmpX = -1;
    			int nTmpY = -1;
    			
    			// Line test: the first two entries choose the shared axis, and every later entry
    			// must share that coordinate with the one before it. (1,4),(2,4),(3,4),(4,4),(5,4)
    			// counts as one line and becomes a colour-change gem; an L shape becomes an around
    			// bomb.
    			for(int kk = 0; kk < nAllCount; kk++){
    				String[] arr1 = m_eg.m_arrRemovableGems.elementAt(kk).split(",");
    				int nX1 = Integer.parseInt(arr1[0]);
    				int nY1 = Integer.parseInt(arr1[1]);
    				
    				if(kk == 1){
    					if(nX1 == nTmpX) 
    						bIsEqualX = true;
    					else if(nY1 == nTmpY){
    						bIsEqualX = false;
    					}
    				}else if(kk > 1){
    					if(bIsEqualX){
    						if(nX1 == nTmpX){
    						}else{
    							bIsOnOneLine = false;
    						}
    					}else{
    						if(nY1 == nTmpY){
        						
    						}else{
    							bIsOnOneLine = false;
    						}
    					}
    				}
    				
    				nTmpX = nX1;
    				nTmpY = nY1;
    				
    			}
    			if(bIsOnOneLine)
    				nCreatingGemType = CEngine.CHANGE_COLOR_CANDY;
    			else  			
    				nCreatingGemType = nGemType+CEngine.AROUND_BOMB_CANDY;
    		}
    		
    		int nEffectType = -1;
    		
    		// A removed special becomes the exploding form of its colour, which checkBombs later
    		// sets off; this overrides any special chosen above.
    		if(nGemType >= CEngine.ROW_BOMB_CANDY && nGemType < CEngine.AROUND_BOMB_CANDY){
    			nCreatingGemType = (nGemType%CEngine.GEMS_SORT_COUNT)+CEngine.EXPLOSION_ROW_BOMB_CANDY; //Projector  	
    		}else if(nGemType >= CEngine.AROUND_BOMB_CANDY && nGemType < CEngine.CHANGE_COLOR_CANDY){
    			nCreatingGemType = (nGemType%CEngine.GEMS_SORT_COUNT)+CEngine.EXPLOSION_AROUND_BOMB_CANDY; //Bomb	
    		}
    		
    		// A chained gem only loses its chain and goes back to its plain value, without the
    		// particle burst.
    		if(nGemType >= CEngine.CHAIN_CANDY && nGemType < 42){
    			Global.playSystemEffect(Global._EFFECT_ID.E_BREAK_CHAIN);
    			nCreatingGemType = nGemType - CEngine.CHAIN_CANDY;
    			nEffectType = 2;
    		}
    		
    		m_eg.m_nBoard[nX][nY] = nCreatingGemType;
    		
        	// The middle entry's cell is where the score popup appears.
        	if(i == nAllCount/2)
        	{
        	   	nMiddleX = nX;
        		nMiddleY = nY;
        	}
        	
        	CGPoint ptEffectPos = CGPoint.ccp(Global.iDevPixelX(m_ptStartBoard.x)+ CELL_SIZE_X/2f + nX*CELL_SIZE_X ,Global.iDevPixelY(m_ptStartBoard.y)-CELL_SIZE_Y/2f - nY*CELL_SIZE_Y);
        	if(nEffectType != 2)
        		disappearAnim(ptEffectPos);
    		
    	}
    	
    	m_bEffectChangeColor = false;
    	// The colour comes from the last entry processed, with exploding and chained values mapped
    	// back to their base and capped at GEMS_SORT_COUNT.
    	int nColorIndex = nGemType;
    	if(nGemType >= CEngine.EXPLOSION_ROW_BOMB_CANDY && nGemType < CEngine.EXPLOSION_AROUND_BOMB_CANDY)
			nColorIndex = nGemType - CEngine.EXPLOSION_ROW_BOMB_CANDY;
		else if(nGemType >= CEngine.EXPLOSION_AROUND_BOMB_CANDY && nGemType < CEngine.CHAIN_CANDY)
			nColorIndex = nGemType - CEngine.EXPLOSION_AROUND_BOMB_CANDY;
		else if(nGemType >= CEngine.CHAIN_CANDY && nGemType < 42)
			nColorIndex = nGemType - CEngine.CHAIN_CANDY;
		if(nColorIndex >= CEngine.GEMS_SORT_COUNT)
			nColorIndex = CEngine.GEMS_SORT_COUNT;
		countScore(nAllCount,nMiddleX,nMiddleY,clrGems[nColorIndex]);
    	
    	// A batch of 4 shows Good and a larger one shows Excellent. Both are made visible as a
    	// busy marker while only one is animated, and nothing new starts while either is still
    	// showing.
    	if(nAllCount > 3){
    				if(!m_sprGood.getVisible() && !m_sprExcellent.getVisible()) {
    					m_sprGood.setVisible(true);
    					m_sprExcellent.setVisible(true);
    					
    					if(nAllCount == 4)
    						actionBonus(m_sprGood);
    					else
    						actionBonus(m_sprExcellent);
    				}
    	}
    	
    	
        // The sound depends on the batch size after duplicates are removed: exactly 3 or more than
        // 3.
        if( m_eg.m_arrRemovableGems.size() == 3 && m_bShowedBoard )
    		Global.playSystemEffect(Global._EFFECT_ID.E_MATCH);
        else if( m_eg.m_arrRemovableGems.size() > 3 && m_bShowedBoard )
    		Global.playSystemEffect(Global._EFFECT_ID.E_5MATCH);    	
    	
    	// Clears the swap-made flag so that later cascades do not create specials, then empties
    	// the queue.
    	m_eg.m_bExChangeMade = false;
    	m_eg.m_arrRemovableGems.removeAllElements();
    }
     
    /**
     * Points are count times delta, where delta = (count - 3) * 20 + 20: 3 gems score 60 and 5
     * score 300, while 2 gems use a delta of 80 and score 160. From the second batch after a
     * touch, delta is multiplied by the running count, so a 3-gem second cascade scores 120.
     */
    int countScore(int nCount,int nX,int nY,ccColor3B clr)
    {
    	m_nContinouslyCount++;
    	int nScoreUnit = 20;
    	
    	int nScoreDelta = (nCount-3) * nScoreUnit + 20;
    	if(nCount == 2)
    		nScoreDelta = 20 + 3 * nScoreUnit;
    	if(m_bContinouslyMakingTick)
    		nScoreDelta *= m_nContinouslyCount;  	

    	int nScore = nCount * nScoreDelta;
    	Global.g_nGameScore += nScore;
    	
    	showScore(nScore,nX,nY,clr);
    	
    	m_bContinouslyMakingTick = true;  	
    	
    	return nScore;
    }
    
    /**
     * Popup over a cell's centre that rises 15 device pixels over 0.5 seconds and is then removed.
     */
    void showScore(int nScore,int nX,int nY,ccColor3B clr){
    	CCLabel lblAddingScore = CCLabel.makeLabel(String.format("%d",nScore),"Candcu__.ttf",Global.iDevPixelX(20f));
    	addChild(lblAddingScore);
    	lblAddingScore.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ CELL_SIZE_X/2f + nX*CELL_SIZE_X, Global.iDevPixelY(m_ptStartBoard.y) - CELL_SIZE_Y/2f - nY * CELL_SIZE_Y );
    	
    	CCMoveTo action1 = CCMoveTo.action (0.5f, CGPoint.ccp(lblAddingScore.getPosition().x, lblAddingScore.getPosition().y + Global.iDevPixelY(15)));
		CCCallFuncN action2 = CCCallFuncN.action(this, "onEndShowingScoring");
		CCDelayTime action3 = CCDelayTime.action(0.7f);
		lblAddingScore.setColor(clr);
		
    	lblAddingScore.runAction(CCSequence.actions(action1, action2, action3));    	
    }
    
    public void onEndShowingScoring(Object sender){
    	CCLabel lbl = (CCLabel)sender;
    	removeChild(lbl, true);
    }

    /**
     * Drops the banner from above to mid-screen, blinks it, holds it for 1 second, slides it off
     * to the left, and then hides both banners.
     */
    void actionBonus(CCSprite spr){
    	spr.setPosition(Global.SCREEN_WIDTH / 2f + Global.iDevPixelX(100f), Global.SCREEN_HEIGHT + Global.iDevPixelY(100f));
    	spr.runAction(CCSequence.actions(CCMoveTo.action(0.4f, CGPoint.ccp(Global.SCREEN_WIDTH / 2f + Global.iDevPixelX(100f), Global.SCREEN_HEIGHT / 2f + Global.iDevPixelY(100f))),
    						CCBlink.action(0.5f, 15),
    						CCDelayTime.action(1f),
    						CCMoveTo.action(0.3f, CGPoint.ccp(-Global.iDevPixelX(150f), Global.SCREEN_HEIGHT / 2f + Global.iDevPixelY(100f))), 
    						CCCallFuncN.action( this, "onFinishActionBonus")));
    }
    public void onFinishActionBonus(Object sender){
    	m_sprExcellent.setVisible(false);
    	m_sprGood.setVisible(false);
    }
    
    /**
     * Short star burst at a cell's centre. Its emission rate is total particles over duration, 50
     * / 0.4 = 125 per second, so all of them are emitted in 0.4 seconds, and the emitter removes
     * itself when it finishes.
     */
    void disappearAnim(CGPoint ptPos){
    	CCParticleSystem m_pEmitter = new CCQuadParticleSystem (50);
    	
		m_pEmitter.setDuration (0.4f);
			
        m_pEmitter.setAngle (90f);
        m_pEmitter.setAngleVar (360f);
		
		// gravity mode
		m_pEmitter.setEmitterMode (0);
		m_pEmitter.setAutoRemoveOnFinish(true);
	
		// gravity  mode: gravity
		m_pEmitter.setGravity (CGPoint.make(0f,0f));

		// gravity  mode: speed of particles
		m_pEmitter.setSpeed (70f);
		m_pEmitter.setSpeedVar (40f);
	
		// gravity  mode: tangential acceleration
		m_pEmitter.setTangentialAccel (0f);
		m_pEmitter.setTangentialAccelVar (0f);
	
		// gravity  mode: radial acceleration
		m_pEmitter.setRadialAccel(0f);
		m_pEmitter.setRadialAccelVar (0f);
	
		m_pEmitter.setStartSize (3f);
		m_pEmitter.setStartSizeVar (5f);					
		m_pEmitter.setEndSize (6f);
		m_pEmitter.setEndSizeVar (10f);
	
		m_pEmitter.setLife (0.3f);
		m_pEmitter.setLifeVar (0.1f);
		
		m_pEmitter.setStartColor (ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(1,1,0,0)));
		m_pEmitter.setStartColorVar (ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(0,0,0,1)));		
		m_pEmitter.setEndColor (ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(1,1,0,0)));
		m_pEmitter.setEndColorVar (ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(0,0,0,1)));		

		m_pEmitter.setTexture(CCTextureCache.sharedTextureCache().addImage("stars2.png"));
	
		m_pEmitter.setEmissionRate(m_pEmitter.getTotalParticles() / m_pEmitter.getDuration());
		
		// additive
		m_pEmitter.setBlendAdditive(true);
		    	
        m_pEmitter.setPosition(ptPos);
    	m_pEmitter.setScaleX(Global.scaleX);
    	m_pEmitter.setScaleY(Global.scaleY);
        // z 3 puts the burst above the score labels and banners.
        addChild(m_pEmitter,3);   	   
    }
    
    @Override
    public void draw(GL10 gl) {
	    // The board is drawn after the children, so that gem sprites appear above the background
	    // and board images.
	    super.draw(gl);
    	if(m_bShowedBoard){	    	
	    	for(int j=0; j<CEngine.ROW_COUNT; j++) {
	    		for(int i=0; i<CEngine.ROW_COUNT; i++){
	    			
	    			// Jelly is drawn first so that the gem in the same cell covers it.
	    			if(m_eg.m_nJerryBoard[i][j] == CEngine.JERRY){
	    				CCSprite spr = m_sprCandies[CEngine.JERRY];
	    				spr.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ OFFSET_X + i*CELL_SIZE_X+CELL_SIZE_X/2f,Global.iDevPixelY(m_ptStartBoard.y)-OFFSET_Y-j*CELL_SIZE_Y-CELL_SIZE_Y/2f);
	    				spr.setScaleX(Global.scaleX);
	    				spr.setScaleY(Global.scaleY);
	    				spr.visit(gl);
	    			}
	    		
			    	int nGemType = m_eg.m_nBoard[i][j];
			    	// Values at or below EMPTY_POS have nothing to draw.
			    	if(nGemType <= CEngine.EMPTY_POS)
			    		continue;
			    		
			    	// Exploding and chained values are mapped to a lower image index in the same
			    	// way as getGemName.
			    	if(nGemType >= CEngine.EXPLOSION_ROW_BOMB_CANDY && nGemType < CEngine.EXPLOSION_AROUND_BOMB_CANDY)
						nGemType = nGemType - 18;
					if(nGemType >= CEngine.EXPLOSION_AROUND_BOMB_CANDY && nGemType < CEngine.CHAIN_CANDY)
						nGemType = nGemType - 18;
					if(nGemType >= CEngine.CHAIN_CANDY && nGemType < 42)
						nGemType = nGemType - CEngine.CHAIN_CANDY;
					
					CCSprite spr = m_sprCandies[nGemType];
					spr.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ OFFSET_X + i*CELL_SIZE_X+CELL_SIZE_X/2f,Global.iDevPixelY(m_ptStartBoard.y)-OFFSET_Y-j*CELL_SIZE_Y-CELL_SIZE_Y/2f);
					spr.setScaleX(Global.scaleX);
					spr.setScaleY(Global.scaleY);
					// Triggered around-bombs are drawn 1.2 times larger on every sixth tick, which
					// makes them pulse.
					if(m_eg.m_nBoard[i][j] >= CEngine.EXPLOSION_AROUND_BOMB_CANDY && m_eg.m_nBoard[i][j] < CEngine.CHAIN_CANDY)
						if(m_nTick%6 == 0)					
						{
								spr.setScaleX(spr.getScaleX()*1.2f);
								spr.setScaleY(spr.getScaleY()*1.2f);
						}
					spr.visit(gl);
	
					// Chained cells get the chain overlay on top of the gem.
					if(m_eg.m_nBoard[i][j] >= CEngine.CHAIN_CANDY){
						CCSprite sprChain = m_sprCandies[CEngine.CHAIN];
						sprChain.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ OFFSET_X + i*CELL_SIZE_X+CELL_SIZE_X/2f,Global.iDevPixelY(m_ptStartBoard.y)-OFFSET_Y-j*CELL_SIZE_Y-CELL_SIZE_Y/2f);
						sprChain.setScaleX(Global.scaleX);
						sprChain.setScaleY(Global.scaleY);
						sprChain.visit(gl);
					}
				}
	    	}
	    	
	        // A new sword sprite is built each frame. A row sweep moves left across row
	        // m_nDrawBombEffectY; a column sweep is turned 90 degrees and moves down column
	        // m_nDrawBombEffectX.
	        if(m_bDrawBombEffect) {
		        CCSprite spr = CCSprite.sprite(String.format("sword%d.png",m_nClrBombEffectIndex));
				spr.setScaleX(Global.scaleX * 2f);
				spr.setScaleY(Global.scaleY * 2f);
				spr.setOpacity(160);
								
				if(m_nDrawBombEffectX == -1){
					spr.setPosition(m_nBombEffectDrawingTmpPos,Global.iDevPixelY(m_ptStartBoard.y)-OFFSET_Y-m_nDrawBombEffectY*CELL_SIZE_Y-CELL_SIZE_Y/2f);
					spr.visit(gl);
				}
				if(m_nDrawBombEffectY == -1){
					spr.setRotation(90f);
					spr.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ OFFSET_X + m_nDrawBombEffectX*CELL_SIZE_X + CELL_SIZE_X/2f, m_nBombEffectDrawingTmpPos);
					spr.visit(gl);
				}

					// The flag is cleared only after the position has gone below 0, so one more
					// frame is drawn off-screen before the sweep stops.
					if(m_nBombEffectDrawingTmpPos < 0)
						m_bDrawBombEffect = false;
					m_nBombEffectDrawingTmpPos -= Global.iDevPixelX(25f);
				
	        }
	        if(m_bDrawBombEffect1) {
		        CCSprite spr = CCSprite.sprite(String.format("sword%d.png",m_nClrBombEffectIndex1));
				spr.setScaleX(Global.scaleX * 2f);
				spr.setScaleY(Global.scaleY * 2f);
				spr.setOpacity(160);
								
				if(m_nDrawBombEffectX1 == -1){
					spr.setPosition(m_nBombEffectDrawingTmpPos1,Global.iDevPixelY(m_ptStartBoard.y)-OFFSET_Y-m_nDrawBombEffectY1*CELL_SIZE_Y-CELL_SIZE_Y/2f);
					spr.visit(gl);
				}
				if(m_nDrawBombEffectY1 == -1){
					spr.setRotation(90f);
					spr.setPosition(Global.iDevPixelX(m_ptStartBoard.x)+ OFFSET_X + m_nDrawBombEffectX1*CELL_SIZE_X + CELL_SIZE_X/2f, m_nBombEffectDrawingTmpPos1);
					spr.visit(gl);
				}
				
					if(m_nBombEffectDrawingTmpPos1 < 0)
						m_bDrawBombEffect1 = false;
					m_nBombEffectDrawingTmpPos1 -= Global.iDevPixelX(25f);
				
	        }
    	}
    }

    
    @Override
    public boolean ccTouchesBegan( MotionEvent event ) {

    	// No new touches are taken while paused, after a result, or once the end condition has
    	// been reached.
    	if(Global.g_bGamePause || Global.g_bGameOver || Global.g_bGameSuccess || m_bChecked)
    		return false;
    	// Android's y runs down from the top, while cocos2d's runs up from the bottom, so y is
    	// flipped.
    	CGPoint ptPos = CGPoint.ccp(event.getX(), Global.SCREEN_HEIGHT - event.getY());	
	    
	   	// Touches count only while budget remains, no swap is running and the board is full;
	   	// returning true claims the gesture.
	   	if(m_nCondition > 0 && !m_bSwitching && m_eg.isFilledAllCells())
	    {
	   		m_nIdleTime = 0;
	    	for(int j=0; j<CEngine.ROW_COUNT; j++) {
	    		for(int i=0; i<CEngine.ROW_COUNT; i++){
	    			int n = m_eg.m_nBoard[i][j];
					// Only values from 0 to MAGIC_LAMP are selectable. Each cell's hit box starts
					// at the board corner, offset by OFFSET_X and by (row + 1) cell heights plus
					// OFFSET_Y down.
					if(n >= 0 && n <= CEngine.MAGIC_LAMP){
						CGRect r = CGRect.make(Global.iDevPixelX(m_ptStartBoard.x) + i*CELL_SIZE_X + OFFSET_X, Global.iDevPixelY(m_ptStartBoard.y) - (j+1)*CELL_SIZE_Y - OFFSET_Y, CELL_SIZE_X, CELL_SIZE_Y);
						if(CGRect.containsPoint(r, ptPos))
						{
							m_bSelectedGem = true;
							m_bContinouslyMakingTick = false;
							m_nContinouslyCount = 0;
							
							// With a stick armed, the stick sprite jumps to the finger and no gem
							// is selected.
							if(m_bPickedStick){
								m_sprStick.setPosition(ptPos);
							}else{
								m_ptSelectedGem = CGPoint.ccp(i, j);
								m_ptSelectedPos = ptPos;
							}
						}
					}
	    		}
	    	}
	    	
	    	return true;
	    }
	    return false;
    }

    @Override
    @SuppressLint("FloatMath")
	public boolean ccTouchesMoved( MotionEvent event ) {
    	
    	if(Global.g_bGamePause || Global.g_bGameOver || Global.g_bGameSuccess)
    		return false;
    	CGPoint ptPos = CGPoint.ccp(event.getX(), Global.SCREEN_HEIGHT - event.getY());	
	   
    	// The armed stick follows the finger even when no swap can be made.
    	if(m_bPickedStick){
    		m_sprStick.setPosition(ptPos);
    	}
	    
	    // A drag needs a selected gem, a full board, no running swap and a touch-down point.
	    if(m_bChecked || !m_eg.isFilledAllCells() || !m_bSelectedGem || m_bSwitching || CGPoint.equalToPoint(m_ptSelectedPos, CGPoint.zero()))
	    	return false;
	    	
    	float fDifX = (ptPos.x - m_ptSelectedPos.x);
    	float fDifY = (ptPos.y - m_ptSelectedPos.y);
    	// Movement of up to half a design unit on both axes is treated as still a tap.
    	if(Math.abs(fDifX)<=Global.iDevPixelX(0.5f) && Math.abs(fDifY)<=Global.iDevPixelY(0.5f))
    		return true;
    	
    	// The axis with the larger movement decides the neighbour. Screen up means the row above
    	// (j - 1), because rows grow downward.
    	if(Math.abs(fDifX) > Math.abs(fDifY) )
    	{
         	if(fDifX>0) 
         	{ //Right
         		if(m_ptSelectedGem.x + 1 < CEngine.ROW_COUNT && m_eg.isMoveable(m_eg.m_nBoard[(int) m_ptSelectedGem.x + 1][(int) m_ptSelectedGem.y]) && m_ptSelectedGem.x + 1 < CEngine.ROW_COUNT)
         		{         			
         			m_ptChangingGem = CGPoint.ccp(m_ptSelectedGem.x + 1, m_ptSelectedGem.y);
         			changeGem();         			
				}				    			
         	}else
         	{  //Left
         		if(m_ptSelectedGem.x - 1 >= 0 && m_eg.isMoveable(m_eg.m_nBoard[(int) m_ptSelectedGem.x - 1][(int) m_ptSelectedGem.y]) && m_ptSelectedGem.x - 1 >= 0)
         		{
         			m_ptChangingGem = CGPoint.ccp(m_ptSelectedGem.x - 1, m_ptSelectedGem.y);
         			changeGem();
				}
         	}    			
    	}else if(Math.abs(fDifX) <= Math.abs(fDifY))
    	{
         	if(fDifY>0) 
         	{//Top
         		if(m_ptSelectedGem.y - 1 >= 0 && m_eg.isMoveable(m_eg.m_nBoard[(int) m_ptSelectedGem.x][(int) m_ptSelectedGem.y - 1]) && m_ptSelectedGem.y - 1 >= 0)
         		{         			
         			m_ptChangingGem = CGPoint.ccp(m_ptSelectedGem.x, m_ptSelectedGem.y - 1);
         			changeGem();  
				}				    			
         	}else
         	{//Bottom
         		if(m_ptSelectedGem.y + 1 < CEngine.ROW_COUNT && m_eg.isMoveable(m_eg.m_nBoard[(int) m_ptSelectedGem.x][(int) m_ptSelectedGem.y + 1]) && m_ptSelectedGem.y + 1 < CEngine.ROW_COUNT)
         		{
         			m_ptChangingGem = CGPoint.ccp(m_ptSelectedGem.x, m_ptSelectedGem.y + 1);
         			changeGem();
				}
         	}    
    	}
    	
    	return true;
    }
    
    /**
     * Ends the drag. A tap with an armed stick clears the cell, uses one stick and saves. A plain
     * tap makes the gem hop 5 device pixels over 1.1 seconds; its tag packs the cell index plus
     * 100 times the value, and the cell holds CHANGING_GEM until onEndJumpGem restores it.
     */
    @Override
    public boolean ccTouchesEnded( MotionEvent event ) {
    	
    	if(Global.g_bGamePause || Global.g_bGameOver || Global.g_bGameSuccess)
    		return false;
    	
    	m_ptSelectedPos = CGPoint.zero();
    	
    	if(m_bChecked || !m_bSelectedGem)
    		return false;
    	
    	m_bSelectedGem = false;
    	
	    if(!m_bSwitching && m_eg.isFilledAllCells())
	    {
	    	CGPoint ptPos = CGPoint.ccp(event.getX(), Global.SCREEN_HEIGHT - event.getY());	
	    	for(int j=0; j<CEngine.ROW_COUNT; j++) {
	    		for(int i=0; i<CEngine.ROW_COUNT; i++){
	    			
	    			if(m_eg.isMoveable(m_eg.m_nBoard[i][j]) && m_eg.m_nBoard[i][j] != CEngine.CHANGING_GEM){
		    			CGRect r = CGRect.make(Global.iDevPixelX(m_ptStartBoard.x)+ i*CELL_SIZE_X + OFFSET_X, Global.iDevPixelY(m_ptStartBoard.y) - (j+1)*CELL_SIZE_Y - OFFSET_Y, CELL_SIZE_X, CELL_SIZE_Y);
		    			
		    			if(CGRect.containsPoint(r, ptPos))
		    			{
		    				if(m_bPickedStick){
		    					m_eg.m_nBoard[i][j] = CEngine.EMPTY_POS;
		    					Global.g_nStickCount --;
		    					Global.saveSettings();
		    					m_bPickedStick = false;
		    					m_sprStick.setPosition(-100f, -100f);
		    					return false;
		    				}

				    		m_sprSelectedGem = CCSprite.sprite(getGemName(m_eg.m_nBoard[i][j]));
				    		addChild(m_sprSelectedGem);
				    		m_sprSelectedGem.setScaleX(Global.scaleX);
				    		m_sprSelectedGem.setScaleY(m_sprSelectedGem.getScaleX());
				    		m_sprSelectedGem.setPosition(Global.iDevPixelX(m_ptStartBoard.x) +  CELL_SIZE_X/2f + i*CELL_SIZE_X + OFFSET_X,Global.iDevPixelY(m_ptStartBoard.y)-CELL_SIZE_Y/2f - j*CELL_SIZE_Y - OFFSET_Y);
				    		m_sprSelectedGem.setTag(j*CEngine.ROW_COUNT + i + m_eg.m_nBoard[i][j] * 100);
				    		m_eg.m_nBoard[i][j] = CEngine.CHANGING_GEM;
				
				    		m_sprSelectedGem.runAction( CCSequence.actions(
				    				CCMoveTo.action( 1.1f, CGPoint.ccp( m_sprSelectedGem.getPosition().x, m_sprSelectedGem.getPosition().y + Global.iDevPixelY(5) ) ),
				    				CCMoveTo.action( 0.05f, CGPoint.ccp( m_sprSelectedGem.getPosition().x,  m_sprSelectedGem.getPosition().y ) ),
				    				CCCallFunc.action( this, "onEndJumpGem" )
				    			    )
				    			    );
				    		
							return false;
		    			}
	    			}
	    		}
	    	}
	    	return true;
		 }
    	return false;
	}
    
    /**
     * Decodes the hop tag: the low two digits give the cell, and dividing by 100 gives the value
     * to put back.
     */
    public void onEndJumpGem(){
    	int nTag = m_sprSelectedGem.getTag();
    	int nX = (nTag%100)%CEngine.ROW_COUNT;
    	int nY = (nTag%100)/CEngine.ROW_COUNT;
    	
    	m_eg.m_nBoard[nX][nY] = nTag/100;
		removeChild(m_sprSelectedGem, true);

    }
    
    /**
     * Refuses the swap and resets the count if either cell is already moving or holds no gem.
     * Otherwise it marks both cells CHANGING_GEM and slides two temporary sprites past each other
     * over 0.2 seconds.
     */
    void changeGem(){
    	
    	m_bSwitching = true;
    	m_nChangingCount ++;	
    	m_nChangeGem1Type = m_eg.m_nBoard[(int)m_ptSelectedGem.x][(int)m_ptSelectedGem.y];
    	m_nChangeGem2Type = m_eg.m_nBoard[(int)m_ptChangingGem.x][(int)m_ptChangingGem.y];
    	
    	if(m_nChangeGem1Type == CEngine.CHANGING_GEM || m_nChangeGem2Type == CEngine.CHANGING_GEM){
    		m_bSwitching = false;
    		m_nChangingCount = 0;
    		return;
    	}
    	
    	if(m_nChangeGem1Type <= CEngine.EMPTY_POS || m_nChangeGem2Type <=CEngine.EMPTY_POS){
    		m_bSwitching = false;
    		m_nChangingCount = 0;
    		return;
    	}
    	
    	m_eg.m_nBoard[(int)m_ptSelectedGem.x][(int)m_ptSelectedGem.y] = CEngine.CHANGING_GEM;
    	m_eg.m_nBoard[(int)m_ptChangingGem.x][(int)m_ptChangingGem.y] = CEngine.CHANGING_GEM;
    	
    	CGPoint ptGem1Pos = CGPoint.ccp(Global.iDevPixelX(m_ptStartBoard.x) + CELL_SIZE_X/2f + m_ptSelectedGem.x*CELL_SIZE_X + OFFSET_X, Global.iDevPixelY(m_ptStartBoard.y) - CELL_SIZE_Y/2f - m_ptSelectedGem.y*CELL_SIZE_Y - OFFSET_Y);
    	m_sprGem1 = CCSprite.sprite(getGemName(m_nChangeGem1Type));
    	addChild(m_sprGem1);
    	m_sprGem1.setScaleX(Global.scaleX);
    	m_sprGem1.setScaleY(m_sprGem1.getScaleX());
    	m_sprGem1.setPosition(ptGem1Pos);
    	
    	CGPoint ptGem2Pos = CGPoint.ccp(Global.iDevPixelX(m_ptStartBoard.x) + CELL_SIZE_X/2f + m_ptChangingGem.x*CELL_SIZE_X+ OFFSET_X, Global.iDevPixelY(m_ptStartBoard.y) - CELL_SIZE_Y/2f - m_ptChangingGem.y*CELL_SIZE_Y - OFFSET_Y);
    	m_sprGem2 = CCSprite.sprite(getGemName(m_nChangeGem2Type));
    	addChild(m_sprGem2);
    	m_sprGem2.setScaleX(Global.scaleX);
    	m_sprGem2.setScaleY(m_sprGem2.getScaleX());
    	m_sprGem2.setPosition(ptGem2Pos);
    	
    	CCCallFunc action = CCCallFunc.action( this, "onEndChangingAnim" );
    	
    	m_sprGem1.runAction(CCSequence.actions(CCMoveTo.action(0.2f, ptGem2Pos), action));
    	m_sprGem2.runAction(CCSequence.actions(CCMoveTo.action(0.2f, ptGem1Pos), action));    	
    	
    }
    
    /**
     * The null check lets the callback run a second time after the sprites are gone. The board
     * then gets the swapped values, and special-gem combinations are handled by the engine first.
     */
    public void onEndChangingAnim(){
    	if(m_sprGem1 != null && m_sprGem2 != null){
    		
    		m_sprGem1.stopAllActions();
        	m_sprGem2.stopAllActions();
    		
    		removeChild(m_sprGem1, true);
        	removeChild(m_sprGem2, true);
        	m_sprGem1 = null;
        	m_sprGem2 = null;
    	}
    	m_eg.m_nBoard[(int)m_ptSelectedGem.x][(int)m_ptSelectedGem.y] = m_nChangeGem2Type;
    	m_eg.m_nBoard[(int)m_ptChangingGem.x][(int)m_ptChangingGem.y] = m_nChangeGem1Type;
    	
    	
    	m_bSwitching = false;
    	
    	if(!m_eg.processEspecialGems((int)m_ptSelectedGem.x , (int)m_ptSelectedGem.y, m_nChangeGem1Type, (int)m_ptChangingGem.x, (int)m_ptChangingGem.y, m_nChangeGem2Type)){
	    	// A match checks both cells for collected items and, except on time levels, uses one
	    	// move.
	    	if(m_eg.getSameGems()){   		
	    		checkIsIngredient((int)m_ptSelectedGem.x, (int)m_ptSelectedGem.y);
	    		checkIsIngredient((int)m_ptChangingGem.x, (int)m_ptChangingGem.y);
	    		m_nChangingCount = 0;
	    		if(Global.g_nLevelCondition[Global.g_nCurLevel] != Global.TIME_C){
	    			m_nCondition --;	
	    		}
	
	    	}else{
	      		// No match on the first swap calls changeGem with the same two cells, which swaps
	      		// them back; when that reverse swap ends, the count is 2 and is reset, so the
	      		// reverse is never reversed again.
	      		if(m_nChangingCount == 1)
	    		{
	    			// no match: swap the gems back
	  		    		changeGem();
	    			if(m_bShowedBoard)
	    				Global.playSystemEffect(Global._EFFECT_ID.E_FAULT);    				
	    		}
	    		else m_nChangingCount = 0;
	    	}
	    }
    }
    
    
    /**
     * Maps exploding and chained values to the image of their base gem, the same way draw picks
     * sprites.
     */
    String getGemName(int nGemType){
    	if(nGemType >= CEngine.EXPLOSION_ROW_BOMB_CANDY && nGemType < CEngine.EXPLOSION_AROUND_BOMB_CANDY)
			nGemType = nGemType - 18;
		if(nGemType >= CEngine.EXPLOSION_AROUND_BOMB_CANDY && nGemType < CEngine.CHAIN_CANDY)
			nGemType = nGemType - 18;
		if(nGemType >= CEngine.CHAIN_CANDY && nGemType < 42)
			nGemType = nGemType - CEngine.CHAIN_CANDY;
    	return String.format("item%d.png",nGemType);
    }
	    
	/**
	 * Clears the shared instance, returns to the title music, stops every scheduled selector,
	 * removes all children and frees textures that are no longer in use.
	 */
	@Override
	public void onExit()
	{
		super.onExit();
		m_instance = null;
		Global.playBackground(Global._BGM_ID.B_TITLE);


		unscheduleAllSelectors();
		removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}
}
