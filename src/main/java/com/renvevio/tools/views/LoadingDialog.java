/*
 * Builds its layout in code: a ProgressBar and a message TextView side by side, styled by
 * R.style.Dialog_loading. The message stays hidden until setMessage gives non-empty text.
 */
package com.renvevio.tools.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

/** A spinner with an optional message, shown while a request runs. */
public class LoadingDialog extends Dialog {

	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_loading);
		// 16dp in pixels, used around the row and between the spinner and the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		content.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setVisibility(View.GONE);
		content.addView(messageView);
		setContentView(content);
	}

	/** Builds the dialog; the caller shows it. */
	public static LoadingDialog createDialog(Context context) {
		return new LoadingDialog(context);
	}

	/** An empty message shows the spinner alone. */
	public void setMessage(String message) {
		messageView.setText(message);
		// Null and empty both hide the TextView, so a later empty message also hides earlier text.
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
