/*
 * Wraps a teacher introduction layout in a dialog that closes on an outside touch or when the
 * tv_certain text is tapped.
 */
package com.renvevio.teacherorder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

public class TeacherIntroDialog {
	private Context context;
	private AlertDialog dialog;

	public TeacherIntroDialog(Context context) {
		this.context = context;
		// The view is inflated once here and reused every time the dialog is shown.
		dialog = new AlertDialog.Builder(this.context).setView(createView()).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		// The isShowing check stops repeated calls from showing a dialog that is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.pro_teacher_intro, null);
		TextView tvCertain = (TextView) v.findViewById(R.id.tv_certain);
		tvCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}
}
