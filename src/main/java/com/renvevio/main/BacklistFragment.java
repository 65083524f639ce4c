/*
 * An empty dialog fragment; its public no-argument constructor lets the framework re-create it.
 */
package com.renvevio.main;

import android.app.DialogFragment;

/**
 * Dialog shown by MainActivity.showBacklistDialog through the framework fragment manager.
 */
public class BacklistFragment extends DialogFragment {

	public BacklistFragment() {
	}
}
