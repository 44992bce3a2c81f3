/*
 * Robolectric tests of the MainMenu activity: its button labels, the about dialog, exit, and
 * start, which opens StageList when nothing is saved and otherwise shows a dialog whose positive,
 * neutral and negative buttons continue, start anew or cancel. Saved state is seeded in the shared
 * preferences before launching, and GameTest reuses launch and answer.
 */
package com.ralmerio.DuiDuiPeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("com.ralmerio.DuiDuiPeng", 0);

	/** Starts the launcher activity the way Android does: from the manifest's MAIN/LAUNCHER entry. */
	static MainMenu launch(Context context) {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs create, start, postCreate, resume and visible in turn.
		return Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
	}

	/** Presses a button of the dialog on top and lets the dialog handle it. */
	static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// The button click posts its listener call and the dismiss to the main looper; idle runs
		// them so callers see the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(MainMenu menu, int id) {
		((Button) menu.findViewById(id)).performClick();
	}

	@Test
	public void launcherShowsTheMainMenuWithoutATitleBar() {
		MainMenu menu = launch(context);
		assertEquals(context.getString(R.string.label_start), ((Button) menu.findViewById(R.id.btn_start)).getText().toString());
		assertEquals(context.getString(R.string.label_about), ((Button) menu.findViewById(R.id.btn_about)).getText().toString());
		assertEquals(context.getString(R.string.label_exit), ((Button) menu.findViewById(R.id.btn_exit)).getText().toString());
		// No action bar feature shows the window has no title bar.
		assertFalse(menu.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
		// Only prints the started activity's short name and its labels; nothing is asserted here.
		System.out.println("Started " + menu.getComponentName().getShortClassName() + ": "
				+ context.getString(R.string.label_start) + " | " + context.getString(R.string.label_about) + " | " + context.getString(R.string.label_exit));
	}

	@Test
	public void aboutShowsItsMessageAndOkClosesIt() {
		MainMenu menu = launch(context);
		click(menu, R.id.btn_about);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.msg_about), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitFinishesTheMenu() {
		MainMenu menu = launch(context);
		click(menu, R.id.btn_exit);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startWithoutASavedGameOpensTheStageList() {
		MainMenu menu = launch(context);
		click(menu, R.id.btn_start);
		// Fresh preferences hold no saved stage, so start goes straight to StageList with no
		// dialog.
		assertEquals(StageList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void continueOpensTheSavedStageWithItsGoals() {
		// Stage 19 and eight goals are saved before the menu opens.
		prefs.edit().putInt("saveStageID", 19).putString("saveData", "1,2,3,4,5,6,7,8").commit();
		MainMenu menu = launch(context);
		click(menu, R.id.btn_start);
		answer(AlertDialog.BUTTON_POSITIVE);

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(19, next.getExtras().getInt("STAGE_ID"));
		Game game = GameTest.launch(next).get();
		// All eight saved goals come back in their saved order.
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", java.util.Arrays.toString(GameTest.view(game).mGoal));
	}

	@Test
	public void newGameClearsTheSaveAndCancelStays() {
		prefs.edit().putInt("saveStageID", 3).putString("saveData", "1,2,3,4,5,0,0,0").commit();
		MainMenu menu = launch(context);

		click(menu, R.id.btn_start);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel starts no activity and leaves the save alone.
		assertNull(shadowOf(menu).getNextStartedActivity());

		click(menu, R.id.btn_start);
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(StageList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Starting anew resets the saved stage to -1 and the goal string to empty before opening
		// StageList.
		assertEquals(-1, prefs.getInt("saveStageID", 0));
		assertEquals("", prefs.getString("saveData", null));
	}
}
