package com.ralmerio.DuiDuiPeng;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The only purpose of this Activity is to let other Activities extend it
 * so that they would be able to:
 * 		1. Hide the title bar
 * 		2. Hide the status bar
 */
public class NoBarsActivity extends Activity {
    /**
     * Overrides Android's default onCreate() method of an Activity. It
     * simply calls the hideBars() method to hide the title bar and the
     * status bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView. Subclasses call super.onCreate
        // first, as MainMenu does, which keeps that order.
        super.onCreate(savedInstanceState);
        hideBars();
    }

    /**
     * Hides the title bar and the status bar (notification bar) of the
     * Android device. The status bar is hidden with the
     * getWindow().setFlags method and the FLAG_FULLSCREEN parameter.
     * The title bar is removed with FEATURE_NO_TITLE.
     */
    private void hideBars() {
        Window win = getWindow();
        // hide status bar
        win.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
