/*
 * Records a square clip of up to sumRecodeTime (12) seconds of camera video plus microphone audio,
 * adding to it only while a finger is held on the preview, then hands off to VideoPlayActivity.
 * Each NV21 640x480 preview frame is rotated and cropped to 480x480 in the preview callback and
 * queued on encodeFrames right after its Long microsecond timestamp; an audio thread queues
 * ShortBuffer chunks on the same queue. One encoder thread drains that queue into MyEncode, which
 * onCreate starts before the camera runs. Touch down and up toggle recording and accumulate paused
 * time in sumT, so timestamps count only held time. Time running out or the finish button clears
 * the flags; the encoder thread then drains what is left, stops the recorder and finishes.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.dialog.OverDialog;
import com.prinodor.ui.LoadingDialog;
import com.prinodor.ui.RecordDialog;
import com.prinodor.utils.MyEncode;
import com.prinodor.utils.ResourceBuffer;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The flags recording, timeRunout, runAudioThread and runVideoThread coordinate the UI thread with
 * the audio and encoder threads.
 */
public class RecordActivity extends BasicActivity implements SurfaceHolder.Callback {
	private ImageView switchHintRing,switchHintText;
	ImageView ma1;
   	private ImageButton imgBtnCancel = null;
	private ImageButton imgBtnFinish = null;
	private ImageButton imgBtnChangeCamera = null;
	/**
	 * Index passed to Camera.open; the preview callback picks the rotation by it, 0 using
	 * changeImage and 1 using changeImage270.
	 */
	private int CammeraIndex = 0;
	private LoadingDialog dialog = null;
	private OverDialog  overDialog =null;
	/**
	 * Queue size when recording stops; it starts at 1, so the encoder thread's >0 check updates
	 * the drain bar from the start and its >=0 check lets it finish the activity.
	 */
	private int encodeFramesSum =1;
	private ProgressBar progressBarFish =null;
	/**
	 * isMar2 turns true after 2 s of recorded time and isMar after 4 s; both steer which image ma1
	 * shows. isJump makes the encoder thread open VideoPlayActivity when it ends.
	 */
	private boolean isMar=false,isMar2=false,isJump=false;

   private RelativeLayout topDoor;
   private ImageView upDoor;
   private ImageView downDoor;

   private Animation anim_up;
   private Animation anim_down;

   private ImageView imgBtnFocusCamera;
   private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

   /**
    * Called for each preview frame; it does nothing unless initRecorder has created yuvIplimage
    * and a finger is down.
    */
   Camera.PreviewCallback mJpegPreviewCallback = new Camera.PreviewCallback()
   {
       public synchronized void onPreviewFrame(byte[] data, Camera camera)
       {
    	 if(yuvIplimage!=null&&recording){
		   	 // Microseconds of held-down time: wall time since startTime minus the paused total
		   	 // sumT, times 1000. Example: startTime 0 and a first press at 3000 ms give sumT 3000,
		   	 // so a frame at 5000 ms gets (5000-0-3000)*1000 = 2,000,000.
		   	 recordTime = (System.currentTimeMillis() - startTime - sumT)*1000;
			
    	   	// sumRecodeTime is a double, so the division stays floating point: 6,000,000 / 12 /
    	   	// 1000 / 1000 * 100 = 50 percent.
    	   	progressBar.setProgress((int) ((recordTime/sumRecodeTime/1000/1000)*100));   
       		// 超过2秒和4秒时更换滑标
    	    if(recordTime>2000000){
    	    	// The finish button only becomes visible after 2 s of recorded time.
    	    	imgBtnFinish.setVisibility(View.VISIBLE);
    	    	if(!isMar2)  ResourceBuffer.setImage(R.drawable.v2_ma3, ma1, RecordActivity.this);
    	    	isMar2 = true;
    	    }
    	    if(recordTime>4000000){
    	    	ResourceBuffer.setImage(R.drawable.v2_ma6, ma1, RecordActivity.this);
    	    	isMar = true;}
    	    // Past the limit the frame is not queued; timeRunout ends the audio loop and
    	    // runVideoThread lets the encoder thread exit once the queue is drained, with isJump
    	    // sending it on to playback.
    	    if(recordTime>sumRecodeTime*1000*1000){
    	    	isJump=true;
    	    	// The queue size at this moment becomes the drain bar's max, and the encoder
    	    	// thread counts the bar down as it empties the queue.
    	    	encodeFramesSum = encodeFrames.size();
				recording = false;	
				timeRunout=true;
    	    	runVideoThread = false;
				progressBarFish.setMax(encodeFramesSum);
				progressBarFish.setProgress(encodeFramesSum);
				recording = false;
				timeRunout=true;
		    	runVideoThread = false;
				overDialog.show();
			}
			else {
	            // The timestamp is queued before its image so the encoder thread advances the
	            // recorder's clock before it records that frame.
	            encodeFrame++;
	            encodeFrames.add(recordTime);
	           // A new image per frame, because both rotations return the shared b_image, which
	           // the next frame overwrites; put copies the bytes into this image.
	           final opencv_core.IplImage yuvImage = opencv_core.IplImage.create(480, 480, opencv_core.IPL_DEPTH_8U, 2);
	           if (CammeraIndex == 0) {	
					yuvImage.getByteBuffer().put(changeImage(data));
				} else if (CammeraIndex == 1) {	
					yuvImage.getByteBuffer().put(changeImage270(data));
				}	
	            encodeFrames.add(yuvImage);
			}
    	 }
       }
   };

    
	private SurfaceView mSurfaceview = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Camera mCamera = null;
	boolean bIfPreview = false;
	/**
	 * Overwritten with the surface size in surfaceChanged; initUi reads mPreviewHeight before
	 * that, so its scale divides by 480.
	 */
	int mPreviewHeight = 480;
	int mPreviewWidth = 640;
    ProgressBar progressBar = null;
	
	private double sumRecodeTime =12; // 视频总长度(秒)
	/**
	 * Only tested for null in the preview callback: frames are ignored until initRecorder has
	 * created it.
	 */
	private opencv_core.IplImage yuvIplimage = null;

	private int sampleAudioRateInHz = 44100;
	private int imageWidth = 640;
	private int imageHeight = 480;
	private int frameRate = 30;
	/**
	 * Output path on the external storage root; every recording writes the same name.
	 */
	private String fileName =  Environment.getExternalStorageDirectory().getPath()
	+ "/TestVideo.mp4";
	private AudioRecord audioRecord;
	private AudioRecordRunnable audioRecordRunnable;
	private Thread audioThread;

	/**
	 * Read in the audio thread's loop; volatile makes a write from another thread visible to it.
	 */
	volatile boolean runAudioThread = true;
	/**
	 * Ends the encoder thread's outer loop; entries already in the queue are still drained before
	 * it exits.
	 */
	private boolean runVideoThread = true;
	private VideoEncodeRunnable videoEncodeRunnable;
	private Thread videoThread;
	MyEncode recorder;
	
	long startTime = 0;
	long timeDown, timeUp;
	/**
	 * recording is true only while a finger is down on the preview; timeRunout ends the audio
	 * loop.
	 */
	boolean recording = false, timeRunout = false;

	private int encodeFrame = 0, encodeAudio = 0;// 视频帧和音频块计数

	Timer mTimer;
    /**
     * sumT is the total milliseconds spent not pressed since startTime; recordTime is in
     * microseconds.
     */
    long sumT = 0, recordTime;
	int n =0;
	private Queue<opencv_core.IplImage> encodeFrameQueue = new LinkedList<opencv_core.IplImage>();
	private Queue<Long> encodeFrameTimestampQueue = new LinkedList<Long>();

    // 预览回调, 录音线程和编码线程共用的队列
    private Queue<Object> encodeFrames = new ConcurrentLinkedQueue<Object>();
	/**
	 * Shared output buffer for both rotations: 480*480 luma bytes (230400) plus 480*480/2
	 * interleaved chroma bytes (115200), 345600 in all.
	 */
	byte[] b_image = new byte[480*480*3/2];
	
	  protected YaYaApplication mYaYaApplication;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder_new);

		// initUi registers this activity as the SurfaceHolder callback, which later opens the
		// camera and starts the preview.
		initUi();
		topDoor = (RelativeLayout) findViewById(R.id.top_door);
		upDoor = (ImageView) findViewById(R.id.door_up);
		downDoor = (ImageView) findViewById(R.id.door_down);

		switchHintRing = (ImageView) findViewById(R.id.qie_quan);
		switchHintText= (ImageView) findViewById(R.id.qie_txt);
		ma1=(ImageView) findViewById(R.id.mar1);
		imgBtnFocusCamera = (ImageView) findViewById(R.id.imgBtnFocusCamera);

	    	anim_up = AnimationUtils.loadAnimation(this, R.anim.men_open_up);
	    	anim_down = AnimationUtils.loadAnimation(this, R.anim.men_open_down);
	    	// Fill-after keeps the door halves at their opened positions once the animations end.
	    	anim_up.setFillEnabled(true);
	    	anim_up.setFillAfter(true);
	    	anim_down.setFillEnabled(true);
	    	anim_down.setFillAfter(true);
	    		
	    	upDoor.setAnimation(anim_up);
	    	downDoor.setAnimation(anim_down);

			ResourceBuffer.setImage(R.drawable.v2_ma1, ma1, RecordActivity.this);
   		 progressBarFish = (ProgressBar) findViewById(R.id.progressBarF);
				mYaYaApplication = (YaYaApplication) getApplication();		
	    	// The recorder and both threads start here, before the camera preview runs; if
	    	// starting fails the activity closes without opening the doors.
	    	if(initRR()){
	    		openDoor();
	    		overDialog = new OverDialog(RecordActivity.this);
		  	}else{ finish();}
	}

           @Override
	protected void onPause() {
	  super.onPause();
	  // Leaving the screen stops capture: timeRunout ends the audio loop and runVideoThread lets
	  // the encoder drain, stop the recorder and finish the activity.
	  if (recorder != null) {
		recording =false;
				timeRunout=true;
    	    	runVideoThread = false;
	  }
	 closeCamera();
	}
    @Override
    protected void onRestart() {
    	 super.onRestart();
		 // Reopens the camera through the delayed dialog path, since onPause released it.
		 setCamera(CammeraIndex);
    }
    
        
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stores the surface size in the preview fields; initCamera still fixes the camera preview
        // size at 640x480.
        mPreviewHeight = height; 
        mPreviewWidth  = width;
        initCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    	// If a camera is already held it is released and none is opened here; otherwise the camera
    	// at CammeraIndex is opened. Any exception while attaching the display releases the camera
    	// and leaves the field null.
    	if (mCamera != null)
        {
            mCamera.release();
            mCamera = null;
        }
        else
         
        	 mCamera = Camera.open(CammeraIndex);
         
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;                
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null)
        {
            // The callback is removed before stopping and releasing so no further frames reach
            // mJpegPreviewCallback.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }
    }

    private void initCamera() {
        // A running preview is stopped first because Android expects preview size changes while
        // the preview is stopped.
        if (bIfPreview) 
			mCamera.stopPreview();
			Camera mCamera = this.mCamera; 
		try {
		  if(mCamera != null)
        {
            Camera.Parameters params = mCamera.getParameters();
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setPreviewFormat(ImageFormat.NV21);
            // Fixed at 640x480 NV21, the layout whose offsets changeImage and changeImage270
            // hard-code.
            params.setPreviewSize(640,480);
            params.setPreviewFrameRate(frameRate);
            
            // Any defined orientation takes the portrait branch, which turns only the on-screen
            // preview by 90 degrees; the bytes handed to the callback keep the sensor layout,
            // hence the rotations in software.
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_UNDEFINED)
            {
            	params.set("orientation", "portrait");
            	mCamera.setDisplayOrientation(90);   
            	params.set("rotation", 90);  
            }
            else
            {
            	params.set("orientation", "landscape");  
            	mCamera.setDisplayOrientation(0);  
            }

          // The callback is set before startPreview so the first frames already reach it.
          mCamera.setPreviewCallback(mJpegPreviewCallback);
          mCamera.setParameters(params);                                       
          mCamera.startPreview();
          bIfPreview = true;
          // 对焦只在预览开始后有效
          mCamera.autoFocus(mAutoFocusCallback);
        }
		} catch (Exception e) {
			// Failures are printed and swallowed, leaving bIfPreview as it was.
			e.printStackTrace();
		}
    }
    private void initUi(){
		 // 计算屏幕比例
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // The frame height follows the 640:480 camera ratio across the screen width: a 720 px wide
        // screen gives 720*640/480 = 960.
        int screenHeight = screenWidth * 640 / 480;

		// 设置预览界面大小
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		LinearLayout.LayoutParams mLinLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		mLinLayoutParams.width = screenWidth;
		mLinLayoutParams.height = screenHeight;
		frameLayout.setLayoutParams(mLinLayoutParams);
        
		//设置预览窗口大小
        mSurfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mSurfaceview.getLayoutParams();
		mLayoutParams.width = screenWidth;
		mLayoutParams.height = screenHeight;
		mSurfaceview.setLayoutParams(mLayoutParams);
        mSurfaceHolder = mSurfaceview.getHolder();
        mSurfaceHolder.addCallback(this);
        
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Control sizes scale with screen width over 480: at 720 px the scale is 1.5, so the
        // progress bar and the square buttons are 80*1.5 = 120 px high.
        float scale = 1.0f*screenWidth/mPreviewHeight;
        //进度条

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        FrameLayout.LayoutParams mLayoutParams1 = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        mLayoutParams1.height = (int) (80*scale);
        mLayoutParams1.width = screenWidth;
        progressBar.setLayoutParams(mLayoutParams1);
        
        imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
        FrameLayout.LayoutParams mLayoutParams2 = (FrameLayout.LayoutParams)imgBtnCancel.getLayoutParams();
        mLayoutParams2.height = (int) (80*scale);
        mLayoutParams2.width = mLayoutParams2.height;
        imgBtnCancel.setLayoutParams(mLayoutParams2);
        
        imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
        FrameLayout.LayoutParams mLayoutParams3 = (FrameLayout.LayoutParams)imgBtnFinish.getLayoutParams();
        mLayoutParams3.height = (int) (80*scale);
        mLayoutParams3.width = mLayoutParams3.height;
        imgBtnFinish.setLayoutParams(mLayoutParams3);
        
        imgBtnChangeCamera = (ImageButton) findViewById(R.id.imgBtnChangeCamera);

    }

	private void openDoor() 
	{
    	anim_up.start();
    	anim_down.start();
        // The listener hides the door overlay once the upper animation ends.
        anim_up.setAnimationListener(new Animation.AnimationListener()
        	{

      			@Override
      			public void onAnimationStart(Animation animation) {
      			}
      			@Override
      			public void onAnimationRepeat(Animation animation) {
      			}
      			@Override
      			public void onAnimationEnd(Animation animation) {
				  topDoor.setVisibility(View.GONE);
      			}
      		});
   }	

	private void setListener() {
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			    // Same stop sequence as the time-limit branch of the preview callback; because
			    // isJump is set, the encoder thread opens playback after draining.
			    isJump=true;
			        encodeFramesSum = encodeFrames.size();
					recording = false;	
					timeRunout=true;
			    	runVideoThread = false;
					progressBarFish.setMax(encodeFramesSum);
					progressBarFish.setProgress(encodeFramesSum);
					
					overDialog.show();
			}
		});

		imgBtnFocusCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-runs autofocus on the current camera; the result callback does nothing.
				mCamera.autoFocus(mAutoFocusCallback);
			}
		});

		mSurfaceview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					 ma1.setVisibility(View.VISIBLE);
		    	    	if(!isMar) ResourceBuffer.setImage(R.drawable.v2_ma2, ma1, RecordActivity.this);
		    	    	
					// Each press adds the time since the last release to sumT, keeping the gap out
					// of recordTime; timeUp starts at startTime, so the wait before the first
					// press is excluded as well.
					recording = true;
					timeDown = System.currentTimeMillis();
					sumT += (timeDown - timeUp);
					break;
				case MotionEvent.ACTION_UP:
					// Once isMar is set (past 4 s) the image no longer changes on release.
					if(!isMar){
					if(isMar2){ ResourceBuffer.setImage(R.drawable.v2_ma4, ma1, RecordActivity.this);}
					   else { ResourceBuffer.setImage(R.drawable.v2_ma2, ma1, RecordActivity.this);}
					}
					recording = false;
					timeUp = System.currentTimeMillis();
					break;
				}
				return true;
			}
		});

	       	imgBtnChangeCamera.setOnClickListener(new View.OnClickListener() 
			{ 
            			@Override
            			public void onClick(View v)
            			{
           				switchHintRing.setVisibility(View.GONE);
 				    switchHintText.setVisibility(View.GONE);
					// With no front camera the button does nothing beyond hiding the hints.
					if (FindFrontCamera() == -1) {
						// 没有前置摄像头: 留在后置摄像头
						return;
					}
					// Index 0 is treated as the back camera: it switches to the first front-facing
					// index, otherwise to the first back-facing one.
					if (CammeraIndex == 0) {
						CammeraIndex = FindFrontCamera();
						setCamera(CammeraIndex);
					} else {
						CammeraIndex = FindBackCamera();
						setCamera(CammeraIndex);
					}                 			
            			}
        	});

		
	  	imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelAccountDialog();
			}
		});

		imgBtnFinish.setEnabled(true);
		imgBtnCancel.setEnabled(true);
		imgBtnChangeCamera.setEnabled(true);

	}

	/**
	 * Shows a loading dialog while a pool task waits 2 s and then messages
	 * GetHomeTimeLineHandlerCamera, which reopens the camera and dismisses the dialog; each call
	 * creates a new five-thread pool.
	 */
	private void dialogWarnCamera() {
		dialog = new LoadingDialog(this);
		executorService = Executors.newFixedThreadPool(5);
		// Created on the UI thread, so its messages are handled there, where the camera is
		// reopened.
		handler = new GetHomeTimeLineHandlerCamera();
		executorService.submit(new GetHomeTimeLineThread());
		dialog.show();
	}
		
	private  Handler handler;
	private ExecutorService executorService;
	private class GetHomeTimeLineThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Repeats the start sequence of initRR, then schedules MyTask every 5 s and dismisses the
	 * loading dialog.
	 */
	private class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			initRecorder();
			setListener();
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
		          mTimer = new Timer();
				   mTimer.scheduleAtFixedRate(new MyTask(),0,5000);	
			dialog.dismiss();
		}
	}

	private class GetHomeTimeLineHandlerCamera extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The current camera is released first so the camera at CammeraIndex can be opened.
			if (mCamera != null) {
				if (bIfPreview) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					bIfPreview = false;
				}
				mCamera.release();
				mCamera = null;
			}

			try {
				mCamera = Camera.open(CammeraIndex);
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
			}
			// initCamera starts the preview and re-registers the frame callback for the new
			// camera.
			initCamera();
				          // Each switch creates another Timer that posts SCROLL_ACTION every 5000
				          // ms.
				          mTimer = new Timer();
				   mTimer.scheduleAtFixedRate(new MyTask(),0,5000);	
			dialog.dismiss();
		}		
	}

	/**
	 * Runs on the Timer's thread and only posts SCROLL_ACTION to mHandler, which handles it on the
	 * UI thread.
	 */
	private class MyTask extends TimerTask{
	            @Override

              public void run() {
              mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}
	
	static final int SCROLL_ACTION = 0;
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case SCROLL_ACTION:
				// Builds a down event and an up event at fixed coordinates, both stamped with the
				// current uptime.
				MotionEvent down = 
		        MotionEvent.obtain(
		          SystemClock.uptimeMillis(),
		          SystemClock.uptimeMillis(),
		          MotionEvent.ACTION_DOWN,
		          89.333336f,
		          265.33334f,
		          0
		        );
		         
		        MotionEvent up =
		        MotionEvent.obtain(
		          SystemClock.uptimeMillis(),
		          SystemClock.uptimeMillis(),
		          MotionEvent.ACTION_UP,
		          300f,
		          238.00003f,
		          0
		        );		         
								 
				break;
			}
		}
		
	};
	
	/**
	 * Rotates the 640x480 NV21 preview a quarter turn clockwise and keeps the middle 480 columns
	 * (80 to 559): output row i-80 is source column i read from the bottom row up.
	 */
	private byte[] changeImage(byte[] data) {
		int n = 0;
		int wh = 640*480;
		for (int i = 80; i < 480+80; i++) {
			for (int j = 1; j <= 480; j++) {
				// Example: i = 80, j = 1 reads data[307200 - 640 + 80], row 479 column 80, as
				// output byte 0; j = 480 reads row 0.
				b_image[n++] = data[wh - j * 640 + i];				
			}
		}
		// The interleaved chroma plane starts at 307200 with 240 rows of 640 bytes; stepping i by
		// 2 keeps each pair together, giving 240 output rows of 480 bytes.
		for (int i = 80; i < 480+80; i += 2) {
			for (int j = 1; j <= 240; j++) {
				// wh + wh/2 is the end of the chroma plane, so j = 1 selects its last row and j =
				// 240 its first.
				int tmp = wh + wh / 2 - j * 640 + i;
				b_image[n++] = data[tmp];
				b_image[n++] = data[tmp + 1];
			}
		}		
		return b_image;
	}
	
	/**
	 * Turns the frame the other way, used for index 1: output rows walk source columns 559 down to
	 * 80, each read from row 0 (j = 480) to row 479 (j = 1).
	 */
	private byte[] changeImage270(byte[] data) {
		int n = 0;
		int wh = 640*480;
		for (int i = 559; i >= 80; i--) {
			for (int j = 480; j >= 1; j--) {
				b_image[n++] = data[wh - j * 640 + i];				
			}
		}
		// The chroma pass walks the same reversed order over the 240 chroma rows in steps of two
		// columns from 559, again filling 115200 bytes.
		for (int i = 559; i >= 80; i -= 2) {
			for (int j = 240; j >= 1; j--) {
				int tmp = wh + wh / 2 - j * 640 + i;
				b_image[n++] = data[tmp+1];
				b_image[n++] = data[tmp];
			}
		}		
		return b_image;
	}

	/**
	 * Returns the first front-facing camera index, or -1 if none; FindBackCamera does the same for
	 * back-facing cameras.
	 */
	private int FindFrontCamera() {

		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		return -1;
	}

	private int FindBackCamera() {

		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// 代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		return -1;
	}

	/**
	 * The argument is not read; dialogWarnCamera reopens whatever CammeraIndex holds.
	 */
	private void setCamera(int type) {
		dialogWarnCamera();
	}

	private void closeCamera() {
		if (mCamera != null) {
			if (bIfPreview) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				bIfPreview = false;
			}
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Creates the recorder and both threads without starting them; initRR starts the recorder
	 * first and the threads only if that succeeds.
	 */
	private void initRecorder() {
		if (yuvIplimage == null) {
			yuvIplimage = opencv_core.IplImage.create(imageWidth, imageHeight,
					opencv_core.IPL_DEPTH_8U, 2);
		}
		// The encoder output is 480x480, matching the cropped frames the preview callback queues.
		recorder = new MyEncode(fileName, 480, 480, 1);
		recorder.setFormat("mp4");
		recorder.setSampleRate(sampleAudioRateInHz);
		recorder.setFrameRate(frameRate);

		audioRecordRunnable = new AudioRecordRunnable();
		audioThread = new Thread(audioRecordRunnable);

		videoEncodeRunnable = new VideoEncodeRunnable();
		videoThread = new Thread(videoEncodeRunnable);
	}

	private void CancelAccountDialog() {
		final RecordDialog myDialog = new RecordDialog(this);
		myDialog.setDialogCallback(new RecordDialog.Dialogcallback() {
			@Override
			public void dialogdo(String cont) {
				// The queue is emptied first so the encoder thread, once runVideoThread is false,
				// has little left to write before it finishes; when recorder is null the dialog
				// only closes.
				encodeFrames.clear();
				if (recorder != null) {
					recording = false;		
	    	    	runVideoThread = false;
					finish();
				}
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	@Override
	public void onBackPressed() {
		CancelAccountDialog();
	}

    public final  class AutoFocusCallback implements Camera.AutoFocusCallback {


		@Override
		public void onAutoFocus(boolean focused, Camera mCamera) {
			
			
		}
}


	/**
	 * Stops both threads' loops and closes the recorder at once, then clears the field so the null
	 * checks in onPause and the cancel dialog skip it.
	 */
	public void stopRecording() {
		if (recorder != null) {
			try {
				runAudioThread = false;
				runVideoThread = false;
				recorder.stop();
				recorder.release();
				recorder =null;
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when recorder.start succeeds; startTime and the two threads are set up
	 * only in that case.
	 */
	private boolean initRR() {
		boolean initRR=false;
		initRecorder();
		setListener();
		try {
			recorder.start();
			startTime = System.currentTimeMillis();
			// timeUp = startTime makes the first press add the whole wait before it to sumT.
			timeUp = startTime;
			recording = false;
			audioThread.start();
			videoThread.start();
			initRR = true;
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
		}
		return initRR;
	}

	/**
	 * Same start sequence as initRR on a background thread, opening the doors afterwards on the UI
	 * thread if it succeeded.
	 */
	class AsyncRecordDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			initRecorder();
			setListener();
			Boolean started;
			try {
				recorder.start();
				startTime = System.currentTimeMillis();
				timeUp = startTime;
				recording = false;
				audioThread.start();
				videoThread.start();
				started = true;
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
				started = false;
			}
			return started;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				openDoor();
			}
		}
	}

	class AudioRecordRunnable implements Runnable {
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);			
		    // The minimum buffer size is used directly as the short array length.
		    int bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleAudioRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			short[] audioData = new short[bufferSize];
			audioRecord.startRecording();
			// The loop ends when runAudioThread is cleared or when the time limit, the finish
			// button or onPause sets timeRunout.
			while (runAudioThread&&!timeRunout) {
				int bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
				if (bufferReadResult > 0) {
					// Audio is read continuously but queued only while a finger is down, matching
					// the frames the preview callback queues.
					if (recording) {
					// A fresh copy per chunk, because the next read overwrites audioData while the
					// encoder may not yet have written the queued chunk; the wrap covers only the
					// shorts actually read.
					short[] audioDataTmp = new short[bufferSize];
					System.arraycopy(audioData, 0, audioDataTmp, 0, audioData.length);
					encodeFrames.add(ShortBuffer.wrap(audioDataTmp, 0, bufferReadResult));
					encodeAudio++;
					}
				}
			}
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
	}

	/**
	 * The only consumer of encodeFrames: it routes each entry by type, so the order producers add
	 * entries is the order the recorder sees them.
	 */
	class VideoEncodeRunnable implements Runnable {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);			
			while (runVideoThread) {
				synchronized (encodeFrames) {
					// The inner loop empties the queue before the outer flag is checked again, so
					// entries queued before a stop are still written.
					while (!encodeFrames.isEmpty()) {
					      if(encodeFramesSum>0){
					    	   // The drain bar counts down the entries still left after this one.
					    	   progressBarFish.setProgress(encodeFrames.size()-1);
					         }
						Object object = encodeFrames.peek();
						if(object == null) encodeFrames.clear();
							
						if(object!=null){
							encodeFrames.poll();
							String objectName = object.getClass().getName();
							if (object instanceof ShortBuffer) {
								try {
									recorder.record((ShortBuffer) object);
								} catch (FrameRecorder.Exception e) {
									e.printStackTrace();
								}
							}
							else if (objectName.contains("Long")) {
								// Timestamps only move the recorder's clock forward; a value not
								// greater than the current one is ignored.
								long time = (Long) object;
								if (time > recorder.getTimestamp()) {
									recorder.setTimestamp(time);
								}
							} else if (objectName.contains("IplImage")) {
								try {
									recorder.record((opencv_core.IplImage) object);
								} catch (FrameRecorder.Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// After the loop the recorder is finalized, the over dialog closed and the activity
			// finished; isJump decides whether VideoPlayActivity opens.
			try {
				recorder.stop();
				recorder.release();

				if(encodeFramesSum>=0){
				        if(overDialog.isShowing()){
				        	    overDialog.dismiss();
				               }
				       finish();	              			            
				     if(isJump)  startActivity(new Intent(RecordActivity.this, VideoPlayActivity.class));

				       }
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
		}
	}
}
