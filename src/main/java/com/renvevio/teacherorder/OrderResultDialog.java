/*
 * Shows a confirmation dialog after an order that names the current user, cannot be dismissed by
 * an outside touch, and closes the hosting Activity when its button is pressed. The view is built
 * once in the constructor, so the name shown is the one stored at that moment.
 */
package com.renvevio.teacherorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

public class OrderResultDialog {
	private Context context;
	private AlertDialog dialog;

	public OrderResultDialog(Context context, int maxWordCount) {
		this.context = context;
		// createView runs before dialog is assigned, which is fine because its listener calls
		// dismiss only later, on a click.
		dialog = new AlertDialog.Builder(this.context).setView(createView()).create();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.teacher_order_result, null);
		TextView userTextView = (TextView) v.findViewById(R.id.tv_user_name);
		Button button = (Button) v.findViewById(R.id.btn_order_success);
		// The name is looked up in two steps: "UserInfo" holds the number that names the per-user
		// preferences file, and that file holds "uname". With nothing stored this gives file "0"
		// and an empty name.
		SharedPreferences userSp = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		int user_sp= userSp.getInt("user_sp", 0);
		SharedPreferences userInfoSp = context.getSharedPreferences(String.valueOf(user_sp), Activity.MODE_PRIVATE);
		String username=userInfoSp.getString("uname", "");
		userTextView.setText(username);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((Activity) context).finish();
			}
		});
		return v;
	}
}
