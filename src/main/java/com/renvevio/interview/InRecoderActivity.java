/*
 * Records a mock interview as one video file and then hands it to InPreviewActivity. Each tap on
 * nextButton ends the current answer, then either shows the next text question or plays the next
 * stretch of the question media; answering starts when that stretch ends. A single MediaRecorder
 * runs for the whole interview: between answers it is paused on Android 7.0 and later and left
 * running on earlier versions. answerTimeList collects the cumulative end time of each answer in
 * the recording. The answering flag keeps startAnswer and endAnswer in strict turns, and release
 * and onDestroy free the camera, recorder and player however the screen ends.
 */
package com.renvevio.interview;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.MediaFileUtils;

import java.util.ArrayList;

/**
 * 模拟面试录制：逐题显示（文字版）或播放（语音版、视频版）题目，用摄像头和麦克风录下回答，
 * 答完最后一题后进入预览 InPreviewActivity
 */
public class InRecoderActivity extends Activity implements SurfaceHolder.Callback, OnClickListener, OnCompletionListener {

	private String tag = InRecoderActivity.class.getSimpleName();
	private String key;
	private int type;
	private boolean withMedia; // 语音版、视频版的题目在下载的媒体文件中
	private String[] problemList; // 文字版的题目
	private String questionPath; // 题目媒体文件
	/**
	 * Values are cumulative, so question i plays from entry i-1 (or from 0) up to entry i.
	 */
	private ArrayList<Integer> questionTimeList; // 每题在题目媒体中的结束时间（毫秒，累计）
	private ArrayList<Integer> answerTimeList = new ArrayList<Integer>(); // 每段回答在录像中的结束时间
	private int questionCount;
	/**
	 * Stays at -1 until the first tap, which moves to question 0, so nothing is played or recorded
	 * before that tap.
	 */
	private int questionIndex = -1;
	/**
	 * True from startAnswer until endAnswer. It stops a second start when both the ticker and
	 * onCompletion fire for the same question.
	 */
	private boolean answering = false;
	private String recordPath;
	/**
	 * Set only after InPreviewActivity has been started, so onDestroy keeps the recording instead
	 * of deleting it.
	 */
	private boolean handedOn = false;
	private long recordedTime = 0; // 已录回答的时长
	/**
	 * elapsedRealtime at which the current answer segment began counting toward recordedTime.
	 */
	private long resumedAt;
	private SurfaceView cameraView, questionView;
	private TextView questionText;
	private Button nextButton;
	private Camera camera;
	private boolean frontCamera = false;
	private MediaRecorder recorder;
	private MediaPlayer questionPlayer;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interview_recoder);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle b = getIntent().getExtras();
		key = b.getString("key");
		type = b.getInt("type");
		// Types 1 and 2 take their questions from the media file and timelist; any other type uses
		// the problemList text.
		withMedia = type == 1 || type == 2;
		if (withMedia) {
			questionPath = b.getString("path");
			questionTimeList = b.getIntegerArrayList("timelist");
			questionCount = questionTimeList.size();
		} else {
			problemList = b.getStringArray("problemList");
			questionCount = problemList.length;
		}
		cameraView = (SurfaceView) findViewById(R.id.recoder_camera);
		cameraView.getHolder().addCallback(this);
		questionView = (SurfaceView) findViewById(R.id.recoder_question_video);
		// Only type 2 shows the question video. It is lifted above the camera surface so both are
		// visible.
		if (type == 2) {
			questionView.setZOrderMediaOverlay(true);
			questionView.setVisibility(View.VISIBLE);
		}
		questionText = (TextView) findViewById(R.id.txt_recoder_question);
		nextButton = (Button) findViewById(R.id.btn_recoder_next);
		nextButton.setOnClickListener(this);
		try {
			openCamera();
		} catch (Exception e) {
			Log.e(tag, "openCamera Exception e:" + e.toString());
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 优先用前置摄像头
	 */
	private void openCamera() {
		// Stays 0 with frontCamera false when no camera faces front. If several do, the loop keeps
		// the last one.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				frontCamera = true;
			}
		}
		camera = Camera.open(cameraId);
		// Rotates the preview by 90 degrees for portrait display.
		camera.setDisplayOrientation(90);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(tag, "startPreview Exception e:" + e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		// Closing the running answer first means each tap ends one answer and then opens the next
		// question.
		if (answering) {
			endAnswer();
		}
		nextQuestion();
	}

	private void nextQuestion() {
		questionIndex++;
		if (questionIndex >= questionCount) {
			finishInterview();
			return;
		}
		nextButton.setText(questionIndex == questionCount - 1 ? "完成" : "下一题");
		if (withMedia) {
			questionText.setText("第" + (questionIndex + 1) + "题，请听题");
			// Disabled while the question plays and re-enabled by startAnswer, so a tap cannot
			// skip the listening stretch.
			nextButton.setEnabled(false);
			playQuestion();
		} else {
			questionText.setText((questionIndex + 1) + ". " + problemList[questionIndex]);
			startAnswer();
		}
	}

	/**
	 * 题目媒体从上一题的结束处接着播放，到本题结束时间暂停，然后开始回答
	 */
	private void playQuestion() {
		try {
			// The player is made once and only paused between questions, so each start continues
			// from where the previous question stopped.
			if (questionPlayer == null) {
				questionPlayer = new MediaPlayer();
				questionPlayer.setDataSource(questionPath);
				if (type == 2) {
					questionPlayer.setDisplay(questionView.getHolder());
				}
				questionPlayer.setOnCompletionListener(this);
				questionPlayer.prepare();
			}
			questionPlayer.start();
			handler.post(questionTicker);
		} catch (Exception e) {
			Log.e(tag, "playQuestion Exception e:" + e.toString());
			Toast.makeText(this, "题目播放失败", Toast.LENGTH_SHORT).show();
			startAnswer();
		}
	}

	private Runnable questionTicker = new Runnable() {
		public void run() {
			// Polls every 100 ms. With timelist [12000, 30000], question 2 plays from about 12000
			// until the position reaches 30000, so playback may run up to about 100 ms past the
			// mark.
			if (questionPlayer.getCurrentPosition() >= questionTimeList.get(questionIndex)) {
				questionPlayer.pause();
				startAnswer();
			} else {
				handler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end of the media also starts the answer, which covers a final end time at
		// or beyond the media's length.
		startAnswer();
	}

	private void startAnswer() {
		if (answering) {
			return;
		}
		// Stops the ticker whichever path (ticker, completion or playback failure) started the
		// answer.
		handler.removeCallbacks(questionTicker);
		answering = true;
		if (withMedia) {
			questionText.setText("第" + (questionIndex + 1) + "题，请回答");
		}
		nextButton.setEnabled(true);
		try {
			if (recorder == null) {
				startRecorder();
				resumedAt = SystemClock.elapsedRealtime();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				recorder.resume();
				resumedAt = SystemClock.elapsedRealtime();
			}
			// 低于 Android 7.0 的录像不能暂停，听题的时间也录在内，计入下一段回答
		} catch (Exception e) {
			Log.e(tag, "record Exception e:" + e.toString());
			Toast.makeText(this, "无法录像，请检查摄像头和麦克风", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void endAnswer() {
		answering = false;
		long now = SystemClock.elapsedRealtime();
		// Worked example with pausing (Android 7.0+): answer 1 lasts 30 s, listening 10 s, answer
		// 2 lasts 20 s, giving [30000, 50000]. Without pausing, resumedAt is not reset on the next
		// start, so the second entry is 60000; this still matches the file, because the listening
		// was recorded too.
		recordedTime += now - resumedAt;
		// Restarting the count here is what makes the listening time count toward the next answer
		// when the recorder cannot pause.
		resumedAt = now;
		answerTimeList.add((int) recordedTime);
		// The last answer is not paused, because finishInterview stops the recorder right after.
		if (questionIndex < questionCount - 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			recorder.pause();
		}
	}

	private void startRecorder() throws Exception {
		recordPath = MediaFileUtils.getDownloadPath(this, "record", "") + ".mp4";
		// The camera must be unlocked before MediaRecorder can take it over through setCamera.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then size and encoders,
		// then output file and prepare, and start last.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoSize(640, 480);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// The hint depends on which camera openCamera picked: 270 for the front camera and 90 for
		// the back one.
		recorder.setOrientationHint(frontCamera ? 270 : 90);
		recorder.setOutputFile(recordPath);
		recorder.setPreviewDisplay(cameraView.getHolder().getSurface());
		recorder.prepare();
		recorder.start();
	}

	/**
	 * 停止录像，把录像与题目交给预览页面
	 */
	private void finishInterview() {
		try {
			// stop throws when nothing valid was recorded. The screen then closes, and onDestroy
			// deletes the partial file because handedOn is still false.
			recorder.stop();
		} catch (Exception e) {
			Log.e(tag, "stop Exception e:" + e.toString());
			Toast.makeText(this, "录像失败，请重新模拟", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Frees the camera, recorder and player before the preview screen starts.
		release();
		Intent intent = new Intent(this, InPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", recordPath);
		bundle.putIntegerArrayList("timelist", answerTimeList);
		bundle.putInt("type", type);
		bundle.putString("key", key);
		if (withMedia) {
			bundle.putString("subpath", questionPath);
			bundle.putIntegerArrayList("subtimelist", questionTimeList);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		handedOn = true;
		finish();
	}

	private void release() {
		// Each field is nulled after release, so the second call from onDestroy after
		// finishInterview does nothing. The recorder goes before the camera it uses.
		handler.removeCallbacks(questionTicker);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (questionPlayer != null) {
			questionPlayer.release();
			questionPlayer = null;
		}
	}

	/**
	 * 中途离开时丢弃未完成的录像
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
		// Leaving before the hand-off discards the partial recording.
		if (!handedOn && recordPath != null) {
			MediaFileUtils.deleteFile(recordPath);
		}
	}
}
