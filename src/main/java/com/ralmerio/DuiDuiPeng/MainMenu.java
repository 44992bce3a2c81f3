/*
 * Shows the start menu, whose three buttons share one click listener that switches on the view id.
 * Start reads the saved stage id from private shared preferences, where -1 means no saved game.
 * With no saved game it opens StageList; otherwise a dialog offers to resume that stage in Game,
 * begin anew or cancel. About shows a message dialog and Exit finishes the activity.
 */
package com.ralmerio.DuiDuiPeng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class MainMenu extends NoBarsActivity {
	/**
	 * The following instance variables are for referencing the actual elements
	 * of the GUI (.xml file) that I'll be using.
	 */
	private Button btn_start, btn_about, btn_exit;

	/**
	 * Preference file and keys read here. PREF_SAVE_STAGE_ID holds -1 when no game is saved.
	 */
	private final String PREF = "com.ralmerio.DuiDuiPeng";
	private final String PREF_SAVE_STAGE_ID="saveStageID";
	private final String PREF_SAVE_DATA="saveData";
		
	protected LayoutInflater inflater = null;

	/**
	 * Initial OnCreate method that gets called on program initialization. It
	 * sets the view and calls methods that initialize components.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, because the buttons are looked up in it.
		setContentView(R.layout.main);

		findViews();
		setListeners();

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private void findViews() {
		btn_start = findViewById(R.id.btn_start);
		btn_about = findViewById(R.id.btn_about);
		btn_exit = findViewById(R.id.btn_exit);

	}

	private void setListeners() {
		// for buttons
		btn_start.setOnClickListener(btnClkListener);
		btn_about.setOnClickListener(btnClkListener);
		btn_exit.setOnClickListener(btnClkListener);
	}

	
	private OnClickListener btnClkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start:
				final SharedPreferences settings = MainMenu.this.getSharedPreferences(PREF, MODE_PRIVATE);
				// The default of -1 covers both a missing key and the value written by the
				// new-game button.
				final int stageID = settings.getInt(PREF_SAVE_STAGE_ID, -1);
				if(stageID != -1){
					// a saved game exists: continue it, start a new one or cancel
					AlertDialog.Builder continueAlert = new AlertDialog.Builder(MainMenu.this);
					continueAlert.setTitle(R.string.label_start);
					continueAlert.setMessage(R.string.title_saveData);
					continueAlert.setPositiveButton(R.string.label_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent();
									intent.setClass(MainMenu.this, Game.class);
									
									Bundle bundle = new Bundle();
									// Game receives the saved stage through the STAGE_ID extra.
									bundle.putInt("STAGE_ID", stageID);								
									intent.putExtras(bundle);  
									
									startActivity(intent);
									
								}});
					
					continueAlert.setNeutralButton(R.string.label_newGame,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
			    					// Empties the saved data and marks no saved stage before
			    					// opening the stage list, so the next start skips this dialog.
			    					settings.edit().putString(PREF_SAVE_DATA, "").commit();
			    					settings.edit().putInt(PREF_SAVE_STAGE_ID, -1).commit();
									Intent intent = new Intent();
									intent.setClass(MainMenu.this, StageList.class);
									startActivity(intent);									
								}
							});
					continueAlert.setNegativeButton(R.string.label_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog.
								public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					continueAlert.show();
				}else{
					Intent intent = new Intent();
					intent.setClass(MainMenu.this, StageList.class);
					startActivity(intent);					
				}
				break;
			case R.id.btn_about:
				showAbout();
				break;
			case R.id.btn_exit:
				finish();
				break;
			}
		}
	};

	/**
	 * Shows the "About" dialog when clicked.
	 */
	private void showAbout() {
		AlertDialog.Builder aboutAlert = new AlertDialog.Builder(this);
		aboutAlert.setTitle(R.string.label_about);
		aboutAlert.setMessage(R.string.msg_about);
		aboutAlert.setPositiveButton(R.string.label_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		aboutAlert.show();
	}

}
