/*
 * Android view, not a cocos2d node, that draws the level map: a vertical ScrollView wraps a
 * HorizontalScrollView, which wraps a RelativeLayout sized to the map in device pixels. The
 * constructor adds a stretched background, then for each level a numbered button at its fixed map
 * point and up to three stars earned from that level's score. Locked levels get a disabled "off"
 * image. An unlocked level starts a game through LevelSelectLayer unless the player has no lives
 * left. Everything is built once here, so the map shows Global state as it was when the view was
 * constructed.
 */
package com.cyridex.piramid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elverel.ZOMBIEBLAST.R;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

@SuppressLint({ "ViewConstructor", "NewApi" })
public class MapLayer extends ScrollView {
	Button[] btnLevelMark;
	ImageView viewBg;
	ImageView[] imgTitans;
	// Side of the square level button in design units, converted separately on each axis.
	final float LEVEL_MARK_WIDTH = 42;

	// Design-unit anchor points, one per level (40 entries), indexed by level number, so
	// Global.LEVEL_COUNT must not exceed 40.
	CGPoint[] nAryLevelMarkPos = { CGPoint.ccp(130, 577), CGPoint.ccp(225, 577),
			CGPoint.ccp(327, 577), CGPoint.ccp(428, 557), CGPoint.ccp(392, 486),
			CGPoint.ccp(296, 468), CGPoint.ccp(204, 432), CGPoint.ccp(185, 359),
			CGPoint.ccp(267, 313), CGPoint.ccp(296, 239), CGPoint.ccp(339, 186),
			CGPoint.ccp(414, 204), CGPoint.ccp(457, 275), CGPoint.ccp(425, 349),
			CGPoint.ccp(428, 414), CGPoint.ccp(508, 432), CGPoint.ccp(589, 422),
			CGPoint.ccp(677, 404), CGPoint.ccp(753, 432), CGPoint.ccp(819, 396),
			CGPoint.ccp(819, 331), CGPoint.ccp(753, 295), CGPoint.ccp(673, 302),
			CGPoint.ccp(589, 320), CGPoint.ccp(546, 275), CGPoint.ccp(570, 210),
			CGPoint.ccp(652, 203), CGPoint.ccp(732, 210), CGPoint.ccp(796, 246),
			CGPoint.ccp(882, 257), CGPoint.ccp(962, 246), CGPoint.ccp(941, 185),
			CGPoint.ccp(856, 164), CGPoint.ccp(775, 146), CGPoint.ccp(689, 146),
			CGPoint.ccp(591, 128), CGPoint.ccp(524, 92), CGPoint.ccp(630, 65),
			CGPoint.ccp(731, 65), CGPoint.ccp(840, 72), };

	public MapLayer(Context context) {
		super(context);

		HorizontalScrollView hView = new HorizontalScrollView(CCDirector
				.sharedDirector().getActivity());

		RelativeLayout mapLayout = new RelativeLayout(CCDirector
				.sharedDirector().getActivity());

		// Sized from MAP_WIDTH and MAP_HEIGHT so that the two scroll views can pan when the map is
		// larger than the screen.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int) Global.iDevPixelX(Global.MAP_WIDTH),
				(int) Global.iDevPixelY(Global.MAP_HEIGHT));
		mapLayout.setLayoutParams(llp);

		ImageView viewBg = new ImageView(CCDirector.sharedDirector()
				.getActivity());
		viewBg.setImageResource(R.drawable.levelselect_bg);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				(int) Global.iDevPixelX(Global.MAP_WIDTH),
				(int) Global.iDevPixelY(Global.MAP_HEIGHT));
		viewBg.setLayoutParams(rparams);

		// Stretches the background by 1.19 horizontally about the view's centre, the default
		// pivot.
		viewBg.setScaleX(1.19f);
		mapLayout.addView(viewBg);

		for (int i = 0; i < Global.LEVEL_COUNT; i++) {
			Button btnLevelMark = new Button(CCDirector.sharedDirector()
					.getActivity());
			RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(
					(int) Global.iDevPixelX(LEVEL_MARK_WIDTH),
					(int) Global.iDevPixelY(LEVEL_MARK_WIDTH));
			btnLevelMark.setLayoutParams(rparams1);

			// Levels from g_nAvailableLevelCount upward are locked; e.g. a count of 3 enables
			// indices 0 to 2, labelled 1 to 3.
			if (i >= Global.g_nAvailableLevelCount) {
				btnLevelMark.setEnabled(false);
				// Level i uses the resource id 2*i past the first stage drawable, so those
				// generated ids must be consecutive in that order.
				btnLevelMark.setBackgroundResource(R.drawable.stage1_bt_off
						+ i * 2);
			} else {
				btnLevelMark.setBackgroundResource(R.drawable.stage1_bt
						+ i * 2);
			}
			// Shifted 20 units up and left so that the 42-unit button is roughly centred on its
			// anchor point.
			btnLevelMark.setX(Global.iDevPixelX(nAryLevelMarkPos[i].x
					- 20));
			btnLevelMark.setY(Global.iDevPixelY(nAryLevelMarkPos[i].y
					- 20));

			// The listener reads the index back from this tag as an Integer.
			btnLevelMark.setTag(i);
			btnLevelMark.setText(String.format("%d", i + 1));

			btnLevelMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only exactly zero lives blocks play; the dialog offers just "No", which
					// closes it.
					if (Global.g_nLife == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CCDirector.sharedDirector().getActivity());
						builder.setMessage(
								"Do you want to purchase more lives?")
								.setTitle("No Lives")
								.setCancelable(false)
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// g_nCurLevel holds the zero-based level index.
						Global.g_nCurLevel = (Integer) v.getTag();
						LevelSelectLayer.getInstance().gotoGameLayer();
					}
				}
			});
			mapLayout.addView(btnLevelMark);

			// draw stars
			int nStarCount = 0;
			// Star bands use a tenth of the target (integer division). With target 1000, delta is
			// 100: below 1000 gives 0 stars, 1000 to 1099 gives 1, 1100 to 1199 gives 2, and 1200
			// or more gives 3. A target of 0 gives delta 0, so any score of 0 or more earns 3
			// stars.
			int nDelta = Global.g_nTargetScore[i] / 10;

			if (Global.g_nTargetScore[i] <= Global.g_nCurrentScore[i]
					&& Global.g_nCurrentScore[i] < Global.g_nTargetScore[i]
							+ nDelta) {
				nStarCount = 1;
			} else if (Global.g_nCurrentScore[i] >= Global.g_nTargetScore[i]
					+ nDelta
					&& Global.g_nCurrentScore[i] < Global.g_nTargetScore[i]
							+ nDelta * 2) {
				nStarCount = 2;
			} else if (Global.g_nCurrentScore[i] >= Global.g_nTargetScore[i]
					+ nDelta * 2) {
				nStarCount = 3;
			}
			for (int k = 0; k < nStarCount; k++) {
				ImageView star = new ImageView(CCDirector.sharedDirector()
						.getActivity());
				RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(
						(int) Global.iDevPixelX(15),
						(int) Global.iDevPixelY(15));
				star.setLayoutParams(rparams2);

				// Stars are 15 units wide and start 25 units left of the anchor, 17 units apart.
				// They sit 10 units below it, because view y grows downward.
				star.setX(Global.iDevPixelX(nAryLevelMarkPos[i].x)
						- Global.iDevPixelX(25)
						+ k * Global.iDevPixelX(17));
				star.setY(Global.iDevPixelY(nAryLevelMarkPos[i].y)
						+ Global.iDevPixelY(10));

				// Star k uses the drawable id k past game_button_starwhite.
				star.setImageResource(R.drawable.game_button_starwhite + k);
				mapLayout.addView(star);
			}
		}

		// Nesting gives two-way scrolling: the vertical ScrollView holds the HorizontalScrollView,
		// which holds the map.
		hView.addView(mapLayout);
		this.addView(hView);
	}
}
