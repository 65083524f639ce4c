/*
 * Shows a tutor and lists the tutor's projects in a TeacherProjectFragment. The tutor either comes
 * ready in the "teacher" extra or is fetched on a worker thread by the "tid" extra; both paths end
 * in showTutor, which fills the header views and adds the project fragment when none is present
 * yet. A failed fetch shows a toast and closes the screen.
 */
package com.renvevio.teacherorder;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Tutors;
import com.renvevio.tools.AppContext;

import net.tsz.afinal.FinalBitmap;

/**
 * 导师主页：导师信息及其可咨询、可预约的项目（TeacherProjectFragment）。
 * 来自导师列表时带 "teacher"（Tutors），来自我的导师时只带 "tid"，此时先取导师信息。
 */
public class TeacherMainActivity extends FragmentActivity {
	private static final int MSG_TUTOR_LOADED = 1;
	private static final int MSG_LOAD_ERROR = 2;

	private Context context;
	private Tutors tutor;
	private int tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.teacher_main_activity);
		context = this;

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		tutor = (Tutors) getIntent().getSerializableExtra("teacher");
		if (tutor != null) {
			tid = tutor.getTutorid();
			// After a recreation the fragment manager brings back the project fragment, so only a
			// fresh start adds one.
			showTutor(savedInstanceState == null);
		} else {
			// With neither extra, tid is 0 and the fetch runs for 0.
			tid = getIntent().getIntExtra("tid", 0);
			loadTutor();
		}
	}

	/** 按 tid 取导师信息 */
	private void loadTutor() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; a null result means no tutor was found and leads to
				// MSG_LOAD_ERROR.
				Tutors loaded = new TutorService(context).getOneTutorsInfo(tid);
				if (loaded != null) {
					handler.obtainMessage(MSG_TUTOR_LOADED, loaded).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}
			}
		}.start();
	}

	/** 显示导师信息，并把 tid 和导师交给项目列表 */
	private void showTutor(boolean addProjects) {
		// tutor must be set before this call; both callers set it first.
		setTitle(tutor.getTuName());
		((TextView) findViewById(R.id.tv_teacher_main_name)).setText(tutor.getTuName());
		((TextView) findViewById(R.id.tv_teacher_main_job)).setText(tutor.getTuCpy() + " " + tutor.getTuJob());
		((TextView) findViewById(R.id.tv_teacher_main_sign)).setText(tutor.getTuSign());
		((TextView) findViewById(R.id.tv_teacher_main_score)).setText(
				"评分 " + tutor.getTuScores() + "（" + tutor.getTuScoreNum() + "人评价）");
		ImageView header = (ImageView) findViewById(R.id.iv_teacher_main_header);
		// A null or empty picture address falls back to the bundled image.
		if (tutor.getTuImg() == null || tutor.getTuImg().equals("")) {
			header.setImageResource(R.drawable.test);
		} else {
			FinalBitmap.create(context).display(header, tutor.getTuImg());
		}

		if (addProjects) {
			TeacherProjectFragment fragment = new TeacherProjectFragment();
			Bundle args = new Bundle();
			// The fragment receives both the id and the whole tutor in its arguments.
			args.putInt("tid", tid);
			args.putSerializable("teacher", tutor);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.teacher_main_content, fragment).commit();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TUTOR_LOADED:
				tutor = (Tutors) msg.obj;
				// The fetch can finish after a restore has already brought the fragment back, so
				// the fragment is only placed when the container is still empty.
				showTutor(getSupportFragmentManager().findFragmentById(R.id.teacher_main_content) == null);
				break;
			case MSG_LOAD_ERROR:
				Toast.makeText(context, "网速不大给力，好东西总要郑重点出场", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
