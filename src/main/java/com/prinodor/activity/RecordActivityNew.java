/*
 * Records a square clip with sound while the user holds a finger on the screen, up to a fixed time
 * cap. Each 640x480 NV21 preview frame is rotated and cropped to 480x480 in the preview callback,
 * then queued after its timestamp. An audio thread queues microphone chunks into the same queue,
 * and an encode thread drains it into the recorder in arrival order. Touch down and up toggle the
 * shared recording flag and add each paused gap to sumT, so timestamps count only held time.
 * Ending through leave() clears the loop flags, and the encode thread then stops and releases the
 * recorder.
 */
package com.prinodor.activity;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.utils.MyEncode;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecordActivityNew extends BasicActivity implements
		SurfaceHolder.Callback {
	/**
	 * queue each preview frame and its timestamp for encoding while recording
	 */
	Camera.PreviewCallback mJpegPreviewCallback = new Camera.PreviewCallback() {
		// Runs on the camera's callback thread. recordTime is in microseconds and excludes paused
		// milliseconds. Example: start at 0 ms, first press at 1000 ms (sumT = 1000), frame at
		// 3500 ms gives (3500 - 0 - 1000) * 1000 = 2,500,000 µs.
		@Override
		public synchronized void onPreviewFrame(byte[] data, Camera camera) {
			if (yuvIplimage != null && recording) {
				recordTime = (System.currentTimeMillis() - startTime - sumT) * 1000;
				Log.v("",
						"aaaaaa" + recordTime);

				// Percent of the cap: 3,000,000 µs / 6 / 1000 / 1000 = 0.5, times 100 gives 50.
				progressBar.setProgress((int) (100 * (recordTime / sumRecodeTime / 1000 / 1000)));

				// The finish button appears only after 2 s of held recording time.
				if (recordTime > 2000000) {
					imgBtnFinish.setVisibility(View.VISIBLE);
				}
				// Past 6,000,000 µs this frame is dropped. timeRunout ends the audio loop and
				// runVideoThread ends the encode loop.
				if (recordTime > sumRecodeTime * 1000 * 1000) {
					// stop recording
					recording = false;
					timeRunout = true;
					runVideoThread = false;

				} else {
					/* get video data */
					encodeFrame++;
					// The timestamp goes in before its image, so the encode thread sets the
					// recorder time before it records that frame.
					encodeFrames.add(recordTime);
					IplImage image = IplImage.create(480, 480, IPL_DEPTH_8U, 2);
					// Index 0 gets the clockwise rotation and index 1 the opposite one. A frame
					// from any other index is queued with an unfilled buffer.
					if (CammeraIndex == 0) {
						// put copies the shared b_image bytes into this image, so the next frame
						// can reuse b_image.
						image.getByteBuffer().put(changeImage(data));

					} else if (CammeraIndex == 1) {
						image.getByteBuffer().put(changeImage270(data));

					}

					encodeFrames.add(image);
				}

			}
		}

	};

	/** video related member */
	private SurfaceView mSurfaceview = null; // SurfaceView对象：(视图组件)视频显示
	private SurfaceHolder mSurfaceHolder = null; // SurfaceHolder对象：(抽象接口)SurfaceView支持类
	private Camera mCamera = null; // Camera对象，相机预览
	/**
	 * Tracks whether a preview is running, so that initCamera and setCamera stop it before
	 * changing or releasing the camera.
	 */
	boolean bIfPreview = false;
	/**
	 * Updated from surfaceChanged. The preview size is still fixed at 640x480 in initCamera.
	 */
	int mPreviewHeight = 480;
	int mPreviewWidth = 640;

	/** progressBar related member */
	ProgressBar progressBar = null;
	/**
	 * Recording cap in seconds. The callback compares it to microseconds after multiplying by 1000
	 * * 1000.
	 */
	private double sumRecodeTime = 6; // second

	/** recording relater objects */
	private IplImage yuvIplimage = null;
	private AudioRecord audioRecord;

	/**
	 * Mono 16-bit PCM at this rate, both for the microphone and for the recorder.
	 */
	private int sampleAudioRateInHz = 44100;
	private int imageWidth = 640;
	private int imageHeight = 480;
	private int frameRate = 30;

	private String fileName = Environment.getExternalStorageDirectory()
			.getPath() + "/TestVideo.mp4";
	MyEncode recorder;
	private AudioRecordRunnable audioRecordRunnable;
	private Thread audioThread;
	/**
	 * Read by the audio thread and written from the UI thread, so it is volatile.
	 */
	volatile boolean runAudioThread = true;

	private VideoEncodeRunnable videoEncodeRunnable;
	private Thread videoThread;
	private boolean runVideoThread = true;

	/**
	 * Milliseconds at recorder start, the zero point for recordTime.
	 */
	long startTime = 0;
	boolean recording = false;
	boolean timeRunout = false;

	private int encodeFrame = 0;
	private int encodeAudio = 0;

	/**
	 * timeDown and timeUp are the wall times of the last press and release. sumT is the total
	 * released time in milliseconds.
	 */
	long timeDown;
	long timeUp;
	long sumT = 0;
	int n = 0;
	long recordTime;

	/**
	 * A single queue carries three kinds of object in arrival order: Long timestamps and IplImage
	 * frames from the preview callback, and ShortBuffer audio from the audio thread. The encode
	 * thread tells them apart by runtime class. The three threads share it, so it is a concurrent
	 * queue.
	 */
	private Queue<Object> encodeFrames = new ConcurrentLinkedQueue<Object>();
	/**
	 * Output of changeImage and changeImage270: a 480x480 luma plane (230,400 bytes) plus 240 rows
	 * of 480 interleaved chroma bytes (115,200), 345,600 in all.
	 */
	byte b_image[] = new byte[480 * 480 * 3 / 2];

	/** UI objects */
	private ImageButton imgBtnChangeCamera;
	private TextView textView;
	private ImageButton imgBtnFinish;

	/**
	 * Camera id passed to Camera.open. The app starts on 0.
	 */
	private int CammeraIndex = 0; // 使用后置摄像头

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder_new);

		/** initiate UI */
		initUi();
		
		/** initiate Recorder */
		initRecorder();
		// The recorder must be started before either thread runs, because both feed or drain it.
		// timeUp = startTime makes the first press add the wait before it to sumT.
		try {
			recorder.start();
			startTime = System.currentTimeMillis();
			timeUp = startTime;
			recording = false;
			audioThread.start();
			videoThread.start();
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
		}

		imgBtnChangeCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Index 0 switches to the front camera, and any other index switches back. The
				// preview callback only converts frames for indexes 0 and 1. Without a front camera
				// the back camera stays.
				if (FindFrontCamera() == -1) {
					return;
				}
				if (CammeraIndex == 0) {
					CammeraIndex = FindFrontCamera();
					setCamera(CammeraIndex);
				} else {
					CammeraIndex = FindBackCamera();
					setCamera(CammeraIndex);
				}
			}

		});

		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops capture, ends the video loop and the audio loop, waits for the encode thread to
				// finish the file, then leaves for playback.
				leave();
				try {
					// Blocks the UI thread until the encode loop ends and the recorder is stopped
					// and released, so playback opens only after the file is complete.
					videoThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(RecordActivityNew.this, VideoPlayActivity.class));

			}
		});
	}

	/** 停止拍摄和视频, 音频两个循环, 关闭页面 */
	private void leave() {
		// recording = false stops new frames and audio from being queued. timeRunout ends the
		// audio loop, and runVideoThread ends the encode loop.
		recording = false;
		timeRunout = true;
		runVideoThread = false;
		finish();
	}

	/** 返回键等离开页面时也停止录音和编码, 释放麦克风和录像文件 */
	@Override
	protected void onDestroy() {
		// Leaving by any path also ends both loops, so the microphone and the output file are
		// released.
		super.onDestroy();
		leave();
	}

	/**
	 * initiate UI
	 */
	private void initUi() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Keeps a 480:640 portrait ratio. Example: width 1080 gives height 1440.
		height = width * 640 / 480;
		/** adjust frame layout total height */
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		LinearLayout.LayoutParams mLinLayoutParams = (LinearLayout.LayoutParams) frameLayout
				.getLayoutParams();
		mLinLayoutParams.width = width;
		mLinLayoutParams.height = height;
		frameLayout.setLayoutParams(mLinLayoutParams);

		/** adjust surface view size */
		mSurfaceview = (SurfaceView) findViewById(R.id.surfaceview); // 获得SurfaceView引用
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mSurfaceview
				.getLayoutParams();
		mLayoutParams.width = width;
		mLayoutParams.height = height;
		mSurfaceview.setLayoutParams(mLayoutParams);

		mSurfaceHolder = mSurfaceview.getHolder(); // 获得SurfaceHolder对象
		mSurfaceHolder.addCallback(this); // 指定用于捕捉回调事件的Callback对象
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不需要维护的缓冲区
		// Scales sizes designed for a 480-pixel width. Example: width 1080 gives 2.25, so the
		// 80-unit bars and buttons become 180 px.
		float mScale = (1.0f * width) / 480;

		/** adjust progress bar size */
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);

		FrameLayout.LayoutParams mLayoutParams1 = (FrameLayout.LayoutParams) progressBar
				.getLayoutParams();
		mLayoutParams1.height = (int) (80 * mScale);
		mLayoutParams1.width = width;
		progressBar.setLayoutParams(mLayoutParams1);

		ImageButton imgBtnCancel;
		imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
		mLayoutParams1 = (FrameLayout.LayoutParams) imgBtnCancel
				.getLayoutParams();
		mLayoutParams1.height = (int) (80 * mScale);
		mLayoutParams1.width = mLayoutParams1.height;
		imgBtnCancel.setLayoutParams(mLayoutParams1);
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops capture and both loops, then leaves without playback.
				leave();
			}
		});

		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		mLayoutParams1 = (FrameLayout.LayoutParams) imgBtnFinish
				.getLayoutParams();
		mLayoutParams1.height = (int) (80 * mScale);
		mLayoutParams1.width = mLayoutParams1.height;
		imgBtnFinish.setLayoutParams(mLayoutParams1);

		LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.menuBarLayout);
		mLayoutParams1 = (FrameLayout.LayoutParams) linearLayout
				.getLayoutParams();
		mLayoutParams1.height = (int) (80 * mScale);
		mLayoutParams1.width = width;
		
		linearLayout.setLayoutParams(mLayoutParams1);

		imgBtnChangeCamera = (ImageButton) findViewById(R.id.imgBtnChangeCamera);
		LinearLayout.LayoutParams mLinLayoutParams1 = (LinearLayout.LayoutParams) imgBtnChangeCamera
				.getLayoutParams();
		mLinLayoutParams1.height = (int) (80 * mScale);
		mLinLayoutParams1.width = mLinLayoutParams1.height;
		imgBtnChangeCamera.setLayoutParams(mLinLayoutParams1);
	}
	

	/**
	 * pause or resume camera recording and audio recording
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// 手指按下屏幕
		case MotionEvent.ACTION_DOWN:
			recording = true;
			timeDown = System.currentTimeMillis();
			// Adds the gap since the last release. Example: release at 4000 ms and press at 5500
			// ms add 1500 ms to sumT.
			sumT += (timeDown - timeUp);
			break;
		// 手指放开屏幕
		case MotionEvent.ACTION_UP:
			recording = false;
			timeUp = System.currentTimeMillis();
			break;
		}
		// Returning true keeps the touch stream, so ACTION_UP arrives and pauses recording.
		return true;
	}

	/**
	 * initiate Recorder member
	 */
	private void initRecorder() {

		if (yuvIplimage == null) {
			yuvIplimage = IplImage.create(imageWidth, imageHeight,
					IPL_DEPTH_8U, 2);

		}

		// The 480x480 size matches the crop that changeImage and changeImage270 produce.
		recorder = new MyEncode(fileName, 480, 480, 1);

		recorder.setFormat("mp4");
		recorder.setSampleRate(sampleAudioRateInHz);

		recorder.setFrameRate(frameRate);
		// The threads are only created here. onCreate starts them after recorder.start().
		audioRecordRunnable = new AudioRecordRunnable();
		audioThread = new Thread(audioRecordRunnable);

		videoEncodeRunnable = new VideoEncodeRunnable();
		videoThread = new Thread(videoEncodeRunnable);
	}

	public void stopRecording() {

		if (recorder != null) {
			try {

				runAudioThread = false;
				runVideoThread = false;

				// The loop flags are cleared first, so neither thread keeps using the recorder as
				// it is stopped.
				recorder.stop();
				recorder.release();

				recorder = null;
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * audio record thread
	 */
	class AudioRecordRunnable implements Runnable {

		@Override
		public void run() {
			// 设置线程的优先级

			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// 音频数据缓冲区的总大小，用于初始化录音对象中音频数据的写入buffer
			int bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// 初始化录音
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleAudioRateInHz, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// 音频数据
			short[] audioData = new short[bufferSize];

			// 开始录音
			audioRecord.startRecording();

			// 开始录音，判断程序是否在运行之中
			while (runAudioThread && !timeRunout) {
				int bufferReadResult;

				bufferReadResult = audioRecord.read(audioData, 0,
						audioData.length);

				// Audio is queued only while a finger is down. Reads made while paused are
				// discarded, which keeps the audio aligned with the paused video time.
				if (bufferReadResult > 0 && recording) {
					// 有新的录音数据
					short[] audioDataTmp = new short[bufferSize];

					// audioData is reused by the next read, so each queued chunk needs its own
					// copy.
					System.arraycopy(audioData, 0, audioDataTmp, 0,
							audioData.length);

					// The wrap covers only the samples actually read.
					encodeFrames.add(ShortBuffer
							.wrap(audioDataTmp, 0, bufferReadResult));
					encodeAudio++;
				}
			}

			// 录制结束，停止录音
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;

			}
		}

	}

	/**
	 * video encode thread
	 */
	class VideoEncodeRunnable implements Runnable {

		@Override
		public void run() {
			// 设置线程的优先级
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// The loop keeps polling the queue until runVideoThread is cleared. Each pass empties
			// whatever is queued at that moment.
			while (runVideoThread) {

				// 取出队列中的数据
				Object frame;

				// Producers add without this lock. The concurrent queue keeps their adds safe
				// while the loop drains.
				synchronized (encodeFrames) {
					while (!encodeFrames.isEmpty()) {

						frame = encodeFrames.peek();

						if (frame == null) {
							encodeFrames.clear();
						}

						if (frame != null) {
							frame = encodeFrames.poll();
						} else {
							continue;
						}

						String className = frame.getClass().getName();
						// Objects are told apart by type: ShortBuffer for audio, Long for a
						// timestamp, IplImage for a video frame.
						if (frame instanceof ShortBuffer) { // audio frame
							try {
								recorder.record((ShortBuffer) frame);

							} catch (FrameRecorder.Exception e) {
								Log.v("myDebug", "Encodeing Audio Wrong!!!!!!!!");
								e.printStackTrace();
							}
						} else if (className.contains("Long")) { // timestamp
							long t = (Long) frame;
							// The recorder timestamp only moves forward. Example: at 2,500,000 µs,
							// an incoming 2,400,000 is ignored.
							if (t > recorder.getTimestamp()) {
								recorder.setTimestamp(t);
							}

						} else if (className.contains("IplImage")) { // video

							try {
								recorder.record((IplImage) frame); // frame
							} catch (FrameRecorder.Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			}

			// Runs once the loop ends. Anything queued after the last drain is not written.
			try {
				// 录制结束，停止录制视频
				recorder.stop();
				recorder.release();

			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		/* 获取Camera对象--摄像头 */
		
		
		mCamera = Camera.open(CammeraIndex);
		

		try {
			mCamera.setPreviewDisplay(mSurfaceHolder); // 通过SurfaceView显示取景画面
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// On a successful focus it registers the same frame callback again.
			if (success) {
				 mCamera.setPreviewCallback(mJpegPreviewCallback);
			}

		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) { // 改变窗口大小
		mPreviewHeight = height;
		mPreviewWidth = width;
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The frame callback is removed before the preview stops, so no frame arrives for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			bIfPreview = false;
			mCamera.release();
			mCamera = null;
		}
	}

	private void initCamera() {
		if (bIfPreview) {
			mCamera.stopPreview();
		}
		if (null != mCamera) {
			try {

				Camera.Parameters parameters = mCamera.getParameters();

				// NV21 at 640x480 is the exact layout that changeImage and changeImage270 index
				// into.
				parameters.setPreviewFormat(ImageFormat.NV21);
				parameters.setPreviewSize(640, 480);
				parameters.setPreviewFrameRate(frameRate);
				// 使用竖屏模式，同时将预览监听图片进行处理
				if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90);
					mCamera.setDisplayOrientation(90);
				} // 如果是横屏
				else {
					parameters.set("orientation", "landscape");
					mCamera.setDisplayOrientation(0);
				}

				// The callback is set before startPreview, so the first frames are delivered.
				mCamera.setPreviewCallback(mJpegPreviewCallback);

				mCamera.setParameters(parameters);
				mCamera.startPreview();
				bIfPreview = true;
				// Focus is only valid once the preview runs. When focus succeeds, the callback sets
				// the same preview callback again, so frames keep coming.
				mCamera.autoFocus(mAutoFocusCallBack);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * change camera orientation
	 * 
	 * @param data
	 *            full data
	 * @return data of 480*480
	 */
	private byte[] changeImage(byte[] data) {

		int b = 0; // b_image index

		for (int j = 80; j < 560; j++) // 480*640 80-559
		{
			for (int i = 1; i <= 480; i++) {
				// Crops source columns 80 to 559 and rotates clockwise. Each source column becomes
				// an output row, read from the bottom row up. Example: j = 80, i = 1 reads 307200
				// - 640 + 80 = 306640, which is row 479, column 80.
				b_image[b++] = data[640 * 480 - i * 640 + j];
			}
		}

		for (int j = 80; j < 560; j += 2) {
			for (int i = 1; i <= 240; i++) {
				// The NV21 chroma plane starts at 307200 and has 240 rows of 640 bytes. i = 1
				// reads row 239, and both bytes of the pair at columns j and j+1 are copied in
				// order.
				int uv = 640 * 480 * 3 / 2 - i * 640 + j;
				b_image[b++] = data[uv];
				b_image[b++] = data[uv + 1];
			}
		}

		return b_image;
	}

	/**
	 * change camera orientation
	 * 
	 * @param data
	 *            full data
	 * @return data of 480*480
	 */
	private byte[] changeImage270(byte[] data) {

		int b = 0; // b_image index

		// Runs both loops of changeImage in reverse, columns 559 down to 80 and rows top to
		// bottom. That turns the output 180 degrees further, giving the opposite 90-degree
		// rotation.
		for (int j = 559; j >= 80; j--) // 480*640 80-559
		{
			for (int i = 480; i >= 1; i--) {
				b_image[b++] = data[640 * 480 - i * 640 + j];
			}
		}

		for (int j = 559; j >= 80; j -= 2) {
			// Walks the chroma plane in the same reversed order, writing the byte at uv+1 before
			// the one at uv.
			for (int i = 240; i >= 1; i--) {
				int uv = 640 * 480 * 3 / 2 - i * 640 + j;
				b_image[b++] = data[uv + 1];
				b_image[b++] = data[uv];
			}
		}

		return b_image;
	}

	void setRGB(byte[] d, int x, int y, byte R, byte G, byte B) {
		// Computes luma and the two color differences with the weights shown. Each cast to byte
		// keeps the low 8 bits of the truncated value.
		byte Y = (byte) (0.299 * R + 0.587 * G + 0.114 * B);
		byte U = (byte) (0.492 * (B - Y));
		byte V = (byte) (0.877 * (R - Y));

		// Y goes at row x, column y of a 480-wide plane. U and V go at offsets derived from that
		// position plus the 480*480 plane size.
		d[x * 480 + y] = Y;
		d[(x * 480 + y + 480 * 480) >> 2 << 1] = U;
		d[(x * 480 + y + 480 * 480) >> 2 << 2] = V;
	}

	public void AutoFocusAndPreviewCallback() { // 自动对焦　和预览回调函数
		// Nothing happens without an open camera. A successful focus re-registers the frame
		// callback.
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallBack);
		}
	}

	private int FindFrontCamera() {
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		// Returns the first camera id facing front, or -1 if there is none.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		return -1;
	}

	private int FindBackCamera() {
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		// Returns the first camera id facing back, or -1 if there is none.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		return -1;
	}

	private void setCamera(int type) {
		if (mCamera != null) {
			// The callback is cleared and the preview stopped before release, so the old camera
			// delivers no more frames.
			if (bIfPreview) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				bIfPreview = false;
			}
			mCamera.release();
			mCamera = null;
		}

		/** 获取Camera对象--摄像头 */
		try {
			// Opens the camera in CammeraIndex, which the click handler has already set.
			mCamera = Camera.open(CammeraIndex);
			mCamera.setPreviewDisplay(mSurfaceHolder); // 通过SurfaceView显示取景画面
		} catch (IOException e) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
		// Applies the format, orientation and callback again, and restarts the preview on the new
		// camera.
		initCamera();

	}
}
