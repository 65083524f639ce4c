/*
 * Works in two modes chosen by the "uname" extra: without it the screen answers the problem and
 * quotes its "title"; with it the screen replies to that user and quotes "ucomment". send packs
 * the text, the ids the screen was started with and the chosen share platforms into the result and
 * closes the screen.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

import java.util.ArrayList;

/**
 * Answer or reply composer. It only collects the text and the share platforms; the caller posts
 * the result (extras comment, parentid, pdid, platform).
 */
public class ProductCommentActivity extends Activity {
	private EditText commentEdit;
	private CheckBox qqBox, weiboBox, weixinBox;
	private int pdid, parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.pro_comment);
		Intent intent = getIntent();
		pdid = intent.getIntExtra("pdid", 0);
		// Both ids default to 0 and are passed back unchanged, so the caller gets the same pdid
		// and parentid it sent.
		parentId = intent.getIntExtra("parentid", 0);
		String uname = intent.getStringExtra("uname");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(uname == null ? "回答" : "回复 " + uname);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		TextView quoteText = (TextView) findViewById(R.id.tv_comment_title);
		String quote = uname == null ? intent.getStringExtra("title") : intent.getStringExtra("ucomment");
		if (quote != null) {
			// Image tags are cut out before the quote is rendered, e.g. "ok<img src=a.png/>" shows
			// as "ok".
			quoteText.setText(Html.fromHtml(quote.replaceAll("<img[^>]*/?>", "")));
		}
		commentEdit = (EditText) findViewById(R.id.et_comment);
		qqBox = (CheckBox) findViewById(R.id.cb_share_qq);
		weiboBox = (CheckBox) findViewById(R.id.cb_share_weibo);
		weixinBox = (CheckBox) findViewById(R.id.cb_share_weixin);
		Button sendButton = (Button) findViewById(R.id.btn_comment_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// The first-comment dialog keeps appearing until "firComment" in prefs "UserInfo" holds 1;
		// this screen only reads that flag.
		if (getSharedPreferences("UserInfo", MODE_PRIVATE).getInt("firComment", 0) != 1) {
			new FirstCommentDialog(this).showDialog();
		}
	}

	private void send() {
		String comment = commentEdit.getText().toString().trim();
		// Checked after trim, so blanks alone are refused and the screen stays open.
		if (comment.length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Platforms go in the order qq, weibo, weixin; with no box checked the list is empty but
		// still attached to the result.
		ArrayList<String> platforms = new ArrayList<String>();
		if (qqBox.isChecked()) platforms.add("qq");
		if (weiboBox.isChecked()) platforms.add("weibo");
		if (weixinBox.isChecked()) platforms.add("weixin");
		Intent data = new Intent();
		data.putExtra("comment", comment);
		data.putExtra("parentid", parentId);
		data.putExtra("pdid", pdid);
		data.putStringArrayListExtra("platform", platforms);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
