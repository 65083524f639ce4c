/*
 * Asks the user to log in; pressing 登录 hands the stored callback to LoginActivity through its
 * static setter and then opens that screen, while 取消 only closes the dialog.
 */
package com.renvevio.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvevio.usercenter.LoginActivity;

/**
 * 登录提示框：点击“登录”把调用方的回调交给LoginActivity并打开登录页
 */
public class Dialog_Login_Fragment extends DialogFragment {

	private LoginActivity.LoginCallback loginCallback;

	public void setLoginCallback(LoginActivity.LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("登录")
				.setMessage("登录后才能使用此功能哦~")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before startActivity so the callback is in place when the login
						// screen opens; if setLoginCallback was never called, null is handed over.
						LoginActivity.setLoginSuccessListener(loginCallback);
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
