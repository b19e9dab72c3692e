/*
 * Drives MainActivity's sliding menu under Robolectric. Each test first seeds data through Host:
 * it signs users up, posts follows, uploads and loves with Host.post, and sends chat lines with
 * Host.chatClient and Host.say. It then starts the chat service, opens the activity, clicks views,
 * and waits for each page's loading view to be GONE before asserting. startChat and openMain set
 * the shared fields chat, main and root, which showPage and the assertions read, so they must run
 * in that order. stopChat destroys the service after every test.
 */
package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.prinodor.act.FriendsActivity;
import com.prinodor.act.SearchActivity;
import com.prinodor.act.UserHomeActivity;
import com.prinodor.activity.LoginActivityCommon;
import com.prinodor.activity.MainActivity;
import com.prinodor.activity.RecordActivityNew;
import com.prinodor.activity.SetUpAccountActivity;
import com.prinodor.menu.MainHomeO;
import com.prinodor.menu.UserHome;
import com.prinodor.model.UserInfo;
import com.prinodor.service.NioService;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.ui.PullToRefreshView;

import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The sliding-menu app (MainActivity, its left menu and six pages) and the popup menus of the act/ screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * Set by startChat and destroyed by stopChat. It stays null in tests that never start the
	 * service, which is why stopChat checks it.
	 */
	private ServiceController<NioService> chat;
	private MainActivity main;
	/**
	 * Found as the parent of R.id.res_bg. Its child at index 1 is the page currently shown, and
	 * its screen state tells whether the menu is open.
	 */
	private FlipperLayout root;

	/** the chat service running, as the app starts it at sign-in */
	private void startChat() {
		// Only the controller's create step is driven, so the service goes through onCreate but is
		// never started with an intent.
		chat = Robolectric.buildService(NioService.class).create();
	}

	/** MainActivity for the signed-in user, its home page loaded */
	private void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cast requires R.id.res_bg to sit directly inside the FlipperLayout; any other parent
		// makes it throw ClassCastException.
		root = (FlipperLayout) main.findViewById(R.id.res_bg).getParent();
		// Used as the sign that the home page is ready, since clicks on the menu button before it
		// has a listener would do nothing. The wait lasts up to 5 s.
		Host.waitUntil(() -> main.findViewById(R.id.v2_home_op).hasOnClickListeners(), 5000);
	}

	/** the menu button, then row i of the left menu: the page it shows, once loaded */
	private View showPage(int i) {
		// Opens the menu first, because the rows of desktop_display are the menu entries, counted
		// from 0.
		main.findViewById(R.id.v2_home_op).performClick();
		((ListView) main.findViewById(R.id.desktop_display)).getChildAt(i).performClick();
		// Read after the click, because picking a row puts the chosen page at index 1 of the
		// flipper.
		View page = root.getChildAt(1);
		// The shown page must contain a view with id loading, or findViewById gives null and the
		// wait's lambda throws.
		Host.waitUntil(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		return page;
	}

	/** CPU time, in ns, that the chat service's connection threads have used */
	private static long chatThreadsCpu() {
		// Sums over every live thread with at least one frame from a nested or anonymous class of
		// NioService (class name prefix NioService$). The break counts each such thread once.
		long ns = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(NioService.class.getName() + "$")) {
					// ThreadMXBean gives -1 for a thread that has ended or when CPU time measuring
					// is off, and that -1 is added as it is.
					ns += ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getKey().getId());
					break;
				}
			}
		}
		return ns;
	}

	@After
	public void stopChat() {
		if (chat != null) {
			chat.destroy();
		}
	}

	/**
	 * Makes fan a follower of user. For example, follow(me, fan) has fan following me.
	 */
	private static void follow(int user, int fan) throws Exception {
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, "userInfo_id", user, "fansInfo_id", fan);
	}

	private static void upload(int user, String name) throws Exception {
		// Posts a video record with only a file name, leaving image and explanation empty; no file
		// data is sent.
		Host.post(ServiceUrl.VIDEO_UPLOAD_URL, "userInfo_id", user, "video_video", name, "video_videoImage", "",
				"video_explanation", "");
	}

	/** a finger pulling the view's content by dy (down > 0) and letting go */
	private static void pull(View view, int dy) {
		// All events share one down time and one event time; only the y coordinate changes.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Moves in steps of dy / 10 from y 300 until the distance reaches |dy|. For dy 400 that is
		// ten moves, at 340 to 700. |dy| must be at least 10 so the step is not 0.
		for (int y = 300; Math.abs(y - 300) < Math.abs(dy);) {
			y += dy / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Lets go at 300 + dy, for example 700 for 400 or -100 for -400.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	@Test
	public void menuShowsEachPageLoadedFromTheServer() throws Exception {
		UserInfo fan = Host.signUp("fan");
		UserInfo me = Host.signUp("me");
		// fan now follows me; the messages row is expected to show this follow as unread.
		follow(me.getId(), fan.getId());
		OutputStream other = Host.chatClient(fan.getId());
		// Both lines go from fan to me before the app starts, so both are unread when the menu
		// first loads.
		Host.say(other, "char", fan.getId(), me.getId(), "hi");
		Host.say(other, "char", fan.getId(), me.getId(), "there");
		YaYaApplication app = (YaYaApplication) RuntimeEnvironment.getApplication();
		// Waits until the fans list seen by me reports charCount 2, so both messages are stored
		// before MainActivity reads the counts.
		Host.waitUntil(() -> ServiceUrl.getUserFens(me.getId(), "", app).get(0).getCharCount() == 2, 5000);

		startChat();
		openMain();
		ListView rows = (ListView) main.findViewById(R.id.desktop_display);
		// 好友: two unread chats from a friend; 消息: his follow
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.red_dian).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.red_dian).getVisibility());

		// each page's menu button: home, friends, me, messages, search, settings
		int[] menuButtons = { R.id.v2_home_op, R.id.friends_menu, R.id.user_info_menu, R.id.message_menu,
				R.id.search_menu, R.id.setup_backs };
		// The button clicked is the one on the page currently shown, which is the page opened in
		// the previous pass. Hence the index is i - 1, clamped to 0 on the first pass, where the
		// home page is shown. For example, i = 3 clicks user_info_menu on the page opened at i =
		// 2.
		for (int i = 0; i < 6; i++) {
			root.getChildAt(1).findViewById(menuButtons[Math.max(0, i - 1)]).performClick();
			assertEquals(FlipperLayout.SCREEN_STATE_OPEN, root.getScreenState());
			rows.getChildAt(i).performClick();
			assertEquals(FlipperLayout.SCREEN_STATE_CLOSE, root.getScreenState());
			View page = root.getChildAt(1);
			// Each new page is recognised by its own menu button id.
			assertTrue(page.findViewById(menuButtons[i]) != null);
			Host.waitUntil(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		}
		// After the loop the settings page is shown. Picking row 1 opens the friends page again,
		// and its list must then hold exactly one entry.
		rows.getChildAt(1).performClick();
		assertEquals(1, ((ListView) root.getChildAt(1).findViewById(R.id.friends_display2)).getAdapter().getCount());
	}

	@Test
	public void messagesClearTappedWhileTheListLoadsDeletesNothing() throws Exception {
		UserInfo me = Host.signUp("me");
		// The count of notifications kept for me before the app touches them, read straight from
		// MESSAGE_LOAD_URL.
		int kept = Host.post(ServiceUrl.MESSAGE_LOAD_URL, "receiver_id", me.getId()).getJSONArray("list").length();
		startChat();
		openMain();
		main.findViewById(R.id.v2_home_op).performClick();
		((ListView) main.findViewById(R.id.desktop_display)).getChildAt(3).performClick();
		View page = root.getChildAt(1);
		// Clear is tapped at once, without waiting for the list to load; this timing is the case
		// under test.
		page.findViewById(R.id.message_clear).performClick();
		Host.waitUntil(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		// The list must still hold as many entries as the server held at the start.
		assertEquals(kept, ((ListView) page.findViewById(R.id.message_display)).getAdapter().getCount());
	}

	@Test
	public void theOlderHomeListsTheVideosOfFollowedUsers() throws Exception {
		UserInfo star = Host.signUp("star");
		upload(star.getId(), "att.mp4");
		UserInfo me = Host.signUp("me");
		// me follows star, so star's single video is the only entry the followed feed should show.
		follow(star.getId(), me.getId());
		startChat();
		openMain();
		// Built directly rather than picked from the menu. Its list is read through the static
		// MainHomeO.mHomeHead, not through home.getView().
		MainHomeO home = new MainHomeO(main, main, (YaYaApplication) RuntimeEnvironment.getApplication());
		Host.waitUntil(() -> home.getView().findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		assertEquals(1, ((ListView) MainHomeO.mHomeHead.findViewById(R.id.home_display)).getAdapter().getCount());
	}

	@Test
	public void popupEntryOpensItsScreenByItsId() throws Exception {
		Host.signUp("finder");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Host.later(200);
		search.findViewById(R.id.search_menu).performClick();
		assertTrue(search.popup.isShowing());
		// the second entry is 好友, whose id is not its position
		search.menuGridView.performItemClick(null, 1, 0);
		assertFalse(search.popup.isShowing());
		// The click at position 1 is expected to have started FriendsActivity, which Host.open
		// looks for.
		Host.open(FriendsActivity.class);
	}

	@Test
	public void popupEntryOfTheCurrentScreenOnlyCloses() throws Exception {
		Host.signUp("home");
		((YaYaApplication) RuntimeEnvironment.getApplication()).mYaYaVistInfoToResult = null;
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		home.findViewById(R.id.user_info_menu).performClick();
		assertTrue(home.popup.isShowing());
		home.menuGridView.performItemClick(null, 2, 0); // 个人主页
		assertFalse(home.popup.isShowing());
		// An empty queue of started intents in the application's shadow shows that no screen was
		// started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void chatLoginOnOpenAndLogoutOnDoubleBack() throws Exception {
		UserInfo friend = Host.signUp("friend");
		UserInfo before = Host.signUp("before");
		OutputStream other = Host.chatClient(friend.getId());
		startChat();
		// Resends until the app's running connection has received the message, so that connection
		// is known to be logged in as before.
		Host.sayUntilReceived(other, friend.getId(), before.getId(), "connected");

		// another user signs in on this phone: MainActivity logs the running connection in as him
		UserInfo me = Host.signUp("me");
		openMain();
		// A message addressed to me now arrives on that same running connection.
		Host.sayUntilReceived(other, friend.getId(), me.getId(), "hello");

		// The first back only warns and keeps the activity. The second finishes it and kills the
		// process, which ShadowProcess records rather than carrying out.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Gives the service time to see the connection close before the friend sends again.
		Host.settle(300);
		Host.say(other, "char", friend.getId(), me.getId(), "gone");
		// CPU time is sampled before and after a 1 s wait. The limit of 200_000_000 ns is 0.2 s
		// out of that second.
		long cpu = chatThreadsCpu();
		Host.settle(1000);
		assertFalse(Host.received("gone"));
		// the connection the server ended is closed here too: its thread waits, it does not spin
		assertTrue(chatThreadsCpu() - cpu < 200_000_000L);
	}

	@Test
	public void homePagesAtTheFooterAndRefreshesFromTheFirstPage() throws Exception {
		UserInfo star = Host.signUp("star");
		// 22 uploads, one more than the first page of 21 that the grid is expected to show.
		for (int i = 0; i < 22; i++) {
			upload(star.getId(), "v" + i + ".mp4");
		}
		UserInfo me = Host.signUp("me");
		follow(star.getId(), me.getId());
		startChat();
		openMain();
		GridView grid = (GridView) main.findViewById(R.id.home_hot_display);
		assertEquals(21, grid.getAdapter().getCount());

		PullToRefreshView pullView = (PullToRefreshView) main.findViewById(R.id.main_hot_pull_refresh_view);
		ScrollView scroll = (ScrollView) main.findViewById(R.id.home_hot_display_layout);
		// ScrollView clamps the scroll to its content, so 100000 lands at the bottom, where an
		// upward pull reaches the footer.
		scroll.scrollTo(0, 100000);
		// dy -400 drags upward in ten moves of -40.
		pull(pullView, -400);
		Host.later(1000);
		// Loading the second page adds the 22nd video.
		Host.waitUntil(() -> grid.getAdapter().getCount() == 22, 5000);

		scroll.scrollTo(0, 0);
		// Back at the top, a downward pull reloads from the first page, so the list returns to 21
		// entries instead of growing.
		pull(pullView, 400);
		Host.later(1000);
		Host.waitUntil(() -> grid.getAdapter().getCount() == 21, 5000);
		// The pull view must be enabled again after the refresh has ended.
		assertTrue(pullView.isEnabled());
	}

	@Test
	public void setUpRowOpensAccountsAndLogoutLeavesTheMenuApp() throws Exception {
		Host.signUp("setter");
		startChat();
		openMain();
		// Row 5 is the settings page.
		View page = showPage(5);
		page.findViewById(R.id.setup_tl2).performClick();
		Host.open(SetUpAccountActivity.class);

		page.findViewById(R.id.setup_cancel_account).performClick();
		// Confirms the logout dialog, then runs the main looper's queued tasks so the finish and
		// the next start take effect before the asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		Host.open(LoginActivityCommon.class);
	}

	@Test
	public void userHomeButtonsOpenFriendsAndCameraAndSwitchToLikedVideos() throws Exception {
		UserInfo star = Host.signUp("star");
		upload(star.getId(), "liked.mp4");
		UserInfo me = Host.signUp("me");
		// Uses the id of the first video that getHomeVideoList gives me, which with a single
		// upload is star's video.
		int video = ServiceUrl.getHomeVideoList(me.getId(), 1, 1, (YaYaApplication) RuntimeEnvironment.getApplication(), 0)
				.get(0).getId();
		// me loves that video, so one of the tabs on me's page should list it.
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", me.getId(), "video_id", video);
		startChat();
		openMain();
		showPage(2);

		GridView videos = (GridView) UserHome.mUserFoot.findViewById(R.id.user_display);
		// The page opens on me's own videos, and me has uploaded none.
		assertEquals(0, videos.getAdapter().getCount());
		// The fen tab shows the one loved video, and gz brings back the empty list.
		UserHome.mUserFoot.findViewById(R.id.home_friedn_tab_btn_fen).performClick();
		assertEquals(1, videos.getAdapter().getCount());
		UserHome.mUserFoot.findViewById(R.id.home_friedn_tab_btn_gz).performClick();
		assertEquals(0, videos.getAdapter().getCount());

		UserHome.mUserHead.findViewById(R.id.user_info_head_visit).performClick();
		Host.open(FriendsActivity.class);
		// The camera button is looked up on the activity, not on the page.
		main.findViewById(R.id.user_info_camera).performClick();
		Host.open(RecordActivityNew.class);
	}
}
