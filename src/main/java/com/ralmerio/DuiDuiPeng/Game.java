/*
 * Runs one stage of the game: a GameView for the chosen stage sits under a full-field overlay that
 * redraws itself every 20 ms, dims the field while the game is paused or cleared, and turns taps
 * into resume or next stage. Goal progress is kept in SharedPreferences as a single token-joined
 * string plus the stage id it belongs to. It is written on pause and from the menu, and read back
 * at creation only when that stage id matches. Three static MediaPlayers carry the sound effects,
 * and the mute flag is saved in the same preferences file.
 */
package com.ralmerio.DuiDuiPeng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class Game extends NoBarsActivity implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "aDuiDuiPeng";

	private final String PREF = "com.ralmerio.DuiDuiPeng";
	private final String PREF_STAGE_LIST_INFO = "stageListInfo";
	private final String PREF_SAVE_STAGE_ID = "saveStageID";
	private final String PREF_SAVE_DATA = "saveData";
	private final String PREF_SOUND = "soundFlag";
	/**
	 * Separator used both to join the goal counts in saveData and to split them again in
	 * loadPreferences.
	 */
	private final String token = ",";

	protected LayoutInflater inflater = null;

	private RelativeLayout container;
	/**
	 * Public and static; LayerView adds their scroll offsets so its text stays centred on the
	 * visible part of the larger field.
	 */
	public static HorizontalScrollView wrapperH;
	public static ScrollView wrapperV;

	public static MediaPlayer mpClick = null;
	public static MediaPlayer mpMatch = null;
	public static MediaPlayer mpBg = null;

	private GameView gameView;
	private Rect mTouchBox;

	private int stageID;
	private int screenWidth;
	private int screenHeight;
	private SharedPreferences settings;
	private ArrayList<String> mSaveData;
	/**
	 * Static, so every instance shares one mute state; loadPreferences sets it again from prefs on
	 * each create.
	 */
	private static boolean isMute = false;
	private Paint mPaint;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keep the screen on while playing
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.game);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Read out the stage id from extras bundle
		stageID = getIntent().getExtras().getInt("STAGE_ID", 0);
		
		// Init sound effect
		initSounds();

		//查询找到所有的视图
		findViews();

		// Init paint
		mPaint = new Paint();
		mPaint.setTextSize(18);

		// Build the game view
		mTouchBox = new Rect(0, 0, Config.maxWidth, Config.maxHeight);

		gameView = new GameView(this, stageID);

		// Must run after the GameView exists, because restored counts are written into
		// gameView.mGoal, and before any saveData or putValue, because it sets settings.
		loadPreferences();

		// Added before the overlay, so the overlay is drawn above it.
		container.addView(gameView, gameView.SCREEN_W, gameView.SCREEN_H);

		LayerView mLayerView = new LayerView(this);
		// Starts the overlay's self-reposting redraw loop.
		mLayerView.run();

		container.addView(mLayerView, Config.maxWidth, Config.maxHeight);
		
	}

	private void findViews() {

		wrapperH = findViewById(R.id.wrapperH);
		wrapperV = findViewById(R.id.wrapperV);
		container = findViewById(R.id.container);

	}
	
	protected void onPause() {

		super.onPause();
		// remove the thread from queue and save the data
		gameView.removeCallbacks(gameView);
		saveData();
	}

	protected void onResume() {
		super.onResume();
		// run gameview thread
		gameView.run();
	}

	private void saveData() {

		// Write the data into prefs file
		int len = Config.goalSetting[0].length;
		mSaveData = new ArrayList<String>();

		for (int i = 0; i < len; i++)
			mSaveData.add(i, gameView.mGoal[i] + "");

		String stageSaved = StringUtils.combineByToken(mSaveData, token);

		settings.edit().putString(PREF_SAVE_DATA, stageSaved).commit();
		// The stage id is saved alongside the counts so that loadPreferences can tell which stage
		// they belong to.
		settings.edit().putInt(PREF_SAVE_STAGE_ID, stageID).commit();

	}

	private void loadPreferences() {

		// Get the stage data that extracted from prefs file
		settings = getSharedPreferences(PREF, MODE_PRIVATE);
		isMute = settings.getBoolean(PREF_SOUND, false);
		String stageSaved = settings.getString(PREF_SAVE_DATA, "");

		// -1 when nothing has been saved yet.
		int ID = settings.getInt(PREF_SAVE_STAGE_ID, -1);

		if (stageID == ID) {
			// Apply the data
			mSaveData = StringUtils.splitByToken(stageSaved, token);
			int len = mSaveData.size();

			// Each piece goes through Integer.parseInt, so a piece that is not a number throws
			// NumberFormatException.
			for (int i = 0; i < len; i++)
				gameView.mGoal[i] = Integer.parseInt(mSaveData.get(i));
		}

	}

	private void initSounds() {

		mpClick = loadSound(R.raw.click);
		mpMatch = loadSound(R.raw.match);
		mpBg = loadSound(R.raw.bg);
	}

	public void releaseResources() {

		mpClick.release();
		mpMatch.release();
		mpBg.release();
	}

	protected void onDestroy() {

		super.onDestroy();
		releaseResources();
	}

	/**
	 * Rewinds a finished player so the next start plays it from the beginning.
	 */
	public void onCompletion(MediaPlayer mp) {

		mp.seekTo(0);
	}

	private MediaPlayer loadSound(int resId) {

		MediaPlayer mp = MediaPlayer.create(this, resId);
		// Every sound loaded here reports completion to this activity, which rewinds it.
		mp.setOnCompletionListener(this);

		return mp;
	}
	
	public void playSound(MediaPlayer mp) {

		// Nothing plays while muted; a sound that is already playing is not restarted, so quick
		// repeats are dropped.
		if (!isMute) {
			if (!mp.isPlaying()) {
				mp.setVolume(0.5f, 0.5f);
				mp.start();
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 1, R.string.menu_pause_game).setIcon(android.R.drawable.ic_media_pause);
		menu.add(Menu.NONE, 2, 2, R.string.menu_save_game).setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.NONE, 3, 3, R.string.menu_mute).setIcon(android.R.drawable.ic_lock_silent_mode);
		menu.add(Menu.NONE, 4, 4, R.string.menu_unmute).setIcon(android.R.drawable.ic_lock_silent_mode_off);
		menu.add(Menu.NONE, 5, 5, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Ids 1 to 5 match the items added in onCreateOptionsMenu; mute and unmute also store the flag
	 * under PREF_SOUND for the next create.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
	 
				// back to the paused state
				gameView.setMode(gameView.PAUSED);
				break;
			case 2:
	 
				saveData();
				break;
			case 3:
	 
				isMute = true; 
				putValue(PREF_SOUND, isMute);
				break;
			case 4:
	 
				isMute = false;
				putValue(PREF_SOUND, isMute);
				break;
			case 5:
	 
				showHelp();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void putValue(String key, boolean value) {

		settings.edit().putBoolean(key, value).commit();
	}

	private void showHelp() {

		new AlertDialog.Builder(this).setTitle(R.string.menu_help).setMessage(R.string.msg_help).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	private void nextLevel() {

		// Wraps to the first stage after the last one; with 10 entries in Config.blockNum, stage 9
		// becomes 10, which is greater than 9, so it resets to 0.
		stageID++;

		if (stageID > Config.blockNum.length - 1)
	 
			stageID = 0;

		refreshView();

	}

	/**
	 * Replaces the game view with a fresh one for the current stageID and starts it; saved counts
	 * are not reapplied here.
	 */
	public void refreshView() {

		container.removeView(gameView);
		gameView = new GameView(this, stageID);
		// Index 0 keeps it under the overlay, as in onCreate.
		container.addView(gameView, 0, new RelativeLayout.LayoutParams(gameView.SCREEN_W, gameView.SCREEN_H));
		gameView.run();

	}

	public void saveStageInfo(int stageID, boolean value) {

		// The key is the prefix with the stage id appended, so stage 3 uses "stageListInfo3".
		settings.edit().putBoolean(PREF_STAGE_LIST_INFO + stageID, value).commit();
	}

	/**
	 * Transparent layer over the whole field that shows the paused and cleared messages and
	 * handles taps while the game is not running.
	 */
	private class LayerView extends View implements Runnable {

		public LayerView(Context context) {

			super(context);
			setFocusable(true);
		}

		protected void onDraw(Canvas canvas) {
			int width = 0;
			Resources res = getResources();

			if (gameView.gameState == gameView.PAUSED) {

				mPaint.setColor(Color.WHITE);
				// setAlpha comes after setColor because setColor replaces the alpha; the later
				// setColor(BLACK) makes the text fully opaque again.
				mPaint.setAlpha(200);
				canvas.drawRect(mTouchBox, mPaint);

				String gamePaused = res.getString(R.string.label_gamePaused);
				width = (int) mPaint.measureText(gamePaused);
				mPaint.setColor(Color.BLACK);

				// Centres text on the screen rather than the field: with screenWidth 480 and a
				// text width of 100, x is 190 plus the horizontal scroll. The two lines sit 15 px
				// above and 15 px below the vertical middle.
				canvas.drawText(gamePaused, (screenWidth - width) / 2 + wrapperH.getScrollX(), (screenHeight - 30) / 2 + wrapperV.getScrollY(), mPaint);
				String tapToResume = res.getString(R.string.label_tapToResume);
				width = (int) mPaint.measureText(tapToResume);
				canvas.drawText(tapToResume, (screenWidth - width) / 2 + wrapperH.getScrollX(), (screenHeight + 30) / 2 + wrapperV.getScrollY(), mPaint);

			} else if (gameView.gameState == gameView.SUCC) {

				mPaint.setColor(Color.WHITE);
				mPaint.setAlpha(200);
				canvas.drawRect(mTouchBox, mPaint);

				String succ = getResources().getString(R.string.label_gameSucc);
				width = (int) mPaint.measureText(succ);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(succ, (screenWidth - width) / 2 + wrapperH.getScrollX(), (screenHeight - 30) / 2 + wrapperV.getScrollY(), mPaint);

				String tapToNext = getResources().getString(R.string.label_tapToNext);
				width = (int) mPaint.measureText(tapToNext);
				canvas.drawText(tapToNext, (screenWidth - width) / 2 + wrapperH.getScrollX(), (screenHeight + 30) / 2 + wrapperV.getScrollY(), mPaint);

			}

		}

		public void run() {
			invalidate();
 
			// Reposts itself, so the overlay is invalidated about 50 times a second.
			postDelayed(this, 20);
		}

		public boolean onTouchEvent(MotionEvent event) {
	 
			// let touches pass through to the game view while it is running
			if (gameView.gameState == gameView.RUNNING)
				return false;

			// Touch coordinates are local to the overlay, which has the same size as the box.
			if (mTouchBox.contains((int) event.getX(), (int) event.getY())) {

				// A paused game resumes, and a cleared stage loads the next one. While the game is not
				// running every touch is consumed, even outside the box.
				if (gameView.gameState == gameView.PAUSED)
					gameView.setMode(gameView.RUNNING);
			 
				else if (gameView.gameState == gameView.SUCC)
					nextLevel();

			}

			return true;
		}

	}

}
