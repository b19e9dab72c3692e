/*
 * Drives the recording, draft and publishing screens end to end under Robolectric and checks the
 * files they write, the screens they start and what the server returns afterwards. Before each
 * test a back and a front camera are registered and the microphone is given a source that yields a
 * tone in real time. The helpers feed preview frames, touches and clicks, and they read the
 * screens the code under test starts from the application's queue of started Intents, draining
 * that queue so later reads see only new starts. Uploads finish on later looper tasks or other
 * threads, so tests idle the main looper and wait on conditions with time limits instead of
 * asserting at once.
 */
package com.prinodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.googlecode.javacv.cpp.opencv_core;
import com.prinodor.act.MainHome;
import com.prinodor.act.ShareActivity;
import com.prinodor.activity.AttAiteActivity;
import com.prinodor.activity.CaoUserActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.RecordActivity;
import com.prinodor.activity.RecordActivityNew;
import com.prinodor.activity.VideoPlayActivity;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.CyProgressBar;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.MyEncode;
import com.prinodor.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Record a video, preview it, keep it as a draft and publish it: the camera and the microphone are
 * Robolectric's, the encoder the javacv stand-in, the upload host and the server those of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAndPublishTest {

	/** one grey 640x480 NV21 preview frame, as the camera delivers it */
	private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

	@Before
	public void devices() {
		Host.server();
		// A static field keeps its value between tests, so it is set here so that each test starts
		// from the same value.
		YaYaApplication.isCao = false;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Index 0 is back-facing and index 1 front-facing, so the camera switch has a front camera
		// to move to; the no-front-camera test clears these and registers only index 0.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// the microphone: 10 ms of a tone each read, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				try {
					// The 10 ms sleep paces the reads like a real microphone, so a recording's
					// audio length follows wall-clock time.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupted read returns zero samples instead of throwing, so a recorder
					// thread that is being stopped just gets an empty read.
					return 0;
				}
				// Each read yields at most 441 samples per 10 ms, which is 44100 samples a second;
				// the hold-to-limit test relies on this when it expects more than 44100 audio
				// samples.
				int n = Math.min(size, 441);
				for (int i = 0; i < n; i++) {
					// A sawtooth: i % 50 runs from 0 to 49, so the samples climb 0, 400, 800 …
					// 19600 and then start over every 50 samples.
					audioData[offset + i] = (short) (i % 50 * 400);
				}
				return n;
			}
		});
	}

	private static File file() {
		// The path where recordings are written; recording(), kept() and the file checks in the
		// tests all read it.
		return new File(Environment.getExternalStorageDirectory(), "TestVideo.mp4");
	}

	/** The window gives the preview its surface; the screen opens its camera on it. */
	private static ShadowCamera surface(Activity screen) {
		// The shadow surface never calls its callbacks on its own, so this calls them by hand:
		// created, then changed to 480 wide by 640 high, and only then does the screen open its
		// camera.
		SurfaceView view = screen.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), PixelFormat.OPAQUE, 480, 640);
		}
		return camera(screen);
	}

	private static ShadowCamera camera(Activity screen) {
		// Reads the screen's private camera field by reflection, so each call returns the shadow
		// of whichever camera is open at that moment; after a switch it is a different object.
		return shadowOf((Camera) ReflectionHelpers.getField(screen, "mCamera"));
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, at (100, 100) with no meta state, so the event looks
		// like a fresh touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
	}

	/** video frames and audio samples in an MP4 file */
	private static long[] content(File file) throws Exception {
		// The result is an array of two counts: index 0 holds the video track's frames and index 1
		// the first audio track's samples.
		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
		return new long[] { mp4.getVideoTrack().getMeta().getTotalFrames(),
				mp4.getAudioTracks().get(0).getMeta().getTotalFrames() };
	}

	/** what a recording leaves at the recorder's path: a few frames */
	private static File recording() throws Exception {
		// Writes straight to file() at 480x480, so the preview screens built afterwards find a
		// finished recording there.
		MyEncode recorder = new MyEncode(file().getPath(), 480, 480, 1);
		recorder.start();
		opencv_core.IplImage image = opencv_core.IplImage.create(480, 480, opencv_core.IPL_DEPTH_8U, 2);
		// Three frames, which is also the minimum the touch test waits for in the file it records.
		for (int i = 0; i < 3; i++) {
			recorder.record(image);
		}
		// The file is only complete after stop, and the tests read it from that point on.
		recorder.stop();
		return file();
	}

	/** the copy of the recording that the preview keeps for a draft, once it is written: each
	 *  preview copies it to a file named after the second it opened, so the latest is this one's */
	private static File kept() {
		File dir = new File(Environment.getExternalStorageDirectory(), "yibo");
		// Waits up to 3 s until the folder has a file and the newest one has the same length as
		// the recording, which means the copy has been fully written; listFiles is null while the
		// folder does not exist.
		Host.waitUntil(() -> dir.listFiles() != null && dir.listFiles().length > 0
				&& latest(dir).length() == file().length(), 3000);
		return latest(dir);
	}

	private static File latest(File dir) {
		// File ordering compares path names as text, so with names built from the second each
		// preview opened, the greatest name is the newest copy.
		return Collections.max(Arrays.asList(dir.listFiles()));
	}

	private static Intent next() {
		// Takes the next started Intent off the queue and returns null once the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** the tab screen of the signed-in user, with nothing else left to open */
	private static MainTabsActivityN tabs() {
		MainTabsActivityN tabs = Robolectric.buildActivity(MainTabsActivityN.class,
				new Intent().putExtra("login", "login")).setup().get();
		Host.settle(300);
		// The empty loop drains every start made while opening, so later next() and peek calls see
		// only starts made by the test's own steps.
		while (next() != null) {
		}
		return tabs;
	}

	/** the preview saves its recording as a draft */
	private static File saveDraft() {
		// Building the preview starts the copy that kept() waits for, so it has to be built before
		// kept() is called.
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		File kept = kept();
		play.findViewById(R.id.cao_save).performClick();
		// Confirms the save in its dialog; the screen must then be finishing, which the assertion
		// checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_pp).performClick();
		assertTrue(play.isFinishing());
		return kept;
	}

	/** "Me", then its drafts row: the drafts screen, or null when there are none */
	private static CaoUserActivity drafts(MainTabsActivityN tabs) {
		// Setting the tab that is already current does nothing, so going through tab 0 makes tab 4
		// show again and its screen resumes, which refreshes the drafts row.
		tabs.getTabHost().setCurrentTab(0);
		tabs.getTabHost().setCurrentTab(4);
		Host.settle(200);
		while (next() != null) {
		}
		// The current activity comes from the tab manager, which resumed the tab's screen as it
		// was selected.
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.set_cao).performClick();
		// Peek leaves the Intent in the queue for Host.open; no started screen means the drafts
		// row opened nothing, which is taken to mean there are no drafts.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null
				: Host.open(CaoUserActivity.class);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row with no view to recycle, so it shows the adapter's current data
		// without any layout pass on the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** the publish screen the preview opened, once its upload token is there */
	private static ActivityController<ShareActivity> share() {
		// next() takes the Intent off the queue, so each preview click is followed by exactly one
		// share() call.
		Intent intent = next();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		// The send button gets its listener only once the upload token has arrived; the test waits
		// up to 5 s for it.
		Host.waitUntil(() -> share.get().findViewById(R.id.share_send).hasOnClickListeners(), 5000);
		return share;
	}

	/** a tap on the first draft, then "next" in the preview, then "send" with a caption */
	private static void publishFirstDraft(CaoUserActivity drafts) {
		ListView list = drafts.findViewById(R.id.att_display);
		// The id argument is 0, and the row is built through row() because the list is never laid
		// out.
		list.performItemClick(row(list, 0), 0, 0);
		Host.open(VideoPlayActivity.class).findViewById(R.id.share_next).performClick();
		ShareActivity share = share().get();
		((EditText) share.findViewById(R.id.share_et)).setText("草稿里的");
		share.findViewById(R.id.share_send).performClick();
	}

	/** half a second after "send", the home screen takes the upload in its first free progress slot */
	private static void upload() {
		// The first idle runs tasks posted for now; idleFor then moves the clock 500 ms forward so
		// the delayed start of the upload runs.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** the upload shows in the first progress slot until it is done */
	private static void uploaded(MainHome home) {
		upload();
		View slot = home.findViewById(R.id.up1);
		// Checked right after upload(): the slot must show before the wait; the wait then allows
		// up to 10 s for it to hide again.
		assertEquals(View.VISIBLE, slot.getVisibility());
		Host.waitUntil(() -> slot.getVisibility() == View.GONE, 10000);
	}

	private static void follow(UserInfo user, UserInfo fan) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfo_id", user.getId());
		params.put("fansInfo_id", fan.getId());
		// Sends the relation as a form with no file items.
		Utils.postFileFormParams(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, params, null);
	}

	/** the friends list shows each friend's head picture */
	private static void headPicture(UserInfo user) throws Exception {
		FileItem picture = new FileItem();
		picture.setFieldName("headPic");
		picture.setPath("head.jpg");
		// A one-byte stream is enough to give the user a head picture.
		picture.setStream(new ByteArrayInputStream(new byte[] { 1 }));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfo_id", user.getId());
		Utils.postFileFormParams(ServiceUrl.SERVER_HEAD
				+ RuntimeEnvironment.getApplication().getString(R.string.service_user_update_head_url),
				params, Collections.singletonList(picture));
	}

	@Test
	public void holdingToTheLimitRecordsAFileAndOpensThePreview() throws Exception {
		Host.signUp("录像");
		tabs().findViewById(R.id.cam_jump).performClick();
		// Clicking the camera button on the tabs started the recording screen, and Host.open
		// brings it up from that Intent.
		RecordActivity record = Host.open(RecordActivity.class);
		ShadowCamera camera = surface(record);
		// The touch-down on the preview starts recording; the wall-clock start bounds the wait
		// below.
		touch(record.findViewById(R.id.surfaceview), MotionEvent.ACTION_DOWN);
		long start = System.currentTimeMillis();
		camera.invokePreviewCallback(FRAME);
		record.findViewById(R.id.imgBtnChangeCamera).performClick();
		// the front camera opens once the switch is done
		Host.waitUntil(() -> ReflectionHelpers.getField(record, "mCamera") != null && camera(record) != camera, 4000);
		ShadowCamera front = camera(record);
		// One front frame a second until the screen starts another screen at its time limit; the
		// test fails if that takes 16 s or more.
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			front.invokePreviewCallback(FRAME);
			Host.settle(1000);
			assertTrue(System.currentTimeMillis() - start < 16000);
		}
		Host.open(VideoPlayActivity.class);
		assertTrue(record.isFinishing());
		long[] content = content(file());
		// At least five video frames, and more than one second of audio at 441 samples per 10 ms.
		assertTrue(content[0] >= 5);
		assertTrue(content[1] > 44100);
	}

	@Test
	public void touchingRecordsAndFinishOpensThePreview() throws Exception {
		Host.signUp("触摸");
		RecordActivityNew record = Robolectric.buildActivity(RecordActivityNew.class).setup().get();
		ShadowCamera camera = surface(record);
		View finish = record.findViewById(R.id.imgBtnFinish);
		// Touches go to the decor view, so this screen is recorded by touching anywhere on it.
		touch(record.getWindow().getDecorView(), MotionEvent.ACTION_DOWN);
		// the finish button shows after two seconds of recording
		Host.waitUntil(() -> {
			// Frames keep arriving every 300 ms while the test waits up to 5 s for the finish
			// button.
			camera.invokePreviewCallback(FRAME);
			Host.settle(300);
			return finish.getVisibility() == View.VISIBLE;
		}, 5000);
		// the frames of the last moment, still to be encoded when finish is pressed
		for (int i = 0; i < 10; i++) {
			camera.invokePreviewCallback(FRAME);
		}
		touch(record.getWindow().getDecorView(), MotionEvent.ACTION_UP);
		finish.performClick();
		assertTrue(record.isFinishing());
		// the preview opens once the encode thread has finished the file
		assertFalse(((Thread) ReflectionHelpers.getField(record, "videoThread")).isAlive());
		Host.waitUntil(() -> {
			try {
				// The demuxer can throw while the file is still incomplete; that counts as not
				// ready yet.
				return content(file())[0] >= 3;
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		assertTrue(content(file())[1] > 0);
		Host.open(VideoPlayActivity.class);
	}

	@Test
	public void withoutAFrontCameraTheSwitchKeepsTheBackCamera() throws Exception {
		// Leaves a back camera only, so switching has nowhere to go.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class).setup();
		ShadowCamera camera = surface(record.get());
		record.get().findViewById(R.id.imgBtnChangeCamera).performClick();
		// the switch takes two seconds
		Host.settle(2500);
		// The back camera is still held; the first screen is paused before the second one opens
		// its camera.
		assertFalse(camera.isReleased());
		record.pause();

		ActivityController<RecordActivityNew> recordNew = Robolectric.buildActivity(RecordActivityNew.class).setup();
		camera = surface(recordNew.get());
		recordNew.get().findViewById(R.id.imgBtnChangeCamera).performClick();
		// This screen is checked right after the click, without a wait.
		assertFalse(camera.isReleased());
		recordNew.pause().stop().destroy();
	}

	@Test
	public void aSavedDraftIsListedAndReopensInThePreview() throws Exception {
		Host.signUp("草稿");
		recording();
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		VideoView video = play.findViewById(R.id.vido_videoviewer);
		ToggleButton toggle = play.findViewById(R.id.vido_playtogglebutton);
		// The preview starts playing on its own; the toggle pauses it and then plays it again.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		toggle.performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		toggle.performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		play.finish();

		// A second preview, built inside saveDraft, saves the recording as the draft.
		File kept = saveDraft();
		CaoUserActivity drafts = drafts(tabs());
		ListView list = drafts.findViewById(R.id.att_display);
		assertEquals(1, list.getCount());
		assertEquals("视频预览，待发布", ((TextView) row(list, 0).findViewById(R.id.cao_status)).getText().toString());
		list.performItemClick(row(list, 0), 0, 0);
		VideoPlayActivity reopened = Host.open(VideoPlayActivity.class);
		// The reopened preview plays the kept copy rather than the recorder's file, and it hides
		// its save button.
		assertEquals(kept.getPath(), shadowOf((VideoView) reopened.findViewById(R.id.vido_videoviewer)).getVideoPath());
		assertEquals(View.GONE, reopened.findViewById(R.id.cao_save).getVisibility());
	}

	@Test
	public void aPublishedVideoIsUploadedAndAppearsInTheFeed() throws Exception {
		UserInfo friend = Host.signUp("小友");
		headPicture(friend);
		UserInfo plain = Host.signUp("无头像");
		UserInfo me = Host.signUp("发布者");
		// Both users are linked to the publisher, so both appear in the friends list.
		follow(plain, me);
		follow(friend, me);
		MainHome home = (MainHome) tabs().getLocalActivityManager().getCurrentActivity();
		File video = recording();
		byte[] recorded = Files.readAllBytes(video.toPath());
		// the device's media retriever gives the recording's thumbnail
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 50000, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		Robolectric.buildActivity(VideoPlayActivity.class).setup().get().findViewById(R.id.share_next).performClick();
		ActivityController<ShareActivity> controller = share();
		ShareActivity share = controller.get();
		EditText caption = share.findViewById(R.id.share_et);
		caption.setText("第一条");
		// @ a friend
		share.findViewById(R.id.share_aite).performClick();
		// The share screen is paused and stopped while the friends screen is in front, and later
		// restarted and resumed, as it is when a screen on top of it opens and closes.
		controller.pause().stop();
		AttAiteActivity aite = Host.open(AttAiteActivity.class);
		ListView friends = aite.findViewById(R.id.att_display);
		// a friend without a head picture is listed too
		assertEquals("无头像", ((TextView) row(friends, 1).findViewById(R.id.att_name)).getText().toString());
		// Row 1 was just shown to be the user without a picture, so row 0 is 小友.
		row(friends, 0).findViewById(R.id.ll).performClick();
		assertTrue(aite.isFinishing());
		controller.restart().resume();
		// Picking the friend appends "@" plus the name and a space, so "第一条" becomes "第一条@小友 ".
		assertEquals("第一条@小友 ", caption.getText().toString());
		// visible to everyone, shared on Weibo and with QQ friends
		share.findViewById(R.id.share_public).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_pc).performClick();
		share.findViewById(R.id.share_sina_on).performClick();
		share.findViewById(R.id.share_qq_on).performClick();
		share.findViewById(R.id.share_send).performClick();
		assertTrue(share.isFinishing());

		uploaded(home);
		UserVideo published = null;
		// Keeps the last of the publisher's videos on the first page of 30 in the home list.
		for (UserVideo v : ServiceUrl.getHomeVideoList(me.getId(), 30, 1, (YaYaApplication) RuntimeEnvironment.getApplication(), 0)) {
			if (v.getUserInfo().getId() == me.getId()) {
				published = v;
			}
		}
		assertEquals("第一条@小友 ", published.getExplanation());
		try (InputStream in = new URL(published.getVideo()).openStream()) {
			// The file at the published URL matches the recording byte for byte.
			assertArrayEquals(recorded, in.readAllBytes());
		}
		assertEquals(published.getId(), ServiceUrl.getUserVieoInfo(me.getId(), me.getId(), 10, 1, 0).get(0).getId());
		boolean sharedToQQ = false;
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Tencent")) {
			// The QQ share log has to start with the publisher's name.
			sharedToQQ |= log.msg.startsWith("share to QQ: 发布者");
		}
		assertTrue(sharedToQQ);
		assertTrue(ShadowLog.getLogsForTag("WeiboShareSDK").get(0).msg.startsWith("share to Weibo"));
	}

	@Test
	public void aPrivateChoiceHoldsForItsOwnVideoOnly() throws Exception {
		UserInfo me = Host.signUp("仅自己");
		MainHome home = (MainHome) tabs().getLocalActivityManager().getCurrentActivity();
		recording();
		// The first video is set private and the second keeps the default, so the check below
		// shows whether the private choice spilled over.
		for (String caption : new String[] { "仅自己可见的", "未改的" }) {
			Robolectric.buildActivity(VideoPlayActivity.class).setup().get().findViewById(R.id.share_next).performClick();
			ShareActivity share = share().get();
			((EditText) share.findViewById(R.id.share_et)).setText(caption);
			if (caption.equals("仅自己可见的")) {
				share.findViewById(R.id.share_public).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.gl_pp).performClick();
			}
			share.findViewById(R.id.share_send).performClick();
			uploaded(home);
		}
		// what others see of the user's videos
		List<UserVideo> seen = ServiceUrl.getUserVieoInfo(me.getId(), 0, 10, 1, 0);
		assertEquals(1, seen.size());
		assertEquals("未改的", seen.get(0).getExplanation());
	}

	@Test
	public void theUploadButtonOfThePreviewPublishesTheRecordingAtOnce() throws Exception {
		UserInfo me = Host.signUp("直接上传");
		// a home screen closed before, as the visitor's is with his tab screen once he registers
		Robolectric.buildActivity(MainHome.class).setup().pause().stop().destroy();
		MainHome home = (MainHome) tabs().getLocalActivityManager().getCurrentActivity();
		recording();
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		play.findViewById(R.id.vido_update).performClick();
		assertTrue(play.isFinishing());
		// the slot's tag is as high as its bar; past its first slide, made before the bar had its
		// width, it slides out along the bar to the progress
		upload();
		CyProgressBar bar = home.findViewById(R.id.upb1);
		ViewGroup tag = (ViewGroup) bar.getChildAt(1);
		// The tag's first child is as tall as the bar it sits on.
		assertEquals(bar.getHeight(), tag.getChildAt(0).getHeight());
		Host.later(2000);
		uploaded(home);
		Host.later(2000);
		tag.computeScroll(); // as a frame draws
		// After the upload the tag has scrolled left, within the bar's width.
		assertTrue(tag.getScrollX() < 0 && tag.getScrollX() >= -bar.getWidth());
		assertEquals(1, ServiceUrl.getUserVieoInfo(me.getId(), me.getId(), 10, 1, 0).size());
	}

	@Test
	public void aDraftWhoseUploadFailsIsMarkedAndGoesOnceUploaded() throws Exception {
		Host.signUp("重传");
		recording();
		File kept = saveDraft();
		MainTabsActivityN tabs = tabs();
		MainHome home = (MainHome) tabs.getLocalActivityManager().getCurrentActivity();
		byte[] video = Files.readAllBytes(kept.toPath());
		// With the kept file gone the upload of the draft has to fail.
		kept.delete();
		publishFirstDraft(drafts(tabs));
		upload();
		// the failure frees the slot
		Host.waitUntil(() -> !YaYaApplication.updateQuere.get(0).isUse(), 5000);
		CaoUserActivity drafts = drafts(tabs);
		ListView list = drafts.findViewById(R.id.att_display);
		assertEquals("视频上传失败", ((TextView) row(list, 0).findViewById(R.id.cao_status)).getText().toString());
		// another video's upload leaves the draft alone
		Robolectric.buildActivity(VideoPlayActivity.class).setup().get().findViewById(R.id.vido_update).performClick();
		uploaded(home);
		drafts = drafts(tabs);
		assertEquals(1, ((ListView) drafts.findViewById(R.id.att_display)).getCount());

		// the file is back: the draft is sent again and leaves the drafts
		Files.write(kept.toPath(), video);
		publishFirstDraft(drafts);
		uploaded(home);
		assertNull(drafts(tabs));
	}

	@Test
	public void aVisitorIsSentToSignInToPublish() throws Exception {
		// A visitor value is set, so the preview hides saving and sending leads to sign-in.
		YaYaApplication.vist = "visitor";
		recording();
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		assertEquals(View.GONE, play.findViewById(R.id.cao_save).getVisibility());
		play.findViewById(R.id.share_next).performClick();
		ShareActivity share = share().get();
		((EditText) share.findViewById(R.id.share_et)).setText("游客的");
		share.findViewById(R.id.share_send).performClick();
		// The share screen stays open and the sign-in screen is started instead.
		assertFalse(share.isFinishing());
		assertEquals(PlatformActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void eachStepCancelsOnlyOnceConfirmed() throws Exception {
		Host.signUp("取消");
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		surface(record);
		record.findViewById(R.id.imgBtnCancel).performClick();
		// "No" keeps recording going; only "yes" finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertFalse(record.isFinishing());
		record.findViewById(R.id.imgBtnCancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(record.isFinishing());

		RecordActivityNew recordNew = Robolectric.buildActivity(RecordActivityNew.class).setup().get();
		surface(recordNew);
		recordNew.findViewById(R.id.imgBtnCancel).performClick();
		// This screen finishes on cancel without asking.
		assertTrue(recordNew.isFinishing());
		// left with back instead: the device destroys the screen, and its recording ends with it
		ActivityController<RecordActivityNew> left = Robolectric.buildActivity(RecordActivityNew.class).setup();
		surface(left.get());
		left.pause().stop().destroy();
		// Destroying the screen has to end its encode thread within 3 s.
		Host.waitUntil(() -> !((Thread) ReflectionHelpers.getField(left.get(), "videoThread")).isAlive(), 3000);

		recording();
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		play.findViewById(R.id.vido_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(play.isFinishing());

		Robolectric.buildActivity(VideoPlayActivity.class).setup().get().findViewById(R.id.share_next).performClick();
		ShareActivity share = share().get();
		// Back only asks first; the screen finishes after "yes".
		share.onBackPressed();
		assertFalse(share.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(share.isFinishing());
		Host.settle(500);
		// Cancelling the share starts no other screen, even after 500 ms.
		assertNull(next());
	}
}
