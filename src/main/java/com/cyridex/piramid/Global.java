/*
 * Holds the game's process-wide state in static fields: screen scaling factors, per-level tables,
 * player progress such as lives, sticks and scores, and the sound and sharing flags. setContext
 * must run before any preference or settings call, because each of those reads mContext.
 * loadSettings fills the progress fields from a private preferences file named "myPrefs", and
 * saveSettings writes them back through the typed saveSharedPrefers overloads. Music and effects
 * play through the cocos2d SoundEngine only while their flags are on. Sharing goes through
 * submitScoreToFacebook, which logs in first if needed and grants a one-time bonus of two lives
 * when a feed post completes.
 */
package com.cyridex.piramid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elverel.ZOMBIEBLAST.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.json.JSONException;
import org.json.JSONObject;

public class Global 
{	
	/**
	 * Application context stored by setContext; it stays null until then, so any preference read
	 * or write before that call throws NullPointerException.
	 */
	static Context mContext;
	
	public static float SCREEN_WIDTH = 480;
	public static float SCREEN_HEIGHT = 320;
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	/**
	 * Factor that iDevPixelX and ccp multiply x by, with convertY doing the same for y; at 1.0,
	 * coordinates pass through unchanged until it is set.
	 */
	public static float convertX = 1.0f;
	public static float convertY = 1.0f;
	
    public static boolean isPaused = false;
    
	/**
	 * Computed once at class load from the initial screen size, 1136 / 480 ≈ 2.367 and 640 / 320 =
	 * 2.0, so later changes to SCREEN_WIDTH or SCREEN_HEIGHT do not update these.
	 */
	static float IPHONE_X = 1136 / SCREEN_WIDTH;
	static float IPHONE_Y = 640 / SCREEN_HEIGHT;
	public static final int BASE_WIDTH = 1136;
	public static final int BASE_HEIGHT = 640;
	
	public static String FIRST_RUN = "first_run";
	public static final String BGM_KEY = "bgm";
	public static final String EFFECT_KEY = "effect";
	public static final String AVAILABLE_LEVEL_COUNT_KEY = "Available_level_count";
	public static final String LIFE_KEY = "life";
	public static final String CURRENT_SCORE_KEY = "current_score";
	public static final String STICK_COUNT_KEY = "stick_count";
	public static final String MAX_LIFE_KEY = "max_life";
	public static final String SHARED_FACEBOOK_KEY = "shared_facebook";
	public static final String LIKED_FACEBOOK_KEY = "liked_facebook";
	
	public static final float NINJA_MOVING_TIME = 1.0f;
	
    public static Activity g_Context;
    public static Facebook m_facebook;
    public static AsyncFacebookRunner mAsyncRunner;
    public static BillingManager mBillingMgr;
    
	public static float MAP_WIDTH = 1136;
	public static float MAP_HEIGHT = 640;
	
	/*ONE_LIFE_RETURN_TIME: time in minutes for one life to return (30 x 60 = 1800s)*/
	public static int ONE_LIFE_RETURN_TIME = 30;
	
	/*FULL_LIFE_COUNT: number of lives when full*/
	public static int FULL_LIFE_COUNT = 20;
	
	/**
	 * Sizes g_nCurrentScore and bounds the join loop in saveSettings; the target score, level
	 * condition and condition detail tables each hold 40 entries, one per level index.
	 */
	public static int LEVEL_COUNT = 40;
	public static int INGREDIENT_COUNT = 2;
	
	public static String fAppId = "FACEBOOK_APP_ID_PLACEHOLDER";
	
	/**
	 * Condition codes 0 to 3 stored in g_nLevelCondition; each level's number in
	 * g_nConditionDetail goes with its code, for example index 31 is TIME_C with 120.
	 */
	public static int SCORE_C = 0;
	public static int TIME_C = 1;
	public static int R_JERRY_C = 2;
	public static int R_ITEM_C = 3;
	
	public static int g_nCurLevel = 0;
	public static int g_nAvailableLevelCount = 1;
	public static int g_nGameScore = 0;
	
	public static boolean g_bGameOver = false;
	public static boolean g_bGameSuccess = false;
	public static boolean g_bGamePause = false;
	
	enum _BGM_ID
	{
		B_TITLE,
		B_LEVEL1,
		B_LEVEL2
	};
	
	enum _EFFECT_ID
	{
		E_CLICK,
		E_5MATCH,
		E_DOWN,
		E_FAULT,
		E_MATCH,
		E_EXPLOSION,
		E_BREAK_JELLY,
		E_BREAK_CHAIN,
		E_STAR_DROP
	};
	
	//Target Score config		
	public static int[] g_nTargetScore = new int [] 
	{
			1000, 8000, 10000, 12000, 13000, 14000,
			15000, 15000, 7000, 20000, 15000, 20000,
			16000, 17000, 20000, 20000, 18000, 15000,
			16000, 18000, 20000, 15000, 17000, 16000,
			20000, 19000, 20000, 15000, 18000, 17000,
			15000, 12000, 10000, 13000, 15000, 14000,
			12500, 14000, 15000, 20000
	};
	//Current Score Config
	public static int[] g_nCurrentScore = new int [LEVEL_COUNT];
	
	//Level Condition
	public static int[] g_nLevelCondition = new int [] 
	{
			SCORE_C, SCORE_C, SCORE_C,SCORE_C, SCORE_C, R_JERRY_C,
			R_JERRY_C, R_JERRY_C, R_JERRY_C,R_JERRY_C, R_ITEM_C, R_ITEM_C,
			R_JERRY_C, R_JERRY_C, R_ITEM_C,R_JERRY_C, R_ITEM_C, R_JERRY_C,
			R_JERRY_C, TIME_C, R_JERRY_C,R_ITEM_C, R_JERRY_C ,R_ITEM_C,
			R_JERRY_C,R_ITEM_C, TIME_C,R_JERRY_C, R_JERRY_C, R_ITEM_C,
			R_JERRY_C, TIME_C, R_JERRY_C,R_ITEM_C, R_JERRY_C,SCORE_C,
			R_JERRY_C, R_JERRY_C, R_ITEM_C,R_JERRY_C
	};
	//Level condition detail
	public static int[] g_nConditionDetail = new int [] 
	{
			6, 10, 18,15, 20, 16,
			50, 20, 25,40, 50, 35,
			26, 40, 25,30, 20, 20,
			35, 60, 45,15, 50 ,20,
			50,35, 60,25, 40, 60,
			15, 120, 14,30, 60,30,
			50, 45, 55,30
	};
	
	/**
	 * Empty arrays mark levels with no pair; the non-empty pairs sit exactly at the indices whose
	 * g_nLevelCondition entry is R_ITEM_C (10, 11, 14, 16, 21, 23, 25, 29, 33 and 38), for example
	 * index 10 holds {1,0}.
	 */
	public static int[][] g_nItemCondition = new int[][]
	{
			new int[] {},new int[] {},new int[] {},new int[] {},new int[] {},
			new int[] {},new int[] {},new int[] {},new int[] {},new int[] {},
			
			
			new int[] {1,0},new int[] {3,1},new int[] {},new int[] {},
			new int[] {7,0},new int[] {},new int[] {0,4},new int[] {},new int[] {},new int[] {},
			new int[] {},new int[] {2,0},new int[] {},new int[] {1,1},new int[] {},new int[] {2,2},
			new int[] {},new int[] {},new int[] {},new int[] {3,3},new int[] {},new int[] {},new int[] {},
			new int[] {4,3}, new int[] {},new int[] {},new int[] {},new int[] {},new int[] {2,2}
			
	};
	/**
	 * Defaults used until loadSettings overwrites them from preferences.
	 */
	public static boolean g_bBgm = true;
	public static boolean g_bEffect = true;
	public static int g_nLife = FULL_LIFE_COUNT;
	/**
	 * Derived once at class load: 30 * 60 = 1800; changing ONE_LIFE_RETURN_TIME afterwards leaves
	 * this value as it was.
	 */
	public static int g_nLifeTime = ONE_LIFE_RETURN_TIME * 60;
	public static int g_nMaxLife = FULL_LIFE_COUNT;
	public static int g_nStickCount = 3;
	public static int g_nMoreMove = 0;
	
	public static boolean g_bSharedFacebook = false;
	public static boolean g_bLikedFacebook = false;
	
	public static String IAP_MOREMOVE = "IAP_MOREMOVE555E";
	public static String IAP_MORESTICK = "IAP_MORESTICK765";
	public static String IAP_10LIVES = "IAP_10LIVES55";
	
	public static String fAPP_ID = "FACEBOOK_APP_ID_PLACEHOLDER";
	
	
   /**
    * Scales a design-space x into device pixels, e.g. with convertX at 2.0, 240 becomes 480.
    */
   public static float iDevPixelX(float fX)
   {
	   return convertX * fX;
   }
   
   public static float iDevPixelY(float fY)
   {
	   return convertY * fY;
   }
   
	/**
	 * Keeps the application context instead of the argument itself, so the stored reference lives
	 * as long as the process and not just one Activity.
	 */
	public static void setContext(Context cont)
	{
		mContext = cont.getApplicationContext();
	}
	
	 /**
	  * Each overload opens the private "myPrefs" file, writes one key and calls commit, which
	  * writes synchronously on the calling thread.
	  */
	 public static void saveSharedPrefers(String key, boolean value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 prefsEditor.putBoolean(key, value);
		 prefsEditor.commit(); 
	 }
	
	 public static void saveSharedPrefers(String key, long value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 prefsEditor.putLong(key, value);
		 prefsEditor.commit(); 
	 }
	 
	 public static void saveSharedPrefers(String key, int value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 prefsEditor.putInt(key, value);
		 prefsEditor.commit(); 
	 }
	 
	 public static void saveSharedPrefers(String key, float value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 prefsEditor.putFloat(key, value);
		 prefsEditor.commit(); 
	 }
	 
	 public static void saveSharedPrefers(String key, String value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 prefsEditor.putString(key, value);
		 prefsEditor.commit(); 
	 }
	 
	 /**
	  * The second argument is the default returned when the key is absent, and its static type
	  * picks the overload; reading a key stored under a different type throws ClassCastException.
	  */
	 public static boolean getSharedPrefers(String key, boolean value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 
		 return myPrefs.getBoolean(key, value);
	 }
	 
	 public static long getSharedPrefers(String key, long value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 
		 return myPrefs.getLong(key, value);
	 }
	 
	 public static int getSharedPrefers(String key, int value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 
		 return myPrefs.getInt(key, value);
	 }
	 
	 public static float getSharedPrefers(String key, float value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 
		 return myPrefs.getFloat(key, value);
	 }
	 
	 public static String getSharedPrefers(String key, String value)
	 {
		 SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 
		 return myPrefs.getString(key, value);
	 }
	
	 //Convert to ccp
	 public static CGPoint ccp(float x, float y)
	 {
		 // Applies the same scaling as iDevPixelX and iDevPixelY to both axes before building the
		 // point.
		 return CGPoint.ccp(Global.convertX * x, Global.convertY * y);
	 }
	 
	 /**
	  * Does nothing while g_bBgm is false; otherwise it preloads the chosen track and plays it,
	  * passing true so the track loops.
	  */
	 static public void playBackground(_BGM_ID bID)
	 {
		 if (g_bBgm)
		 {
			 switch (bID)
			 {
			 case B_TITLE:
			 {
	    		 SoundEngine.sharedEngine().preloadSound(mContext, R.raw.title);
	    		 SoundEngine.sharedEngine().playSound(mContext, R.raw.title, true);
				 break;
			 }
				 
			 case B_LEVEL1:
			 {
	    		 SoundEngine.sharedEngine().preloadSound(mContext, R.raw.level1);
	    		 SoundEngine.sharedEngine().playSound(mContext, R.raw.level1, true);
				 break;
			 }
				 
			 case B_LEVEL2:
			 {
	    		 SoundEngine.sharedEngine().preloadSound(mContext, R.raw.level2);
	    		 SoundEngine.sharedEngine().playSound(mContext, R.raw.level2, true);
				 break;
			 }
			 }
		 }
	 }
	 
	 /**
	  * Gated by g_bEffect; unlike playBackground it plays each effect without preloading it first.
	  */
	 public static void playSystemEffect(_EFFECT_ID eID) 
	 {
		 if (g_bEffect)
		 {
			 switch (eID)
			 {
			 	case E_CLICK:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.buttonclick);
			 		break;
			 	}
			 	
			 	case E_5MATCH:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.match5);
			 		break;
			 	}
			 	
			 	case E_DOWN:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.down);
			 		break;
			 	}
			 	
			 	case E_FAULT:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.fault);
			 		break;
			 	}
			 	
			 	case E_MATCH:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.match);
			 		break;
			 	}
			 	
			 	case E_EXPLOSION:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.explosion);
			 		break;
			 	}
			     	
			 	case E_BREAK_JELLY:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.break_jelly);
			 		break;
			 	}
			 	
			 	case E_BREAK_CHAIN:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.break_chain);
			 		break;
			 	}
			 	
			 	case E_STAR_DROP:
			 	{
			 		SoundEngine.sharedEngine().playEffect(mContext, R.raw.e_stardrop);
			 		break;
			 	}
			 }
		 }
	 }
	 
	 /**
	  * The defaults apply when a key is absent: music and effects on, one available level, full
	  * lives, three sticks and both sharing flags off.
	  */
	 public static void loadSettings()
	 {
    		Global.g_bBgm = Global.getSharedPrefers(Global.BGM_KEY, true);
    		Global.g_bEffect = Global.getSharedPrefers(Global.EFFECT_KEY, true);
    		Global.g_nAvailableLevelCount = Global.getSharedPrefers(Global.AVAILABLE_LEVEL_COUNT_KEY, 1);
    		Global.g_nLife = Global.getSharedPrefers(Global.LIFE_KEY, Global.FULL_LIFE_COUNT);
    		Global.g_nStickCount = Global.getSharedPrefers(Global.STICK_COUNT_KEY, 3);
    		Global.g_nMaxLife = Global.getSharedPrefers(Global.MAX_LIFE_KEY, Global.FULL_LIFE_COUNT);
    		Global.g_bSharedFacebook = Global.getSharedPrefers(Global.SHARED_FACEBOOK_KEY, false);
    		Global.g_bLikedFacebook = Global.getSharedPrefers(Global.LIKED_FACEBOOK_KEY, false);
    		
    		// The default string has one comma-separated value per level, with the first level
    		// defaulting to 6000 and the others to 0.
    		String scores = Global.getSharedPrefers(Global.CURRENT_SCORE_KEY,
    				"6000,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
    		
    		// Each split value fills the next slot of g_nCurrentScore in order; Integer.valueOf
    		// throws NumberFormatException if an entry is not a number.
    		String[] arrScore = scores.split(",");
    		int i = 0;
    		for (String score: arrScore)
    		{
    			Global.g_nCurrentScore[i] = Integer.valueOf(score);
    			i++;
    		}
	 }
	 
	 /**
	  * Writes every key with its own commit, using the same keys and types that loadSettings reads
	  * back.
	  */
	 public static void saveSettings()
	 {
    		Global.saveSharedPrefers(Global.BGM_KEY, Global.g_bBgm);
    		Global.saveSharedPrefers(Global.EFFECT_KEY, Global.g_bEffect);
    		Global.saveSharedPrefers(Global.AVAILABLE_LEVEL_COUNT_KEY, Global.g_nAvailableLevelCount);
    		Global.saveSharedPrefers(Global.LIFE_KEY, Global.g_nLife);
    		
    		// strSub is empty for the first value and a comma afterwards, so there is no leading
    		// comma, e.g. {6000, 0, 0, ...} becomes "6000,0,0,...", the format loadSettings
    		// splits.
    		String strScores = "";
    		String strSub = "";
    		for (int i = 0; i < Global.LEVEL_COUNT; i++)
    		{
    			strScores += strSub + Global.g_nCurrentScore[i];
    			strSub = ",";
    		}
    		Global.saveSharedPrefers(Global.CURRENT_SCORE_KEY, strScores);

    		Global.saveSharedPrefers(Global.STICK_COUNT_KEY, Global.g_nStickCount);
    		Global.saveSharedPrefers(Global.MAX_LIFE_KEY, Global.g_nMaxLife);
    		Global.saveSharedPrefers(Global.SHARED_FACEBOOK_KEY, Global.g_bSharedFacebook);
    		Global.saveSharedPrefers(Global.LIKED_FACEBOOK_KEY, Global.g_bLikedFacebook);
	 }
	 
	   /**
	    * Needs m_facebook to be set first. With a valid session it opens the feed dialog at once;
	    * otherwise it asks for the email and publish_stream permissions, and LoginDialogListener
	    * opens the dialog after login succeeds.
	    */
	   public static void submitScoreToFacebook(final int topScoreValue)
	   {
		   if (m_facebook.isSessionValid()) {
			   postToWall();
           } else {
       		String[] kApiPer = new String[] {"email", "publish_stream"};
       		Global.m_facebook.authorize(CCDirector.sharedDirector().getActivity(), kApiPer, new LoginDialogListener());
           }
	   }
	   
	   /**
	    * Shows the feed dialog on the director's activity; only onComplete changes game state,
	    * while the error callbacks just show a toast.
	    */
	   private static void postToWall() 
	   {
		   m_facebook.dialog(CCDirector.sharedDirector().getActivity(), "feed", new Facebook.DialogListener() 
		   {
			   @Override
			   public void onFacebookError(FacebookError error) 
			   {
				   Toast.makeText(CCDirector.sharedDirector().getActivity(), "FacebookError", Toast.LENGTH_LONG).show();
			   }
			
			   @Override
			   public void onError(DialogError e) 
			   {
				   Toast.makeText(CCDirector.sharedDirector().getActivity(), "Error", Toast.LENGTH_LONG).show();
			   }
			
			   @Override
			   public void onComplete(Bundle values) 
			   {
				   Toast.makeText(CCDirector.sharedDirector().getActivity(), "Complete", Toast.LENGTH_LONG).show();
				   
				   // The bonus is given once: the first completed share adds two lives and raises
				   // g_nMaxLife if lives now exceed it, e.g. 20 lives with a max of 20 become 22
				   // and 22. Later shares only save the settings again.
				   if (Global.g_bSharedFacebook == false) {
					   Global.g_nLife += 2;
					   Global.g_nMaxLife = Math.max(Global.g_nMaxLife, Global.g_nLife);
					   Global.g_bSharedFacebook = true;
				   }
				   Global.saveSettings();
			   }
			
			   @Override
			   public void onCancel() 
			   {
			   }
		   }
		   );
		}

	   /**
	    * Instance method that asks mAsyncRunner for the "me" profile and shows its name and email
	    * in a toast.
	    */
	   public void getProfileInformation() 
	   {
		   mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener()
		   {
			   @Override
			   public void onComplete(String response, Object state) 
			   {
				   Log.d("Profile", response);
				   try 
				   {
					  // getString throws JSONException when "name" or "email" is missing, and the
					  // catch below then only prints the stack trace.
					  JSONObject profile = new JSONObject(response);
					  final String name = profile.getString("name");
					  final String email = profile.getString("email");
					  
					  // The runner delivers onComplete on its own background thread, so the toast
					  // is posted to the UI thread.
					  CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable()
					  {
						@Override
						public void run() 
						{
							Toast.makeText(CCDirector.sharedDirector().getActivity(), "Name: " + name + "\nEmail: " + email , Toast.LENGTH_LONG).show();						
						}
						});
					} 
				   catch (JSONException e)
				   {
					   e.printStackTrace();	
				   }
			}
			       
			// IO, missing-file, URL and API failures are ignored, so a failed request shows
			// nothing.
			@Override
			public void onIOException(IOException e, Object state) {
			}
			       
			@Override
			public void onFileNotFoundException(FileNotFoundException e,Object state) {
			}
			       
			@Override
			public void onMalformedURLException(MalformedURLException e,Object state) {
			}
			       
			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		  });
	   }
	   
		/**
		 * Reports the login result to SessionEvents and shows a short toast; on success it calls
		 * postToWall, so a login started by submitScoreToFacebook goes on to open the feed dialog.
		 */
		public static  class LoginDialogListener implements Facebook.DialogListener 
		{
		      @Override
		      public void onComplete(Bundle values) {
		          SessionEvents.onLoginSuccess();
		          Toast.makeText(CCDirector.sharedDirector().getActivity(), "Facebook Login Success", Toast.LENGTH_SHORT).show();
		          Global.postToWall();
		      }
		      
		      @Override
		      public void onFacebookError(FacebookError error) {
		      	  SessionEvents.onLoginError(error.getMessage());
		      	  Toast.makeText(CCDirector.sharedDirector().getActivity(), "Facebook Login Fail", Toast.LENGTH_SHORT).show();
		      }

		      @Override
		      public void onError(DialogError error) {
		          SessionEvents.onLoginError(error.getMessage());
		          Toast.makeText(CCDirector.sharedDirector().getActivity(), "Facebook Login Fail", Toast.LENGTH_SHORT).show();
		          
		      }
		      
		      @Override
		      public void onCancel() {
		          SessionEvents.onLoginError("Action Canceled");
		          Toast.makeText(CCDirector.sharedDirector().getActivity(), "Facebook Login Cancel", Toast.LENGTH_SHORT).show();
		      }
		}
}
