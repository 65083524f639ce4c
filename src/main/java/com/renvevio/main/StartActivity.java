/*
 * Starts MainActivity and finishes at once, so Back from the home screen does not return here and
 * this entry never shows a screen of its own.
 */
package com.renvevio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry (and the desktop shortcut's target, see MainActivity.createShortcut): opens
 * the home screen and leaves the back stack to it.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
