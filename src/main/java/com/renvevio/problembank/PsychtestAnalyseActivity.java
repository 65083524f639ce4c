/*
 * Shows a finished test's analysis from the "analyse" extra under the test title from "title",
 * rendering each HTML field with null read as empty text. The picture is the analysis's own image
 * when it has one, else the "img" extra, joined to the base address from the
 * "severArticleIndexPic" config property; with neither, the image view is hidden.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.PsychtestAanalyse;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;

import net.tsz.afinal.FinalBitmap;

/** The result of a psych test: the analysis PsychtestDetailActivity got for the answers. */
public class PsychtestAnalyseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.posi_test_analyse);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		PsychtestAanalyse analyse = (PsychtestAanalyse) intent.getSerializableExtra("analyse");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("测试结果");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		TextView titleText = (TextView) findViewById(R.id.tv_analyse_title);
		TextView resultText = (TextView) findViewById(R.id.tv_analyse_text);
		TextView contentTitleText = (TextView) findViewById(R.id.tv_analyse_content_title);
		TextView contentText = (TextView) findViewById(R.id.tv_analyse_content);
		ImageView image = (ImageView) findViewById(R.id.iv_analyse_image);
		if (title != null) {
			titleText.setText(Html.fromHtml(title));
		}
		// With no analysis the screen stops here, showing only the title and this notice.
		if (analyse == null) {
			resultText.setText("暂无测评结果");
			return;
		}
		// A null field becomes "", so Html.fromHtml never receives null.
		resultText.setText(Html.fromHtml(analyse.getAnText() == null ? "" : analyse.getAnText()));
		contentTitleText.setText(Html.fromHtml(analyse.getAnContentTitle() == null ? "" : analyse.getAnContentTitle()));
		contentText.setText(Html.fromHtml(analyse.getAnContent() == null ? "" : analyse.getAnContent()));
		// An empty image name counts as missing, so e.g. anImage "" with an "img" extra of
		// "p1.jpg" loads p1.jpg.
		String img = analyse.getAnImage() != null && !analyse.getAnImage().equals("")
				? analyse.getAnImage() : intent.getStringExtra("img");
		if (img == null || img.equals("")) {
			image.setVisibility(View.GONE);
		} else {
			FinalBitmap.create(this).display(image,
					ConnectionUtils.getConfig(this).getProperty("severArticleIndexPic") + img);
		}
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
