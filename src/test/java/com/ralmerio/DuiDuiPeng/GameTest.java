/*
 * Robolectric tests that drive the Game activity through touches, D-pad keys and options-menu
 * items, then check its board, goals, state and saved preferences. Each test builds Game through
 * launch, which seeds the GameView's Random before the later lifecycle steps; start then runs the
 * main looper for a second so the board settles. Moves come from findSwap, which tries each right
 * and lower neighbour swap on a copy of the board and asks runType whether a run of three appears.
 * The package's shared preferences file carries the saved stage, goal string and sound flag
 * between Game, StageList and MainMenu within one test.
 */
package com.ralmerio.DuiDuiPeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app reads; tests seed it before launching or read back what
	 * Game and MainMenu wrote.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("com.ralmerio.DuiDuiPeng", 0);

	/**
	 * Builds Game from the intent that opens it, with a seeded board so that each run plays the
	 * same game. Robolectric's MediaPlayer is first told of the three sounds, the host's setting.
	 */
	static ActivityController<Game> launch(Intent intent) {
		// Each raw sound is registered under its resource URI so that Game can load it; MediaInfo
		// gives each a duration of 100 ms and no preparation delay.
		for (int id : new int[] { R.raw.bg, R.raw.click, R.raw.match })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralmerio.DuiDuiPeng/" + id),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent).create();
		// Replaced after create but before start, resume and visible, so any board draws made
		// after create come from the seed.
		view(controller.get()).random = new Random(7);
		controller.start().postCreate(null).resume().visible();
		return controller;
	}

	/** Launches Game and lets the opening cascade of falling blocks settle. */
	static Game start(Intent intent) {
		Game game = launch(intent).get();
		// One second of looper time lets every posted drop and refill step run before the test
		// looks at the board.
		idle(1000);
		return game;
	}

	private Game start(int stage) {
		return start(new Intent(context, Game.class).putExtra("STAGE_ID", stage));
	}

	static GameView view(Game game) {
		return (GameView) ((ViewGroup) game.findViewById(R.id.container)).getChildAt(0);
	}

	static void idle(long millis) {
		// Runs each task posted to the main looper whose due time falls inside the span, moving
		// the clock forward as it goes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger down and up on the board cell (col, row). */
	private static void tap(Game game, int col, int row) {
		// Cells are taken as 40 pixels square, so cell (2, 3) is touched at (100, 140), its
		// centre.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, col * 40 + 20, row * 40 + 20, 0));
	}

	private static void press(Game game, int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	/** Chooses an item of the game's options menu, as the platform does when the player picks it. */
	private static void menu(Game game, int item) {
		// The activity's menu handler receives the item id; these tests use 1 to pause, 2 to save,
		// 3 to mute, 4 to unmute and 5 for help.
		game.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
	}

	/** The type of the first run of three on the board, or 0 when there is none. */
	private static int runType(int[][] b) {
		// Each cell is compared with the two before it along each index, so b[2][3], b[2][4],
		// b[2][5] all holding 3 returns 3; since 0 means no run, block types must be above 0.
		for (int i = 0; i < b.length; i++)
			for (int j = 0; j < b[i].length; j++)
				if (j > 1 && b[i][j] == b[i][j - 1] && b[i][j] == b[i][j - 2]
						|| i > 1 && b[i][j] == b[i - 1][j] && b[i][j] == b[i - 2][j])
					return b[i][j];
		return 0;
	}

	/** A swap of neighbours {x1, y1, x2, y2, type} that makes a run of that type, or (wanted false) none. */
	private static int[] findSwap(GameView v, boolean wanted) {
		// Cells are tried in column-major order, with right before lower neighbours, so on a
		// seeded board the same swap is found every run.
		for (int i = 0; i < v.colNum; i++)
			for (int j = 0; j < v.rowNum; j++)
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					int x = i + d[0], y = j + d[1];
					if (x >= v.colNum || y >= v.rowNum)
						continue;
					// The swap is made on a copy and reads both values from v.body, so the view's
					// board never changes.
					int[][] b = copy(v.body);
					b[i][j] = v.body[x][y];
					b[x][y] = v.body[i][j];
					int type = runType(b);
					// With wanted true the first swap making a run is returned, its type in slot
					// 4; with wanted false the first making none, with type 0.
					if (wanted == (type > 0))
						return new int[] { i, j, x, y, type };
				}
		return null;
	}

	private static int[][] copy(int[][] body) {
		// Cloning each inner array is enough because the cells are ints; the result shares nothing
		// with the view's board.
		int[][] b = new int[body.length][];
		for (int i = 0; i < b.length; i++)
			b[i] = body[i].clone();
		return b;
	}

	/** The overlay over the board draws the two lines with these string ids. */
	private void assertOverlay(Game game, int first, int second) {
		// Child 0 of the container is the GameView and child 1 the overlay drawn on top of it.
		View overlay = ((ViewGroup) game.findViewById(R.id.container)).getChildAt(1);
		// Every text the shadow canvas recorded is joined by newlines, so a failed assertion shows
		// all drawn lines.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 430, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		String text = "";
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			text += shadowOf(canvas).getDrawnTextEvent(i).text + "\n";
		assertTrue(text, text.contains(context.getString(first)) && text.contains(context.getString(second)));
	}

	private void assertFull(GameView v) {
		// No cell left at 0 means the refill filled every gap the cleared run left.
		for (int[] column : v.body)
			for (int cell : column)
				assertTrue(cell > 0);
	}

	@Test
	public void tappingTwoBlocksIntoARunClearsItLowersItsGoalAndRefills() {
		Game game = start(19);
		GameView v = view(game);
		// Cloned because the view lowers mGoal in place as runs clear.
		int[] goals = v.mGoal.clone();
		int[] swap = findSwap(v, true);
		tap(game, swap[0], swap[1]);
		tap(game, swap[2], swap[3]);
		idle(1000);
		// A run of three lowers that type's goal by at least 3; cascades may lower it further.
		assertTrue(v.mGoal[swap[4] - 1] <= goals[swap[4] - 1] - 3);
		assertFull(v);
	}

	@Test
	public void aSwapWithoutARunSwapsBack() {
		Game game = start(19);
		GameView v = view(game);
		int[][] before = copy(v.body);
		int[] goals = v.mGoal.clone();
		int[] swap = findSwap(v, false);
		tap(game, swap[0], swap[1]);
		tap(game, swap[2], swap[3]);
		// The second counts for the swap and the swap back.
		idle(1000);
		assertTrue(Arrays.deepEquals(before, v.body));
		assertArrayEquals(goals, v.mGoal);
	}

	@Test
	public void dPadSelectsAndSwapsIntoARun() {
		Game game = start(19);
		GameView v = view(game);
		// The host's first D-pad press leaves touch mode and focuses the first focusable view.
		game.getWindow().getDecorView().requestFocus();
		assertTrue(v.isFocused());

		int[] goals = v.mGoal.clone();
		int[] swap = findSwap(v, true);
		// The cursor starts just off the board, at (-1, -1), where the centre key selects nothing.
		press(game, KeyEvent.KEYCODE_DPAD_CENTER, 1);
		// From column -1, x + 1 presses reach column x; a swap at (2, 3) takes 3 right and 4 down.
		press(game, KeyEvent.KEYCODE_DPAD_RIGHT, swap[0] + 1);
		press(game, KeyEvent.KEYCODE_DPAD_DOWN, swap[1] + 1);
		press(game, KeyEvent.KEYCODE_DPAD_CENTER, 1);
		// With a cell selected, a direction key swaps it with that neighbour; findSwap yields only
		// right or lower neighbours, so one of these two keys fits.
		press(game, swap[2] > swap[0] ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN, 1);
		idle(1000);
		assertTrue(v.mGoal[swap[4] - 1] <= goals[swap[4] - 1] - 3);
		assertFull(v);
	}

	@Test
	public void clearingAStageMarksItInTheStageListAndATapOpensTheNext() {
		StageList list = Robolectric.buildActivity(StageList.class).setup().get();
		GridView grid = list.findViewById(R.id.gridview);
		// Item 0 makes StageList start Game for stage 0, and that intent is read back from the
		// shadow.
		grid.performItemClick(null, 0, 0);
		Game game = start(shadowOf(list).getNextStartedActivity());

		// Play until every goal is met; a goal that went below 0 would never let the stage clear.
		for (int moves = 0; view(game).gameState != 2 && moves < 100; moves++) {
			int[] swap = findSwap(view(game), true);
			tap(game, swap[0], swap[1]);
			tap(game, swap[2], swap[3]);
			idle(1000);
		}
		assertEquals(2, view(game).gameState);
		assertArrayEquals(new int[8], view(game).mGoal);
		assertOverlay(game, R.string.label_gameSucc, R.string.label_tapToNext);

		// A fresh StageList reads the preferences again, so it reflects the stage just cleared.
		list = Robolectric.buildActivity(StageList.class).setup().get();
		grid = list.findViewById(R.id.gridview);
		assertEquals(20, grid.getAdapter().getCount());
		// Labels are the day string, a dash and the 1-based number; only stage 0 shows the cleared
		// image.
		for (int i : new int[] { 0, 1, 19 }) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(context.getString(R.string.label_day) + "-" + (i + 1), ((TextView) item.findViewById(R.id.ItemText)).getText().toString());
			assertEquals(i == 0 ? R.drawable.clear : R.drawable.unclear,
					shadowOf(((ImageView) item.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
		}
		grid.performItemClick(null, 19, 19);
		assertEquals(19, shadowOf(list).getNextStartedActivity().getIntExtra("STAGE_ID", -1));

		// On a cleared stage a tap anywhere opens the next stage and play resumes.
		tap(game, 4, 4);
		assertEquals(1, view(game).stageID);
		assertEquals(1, view(game).gameState);
	}

	@Test
	public void theStageAfterTheLastIsTheFirst() {
		// commit writes at once, so Game finds stage 19 saved with every goal at 0 and opens it
		// already cleared.
		prefs.edit().putInt("saveStageID", 19).putString("saveData", "0,0,0,0,0,0,0,0").commit();
		Game game = start(19);
		assertEquals(2, view(game).gameState);
		tap(game, 4, 4);
		// Past stage 19 the next stage wraps to 0.
		assertEquals(0, view(game).stageID);
	}

	@Test
	public void pauseFromTheMenuShowsTheOverlayAndATapResumes() {
		Game game = start(19);
		menu(game, 1);
		assertEquals(0, view(game).gameState);
		assertOverlay(game, R.string.label_gamePaused, R.string.label_tapToResume);
		tap(game, 4, 4);
		assertEquals(1, view(game).gameState);
	}

	@Test
	public void saveFromTheMenuWritesTheGoalsAndStage() {
		Game game = start(19);
		menu(game, 2);
		int[] goals = view(game).mGoal;
		StringBuilder saved = new StringBuilder();
		for (int goal : goals)
			saved.append(saved.length() > 0 ? "," : "").append(goal);
		assertEquals(saved.toString(), prefs.getString("saveData", null));
		assertEquals(19, prefs.getInt("saveStageID", -1));
	}

	@Test
	public void leavingTheGameSavesItAndContinueRestoresIt() {
		// launch without start keeps the controller for the lifecycle calls below.
		ActivityController<Game> controller = launch(new Intent(context, Game.class).putExtra("STAGE_ID", 19));
		idle(1000);
		int[] goals = view(controller.get()).mGoal.clone();
		// mpClick is static, so it is kept before destroy to check that the player ends up
		// released, in state END.
		MediaPlayer click = Game.mpClick;
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());

		MainMenu menu = MainMenuTest.launch(context);
		menu.findViewById(R.id.btn_start).performClick();
		// With a saved game, start shows a dialog whose positive button continues it.
		MainMenuTest.answer(AlertDialog.BUTTON_POSITIVE);
		Game next = launch(shadowOf(menu).getNextStartedActivity()).get();
		assertEquals(19, view(next).stageID);
		assertArrayEquals(goals, view(next).mGoal);
	}

	@Test
	public void muteSilencesClicksAlsoInTheNextGameAndUnmuteRestoresThem() {
		Game game = start(19);
		menu(game, 3);
		// Muting stores soundFlag as true.
		assertTrue(prefs.getBoolean("soundFlag", false));
		tap(game, 0, 0);
		assertFalse(Game.mpClick.isPlaying());

		// A new Game reads the flag from preferences, so clicks stay silent there too.
		game = start(19);
		tap(game, 0, 0);
		assertFalse(Game.mpClick.isPlaying());

		menu(game, 4);
		assertFalse(prefs.getBoolean("soundFlag", true));
		tap(game, 0, 0);
		assertTrue(Game.mpClick.isPlaying());
	}

	@Test
	public void helpShowsItsMessageAndOkClosesIt() {
		Game game = start(19);
		menu(game, 5);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(context.getString(R.string.msg_help), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		MainMenuTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}
}
