/*
 * Robolectric tests that drive the app's home, following and discover feeds and its single-video
 * screens against the local server that Host starts. Each test registers users with Host.signUp,
 * which makes the last registered user the signed-in one, publishes videos through publish or
 * publishFrom, then builds Activities and polls with Host.waitUntil until adapters, labels,
 * toasts, logs or files change. The tests share the YaYaApplication's signed-in fields, the static
 * YaYaApplication.vist, ServiceUrl's static URLs, the weibo.uid system property and Robolectric's
 * toast, dialog and log shadows. setUp must run before any post, and tearDown clears the property
 * that one test sets.
 */
package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.act.MainHome;
import com.prinodor.act.MainHomeAtt;
import com.prinodor.act.MainHomeCopy;
import com.prinodor.act.MainHomeTest;
import com.prinodor.act.VideoCommentActivity;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.activity.CommentActivity;
import com.prinodor.activity.MainHomeExplore;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.UserVideoCommentActivity;
import com.prinodor.adapter.HomeAttAdapter;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.qiniu.Conf;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home and following feeds, discover, one video, like, comment, share, report and visibility,
 * through the tab app's screens and the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsAndVideosTest {

	/**
	 * Timeout handed to Host.waitUntil, which raises any timeout below 30000 ms to 30000, so this
	 * value equals that floor.
	 */
	private static final int WAIT = 30000;
	private YaYaApplication app;

	@Before
	public void setUp() {
		// The server is started before ServiceUrl resolves its URLs and before any post, because
		// every helper below posts to it.
		Host.server();
		app = (YaYaApplication) RuntimeEnvironment.getApplication();
		ServiceUrl.getServiceURL(app);
		// The "frist" preference is stored as 1 before any Activity is built, as
		// Host.signUpWithWeibo also does.
		app.getSharedPreferences("user_login", 0).edit().putInt("frist", 1).commit();
	}

	@After
	public void tearDown() {
		// Only the visitor test sets this property, and clearing it keeps its uid from reaching
		// later tests in the same JVM.
		System.clearProperty("weibo.uid");
	}

	/** A video published as the app does: its file to the upload host, then VIDEO_UPLOAD_URL. */
	private int publish(UserInfo owner, String text, int isPublic) throws Exception {
		// Makes three posts in order: an upload token read from the "message" of the token reply,
		// the file sent with that token to Conf.UP_HOST, and the video record. The clip's bytes
		// are the UTF-8 text itself, which is why the download tests read "play me" back from the
		// kept file. The visitor test relies on a video published with isPublic 1 reaching the top
		// of the feed only after its owner signs in.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", new JSONObject(Utils.postFileFormParams(ServiceUrl.SERVER_HEAD + "/video/qiniuUpToken", null, null)).getString("message"));
		FileItem file = new FileItem();
		file.setFieldName("file");
		file.setPath("clip.mp4");
		file.setStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		List<FileItem> files = new ArrayList<FileItem>();
		files.add(file);
		// The clip URL is the upload host followed by the "hash" of its reply.
		String url = Conf.UP_HOST + "/" + new JSONObject(Utils.postFileFormParams(Conf.UP_HOST, params, files)).getString("hash");
		// The same map is reused, so the token is cleared here and is not sent with the video
		// record.
		params.clear();
		params.put("userInfo_id", owner.getId());
		params.put("video_video", url);
		// The frame URL is the clip URL with a fixed query suffix appended.
		params.put("video_videoImage", url + "?vframe/jpg/offset/1/w/480/h/480");
		params.put("video_explanation", text);
		params.put("video_isPublic", isPublic);
		Utils.postFileFormParams(ServiceUrl.VIDEO_UPLOAD_URL, params, null);
		// Returns the id of the first entry in the list fetched for the owner. This is the video
		// just posted only because the list puts the newest first, as the feed tests check with
		// "home 10" at position 0.
		return ServiceUrl.getHomeVideoList(owner.getId(), 1, 1, app, 0).get(0).getId();
	}

	/** a video published with the clip at this address */
	private int publishFrom(UserInfo owner, String url) throws Exception {
		// Skips the upload and records a public video whose clip is at any given address, for
		// example one served by clipHost.
		Host.post(ServiceUrl.VIDEO_UPLOAD_URL, "userInfo_id", owner.getId(), "video_video", url,
				"video_videoImage", url + "?vframe/jpg/offset/1/w/480/h/480", "video_explanation", "elsewhere", "video_isPublic", 3);
		return ServiceUrl.getHomeVideoList(owner.getId(), 1, 1, app, 0).get(0).getId();
	}

	private MainTabsActivityN tabs(String login) {
		// The "login" extra is passed as given. tabs(null) is how the visitor test opens the app
		// without a user, after which YaYaApplication.vist reads "visitor".
		return Robolectric.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", login)).setup().get();
	}

	/** The list of a feed tab, once its first page is in. */
	private static ListView feed(Activity tab) {
		final ListView list = (ListView) tab.findViewById(R.id.listview);
		// The adapter is set only once the first page is in, so a non-null adapter marks a loaded
		// feed.
		Host.waitUntil(() -> list.getAdapter() != null, WAIT);
		return list;
	}

	private static View firstRow(final ListView list) {
		// getChildAt returns only rows that are laid out, so the test waits for layout before
		// taking the first visible row.
		Host.waitUntil(() -> list.getChildCount() > 0, WAIT);
		return list.getChildAt(0);
	}

	private static String explanation(ListAdapter adapter, int position) {
		// Casts the item to UserVideo, so it throws if the adapter holds any other item type.
		return ((UserVideo) adapter.getItem(position)).getExplanation();
	}

	private static void scrollToBottom(Activity tab) {
		ScrollView scroll = (ScrollView) tab.findViewById(R.id.scrollView1);
		// The view is given 100 ms first so that its content is laid out. The huge offset is then
		// clamped to the bottom, and reaching the bottom is what makes the feeds ask for their
		// next page.
		Host.settle(100);
		scroll.scrollTo(0, 1000000);
	}

	/** A finger drawn on the pull-to-refresh view from one height to another and let go. */
	private static void pull(View view, int from, int to) {
		// All four events share one time stamp and x = 50. For pull(v, 100, 700) the y values are
		// 100, 130, 700 and 700, a small first move before the jump. A pull from 700 to 100 gives
		// 700, 670, 100 and 100, which the older home test uses to load more rows.
		long now = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, from + (to > from ? 30 : -30) },
				{ MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } };
		for (int[] move : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 50, move[1], 0));
		}
	}

	/** The text of the latest toast, a plain one or a TipsToast. */
	private static String toast() {
		// Returns null when no toast has been shown.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A TipsToast has a custom view holding tips_msg, while a plain toast is read through the
		// shadow's text. Host.toast instead joins every text of the view and expects a toast to
		// exist.
		if (view != null && view.findViewById(R.id.tips_msg) != null) {
			return ((TextView) view.findViewById(R.id.tips_msg)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitForToast(String text) {
		// Compares the latest toast only, and exactly. Tests call ShadowToast.reset between rounds
		// so that each round waits for a newly shown toast.
		Host.waitUntil(() -> text.equals(toast()), WAIT);
	}

	/** VideoOneActivity as its starters open it, once its details and comments are in. */
	private static VideoOneActivity watch(int videoId) {
		// The "commentId" extra carries the video id.
		return loaded(Robolectric.buildActivity(VideoOneActivity.class, new Intent().putExtra("commentId", videoId)).setup().get());
	}

	private static VideoOneActivity loaded(VideoOneActivity one) {
		final ListView comments = (ListView) one.findViewById(R.id.comment_list);
		// A non-null adapter on the comment list is taken as the sign that the video's details and
		// comments have loaded. Host.open results are passed through here as well.
		Host.waitUntil(() -> comments.getAdapter() != null, WAIT);
		return one;
	}

	private static void click(Dialog dialog, int id) {
		// Throws NullPointerException if the dialog has no view with this id.
		dialog.findViewById(id).performClick();
	}

	private static boolean logged(String text) {
		// Scans every log entry kept since the last ShadowLog.clear by substring, so an older
		// matching line also counts. The share test clears the log before it checks a second time.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** where a watched clip is kept on the device */
	private static File kept(String url) {
		// No separator follows "tmp": a clip URL ending in abc.mp4 is kept as yaya/tmpabc.mp4
		// under external storage.
		return new File(Environment.getExternalStorageDirectory(), "yaya/tmp" + new File(url).getName());
	}

	/** a finger's tap */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at (10, 10) with the same time stamp, in the view's own coordinates, form
		// one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** a clip host that breaks off a few bytes into a clip named "broken" */
	private static String clipHost() throws Exception {
		// Port 0 lets the system pick a free port, which is then put into the returned base URL.
		ServerSocket host = new ServerSocket(0);
		Thread serve = new Thread(() -> {
			// Serves one connection at a time until any exception ends the thread.
			while (true) {
				try (Socket s = host.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String request = in.readLine();
					// Reads past the request headers up to the blank line that ends them.
					while (!in.readLine().isEmpty()) {
					}
					// A path containing "broken" gets a chunked reply with one 4-byte chunk and no
					// terminating chunk before the close, so the client sees its body cut short.
					// Any other path gets a complete 5-byte body.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + (request.contains("broken")
							? "Transfer-Encoding: chunked\r\n\r\n4\r\nhalf\r\n" : "Content-Length: 5\r\n\r\nwhole")).getBytes("UTF-8"));
				} catch (Exception e) {
					return;
				}
			}
		});
		// As a daemon thread, it does not keep the JVM running after the tests.
		serve.setDaemon(true);
		serve.start();
		return "http://localhost:" + host.getLocalPort() + "/";
	}

	@Test
	public void homeFeedPagesRefreshesAndScrollsBackToTheTop() throws Exception {
		// Host.signUp signs in each new user, so "other" is registered first and "home" is the one
		// signed in.
		UserInfo other = Host.signUp("other");
		UserInfo me = Host.signUp("home");
		for (int i = 1; i <= 10; i++) {
			publish(me, "home " + i, 3);
		}
		MainTabsActivityN tabs = tabs("login");
		final MainHome home = (MainHome) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = feed(home);
		// The first page holds 9 of the 10 videos, newest first.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("home 10", explanation(list.getAdapter(), 0));

		// "fresh" comes from another user, so after the refresh it shows that the home feed
		// includes other users' public videos.
		publish(other, "fresh", 3);
		final ListAdapter first = list.getAdapter();
		pull(home.findViewById(R.id.main_hot_pull_refresh_view), 100, 700);
		// A refresh installs a new adapter, so a change of identity marks that it is done.
		Host.waitUntil(() -> list.getAdapter() != first, WAIT);
		assertEquals("fresh", explanation(list.getAdapter(), 0));

		scrollToBottom(home);
		Host.waitUntil(() -> list.getAdapter().getCount() > 9, WAIT);
		// After the refresh the first page is fresh followed by home 10 down to home 3, which is 9
		// rows. Page two therefore starts at index 9 with home 2.
		assertEquals("home 2", explanation(list.getAdapter(), 9));

		ScrollView scroll = (ScrollView) home.findViewById(R.id.scrollView1);
		assertTrue(scroll.getScrollY() > 100);
		// Tapping the home tab while it is already shown scrolls the feed back to the top; a
		// scroll of up to 2 px is accepted.
		tabs.getTabWidget().getChildAt(0).performClick();
		Host.settle(100);
		assertTrue(scroll.getScrollY() <= 2);
	}

	@Test
	public void followingFeedShowsFollowedUsersAndStopsPagingAtTheEnd() throws Exception {
		UserInfo author = Host.signUp("followed");
		for (int i = 1; i <= 5; i++) {
			publish(author, "followed " + i, 3);
		}
		publish(Host.signUp("stranger"), "not followed", 3);
		UserInfo me = Host.signUp("fan");
		// Records the signed-in "fan" as a follower of the author, so the following feed lists
		// only the author's five videos and not the stranger's.
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, "userInfo_id", author.getId(), "fansInfo_id", me.getId());
		MainTabsActivityN tabs = tabs("login");
		tabs.getTabHost().setCurrentTab(1);
		MainHomeAtt att = (MainHomeAtt) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = feed(att);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("followed 5", explanation(list.getAdapter(), 0));

		final View foot = att.findViewById(R.id.foot_progress);
		assertEquals(View.VISIBLE, foot.getVisibility());
		scrollToBottom(att);
		// The second page is empty, so the footer spinner disappears and the row count stays at 5.
		Host.waitUntil(() -> foot.getVisibility() == View.GONE, WAIT);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void visitorIsSentToSignInAndTheFeedsReloadAsTheUserAfterIt() throws Exception {
		UserInfo author = Host.signUp("followed");
		for (int i = 1; i <= 6; i++) {
			publish(author, "followed " + i, 3);
		}
		// a visitor's app knows no user
		app.mYaYaUserInfoToResult = null;
		String uid = String.valueOf(System.nanoTime());
		// The same uid is used as the weibo.uid property and as the account's opAccount, so the
		// sina button's sign-in later lands on this account.
		System.setProperty("weibo.uid", uid);
		String account = Host.post(ServiceUrl.ACCOUNT_OPEN_REGIST_URL, "account_accountType", 2, "account_opAccount", uid,
				"account_account", uid + "@mail.example", "account_password", "secret1", "userInfo_userName", "weibo" + uid)
				.getJSONObject("account").getString("id");
		// publish reads only getId, so a UserInfo holding just the id is enough.
		UserInfo me = new UserInfo();
		me.setId(Integer.parseInt(account));
		publish(me, "for all", 3);
		publish(me, "only mine", 1);
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, "userInfo_id", author.getId(), "fansInfo_id", me.getId());

		MainTabsActivityN tabs = tabs(null);
		assertEquals("visitor", YaYaApplication.vist);
		tabs.getTabWidget().getChildAt(1).performClick();
		// The tab change is refused for a visitor, and the sign-in screen is started instead. Its
		// intent is kept so it can be built later.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlatformActivity.class.getName(), next.getComponent().getClassName());

		tabs.getTabHost().setCurrentTab(3);
		// Moves the looper clock on so that the explore tab's delayed posts run.
		Host.later(1000);
		final AdapterView<?> grid = (AdapterView<?>) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.att_gridview);
		Host.waitUntil(() -> grid.getAdapter() != null, WAIT);
		grid.performItemClick(grid, 0, 0);
		assertEquals(PlatformActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		tabs.getTabHost().setCurrentTab(0);
		final ListView list = feed(tabs.getLocalActivityManager().getCurrentActivity());
		// Before sign-in, the video published with isPublic 1 is not at the top of the feed.
		assertFalse("only mine".equals(explanation(list.getAdapter(), 0)));
		PlatformActivity platform = Robolectric.buildActivity(PlatformActivity.class, next).setup().get();
		Host.later(1000);
		platform.findViewById(R.id.sina).performClick();
		Host.waitUntil(() -> platform.isFinishing(), WAIT);
		// The feed reloads by itself after sign-in, without a pull, and puts the user's own newest
		// video first.
		Host.waitUntil(() -> "only mine".equals(explanation(list.getAdapter(), 0)), WAIT);
		assertEquals(null, YaYaApplication.vist);
		final ListAdapter signedIn = list.getAdapter();
		pull(tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.main_hot_pull_refresh_view), 100, 700);
		Host.waitUntil(() -> list.getAdapter() != signedIn, WAIT);
		assertEquals("only mine", explanation(list.getAdapter(), 0));

		// 动态, first opened by the visitor, lists and pages the followed user's videos
		tabs.getTabHost().setCurrentTab(1);
		MainHomeAtt att = (MainHomeAtt) tabs.getLocalActivityManager().getCurrentActivity();
		final ListView followed = feed(att);
		assertEquals("followed 6", explanation(followed.getAdapter(), 0));
		scrollToBottom(att);
		// The six videos fit in the first page of 9, so scrolling to the bottom leaves exactly 6.
		Host.waitUntil(() -> followed.getAdapter().getCount() == 6, WAIT);
	}

	@Test
	public void discoverGridOpensTheVideoWithItsDetails() throws Exception {
		UserInfo author = Host.signUp("discovered");
		final int video = publish(author, "look here", 3);
		Host.signUp("explorer");
		MainTabsActivityN tabs = tabs("login");
		tabs.getTabHost().setCurrentTab(3);
		Host.later(1000);
		MainHomeExplore explore = (MainHomeExplore) tabs.getLocalActivityManager().getCurrentActivity();
		final AdapterView<?> grid = (AdapterView<?>) explore.findViewById(R.id.att_gridview);
		Host.waitUntil(() -> grid.getAdapter() != null, WAIT);
		final Object shown = grid.getAdapter();
		explore.findViewById(R.id.res_fush_ss).performClick();
		Host.later(1000);
		// The refresh button installs a new adapter, and the position of the published video is
		// searched in that adapter. The loop throws past the end if the video is missing.
		Host.waitUntil(() -> grid.getAdapter() != shown, WAIT);
		int position = 0;
		while (((UserVideo) grid.getAdapter().getItem(position)).getId() != video) {
			position++;
		}
		// a refresh that the server answers without a list keeps the grid, and its videos open
		String find = ServiceUrl.VIDEO_FIND_LIST_URL;
		// ServiceUrl's URL is static, so it is pointed at a path with no list for one refresh only
		// and restored before anything else fetches.
		ServiceUrl.VIDEO_FIND_LIST_URL = ServiceUrl.SERVER_HEAD + "/video/gone";
		explore.findViewById(R.id.res_fush_ss).performClick();
		Host.later(1000);
		ServiceUrl.VIDEO_FIND_LIST_URL = find;
		// The grid still holds the earlier adapter, so the position found above still points at
		// the video.
		grid.performItemClick(grid, position, position);

		VideoOneActivity one = loaded(Host.open(VideoOneActivity.class));
		assertEquals("discovered", ((TextView) one.findViewById(R.id.user_name)).getText().toString());
		assertEquals("look here", ((TextView) one.findViewById(R.id.video_con)).getText().toString());
		assertEquals("共 0 评论", ((TextView) one.findViewById(R.id.comment_num)).getText().toString());
		assertEquals("0 喜欢", ((TextView) one.findViewById(R.id.love_num)).getText().toString());
	}

	@Test
	public void likeCommentAndReplyOnOneVideo() throws Exception {
		int video = publish(Host.signUp("liked"), "like me", 3);
		Host.signUp("liker");
		VideoOneActivity one = watch(video);
		final TextView love = (TextView) one.findViewById(R.id.love_num);
		one.findViewById(R.id.home_love_layout).performClick();
		// The like label's text, with its count, changes to 1 once the server has recorded the
		// like.
		Host.waitUntil(() -> "1 喜欢".equals(love.getText().toString()), WAIT);

		EditText box = (EditText) one.findViewById(R.id.et_content);
		box.requestFocus();
		box.setText("nice one");
		one.findViewById(R.id.comment_send).performClick();
		final TextView count = (TextView) one.findViewById(R.id.comment_num);
		Host.waitUntil(() -> "共 1 评论".equals(count.getText().toString()), WAIT);
		// Sending a comment clears the input box.
		assertEquals("", box.getText().toString());
		ListView comments = (ListView) one.findViewById(R.id.comment_list);
		// getView builds a new row from the adapter rather than reading a laid-out child.
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("nice one", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());

		row.findViewById(R.id.bt_reply).performClick();
		// The reply button fills the box with a reply prefix and the commenter's name, here the
		// signed-in "liker".
		assertEquals("回复liker:", box.getText().toString());
	}

	@Test
	public void aWatchedVideoIsDownloadedPlaysAndPauses() throws Exception {
		UserInfo author = Host.signUp("clip");
		int video = publish(author, "play me", 3);
		// The first entry of this list is the video just published, which is the newest.
		String url = ServiceUrl.getHomeVideoList(0, 1, 1, app, 0).get(0).getVideo();
		File kept = new File(Environment.getExternalStorageDirectory(), "yaya/tmp" + new File(url).getName());
		// the device's media player knows the clip's length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoOneActivity one = watch(video);
		final View loading = one.findViewById(R.id.quan);
		// The spinner hides once the download has finished.
		Host.waitUntil(() -> loading.getVisibility() == View.GONE, WAIT);
		assertEquals("play me", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
		// the window gives the video its surface
		TextureView screen = one.findViewById(R.id.vido_videoviewer);
		SurfaceTexture texture = new SurfaceTexture(0);
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 480);
		MediaPlayer player = ReflectionHelpers.getField(one, "player");
		// as the device's player, it refuses a call that its state doesn't allow
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertTrue(player.isPlaying());
		// the surface goes while the screen is in the background, and comes back with it
		screen.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		assertTrue(player.isPlaying());
		one.findViewById(R.id.vido_playtogglebutton).performClick();
		assertFalse(player.isPlaying());

		// the author's profile keeps its row's clip where the row looks for it
		app.mYaYaVistInfoToResult = author;
		// Shows the author's profile by way of the visit fields of the app, and builds the first
		// row so that it starts its download.
		VisitTabItemActivity visit = Robolectric.buildActivity(VisitTabItemActivity.class, new Intent().putExtra("vist", 1)).setup().get();
		final ListView rows = (ListView) visit.findViewById(R.id.display);
		Host.waitUntil(() -> rows.getAdapter() != null, WAIT);
		rows.getAdapter().getView(0, null, rows);
		// The profile rows keep clips under wanpai/ with the same name scheme as kept(url).
		File cached = new File(Environment.getExternalStorageDirectory(), "wanpai/tmp" + new File(url).getName());
		Host.waitUntil(() -> cached.exists(), WAIT);
		assertEquals("play me", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
	}

	@Test
	public void theOlderVideoScreenPlaysOnATapAndOpensWithoutAVideo() throws Exception {
		int video = publish(Host.signUp("older"), "tap me", 3);
		String url = ServiceUrl.getHomeVideoList(0, 1, 1, app, 0).get(0).getVideo();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept(url).getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Host.signUp("tapper");
		ActivityController<VideoCommentActivity> controller = Robolectric.buildActivity(VideoCommentActivity.class,
				new Intent().putExtra("commentId", video)).create();
		VideoCommentActivity one = controller.get();
		// the window gives the video its surface as it shows the screen, before the clip is in
		TextureView screen = one.findViewById(R.id.vido_videoviewer);
		// The surface is set between create and start, so it exists before the clip has
		// downloaded.
		screen.setSurfaceTexture(new SurfaceTexture(0));
		controller.start().resume().visible();
		final View loading = one.findViewById(R.id.quan);
		Host.waitUntil(() -> loading.getVisibility() == View.GONE, WAIT);
		MediaPlayer player = ReflectionHelpers.getField(one, "player");
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		tap(screen);
		assertTrue(player.isPlaying());
		// the surface goes and comes back: the first frame again, and a tap plays
		screen.getSurfaceTextureListener().onSurfaceTextureDestroyed(screen.getSurfaceTexture());
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		// When the surface comes back, the screen returns to the first frame without playing, and
		// a further tap starts it again.
		assertFalse(player.isPlaying());
		tap(screen);
		assertTrue(player.isPlaying());

		// opened with no video: the comment button has no video to comment on
		one = Robolectric.buildActivity(VideoCommentActivity.class).setup().get();
		one.findViewById(R.id.comment_send).performClick();
		// No Activity is started, because the screen has no video to comment on.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aClipWhoseDownloadBreaksOffIsNotKept() throws Exception {
		String host = clipHost();
		UserInfo author = Host.signUp("elsewhere");
		// nanoTime makes the names unique, so no file from an earlier run is found as kept.
		String broken = host + "broken" + System.nanoTime() + ".mp4", whole = host + "whole" + System.nanoTime() + ".mp4";
		int brokenId = publishFrom(author, broken), wholeId = publishFrom(author, whole);
		Host.signUp("traveller");
		watch(brokenId);
		// The broken clip is also opened on the older video screen, so neither screen may keep a
		// cut-off file.
		Robolectric.buildActivity(VideoCommentActivity.class, new Intent().putExtra("commentId", brokenId)).setup();
		watch(wholeId);
		// the whole clip, watched after them, is kept; the broken-off one is fetched again at the
		// next visit, not played from half a file
		Host.waitUntil(() -> kept(whole).exists(), WAIT);
		assertFalse(kept(broken).exists());

		// so on the screen of a user's own video, which keeps its clips in wanpai/
		for (String clip : new String[] { broken, whole }) {
			// Both clips are opened under brokenId, and it is the "userVideo" extra that names the
			// clip to fetch.
			Robolectric.buildActivity(UserVideoCommentActivity.class, new Intent().putExtra("commentId", brokenId)
					.putExtra("userInfo", author).putExtra("userVideo", clip)).setup();
		}
		File own = new File(Environment.getExternalStorageDirectory(), "wanpai");
		Host.waitUntil(() -> new File(own, "tmp" + new File(whole).getName()).exists(), WAIT);
		assertFalse(new File(own, "tmp" + new File(broken).getName()).exists());
	}

	@Test
	public void withNoUserAndNoVisitorBothFeedsEndTheirPullDown() throws Exception {
		// signed in to no account, and not a visitor
		app.mYaYaUserInfoToResult = null;
		YaYaApplication.vist = null;
		MainTabsActivityN tabs = tabs("login");
		for (int tab = 0; tab < 2; tab++) {
			tabs.getTabHost().setCurrentTab(tab);
			View pull = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.main_hot_pull_refresh_view);
			// Gives the tab 500 ms to lay out before the pull.
			Host.settle(500);
			pull(pull, 100, 700);
			final View refreshing = pull.findViewById(R.id.pull_to_refresh_progress);
			assertEquals(View.VISIBLE, refreshing.getVisibility());
			// The refresh spinner is shown and then hidden on both tabs, so a pull ends even
			// without a user.
			Host.waitUntil(() -> refreshing.getVisibility() == View.GONE, WAIT);
		}
	}

	@Test
	public void feedRowLikesReportsAndComments() throws Exception {
		int video = publish(Host.signUp("row"), "row video", 3);
		Host.signUp("reader");
		// Opening the video once raises its play count to 1 before the feed loads.
		watch(video);
		MainTabsActivityN tabs = tabs("login");
		ListView list = feed(tabs.getLocalActivityManager().getCurrentActivity());
		View row = firstRow(list);
		assertEquals("播放 1 次", ((TextView) row.findViewById(R.id.play_num)).getText().toString());
		// the older feed rows show the video's frame too
		List<UserVideo> videos = new ArrayList<UserVideo>();
		videos.add((UserVideo) list.getAdapter().getItem(0));
		// Builds an older-style row from the same item and waits until its frame drawable no
		// longer comes from the head_default resource.
		final ImageView frame = new HomeAttAdapter(app, videos, app).getView(0, null, list).findViewById(R.id.yue);
		Host.waitUntil(() -> shadowOf(frame.getDrawable()).getCreatedFromResId() != R.drawable.head_default, WAIT);
		final TextView love = (TextView) row.findViewById(R.id.love_num);
		row.findViewById(R.id.home_att_love).performClick();
		Host.waitUntil(() -> "（1）".equals(love.getText().toString()), WAIT);
		row.findViewById(R.id.home_att_love).performClick();
		// A second like is refused with a toast and does not raise the count.
		waitForToast("喜欢过");

		// The two toasts differ because the server remembers the first report.
		for (String answer : new String[] { "举报成功", "您已经举报" }) {
			row.findViewById(R.id.home_att_more).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.gl_pp);
			waitForToast(answer);
		}

		row.findViewById(R.id.home_att_comment).performClick();
		CommentActivity comment = Host.open(CommentActivity.class);
		((EditText) comment.findViewById(R.id.comment_content)).setText("from the feed");
		comment.findViewById(R.id.comment_send).performClick();
		// A sent comment closes the comment screen, and the server's first comment for the video
		// is the one sent.
		Host.waitUntil(() -> comment.isFinishing(), WAIT);
		assertEquals("from the feed", ServiceUrl.getVideoComments(video, app).get(0).getComment());
	}

	@Test
	public void shareToWeiboAndQQ() throws Exception {
		int video = publish(Host.signUp("shared"), "share me", 3);
		Host.signUp("sharer");
		final VideoOneActivity one = watch(video);
		final ImageView frame = (ImageView) one.findViewById(R.id.yue);
		// The share is started only after the frame has loaded as a bitmap.
		Host.waitUntil(() -> frame.getDrawable() instanceof BitmapDrawable, WAIT);
		one.findViewById(R.id.home_share_layout).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.gl_choose_img);
		// The Weibo share logs its line before click returns, while the QQ share below is polled
		// for.
		assertTrue(logged("share to Weibo"));
		one.findViewById(R.id.home_share_layout).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.gl_choose_cancel);
		Host.waitUntil(() -> logged("share to QQ"), WAIT);

		// Clears the log so that the feed row's QQ share is checked by its own log line.
		ShadowLog.clear();
		MainTabsActivityN tabs = tabs("login");
		ListView list = feed(tabs.getLocalActivityManager().getCurrentActivity());
		View row = firstRow(list);
		row.findViewById(R.id.home_att_sh).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.gl_cancle);
		// gl_cancle closes the share dialog without sharing.
		assertFalse(dialog.isShowing());
		row.findViewById(R.id.home_att_sh).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.gl_choose_cancel);
		Host.waitUntil(() -> logged("share to QQ"), WAIT);
	}

	@Test
	public void reportAVideoOnceOnly() throws Exception {
		int video = publish(Host.signUp("reported"), "report me", 3);
		Host.signUp("reporter");
		VideoOneActivity one = watch(video);
		for (String answer : new String[] { "举报成功", "您已经举报过这个视频" }) {
			one.findViewById(R.id.home_more_layout).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.gl_pp);
			waitForToast(answer);
			// Resets the toast so that the second round waits for a newly shown toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void ownVideoTurnsPrivateAndPublic() throws Exception {
		UserInfo me = Host.signUp("owner");
		final int video = publish(me, "mine", 3);
		VideoOneActivity one = watch(video);
		for (int button : new int[] { R.id.gl_pp, R.id.gl_pc }) {
			one.findViewById(R.id.home_more_layout).performClick();
			// For the owner, gl_pp in the first dialog opens a second dialog, in which gl_pp or
			// gl_pc is then clicked.
			click(ShadowDialog.getLatestDialog(), R.id.gl_pp);
			click(ShadowDialog.getLatestDialog(), button);
			waitForToast("修改成功");
			ShadowToast.reset();
			boolean seen = false;
			// Scans up to 1000 entries of the list the feed tests use. The video is absent after
			// gl_pp and present after gl_pc.
			for (UserVideo v : ServiceUrl.getHomeVideoList(0, 1000, 1, app, 0)) {
				seen |= v.getId() == video;
			}
			assertEquals(button == R.id.gl_pc, seen);
		}
	}

	@Test
	public void theOlderHomeScreensLoadTheSignedInUsersFeedWithoutGaps() throws Exception {
		UserInfo me = Host.signUp("oldhome");
		for (int i = 1; i <= 10; i++) {
			// These ten videos use isPublic 1, and the signed-in owner's feed still lists them.
			publish(me, "old " + i, 1);
		}
		ActivityController<MainHomeCopy> copy = Robolectric.buildActivity(MainHomeCopy.class).setup();
		final ListView list = feed(copy.get());
		assertEquals("old 10", explanation(list.getAdapter(), 0));

		publish(me, "fresh", 1);
		View refresh = copy.get().findViewById(R.id.main_hot_pull_refresh_view);
		pull(refresh, 100, 700);
		Host.waitUntil(() -> "fresh".equals(explanation(list.getAdapter(), 0)), WAIT);
		scrollToBottom(copy.get());
		// At the bottom, an upward pull from 700 to 100 loads more rows.
		pull(refresh, 700, 100);
		Host.waitUntil(() -> list.getAdapter().getCount() > 5, WAIT);
		// After the refresh the rows are fresh, old 10, old 9 and old 8, so index 3 is old 8.
		assertEquals("old 8", explanation(list.getAdapter(), 3));
		copy.pause().stop().destroy();
		// Destroying the screen leaves no receiver registered for its update broadcast.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("action.updataMain")));

		// MainHomeTest: its built-in sign-in fails here; the signed-in user stays and his feed loads
		int account = app.mYaYaAccountToResult.getId();
		assertEquals("fresh", explanation(feed(Robolectric.buildActivity(MainHomeTest.class).setup().get()).getAdapter(), 0));
		// The signed-in account's id is unchanged after MainHomeTest opens.
		assertEquals(account, app.mYaYaAccountToResult.getId());
	}
}
