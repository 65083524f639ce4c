/*
 * Plays back a recorded interview from one or two video files, stepping through timed segments and
 * letting the user keep or discard the recording. Intent extras supply the main file, an optional
 * sub file, their segment end times and a type; types 1 and 2 add a small sub view whose player
 * takes turns with the main one. syncTicker drives the turns by comparing the active player's
 * position against the shared segmentIndex, while timeTicker refreshes the elapsed-time text.
 * Saving stores an OffInterviewRecoder through InterviewStore and opens InScoreActivity;
 * discarding deletes the main file after confirmation; both paths release the players before
 * finishing.
 */
package com.renvevio.interview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.interview.customclass.InterviewUtils;
import com.renvevio.interview.customclass.ProgressView;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.OffInterviewRecoder;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 预览页面，预览录制的面试视频
 */
public class InPreviewActivity extends Activity implements OnCompletionListener, SurfaceTextureListener, OnClickListener {

	/**
	 * File paths read from the path and subpath extras; prepareMainPlayer and prepareSubPlayer
	 * open them, and discardRecord deletes only mainPath.
	 */
	private String mainPath, subPath;
	/**
	 * Cache key passed to CacheUtils.readCache when saving, whose rows 2 and 3 supply the record
	 * name and video type.
	 */
	private String key;
	private String tag = InPreviewActivity.class.getSimpleName();
	/**
	 * Segment end positions in milliseconds, compared against MediaPlayer.getCurrentPosition; the
	 * last entry of mainTimeList becomes totalTime. segmentIndex indexes both lists, so
	 * subTimeList must hold at least as many entries as mainTimeList when a sub player exists.
	 */
	private ArrayList<Integer> mainTimeList, subTimeList;
	private TextureView mainVideo, subVideo;
	private ImageView playButton, pauseButton, saveButton, cancelButton;
	private MediaPlayer mainPlayer, subPlayer;
	private ProgressView progressView;
	private TextView totalTimeText, nowTimeText;
	/**
	 * Starts at 1 so two-track previews open on a sub segment; readIntentExtras sets it to 0 when
	 * no sub player is created, and the segment checks switch it at each boundary.
	 */
	private int activeTrack = 1; // 当前主视频=0，副视频=1
	/**
	 * Segment number shared by both tracks: the sub segment and main segment with the same index
	 * form one pair, and the index only advances after the main segment ends.
	 */
	private int segmentIndex = 0;
	/**
	 * Null when the time list is empty; the total label then shows formatTime(0) and analytics
	 * report the text null.
	 */
	private Integer totalTime;
	/**
	 * 0 shows only the main video; 1 and 2 create the sub player and also store the sub path and
	 * times on save.
	 */
	private int previewType;
	private File mainFile = null;
	/**
	 * Set from the haveSave extra or by saveRecord; when true the save and cancel buttons are
	 * hidden and back exits without asking.
	 */
	private boolean saved = false; // 该面试记录已被保存，此时返回按钮不提示是否放弃该记录
	LinearLayout backLayout;// 返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏	
		setContentView(R.layout.interview_replay);
		// initViews must run first: readIntentExtras calls initSubPlayer and fills progressView
		// and the labels, all of which use views found here.
		initViews();
		readIntentExtras();
	}

	void initViews() {
		// Keeps the screen on while this window is shown so playback is not cut off by the display
		// timing out.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cancelButton = (ImageView) findViewById(R.id.img_offin_cancle);
		cancelButton.setOnClickListener(this);
		saveButton = (ImageView) findViewById(R.id.img_offin_save);
		saveButton.setOnClickListener(this);
		playButton = (ImageView) findViewById(R.id.img_offin_play);
		playButton.setOnClickListener(this);
		pauseButton = (ImageView) findViewById(R.id.img_offin_pause);
		pauseButton.setOnClickListener(this);
		nowTimeText = (TextView) findViewById(R.id.txt_pre_nowTime);
		totalTimeText = (TextView) findViewById(R.id.txt_pre_totalTime);
		progressView = (ProgressView) findViewById(R.id.recorder_progress);
		// 返回按钮
		backLayout=(LinearLayout) findViewById(R.id.ll_offinterview_back);
		// The back area follows the same rule as onBackPressed: finish at once if saved, otherwise
		// ask before discarding.
		backLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (saved) {
					releasePlayers();
					finish();
				} else {
					confirmDiscard();
				}
				
			}
			
		});

		mainVideo = (TextureView) findViewById(R.id.preview_video);
		subVideo = (TextureView) findViewById(R.id.preview_sub_video);
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		@SuppressWarnings("unused")
		int height = outMetrics.heightPixels;
		// The main video fills the screen width at a 3:4 width-to-height ratio, e.g. a 1080 px
		// wide screen gives 1080 x 1440.
		ViewGroup.LayoutParams layout_params = mainVideo.getLayoutParams();
		layout_params.width = width;
		layout_params.height = (int) (width * 1.3333334f);
		mainVideo.setLayoutParams(layout_params);
		// The activity itself is the surface listener, so the main player is only loaded once this
		// texture becomes available.
		mainVideo.setSurfaceTextureListener(this);
		mainVideo.setOnClickListener(this);
		// Created here but loaded later in prepareMainPlayer; the end of the main video is
		// reported to onCompletion.
		mainPlayer = new MediaPlayer();
		mainPlayer.setOnCompletionListener(this);
		mainPlayer.setLooping(false);
	}

	/**
	 * Builds the sub player and sizes its view to a sixth of the screen width at the same 3:4
	 * ratio, e.g. 1080 px gives 180 x 240; the player is loaded once its texture is available.
	 */
	void initSubPlayer() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		subPlayer = new MediaPlayer();
		ViewGroup.LayoutParams layout_params = subVideo.getLayoutParams();
		layout_params.width = width / 6;
		layout_params.height = (int) (layout_params.width * 1.3333334f);
		subVideo.setLayoutParams(layout_params);
		subVideo.setSurfaceTextureListener(new SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false leaves releasing the SurfaceTexture to the app rather than to
				// the TextureView.
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				prepareSubPlayer(new Surface(surface));
			}
		});
	}

	void readIntentExtras() {
		Bundle b = this.getIntent().getExtras();
		// The path and timelist extras are required: mainTimeList.size() is called below without a
		// null check.
		mainPath = b.getString("path");
		mainTimeList = b.getIntegerArrayList("timelist");
		previewType = b.getInt("type");
		// Types 1 and 2 both need the sub player; any other type plays only the main track, so
		// activeTrack starts on main.
		switch (previewType) {
		case 1:
			initSubPlayer();
			break;
		case 2:
			initSubPlayer();
			break;
		default:
			activeTrack = 0;
			break;
		}
		subPath = b.getString("subpath");
		subTimeList = b.getIntegerArrayList("subtimelist");
		key = b.getString("key");
		// totalTime is the last segment end, e.g. [5000, 12000] gives 12000 ms; an empty list
		// leaves it null.
		if (mainTimeList.size() > 0) {
			totalTime = mainTimeList.get(mainTimeList.size() - 1);
			progressView.reset(this, totalTime);
		}
		// Each segment end is added as a marker on the progress bar.
		for (Integer i : mainTimeList) {
			progressView.addProgress(i);
		}
		totalTimeText.setText(InterviewUtils.formatTime(totalTime != null ? (long) totalTime : 0L));
		saved = b.getBoolean("haveSave", false);
		if (saved) {
			saveButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}
		
		// Reported after saved is read, so the event records whether this recording was already
		// saved.
		reportEvent("see_interview_video");
	}

	/**
	 * Both handlers are created on the activity's main thread, so the tickers run on the UI thread
	 * alongside the click handlers.
	 */
	Handler timeHandler = new Handler();
	/**
	 * Reposts itself with no delay, so the elapsed-time label is refreshed on every pass while the
	 * main video plays; during sub segments the label keeps its last value.
	 */
	private Runnable timeTicker = new Runnable() {
		public void run() {
			if (activeTrack == 0 && mainPlayer.isPlaying()) {
				updateNowTime();
			}

			timeHandler.postDelayed(this, 0);
		}
	};
	Handler syncHandler = new Handler();
	/**
	 * Segment watcher: reposts itself continuously and hands control to advanceMainPlayback or
	 * advanceSubPlayback depending on which track is active and playing; while both players are
	 * paused each pass does nothing.
	 */
	private Runnable syncTicker = new Runnable() {
		public void run() {
			if (activeTrack == 0 && mainPlayer.isPlaying()) {
				advanceMainPlayback();
			}
			if (activeTrack == 1 && subPlayer.isPlaying()) {
				advanceSubPlayback();
			}

			syncHandler.postDelayed(this, 0);
		}
	};

	private synchronized void updateNowTime() {
		long currentTime = mainPlayer.getCurrentPosition();
		nowTimeText.setText(InterviewUtils.formatTime(currentTime));
	}

	/**
	 * Checks whether the main video reached the end of the current segment. With main [5000,
	 * 12000] and sub [3000, 7000]: sub plays 0–3000, main 0–5000, sub 3000–7000, main 5000–12000,
	 * and then the last-segment branch rewinds both players and stops the watcher.
	 */
	private synchronized void advanceMainPlayback() {
		long currentTime = mainPlayer.getCurrentPosition();
		if (currentTime >= mainTimeList.get(segmentIndex)) {// 进度条到达
			if (mainPlayer.isPlaying()) {
				mainPlayer.pause();
				progressView.setCurrentState(ProgressView.ProgressState.PAUSE);
				// More segments remain: hand over to the sub track for the next pair; for
				// main-only previews playNextSegment resumes the main player at once.
				if (segmentIndex + 1 < mainTimeList.size()) {
					segmentIndex++;
					activeTrack = 1;
					playNextSegment();
				} else {
					// Last segment done: reset the progress bar, rewind to the first pair and, for
					// two-track previews, make sub the first track again.
					if (totalTime != null) {
						progressView.reset(this, totalTime); // 还原为整段时长
					}
					segmentIndex = 0;
					mainPlayer.seekTo(0);
					if (previewType != 0) {
						activeTrack = 1;
						subPlayer.seekTo(0);
					}
					pauseButton.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					// Removing the watcher ends the cycle until play is pressed again.
					syncHandler.removeCallbacks(syncTicker);
				}
			}
		} else if (currentTime == mainPlayer.getDuration()) {
			if (totalTime != null) {
				progressView.reset(this, totalTime); // 还原为整段时长
			}
			segmentIndex = 0;
			mainPlayer.seekTo(0);
			if (previewType != 0) {
				activeTrack = 1;
				subPlayer.seekTo(0);
			}
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			syncHandler.removeCallbacks(syncTicker);
		}
	}

	/**
	 * Sub segment finished, either at subTimeList[segmentIndex] or at the file end: stop sub and
	 * resume main from where it paused, without changing segmentIndex.
	 */
	private synchronized void advanceSubPlayback() {
		long currentTime = subPlayer.getCurrentPosition();
		if (currentTime >= subTimeList.get(segmentIndex)) {
			if (subPlayer.isPlaying()) {
				subPlayer.pause();
				activeTrack = 0;
				startPlayback();
			}
		} else if (currentTime == subPlayer.getDuration()) {
			activeTrack = 0;
			startPlayback();
		}
	}

	/**
	 * Loads mainPath onto the given surface synchronously with prepare() and rewinds to the start;
	 * any failure is only logged, leaving the player unprepared.
	 */
	private void prepareMainPlayer(Surface surface) {
		try {
			// reset() returns the player to the idle state so setDataSource is allowed even if
			// this runs again for a new surface.
			mainPlayer.reset();
			mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			File file = new File(mainPath);
			FileInputStream fis = new FileInputStream(file);
			mainPlayer.setDataSource(fis.getFD());
			mainPlayer.setSurface(surface);
			mainPlayer.setLooping(false);
			mainPlayer.prepare();
			mainPlayer.seekTo(0);
		} catch (Exception e) {
			Log.e(tag, "prepareMain Exception e:" + e.toString());
		}
	}

	/**
	 * Same sequence as prepareMainPlayer, for subPath on the small view's surface.
	 */
	private void prepareSubPlayer(Surface surface) {
		try {
			subPlayer.reset();
			subPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			File file = new File(subPath);
			FileInputStream fis = new FileInputStream(file);
			subPlayer.setDataSource(fis.getFD());
			subPlayer.setSurface(surface);
			subPlayer.setLooping(false);
			subPlayer.prepare();
			subPlayer.seekTo(0);
		} catch (Exception e) {
			Log.e(tag, "prepareSub Exception e:" + e.toString());
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		prepareMainPlayer(new Surface(surface));
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the video itself does nothing.
		case R.id.preview_video:
			break;
		case R.id.img_offin_play:
			// Resumes the active track: main restarts directly, while sub (or main, for main-only
			// previews) goes through playNextSegment.
			if (activeTrack == 0) {
				if (!mainPlayer.isPlaying()) {
					startPlayback();
				}
			} else {
				playNextSegment();
			}
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			break;
		case R.id.img_offin_pause:
			// Pauses whichever player is running; the tickers keep running but act only while a
			// player is playing.
			if (mainPlayer.isPlaying()) {
				mainPlayer.pause();
				progressView.setCurrentState(ProgressView.ProgressState.PAUSE);
				playButton.setVisibility(View.VISIBLE);
			}
			if (subPlayer != null && subPlayer.isPlaying()) {
				subPlayer.pause();
				playButton.setVisibility(View.VISIBLE);
			}
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			break;
		case R.id.img_offin_cancle:
			confirmDiscard();
			break;
		case R.id.img_offin_save:
			saveRecord();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the main player if idle and restarts both tickers; removing each callback before
	 * posting keeps just one copy of each ticker queued.
	 */
	private void startPlayback() {
		if (!mainPlayer.isPlaying()) {
			mainPlayer.start();
			syncHandler.removeCallbacks(syncTicker);
			syncHandler.postDelayed(syncTicker, 0);
			timeHandler.removeCallbacks(timeTicker);
			timeHandler.postDelayed(timeTicker, 0);
			progressView.setCurrentState(ProgressView.ProgressState.START);
		}
	}

	/**
	 * Resumes the sub track and its watcher; for main-only previews it switches to main instead,
	 * which is how advanceMainPlayback moves to the next segment without a sub video.
	 */
	private void playNextSegment() {
		if (previewType == 0) {
			activeTrack = 0;
			startPlayback();
			return;
		}
		if (!subPlayer.isPlaying()) {
			subPlayer.start();
			syncHandler.removeCallbacks(syncTicker);
			syncHandler.postDelayed(syncTicker, 0);
		}
	}

	private void saveRecord() {
		// Builds the record from the intent data: time lists are joined with commas, e.g. [5000,
		// 12000] becomes "5000,12000" and an empty list becomes an empty string.
		OffInterviewRecoder recorder = new OffInterviewRecoder();
		recorder.setMainPath(mainPath);
		String mainTimeListString = "";
		for (int i = 0; i < mainTimeList.size(); i++) {
			mainTimeListString += mainTimeList.get(i).toString();
			if (i != mainTimeList.size() - 1) {
				mainTimeListString += ",";
			}
		}
		recorder.setMainTimeList(mainTimeListString);
		recorder.setTotleTime(totalTime);
		recorder.setCreatTime(InterviewUtils.getCreationTimeMap().get("creation_time"));
		// Rows 2 and 3 of the cached note give the record name and video type; a missing or empty
		// cache leaves both unset.
		String[][] note = CacheUtils.readCache(this, key);
		if (note != null && note.length > 0) {
			recorder.setRecodName(note[2][0]);
			recorder.setVideoType(note[3][0]);
		}
		// Only two-track previews store the sub video path and its segment times.
		switch (previewType) {
		case 1:
			recorder.setSubPath(subPath);
			String subTimeListString = "";
			for (int i = 0; i < subTimeList.size(); i++) {
				subTimeListString += subTimeList.get(i).toString();
				if (i != subTimeList.size() - 1) {
					subTimeListString += ",";
				}
			}
			recorder.setSubTimeList(subTimeListString);
			break;
		case 2:
			recorder.setSubPath(subPath);
			String subTimeListString2 = "";
			for (int i = 0; i < subTimeList.size(); i++) {
				subTimeListString2 += subTimeList.get(i).toString();
				if (i != subTimeList.size() - 1) {
					subTimeListString2 += ",";
				}
			}
			recorder.setSubTimeList(subTimeListString2);
			break;

		default:
			break;
		}
		InterviewStore.saveInterview(this, recorder);
		saved = true;
		Toast.makeText(getApplicationContext(), "已保存，在个人中心可以查看", Toast.LENGTH_LONG).show();
		// releasePlayers also removes both tickers before the score screen opens and this activity
		// finishes.
		releasePlayers();
		startActivity(new Intent(this, InScoreActivity.class));
		this.finish();
	}

	@SuppressLint("HandlerLeak")
	private void confirmDiscard() {
		// Discarding happens only when the dialog's handler receives a message with what == 1; any
		// other message leaves the preview open.
		ConfirmDialog.show(this, "提示", "确定要放弃此面试记录吗？", 2, new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (msg.what == 1) {
					discardRecord();
				}
			}
		});
	}

	/**
	 * Stops both players, deletes the main video file if it exists while leaving the sub file on
	 * disk, then releases the players and finishes.
	 */
	private void discardRecord() {
		if (mainPlayer != null) {
			mainPlayer.stop();
		}
		if (subPlayer != null) {
			subPlayer.stop();
		}
		if (mainPath != null) {
			mainFile = new File(mainPath);
		}
		if (mainFile != null) {
			if (mainFile.exists()) {
				mainFile.delete();
			}
		}
		releasePlayers();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		if (saved) {
			releasePlayers();
			this.finish();
		} else {
			confirmDiscard();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Registered only on mainPlayer; resets the progress bar, elapsed label and buttons and
		// removes both tickers.
		if (totalTime != null) {
			progressView.reset(this, totalTime); // 还原为整段时长
		}
		if (mp.isPlaying()) {
			mp.stop();
		}
		nowTimeText.setText("00:00");
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		syncHandler.removeCallbacks(syncTicker);
		timeHandler.removeCallbacks(timeTicker);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both tickers before nulling the handlers, then releases any player still held.
		syncHandler.removeCallbacks(syncTicker);
		syncHandler = null;
		timeHandler.removeCallbacks(timeTicker);
		timeHandler = null;
		if (mainPlayer != null) {
			mainPlayer.release();
			mainPlayer = null;
		}
		if (subPlayer != null) {
			subPlayer.release();
			subPlayer = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking for the analytics SDK, paired with the calls in onPause.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops any playing player, releases both and removes the tickers.
	 */
	public void releasePlayers() {
		if (mainPlayer != null) {
			if (mainPlayer.isPlaying())
				mainPlayer.stop();
			mainPlayer.release();
		}
		if (subPlayer != null) {
			if (subPlayer.isPlaying())
				subPlayer.stop();
			subPlayer.release();
		}
		syncHandler.removeCallbacks(syncTicker);
		timeHandler.removeCallbacks(timeTicker);
	}
	
	/**
	 * Sends an analytics event tagged with the saved state as yes or no and totalTime as text,
	 * e.g. "12000", or "null" when no times were given.
	 */
	private void reportEvent(String eventName) {
		Map<String, String> map = new HashMap<String, String>();
		if (saved) {
			map.put("haveSave", "yes");
		}
		else {
			map.put("haveSave", "no");
		}
		map.put("totleTime", totalTime + "");
		MobclickAgent.onEvent(this, eventName, map);
	}
}
