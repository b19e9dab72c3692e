/*
 * Robolectric tests that drive the app's follow, profile, search, video-grid and comment screens
 * against the test server, then check both what the views show and what the server stored. The
 * helpers at the top create users and relations by posting straight to the server: someone() adds
 * a head picture and one video, follow() and follows() write and read a follow, and fanStarAndMe()
 * builds a fan, a followed user and a user created last. Each test then opens screens with
 * Robolectric, waits through Host.waitUntil for their background loads, and reads started screens
 * from the shadow application's queue through started(). Several tests also hand a profile to a
 * screen through the application's mYaYaVistInfoToResult field instead of an intent.
 */
package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.act.FriendsActivity;
import com.prinodor.act.RegisterActivity;
import com.prinodor.act.SearchActivity;
import com.prinodor.act.SetUpActivity;
import com.prinodor.act.UserActivity;
import com.prinodor.act.UserHomeActivity;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.activity.AttUserActivity;
import com.prinodor.activity.AttUserAttsActivity;
import com.prinodor.activity.AttUserFansActivity;
import com.prinodor.activity.AttUserMessageActivity;
import com.prinodor.activity.AttUserNewActivity;
import com.prinodor.activity.AttUserRecommendActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.MyVideosActivity;
import com.prinodor.activity.MyVideosLoveActivity;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.maintab.ExploreSearchActivity;
import com.prinodor.maintab.PersonalTabItemActivity;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.menu.Friends;
import com.prinodor.menu.Search;
import com.prinodor.menu.UserHome;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.ResourceBuffer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * People: follows and fans, profiles, user search, my videos and likes, my comments, through the
 * tab app's screens (then the older screens that offer the same jobs) and the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private static YaYaApplication app() {
		return (YaYaApplication) RuntimeEnvironment.getApplication();
	}

	/** a name no other test uses */
	private static String unique(String prefix) {
		// The remainder keeps the suffix below 100000000, so at most eight digits: "find" may
		// become find12345678. Two calls can still collide; this only makes a clash unlikely.
		return prefix + System.nanoTime() % 100000000;
	}

	/** a user with the head picture that registration uploads, and one video */
	private static UserInfo someone(String name) throws Exception {
		// The helpers create other users before the test's own user, so the test's user is the one
		// made last.
		UserInfo user = Host.signUp(name);
		// Registration's own upload path sends an 8 by 8 blank bitmap as head.jpg, so the user has
		// a head picture as a real sign-up would.
		RegisterActivity.uploadPhoto("head.jpg",
				ResourceBuffer.Bitmap2IS(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), user.getId());
		upload(user);
		return user;
	}

	private static void upload(UserInfo owner) throws Exception {
		// The video has only a file name; the image and explanation are empty strings.
		Host.post(ServiceUrl.VIDEO_UPLOAD_URL, "userInfo_id", owner.getId(), "video_video", "v.mp4",
				"video_videoImage", "", "video_explanation", "");
	}

	/** the id of the user's newest video */
	private static int video(UserInfo owner) {
		// Takes the first entry of what the call returns; if the owner has no video the list is
		// empty and get(0) throws IndexOutOfBoundsException.
		return ServiceUrl.getUserVieoInfo(owner.getId(), owner.getId(), 1, 1, 0).get(0).getId();
	}

	private static void follow(UserInfo fan, UserInfo user) throws Exception {
		// The server's fields run the other way from the parameters: userInfo_id is the user being
		// followed and fansInfo_id is the follower.
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, "userInfo_id", user.getId(), "fansInfo_id", fan.getId());
	}

	private static boolean follows(UserInfo fan, UserInfo user) throws Exception {
		// Only a reply whose message is exactly "1" counts as following; any other value gives
		// false, and a reply without a message makes getString throw.
		return "1".equals(Host.post(ServiceUrl.MY_FANS_IS_FANS, "userInfo_id", user.getId(), "fansInfo_id",
				fan.getId()).getString("message"));
	}

	/** a fan that I don't follow back, a user that I follow, and me signed in last */
	private static UserInfo[] fanStarAndMe(String prefix) throws Exception {
		// The fan and the star are created before me, so me is the user created last.
		UserInfo fan = someone(prefix + "fan");
		UserInfo star = someone(prefix + "star");
		UserInfo me = Host.signUp(prefix + "me");
		follow(fan, me);
		follow(me, star);
		// Callers index the result: 0 is the fan, 1 the star, 2 me.
		return new UserInfo[] { fan, star, me };
	}

	/** the tab app after a sign-in (or as a visitor), on the given tab */
	private static Activity tab(int index) {
		// commit writes the flag synchronously, before the tab activity below is built.
		app().getSharedPreferences("user_login", 0).edit().putInt("frist", 1).commit();
		MainTabsActivityN tabs = Robolectric
				.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", "login")).setup().get();
		// The tests use index 3 for the explore tab and 4 for the personal hub.
		tabs.getTabHost().setCurrentTab(index);
		// The tab's content is a child activity, so the local activity manager is asked for it
		// rather than the tab host's views.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** the list's row at this position, as the list binds it */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build and bind a fresh row. Calling this again
		// after a click shows how the row binds now, not a view that was changed in place.
		return list.getAdapter().getView(position, null, list);
	}

	private static int count(final AdapterView<?> list, final int expected) {
		// Returns expected so callers can write count(list, 1) - 1 to get the last position, here
		// 0, after the wait has proved the count.
		Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected, 8000);
		return expected;
	}

	/** the class of the screen the app started last */
	private static String started() {
		// Each call takes one intent off the shadow's queue, so each click that starts a screen
		// must be matched by exactly one call.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static int resource(View view) {
		// The shadow remembers which drawable resource built the background, so the follow icon's
		// state is compared by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** the user search of the explore tab, with the rows found for this name */
	private static ExploreSearchActivity search(String name) {
		Activity explore = tab(3);
		// The pauses give the explore tab and then the search screen time to finish their own
		// startup before the button is clicked.
		Host.later(200);
		explore.findViewById(R.id.res_search_ss).performClick();
		// The click on the explore tab starts the search screen; Host.open builds the activity
		// that click asked for.
		ExploreSearchActivity search = Host.open(ExploreSearchActivity.class);
		Host.later(300);
		((EditText) search.findViewById(R.id.res_search_et)).setText(name);
		search.findViewById(R.id.res_search_ss).performClick();
		return search;
	}

	@Test
	public void myProfileHubShowsCountsAndEachRowOpensItsScreen() throws Exception {
		UserInfo[] users = fanStarAndMe("hub");
		UserInfo fan = users[0], me = users[2];
		upload(me);
		// The like and the comment give the hub a nonzero liked count and comment count to show.
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", me.getId(), "video_id", video(fan));
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, "video_id", video(fan), "sender_id", me.getId(),
				"receiver_id", fan.getId(), "comment_comment", "hi");
		final Activity hub = tab(4);
		// The comment count turning to "1" marks that the hub's asynchronous load has finished, so
		// the checks that follow read loaded values.
		Host.waitUntil(() -> text(hub.findViewById(R.id.set_comt)).equals("1"), 8000);
		assertEquals("hubme", text(hub.findViewById(R.id.nickname)));
		assertEquals("1", text(hub.findViewById(R.id.fans_num)));
		assertEquals("1", text(hub.findViewById(R.id.atts_num)));
		// The message dot is visible because the fan's follow left a notification for me.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.have_message).getVisibility());
		// Pairs of row id and the screen that row must start, read two entries at a time by the
		// loop below.
		Object[] rows = { R.id.set_video, MyVideosActivity.class, R.id.set_love, MyVideosLoveActivity.class,
				R.id.set_comment, AttUserActivity.class, R.id.set_fans, AttUserFansActivity.class, R.id.set_att,
				AttUserAttsActivity.class, R.id.set_friend, AttUserNewActivity.class, R.id.set_tui,
				AttUserRecommendActivity.class, R.id.set_mess, AttUserMessageActivity.class, R.id.set_user,
				SetUpUserActivity.class, R.id.set_sett, SetUpActivity.class };
		for (int i = 0; i < rows.length; i += 2) {
			hub.findViewById((Integer) rows[i]).performClick();
			// started() takes one intent off the queue, so a row that started no screen, or more
			// than one, would put every later pair out of step.
			assertEquals(((Class<?>) rows[i + 1]).getName(), started());
		}
	}

	@Test
	public void myProfileHubListensForReloadsOnceAndNotAfterItIsGone() throws Exception {
		// Created before fanStarAndMe so that the user created last there stays "onceme".
		UserInfo newFan = someone("oncenew");
		UserInfo me = fanStarAndMe("once")[2];
		ActivityController<PersonalTabItemActivity> hub = Robolectric.buildActivity(PersonalTabItemActivity.class).setup();
		Host.waitUntil(() -> text(hub.get().findViewById(R.id.fans_num)).equals("1"), 8000);
		// the fans screen opens over the hub and closes again, with a new fan meanwhile
		hub.get().findViewById(R.id.set_fans).performClick();
		// The lifecycle calls follow a device's order: the hub stops while the fans screen is in
		// front, the new follow happens meanwhile, and the hub restarts before the fans screen is
		// destroyed.
		hub.pause().stop();
		ActivityController<AttUserFansActivity> fans = Robolectric.buildActivity(AttUserFansActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		follow(newFan, me);
		fans.pause();
		hub.restart().resume();
		fans.stop().destroy();
		// Going back, the hub reloads and shows the second fan.
		Host.waitUntil(() -> text(hub.get().findViewById(R.id.fans_num)).equals("2"), 8000);
		Intent reload = new Intent("action.updateInitCHAR");
		// After the stop and restart exactly one receiver for this action is registered, so a
		// restart doesn't add a second; after destroy none remains.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(reload).size());
		hub.pause().stop().destroy();
		assertEquals(0, shadowOf(app()).getReceiversForIntent(reload).size());
	}

	@Test
	public void aVisitorIsSentToSignIn() {
		Host.server();
		// The visitor flag is a static on the application class, set before the tab is built.
		YaYaApplication.vist = "visitor";
		Activity hub = tab(4);
		// Opening the hub as a visitor starts the platform screen at once, and the tapped row
		// starts it again.
		assertEquals(PlatformActivity.class.getName(), started());
		hub.findViewById(R.id.set_video).performClick();
		assertEquals(PlatformActivity.class.getName(), started());
	}

	@Test
	public void myVideosAndLikedVideosOpenTheVideo() throws Exception {
		UserInfo other = someone("liked");
		UserInfo me = Host.signUp("grid");
		upload(me);
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", me.getId(), "video_id", video(other));
		MyVideosActivity videos = Robolectric.buildActivity(MyVideosActivity.class).setup().get();
		AdapterView<?> grid = videos.findViewById(R.id.video_display);
		// count(grid, 1) - 1 is position 0, the only video.
		grid.performItemClick(null, count(grid, 1) - 1, 0);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoOneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video(me), intent.getIntExtra("commentId", 0));
		// The test expects the static visitor flag to be unset here.
		assertEquals(null, YaYaApplication.vist);
		MyVideosLoveActivity loved = Robolectric.buildActivity(MyVideosLoveActivity.class).setup().get();
		grid = loved.findViewById(R.id.video_display);
		grid.performItemClick(null, count(grid, 1) - 1, 0);
		assertEquals(video(other), shadowOf(app()).getNextStartedActivity().getIntExtra("commentId", 0));
	}

	@Test
	public void pagingUpStopsAtTheLastPage() throws Exception {
		UserInfo me = Host.signUp("pages");
		// 31 videos: one more than the 30 rows the first page holds, as the next count shows.
		for (int i = 0; i < 31; i++) {
			upload(me);
		}
		MyVideosActivity videos = Robolectric.buildActivity(MyVideosActivity.class).setup().get();
		AdapterView<?> grid = videos.findViewById(R.id.video_display);
		count(grid, 30);
		// A pull-up loads page 2, which holds the single remaining video.
		videos.onFooterRefresh(null);
		count(grid, 31);
		// A further pull-up finds no more pages; after the pause the count must still be 31.
		videos.onFooterRefresh(null);
		Host.settle(500);
		assertEquals(31, grid.getAdapter().getCount());
	}

	@Test
	public void myGridsAddPagesToAShownPageAndOpenTheVideoTapped() throws Exception {
		UserInfo me = Host.signUp("late");
		MyVideosActivity videos = Robolectric.buildActivity(MyVideosActivity.class).setup().get();
		MyVideosLoveActivity loved = Robolectric.buildActivity(MyVideosLoveActivity.class).setup().get();
		// Both screens start with an empty list and each shows one toast, which is why the wait is
		// for two.
		Host.waitUntil(() -> ShadowToast.shownToastCount() == 2, 8000);
		// then 31 videos that only I see, each liked: a pull-up on the empty first page gets page 2
		for (int i = 0; i < 31; i++) {
			Host.post(ServiceUrl.VIDEO_UPLOAD_URL, "userInfo_id", me.getId(), "video_video", "v.mp4", "video_isPublic", 1);
			Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", me.getId(), "video_id", video(me));
		}
		videos.onFooterRefresh(null);
		loved.onFooterRefresh(null);
		Host.settle(500);
		// The grid never got an adapter: the pull-ups on the empty screens left it unset.
		assertEquals(null, ((AdapterView<?>) videos.findViewById(R.id.video_display)).getAdapter());

		// a refresh that the server answers without a list keeps the videos shown, and they open
		videos = Robolectric.buildActivity(MyVideosActivity.class).setup().get();
		loved = Robolectric.buildActivity(MyVideosLoveActivity.class).setup().get();
		AdapterView<?>[] grids = { videos.findViewById(R.id.video_display), loved.findViewById(R.id.video_display) };
		// The new screens load a first page of 30 in both grids.
		count(grids[0], 30);
		count(grids[1], 30);
		String own = ServiceUrl.VIDEO_USER_LIST_URL, liked = ServiceUrl.USER_LOVE_VIDEO_URL;
		// Both static address fields point at a path that answers without a list, so the header
		// refreshes fail to parse one.
		ServiceUrl.VIDEO_USER_LIST_URL = ServiceUrl.USER_LOVE_VIDEO_URL = ServiceUrl.SERVER_HEAD + "/video/gone";
		int toasts = ShadowToast.shownToastCount();
		videos.onHeaderRefresh(null);
		loved.onHeaderRefresh(null);
		// Each failed refresh shows one toast, so two more toasts mark that both refreshes are
		// done.
		Host.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2, 8000);
		// The addresses are put back before the taps below, which still need the real ones.
		ServiceUrl.VIDEO_USER_LIST_URL = own;
		ServiceUrl.USER_LOVE_VIDEO_URL = liked;
		for (AdapterView<?> grid : grids) {
			grid.performItemClick(null, 0, 0);
			// The grid still holds its rows, and the tapped row's id is the video handed to the
			// player.
			assertEquals(((UserVideo) grid.getAdapter().getItem(0)).getId(),
					shadowOf(app()).getNextStartedActivity().getIntExtra("commentId", 0));
		}
	}

	@Test
	public void searchFindsAUserByNameAndTheRowFollowsAndUnfollows() throws Exception {
		// A unique name makes the search return this one user.
		String name = unique("find");
		UserInfo other = someone(name);
		UserInfo me = Host.signUp("finder");
		ListView list = search(name).findViewById(R.id.search_display);
		View row = row(list, count(list, 1) - 1);
		assertEquals(name, text(row.findViewById(R.id.rec_name)));
		// v2_add_attt is the not-followed icon; v2_add_att_on below is the followed one.
		assertEquals(R.drawable.v2_add_attt, resource(row.findViewById(R.id.att_add)));
		row.findViewById(R.id.att_add).performClick();
		assertTrue(follows(me, other));
		// bound again, as when scrolled back, the row still shows the follow
		assertEquals(R.drawable.v2_add_att_on, resource(row(list, 0).findViewById(R.id.att_add)));
		// A second click on the same view unfollows.
		row.findViewById(R.id.att_add).performClick();
		assertFalse(follows(me, other));
	}

	@Test
	public void anEmptyOrUnmatchedSearchShowsNoRows() throws Exception {
		Host.signUp("nomatch");
		ExploreSearchActivity search = Robolectric.buildActivity(ExploreSearchActivity.class).setup().get();
		Host.later(300);
		// An empty field only shows a toast and leaves both the result list and the no-result view
		// hidden.
		search.findViewById(R.id.res_search_ss).performClick();
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.search_display).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.no_display).getVisibility());
		((EditText) search.findViewById(R.id.res_search_et)).setText(unique("nobody"));
		search.findViewById(R.id.res_search_ss).performClick();
		// A name that matches nobody shows the no-result view.
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_display).getVisibility());
	}

	@Test
	public void anotherUsersProfileShowsCountsAndVideosAndFollowsThem() throws Exception {
		String name = unique("seen");
		UserInfo other = someone(name);
		// The user likes their own video, so the likes list on the profile has one entry.
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", other.getId(), "video_id", video(other));
		UserInfo me = Host.signUp("viewer");
		ListView list = search(name).findViewById(R.id.search_display);
		// Tapping the avatar in the search row opens the profile.
		row(list, count(list, 1) - 1).findViewById(R.id.rec_avage).performClick();
		final VisitTabItemActivity visit = Host.open(VisitTabItemActivity.class);
		// The follow button becomes visible once the profile has loaded and shows the user isn't
		// followed yet.
		Host.waitUntil(() -> visit.findViewById(R.id.att).getVisibility() == View.VISIBLE, 8000);
		assertEquals("0", text(visit.findViewById(R.id.fans_num)));
		ListView videos = visit.findViewById(R.id.display);
		row(videos, count(videos, 1) - 1);
		visit.findViewById(R.id.set_love).performClick();
		// Switching to likes reloads the list; the wait also needs the list visible.
		Host.waitUntil(() -> videos.getAdapter().getCount() == 1 && videos.getVisibility() == View.VISIBLE, 8000);
		visit.findViewById(R.id.att).performClick();
		// Following hides the button and adds one to the fan count on screen.
		assertEquals(View.GONE, visit.findViewById(R.id.att).getVisibility());
		assertEquals("1", text(visit.findViewById(R.id.fans_num)));
		assertTrue(follows(me, other));
		visit.findViewById(R.id.set_fans).performClick();
		AttUserFansActivity fans = Host.open(AttUserFansActivity.class);
		ListView rows = fans.findViewById(R.id.listview);
		// The profile's fans screen lists the signed-in user as the new fan.
		assertEquals("viewer", text(row(rows, count(rows, 1) - 1).findViewById(R.id.rec_name)));
	}

	@Test
	public void watchingAVideoShowsThatItsAuthorIsFollowedAndTogglesIt() throws Exception {
		UserInfo author = someone("author");
		UserInfo me = Host.signUp("watcher");
		follow(me, author);
		VideoOneActivity one = Robolectric.buildActivity(VideoOneActivity.class,
				new Intent().putExtra("commentId", video(author))).setup().get();
		final View att = one.findViewById(R.id.att_add);
		// The button gets its listener and the followed icon only after the video's data loads, so
		// both are waited for.
		Host.waitUntil(() -> att.hasOnClickListeners() && resource(att) == R.drawable.v2_add_att_on, 8000);
		att.performClick();
		assertFalse(follows(me, author));
		att.performClick();
		assertTrue(follows(me, author));
	}

	@Test
	public void aUserAlreadyFollowedShowsNoFollowButton() throws Exception {
		UserInfo other = someone("known");
		UserInfo me = Host.signUp("knower");
		follow(me, other);
		// The profile comes from the application field while the intent's vist extra is set, not
		// from a search row.
		app().mYaYaVistInfoToResult = other;
		final VisitTabItemActivity visit = Robolectric.buildActivity(VisitTabItemActivity.class,
				new Intent().putExtra("vist", 1)).setup().get();
		Host.waitUntil(() -> text(visit.findViewById(R.id.fans_num)).equals("1"), 8000);
		// Already followed: the fan count is 1 and the follow button stays hidden.
		assertEquals(View.GONE, visit.findViewById(R.id.att).getVisibility());
	}

	@Test
	public void aProfileWithoutAHeadPictureShowsItsCountsAndCanBeFollowed() throws Exception {
		// Signed up without someone(), so no head picture and no video.
		UserInfo other = Host.signUp("bare");
		UserInfo me = Host.signUp("looker");
		app().mYaYaVistInfoToResult = other;
		final VisitTabItemActivity visit = Robolectric.buildActivity(VisitTabItemActivity.class,
				new Intent().putExtra("vist", 1)).setup().get();
		Host.waitUntil(() -> visit.findViewById(R.id.att).getVisibility() == View.VISIBLE, 8000);
		visit.findViewById(R.id.att).performClick();
		assertEquals("1", text(visit.findViewById(R.id.fans_num)));
		assertTrue(follows(me, other));
	}

	@Test
	public void aProfileLeftWhileItsLikesLoadStillEndsTheLoad() throws Exception {
		UserInfo author = someone("liked");
		UserInfo other = someone("leaving");
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", other.getId(), "video_id", video(author));
		Host.signUp("leaver");
		app().mYaYaVistInfoToResult = other;
		ActivityController<VisitTabItemActivity> visit = Robolectric.buildActivity(VisitTabItemActivity.class,
				new Intent().putExtra("vist", 1)).setup();
		ListView videos = visit.get().findViewById(R.id.display);
		count(videos, 1);
		// a slow network: the likes arrive after the user has gone back
		CountDownLatch network = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task at a time, so this blocked task holds back
		// every task queued after it on that executor until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// The likes load is asked for and the screen closed before the held task lets it run.
		visit.get().findViewById(R.id.set_love).performClick();
		visit.get().findViewById(R.id.back).performClick();
		visit.pause().stop().destroy();
		// Opening the latch lets the load finish on a destroyed screen; the wait below proves it
		// still fills the list.
		network.countDown();
		Host.waitUntil(() -> ((UserVideo) videos.getAdapter().getItem(0)).getId() == video(author), 8000);
	}

	@Test
	public void backFromASecondProfileTheFirstShowsItsOwnFansAndLikes() throws Exception {
		UserInfo second = someone("second");
		UserInfo first = someone("first");
		// The two users follow each other, and first likes second's video.
		follow(first, second);
		follow(second, first);
		Host.post(ServiceUrl.VIDEO_ADD_LOVE_URL, "userInfo_id", first.getId(), "video_id", video(second));
		Host.signUp("goer");
		app().mYaYaVistInfoToResult = first;
		ActivityController<VisitTabItemActivity> visit = Robolectric.buildActivity(VisitTabItemActivity.class,
				new Intent().putExtra("vist", 1)).setup();
		// first follows one user, second, shown once the count reads "1".
		Host.waitUntil(() -> text(visit.get().findViewById(R.id.atts_num)).equals("1"), 8000);
		visit.get().findViewById(R.id.set_att).performClick();
		visit.pause().stop();
		ListView list = Host.open(AttUserAttsActivity.class).findViewById(R.id.listview);
		// From the following list, second's avatar opens a second profile screen.
		row(list, count(list, 1) - 1).findViewById(R.id.rec_avage).performClick();
		ActivityController<VisitTabItemActivity> next = Robolectric.buildActivity(VisitTabItemActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		next.get().findViewById(R.id.back).performClick();
		// as a device does: the screen below resumes before the closed one is destroyed
		next.pause();
		visit.restart().resume();
		next.stop().destroy();
		visit.get().findViewById(R.id.set_fans).performClick();
		list = Host.open(AttUserFansActivity.class).findViewById(R.id.listview);
		// first's fans screen lists second, so first's screen shows its own fans again after the
		// second profile closed.
		assertEquals("second", text(row(list, count(list, 1) - 1).findViewById(R.id.rec_name)));
		visit.get().findViewById(R.id.set_love).performClick();
		ListView videos = visit.get().findViewById(R.id.display);
		// The likes list shows second's video, the one first liked.
		Host.waitUntil(() -> ((UserVideo) videos.getAdapter().getItem(0)).getId() == video(second), 8000);
	}

	@Test
	public void myFansAndFollowingShowTheirFollowStateAndToggleIt() throws Exception {
		UserInfo[] users = fanStarAndMe("my");
		AttUserFansActivity fans = Robolectric.buildActivity(AttUserFansActivity.class).setup().get();
		ListView list = fans.findViewById(R.id.listview);
		View row = row(list, count(list, 1) - 1);
		assertEquals(R.drawable.v2_add_attt, resource(row.findViewById(R.id.att_add)));
		row.findViewById(R.id.att_add).performClick();
		assertTrue(follows(users[2], users[0]));
		assertEquals(R.drawable.v2_add_att_on, resource(row(list, 0).findViewById(R.id.att_add)));
		AttUserAttsActivity atts = Robolectric.buildActivity(AttUserAttsActivity.class).setup().get();
		list = atts.findViewById(R.id.listview);
		row = row(list, count(list, 2) - 1);
		assertEquals(R.drawable.v2_add_att_on, resource(row.findViewById(R.id.att_add)));
		assertEquals("mystar", text(row.findViewById(R.id.rec_name)));
		row.findViewById(R.id.att_add).performClick();
		assertFalse(follows(users[2], users[1]));
		assertEquals(R.drawable.v2_add_attt, resource(row(list, 1).findViewById(R.id.att_add)));
	}

	@Test
	public void newFansAndRecommendedUsersCanBeFollowed() throws Exception {
		UserInfo fan = someone("newfan");
		someone("tui");
		UserInfo friend = someone("friend");
		UserInfo me = Host.signUp("popular");
		follow(fan, me);
		follow(friend, me);
		follow(me, friend);
		AttUserNewActivity news = Robolectric.buildActivity(AttUserNewActivity.class).setup().get();
		Host.later(600);
		ListView list = news.findViewById(R.id.listview);
		View row = row(list, count(list, 1) - 1);
		assertEquals("newfan", text(row.findViewById(R.id.rec_name)));
		row.findViewById(R.id.att_add).performClick();
		assertTrue(follows(me, fan));
		assertEquals(R.drawable.v2_add_att_on, resource(row(list, 0).findViewById(R.id.att_add)));
		AttUserRecommendActivity tui = Robolectric.buildActivity(AttUserRecommendActivity.class).setup().get();
		final ListView users = tui.findViewById(R.id.listview);
		Host.waitUntil(() -> users.getAdapter() != null, 8000);
		int before = users.getAdapter().getCount();
		UserInfo first = (UserInfo) users.getAdapter().getItem(0);
		row(users, 0).findViewById(R.id.att_add).performClick();
		// A followed recommendation leaves the list, so the count drops by one.
		assertEquals(before - 1, users.getAdapter().getCount());
		// follows() reads only getId(), so a UserInfo holding just the id is enough.
		UserInfo followed = new UserInfo();
		followed.setId(first.getId());
		assertTrue(follows(me, followed));
	}

	@Test
	public void myCommentsListDeleteOneAndOpenItsVideo() throws Exception {
		UserInfo other = someone("talked");
		UserInfo me = Host.signUp("talker");
		for (String comment : new String[] { "first", "second" }) {
			Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, "video_id", video(other), "sender_id", me.getId(),
					"receiver_id", other.getId(), "comment_comment", comment);
		}
		final Activity hub = tab(4);
		Host.waitUntil(() -> text(hub.findViewById(R.id.set_comt)).equals("2"), 8000);
		hub.findViewById(R.id.set_comment).performClick();
		AttUserActivity comments = Host.open(AttUserActivity.class);
		ListView list = comments.findViewById(R.id.att_display);
		// count(list, 2) - 2 is position 0, which holds "second", the comment posted last.
		assertEquals("second", text(row(list, count(list, 2) - 2).findViewById(R.id.att_con)));
		// Deleting row 0 removes it from the list and from the server, as the server's count of my
		// comments shows.
		row(list, 0).findViewById(R.id.bottom_ll).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, ServiceUrl.getVideoSumComments(me.getId(), app()).size());
		// The avatar of the remaining row opens the commented video.
		row(list, 0).findViewById(R.id.att_avage).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoOneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video(other), intent.getIntExtra("commentId", 0));
	}

	@Test
	public void theOlderSearchScreensFindAndFollowByName() throws Exception {
		String name = unique("old");
		UserInfo other = someone(name);
		UserInfo me = Host.signUp("oldsearch");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Host.later(300);
		((EditText) search.findViewById(R.id.res_search_et)).setText(name);
		search.findViewById(R.id.res_search_ss).performClick();
		ListView list = search.findViewById(R.id.search_display);
		row(list, count(list, 1) - 1).findViewById(R.id.att_add).performClick();
		assertTrue(follows(me, other));
		assertEquals(R.drawable.v2_add_att_on, resource(row(list, 0).findViewById(R.id.att_add)));
		// The older search panel is a plain object built on the activity; its own loading view
		// hides when it is ready.
		final Search menu = new Search(search, app());
		Host.waitUntil(() -> menu.getView().findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		((EditText) menu.getView().findViewById(R.id.res_search_et)).setText(name);
		menu.getView().findViewById(R.id.res_search_ss).performClick();
		ListView rows = menu.getView().findViewById(R.id.search_display);
		assertEquals(name, text(row(rows, count(rows, 1) - 1).findViewById(R.id.rec_name)));
	}

	@Test
	public void theOlderProfileScreensShowAndFollow() throws Exception {
		UserInfo other = someone("oldpro");
		UserInfo me = Host.signUp("oldme");
		app().mYaYaVistInfoToResult = other;
		UserActivity visit = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("vist", 1))
				.setup().get();
		Host.later(600);
		// Before the follow the label reads not followed, and that tab's text colour is opaque
		// white, 0xffffffff.
		assertEquals("未添加关注", text(visit.findViewById(R.id.user_atts)));
		assertEquals(0xffffffff, ((TextView) visit.findViewById(R.id.home_friedn_tab_btn_gz)).getCurrentTextColor());
		visit.findViewById(R.id.user_add_att).performClick();
		// The follow changes the label to followed and is stored on the server.
		assertEquals("已关注", text(visit.findViewById(R.id.user_atts)));
		assertTrue(follows(me, other));
		visit.findViewById(R.id.user_info_back).performClick();
		assertTrue(visit.isFinishing());
		// With no visited profile set, UserHomeActivity shows the signed-in user, "oldme", in its
		// static header.
		app().mYaYaVistInfoToResult = null;
		Robolectric.buildActivity(UserHomeActivity.class).setup();
		assertEquals("oldme", text(UserHomeActivity.mUserHead.findViewById(R.id.user_info_head_name2)));
		// The older panel writes its own static header, and it shows the signed-in user too.
		final UserHome home = new UserHome(visit, visit, app());
		Host.waitUntil(() -> home.getView().findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		assertEquals("oldme", text(UserHome.mUserHead.findViewById(R.id.user_info_head_name2)));
	}

	@Test
	public void theOlderFriendsScreensListAndSearchByName() throws Exception {
		// nobody signed in yet: the screen opens with empty lists, and a search keeps them so
		FriendsActivity nobody = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		Host.later(600);
		nobody.findViewById(R.id.res_search_ss).performClick();
		Host.later(600);
		// The search left the list empty.
		assertEquals(0, ((ListView) nobody.findViewById(R.id.friends_display)).getAdapter().getCount());

		fanStarAndMe("old");
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		Host.later(600);
		ListView atts = friends.findViewById(R.id.friends_display);
		ListView fans = friends.findViewById(R.id.friends_display2);
		// The following list shows the star and the fans list shows the fan.
		assertEquals("oldstar", text(row(atts, count(atts, 1) - 1).findViewById(R.id.rec_name)));
		assertEquals("oldfan", text(row(fans, count(fans, 1) - 1).findViewById(R.id.rec_name)));
		friends.findViewById(R.id.home_friedn_tab_btn_fen).performClick();
		assertEquals(View.VISIBLE, fans.getVisibility());
		((EditText) friends.findViewById(R.id.friends_search)).setText("nobody");
		friends.findViewById(R.id.res_search_ss).performClick();
		Host.later(600);
		// A name matching neither user empties both lists.
		assertEquals(0, atts.getAdapter().getCount() + fans.getAdapter().getCount());
		final Friends menu = new Friends(friends, app());
		final View view = menu.getView();
		Host.waitUntil(() -> view.findViewById(R.id.loading).getVisibility() == View.GONE, 8000);
		ListView rows = view.findViewById(R.id.friends_display);
		((EditText) view.findViewById(R.id.friends_search)).setText("star");
		view.findViewById(R.id.res_search_ss).performClick();
		assertEquals("oldstar", text(row(rows, count(rows, 1) - 1).findViewById(R.id.rec_name)));
	}
}
