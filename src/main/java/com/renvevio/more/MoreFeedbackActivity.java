/*
 * Collects a feedback type, text and contact, sends them on a worker thread and reports the result
 * on the UI thread. sendFeedback checks the text, takes the checked radio button's label as the
 * type, disables the submit button and starts the thread; the handler then either closes the
 * screen or turns the button back on. While one request is in flight the button stays disabled,
 * which keeps a second tap from sending a duplicate.
 */
package com.renvevio.more;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;

/**
 * 意见反馈 / 联系助教老师: sends the chosen type, the text and the contact way with
 * UserCenterService.addUserFeedback. An empty text is refused before anything is sent.
 */
public class MoreFeedbackActivity extends Activity {

	private final static int MSG_FEEDBACK_RESULT = 1;

	private Context context;
	private ActionBar actionBar;
	private RadioGroup typeGroup;
	private EditText contentText;
	private EditText contactText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.more_feedback);
		initViews();
	}

	private void initViews() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("意见反馈");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		typeGroup = (RadioGroup) findViewById(R.id.rg_feedback_type);
		contentText = (EditText) findViewById(R.id.et_feedback_content);
		contactText = (EditText) findViewById(R.id.et_feedback_contact);
		submitButton = (Button) findViewById(R.id.btn_feedback_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	// 提交反馈
	private void sendFeedback() {
		// Trimmed first, so text made only of spaces counts as empty and is refused.
		final String detail = contentText.getText().toString().trim();
		if (detail.equals("")) {
			Toast.makeText(context, "请填写反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		RadioButton typeButton = (RadioButton) findViewById(typeGroup.getCheckedRadioButtonId());
		// The type sent is the button's visible label, not its id, so renaming a label in the
		// layout changes what the server receives.
		final String type = typeButton.getText().toString();
		final String contact = contactText.getText().toString().trim();
		// 0 when nobody is logged in; the feedback is still sent, with uid 0.
		final int uid = SharedPrefsManager.getUserId(context);
		submitButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// Stays null when the call is interrupted, which the handler treats as a failure.
				String result = null;
				try {
					result = new UserCenterService(context).addUserFeedback(uid, type, detail, contact);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_FEEDBACK_RESULT, result).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FEEDBACK_RESULT) {
				String result = (String) msg.obj;
				// Null, "" and "0" all count as failure; any other reply, e.g. "1" or "35", counts
				// as success.
				if (result != null && !result.equals("") && !result.equals("0")) {
					Toast.makeText(context, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					submitButton.setEnabled(true);
					Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
