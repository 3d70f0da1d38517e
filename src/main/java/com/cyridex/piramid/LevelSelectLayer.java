/*
 * Shows the level map as a full-screen Android dialog over a cocos2d layer that adds no nodes of
 * its own, and runs the life-regeneration clock while the map is open. The constructor, reached
 * through getInstance, first credits lives earned since onExit last stored a timestamp. It then
 * builds the dialog and starts a once-per-second timer that counts Global.g_nLifeTime down and
 * adds a life when it reaches zero. Leaving dismisses the dialog and replaces the scene, either
 * with the main menu or, through gotoGameLayer, with the level target screen.
 */
package com.cyridex.piramid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverel.ZOMBIEBLAST.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

@SuppressLint("NewApi")
public class LevelSelectLayer  extends CCLayer{
	/**
	 * Singleton slot filled by getInstance and cleared in onExit, so each fresh visit builds a new
	 * dialog and timer.
	 */
	public static LevelSelectLayer	m_instance = null;
	
	private Dialog m_dlgMap= null;
	TextView m_lblHeartCount, m_lblTimer;
	ImageView m_imgHeart;
	MapLayer m_mapLayer;
	Button m_btnBack;
	int m_nTime;
	Timer timer = new Timer();
	
	private	LevelSelectLayer(){
		super();
		
		MainActivity.m_instance.showAdmobAds();
		// Android views may only be created and changed on the UI thread, so all dialog setup is
		// posted there.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				
				m_nTime = 0;
				// Credit the lives regained while the level map was closed
				int nTime = (int) (System.currentTimeMillis() / 1000);
				// Seconds-since-epoch timestamp written by onExit; 0 means none was saved, and no
				// offline credit is given.
				int nTempLifeTime = Global.getSharedPrefers("lifeTime", 0);
				if(nTempLifeTime != 0){
					int timeOffset = nTime - nTempLifeTime;
					// The countdown holds seconds while ONE_LIFE_RETURN_TIME is in minutes, hence
					// the 60. With ONE_LIFE_RETURN_TIME of 30 and 4000 s away: 4000/30/60 gives 2
					// lives, and 4000 % 1800 takes 400 s off the countdown.
					Global.g_nLife += timeOffset / Global.ONE_LIFE_RETURN_TIME / 60;
					Global.g_nLifeTime = Global.g_nLifeTime - timeOffset % (Global.ONE_LIFE_RETURN_TIME * 60);
					// If the leftover seconds overrun the countdown, one more life was earned and
					// the countdown wraps into the next period.
					if(Global.g_nLifeTime <= 0){
						Global.g_nLifeTime += Global.ONE_LIFE_RETURN_TIME * 60;
						Global.g_nLife ++;
					}
				}
				// The clamp applies even when nothing was credited.
				if(Global.g_nLife > Global.g_nMaxLife)	Global.g_nLife = Global.g_nMaxLife;
				m_dlgMap = new Dialog(CCDirector.sharedDirector().getActivity());  
				m_dlgMap.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				// Non-cancelable, so the back key cannot dismiss the map; it closes only through
				// the Back button or gotoGameLayer.
				m_dlgMap.setCancelable(false);  
				RelativeLayout dlgLayout = new RelativeLayout(CCDirector.sharedDirector().getActivity());
				RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int)(Global.SCREEN_WIDTH), (int)(Global.SCREEN_HEIGHT));
				llp.setMargins(0, 0, 0, 0);
				
				dlgLayout.setLayoutParams(llp);
				
				m_mapLayer = new MapLayer(CCDirector.sharedDirector().getActivity());
				dlgLayout.addView(m_mapLayer);
				m_mapLayer.setScrollY(500);
				// Posted so the scroll to the bottom runs after layout, when the content height is
				// known; the setScrollY above only sets an initial offset.
				m_mapLayer.post(new Runnable() {
				    @Override
				    public void run() {	
				    	m_mapLayer.fullScroll(View.FOCUS_DOWN);
				    }
				});
				
				m_imgHeart = new ImageView(CCDirector.sharedDirector().getActivity());
				RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)Global.iDevPixelX(86), (int)Global.iDevPixelY(42));
				m_imgHeart.setLayoutParams(mParams);
				m_imgHeart.setX(Global.iDevPixelX(30));
				m_imgHeart.setY(Global.iDevPixelY(20));
				m_imgHeart.setImageResource(R.drawable.imgheartinfobar);
				dlgLayout.addView(m_imgHeart);
				
				m_lblHeartCount = new TextView(CCDirector.sharedDirector().getActivity());
				RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams((int)Global.iDevPixelX(100), (int)Global.iDevPixelY(22));
				m_lblHeartCount.setLayoutParams(tParams);
				m_lblHeartCount.setX(Global.iDevPixelX(50));
				m_lblHeartCount.setY(Global.iDevPixelY(28));
				m_lblHeartCount.setText(String.format("%d", Global.g_nLife));
				m_lblHeartCount.setTextColor(Color.WHITE);
				dlgLayout.addView(m_lblHeartCount);

				m_lblTimer = new TextView(CCDirector.sharedDirector().getActivity());
				RelativeLayout.LayoutParams tParams2 = new RelativeLayout.LayoutParams((int)Global.iDevPixelX(200), (int)Global.iDevPixelY(22));
				m_lblTimer.setLayoutParams(tParams2);
				m_lblTimer.setX(Global.iDevPixelX(74));
				m_lblTimer.setY(Global.iDevPixelY(30));
				m_lblTimer.setText(String.format("%02d:%02d", Global.g_nLifeTime / 60, Global.g_nLifeTime % 60));
				m_lblTimer.setTextColor(Color.rgb(93, 22, 57));
				dlgLayout.addView(m_lblTimer);
				
				// At full lives the countdown means nothing, so the label says Full instead.
				if(Global.g_nLife == Global.g_nMaxLife) m_lblTimer.setText(" Full");
				
				m_btnBack = new Button(CCDirector.sharedDirector().getActivity());
				RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams((int)Global.iDevPixelX(59), (int)Global.iDevPixelY(59));
				m_btnBack.setLayoutParams(bParams);
				m_btnBack.setBackgroundResource(R.drawable.btnback);
				m_btnBack.setText("Back");
				m_btnBack.setX(Global.SCREEN_WIDTH - Global.iDevPixelX(65));
				m_btnBack.setY(Global.iDevPixelY(230));
				m_btnBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog sits above the cocos2d view, so it must be dismissed or it
						// would stay on screen over the new scene.
						m_dlgMap.dismiss();
						Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
						CCScene scene = CCScene.node();
						scene.addChild(new MainmenuLayer(), -1);
						CCDirector.sharedDirector().replaceScene(scene);

					}
				});
				
				dlgLayout.addView(m_btnBack);
				m_dlgMap.setContentView(dlgLayout, llp);
				
				m_dlgMap.show();
				// Starts at once and repeats every 1000 ms on the Timer's own thread, so each tick
				// hops back to the UI thread before touching views or Global.
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
							    m_nTime ++;
								// The label shows the value from before this tick's decrement.
								String str = String.format("%02d:%02d", Global.g_nLifeTime / 60, Global.g_nLifeTime % 60);
								m_lblTimer.setText(str);
								
								if(Global.g_nLife == Global.g_nMaxLife){
									m_lblTimer.setText("Full");
								} else{
									Global.g_nLifeTime --;
									if(Global.g_nLifeTime <= 0){
										// The countdown resets to a full period, and the settings
										// are saved so the new life persists.
										Global.g_nLifeTime = Global.ONE_LIFE_RETURN_TIME * 60;
										Global.g_nLife ++;
										if(Global.g_nLife > Global.g_nMaxLife) Global.g_nLife = Global.g_nMaxLife;
										Global.saveSettings();
									}
								}
								m_lblHeartCount.setText(String.format("%d", Global.g_nLife));
						    }
						});

					}
					
				}, 0, 1000);
			}
		});
	}
	
	/**
	 * Creates the layer lazily; while the layer is alive, later calls return the same instance and
	 * its open dialog.
	 */
	public static LevelSelectLayer getInstance(){
		if(m_instance == null){
			m_instance = new LevelSelectLayer();
		}
		return m_instance;
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		
	}
	
	public void onTime(float deltaTime){
		
	}
	@Override
	public void onExit() {
		super.onExit();
		m_instance = null;
		
		// Stops the countdown and stamps the current time, so the next constructor can credit the
		// time spent away.
		if(timer != null) timer.cancel();
		unscheduleAllSelectors();
		int nTime = (int) (System.currentTimeMillis() / 1000);
		Global.saveSharedPrefers("lifeTime", nTime);
	}

	public void gotoGameLayer(){
		// Same exit steps as the Back button, but it leads to the level target screen.
		m_dlgMap.dismiss();
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		scene.addChild(new LevelTargetLayer(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
}
