package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.act.FriendsActivity;
import com.prinodor.act.MessageActivity;
import com.prinodor.act.MessageCheckActivity;
import com.prinodor.act.MessageToActivity;
import com.prinodor.act.SetUpActivity;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.activity.AttUserMessageActivity;
import com.prinodor.activity.ChatActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.model.ChatRecord;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.NioService;
import com.prinodor.service.ServiceUrl;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Notifications (the "Me" tab's message list, the older message screens) and private chat
 * (ChatActivity with NioService on one side, a plain socket client speaking the app's wire form
 * on the other) against the stubs/ server and its chat relay.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndChatTest {

	/**
	 * Destroyed after each test so no chat connection outlives it.
	 */
	private ServiceController<NioService> chatService;
	private Socket friendSocket;
	private BufferedReader friendIn;
	private UserInfo friend;
	private UserInfo me;

	@After
	public void stopChat() throws Exception {
		// Null checks are needed because not every test opens a chat service or a friend socket.
		if (chatService != null) {
			chatService.destroy();
		}
		if (friendSocket != null) {
			friendSocket.close();
		}
	}

	private static YaYaApplication app() {
		return (YaYaApplication) RuntimeEnvironment.getApplication();
	}

	/** the follow that every follow button of the app posts */
	private static void follow(UserInfo fan, UserInfo user) throws Exception {
		// userInfo_id is the user being followed; fansInfo_id is the follower.
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS, "userInfo_id", user.getId(), "fansInfo_id", fan.getId());
	}

	private static int notifications(UserInfo user) throws Exception {
		return Host.post(ServiceUrl.MESSAGE_LOAD_URL, "receiver_id", user.getId()).getJSONArray("list").length();
	}

	/** the sign-up's own badge notifications out of the way */
	private static void clearNotifications(UserInfo user) throws Exception {
		Host.post(ServiceUrl.MESSAGE_DELE_ALL_URL, "receiver_id", user.getId());
	}

	/** a new user, signed in, whose one notification is a new fan's follow */
	private static UserInfo followedByAFan(String fanName, String name) throws Exception {
		UserInfo fan = Host.signUp(fanName);
		UserInfo me = Host.signUp(name);
		// Cleared before the follow, so the follow becomes the only notification.
		clearNotifications(me);
		follow(fan, me);
		return me;
	}

	/** the tab app after the sign-in, on the "Me" tab */
	private static MainTabsActivityN tabsOnMe() {
		// Skips the first-start guide. The "login" extra then builds the tabs as after a sign-in.
		app().getSharedPreferences("user_login", 0).edit().putInt("frist", 1).commit();
		MainTabsActivityN tabs = Robolectric
				.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", "login")).setup().get();
		// Index 4 is the "Me" tab.
		tabs.getTabHost().setCurrentTab(4);
		return tabs;
	}

	/** lets the clock run with the wait, for the screens that load after a delay */
	private static void waitFor(BooleanSupplier condition) {
		Host.waitUntil(() -> {
			// Each check moves the clock 20 ms, so delayed loads fall due while waitUntil's 30 s
			// floor still applies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		}, 8000);
	}

	private static void touch(View view, int action, float x) {
		// Down time and event time are both now, and y is fixed at 10.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/** signs in a new user, as the app does: the sign-in starts the chat service */
	private UserInfo signInWithChat(String name) throws Exception {
		// Each call removes one queued start, so the loop empties the queue.
		while (shadowOf(app()).getNextStartedService() != null) {
			// services asked for by earlier sign-ins
		}
		UserInfo me = Host.signUp(name);
		// Because the queue was emptied, this is the start from this sign-up alone. If none was
		// asked for, the next line fails on null.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(NioService.class.getName(), started.getComponent().getClassName());
		// Only onCreate runs; the test destroys the service itself.
		chatService = Robolectric.buildService(NioService.class, started).create();
		return me;
	}

	/** the other user: a plain socket to the relay, sending the app's wire form (CharMessage) */
	private BufferedReader friendClient(UserInfo friend, String... lines) throws Exception {
		friendSocket = new Socket("localhost", backend.Backend.CHAT_PORT);
		OutputStream out = friendSocket.getOutputStream();
		// The login line must come first, with receiver 0, before any chat line.
		out.write((line("login", friend, 0, "登路") + "\n").getBytes(StandardCharsets.UTF_8));
		for (String line : lines) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		out.flush();
		// A 10 s read timeout makes received() fail instead of hanging when the relay sends
		// nothing.
		friendSocket.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(friendSocket.getInputStream(), StandardCharsets.UTF_8));
	}

	private static String line(String type, UserInfo from, int to, String text) throws Exception {
		// sender and receiver go out as strings, and imei is sent empty.
		return new JSONObject().put("type", type).put("sender", from.getId() + "").put("receiver", to + "")
				.put("message", text).put("imei", "").toString();
	}

	/** what the relay writes to the friend: one JSON object a message, no line break */
	private static JSONObject received(BufferedReader in) throws Exception {
		StringBuilder text = new StringBuilder();
		do {
			// Reads up to the first "}}", which closes the nested "message" object and the outer
			// one. A message text containing "}}" would end the read early.
			text.append((char) in.read());
		} while (!text.toString().endsWith("}}"));
		return new JSONObject(text.toString()).getJSONObject("message");
	}

	/**
	 * A friend who has said the first line, and the chat screen with him, opened from the friends
	 * list as the signed-in user does
	 */
	private ChatActivity chatWithFriend(String friendName, String myName, String first) throws Exception {
		friend = Host.signUp(friendName);
		me = signInWithChat(myName);
		follow(me, friend);
		friendIn = friendClient(friend, line("char", friend, me.getId(), first));
		// Waits until the first line is stored as a chat record, so the chat screen opens with it.
		waitFor(() -> ServiceUrl.getChatRecord(me.getId(), friend.getId()).size() == 1);
		// The list shows the users that "me" follows, so the friend followed above is its only
		// row.
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.friends_display);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		ChatActivity chat = Host.open(ChatActivity.class);
		assertEquals(friend.getUserName(), ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		return chat;
	}

	private static List<String> rows() {
		List<String> texts = new ArrayList<String>();
		for (ChatRecord record : app().mYaYaChatToResults) {
			texts.add(record.getCharType() + ":" + record.getCharMessage());
		}
		return texts;
	}

	private static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.chat_content)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void aFollowNotifiesTheUserWhoReadsAndDeletesIt() throws Exception {
		UserInfo me = followedByAFan("粉丝", "消息");

		MainTabsActivityN tabs = tabsOnMe();
		Activity personal = tabs.getLocalActivityManager().getCurrentActivity();
		View dot = personal.findViewById(R.id.have_message);
		View tabDot = tabs.getTabHost().getTabWidget().getChildAt(4).findViewById(R.id.dian);
		waitFor(() -> dot.getVisibility() == View.VISIBLE && tabDot.getVisibility() == View.VISIBLE);

		personal.findViewById(R.id.set_mess).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(AttUserMessageActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<AttUserMessageActivity> screen = Robolectric.buildActivity(AttUserMessageActivity.class, open).setup();
		AttUserMessageActivity messages = screen.get();
		ListView list = (ListView) messages.findViewById(R.id.att_display);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("粉丝", ((TextView) row.findViewById(R.id.att_name)).getText().toString());
		assertEquals("关注了你", ((TextView) row.findViewById(R.id.att_message)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.biao).getVisibility());

		View content = row.findViewById(R.id.ll);
		touch(content, MotionEvent.ACTION_DOWN, 100);
		touch(content, MotionEvent.ACTION_UP, 100);
		assertEquals(View.GONE, row.findViewById(R.id.biao).getVisibility());
		Intent video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoOneActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(0, video.getIntExtra("commentId", -1));

		content.performLongClick();
		row.findViewById(R.id.bottom_ll).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, notifications(me));

		screen.pause().stop().destroy();
		waitFor(() -> dot.getVisibility() == View.GONE && tabDot.getVisibility() == View.GONE);
	}

	@Test
	public void twoSignedInUsersChatThroughTheRelay() throws Exception {
		ChatActivity chat = chatWithFriend("好友", "我自己", "在吗");
		// Each row reads type:text. Here 1 is an incoming text and 11 an outgoing one.
		assertEquals("[1:在吗]", rows().toString());

		send(chat, "你好");
		JSONObject got = received(friendIn);
		assertEquals("你好", got.getString("message"));
		assertEquals(me.getId() + "", got.getString("sender"));

		friendSocket.getOutputStream().write((line("char", friend, me.getId(), "在的") + "\n").getBytes(StandardCharsets.UTF_8));
		waitFor(() -> rows().contains("1:在的"));
		assertEquals("[1:在吗, 11:你好, 1:在的]", rows().toString());
		ListView display = (ListView) chat.findViewById(R.id.chat_display);
		assertEquals(3, display.getAdapter().getCount());

		// closed (the device destroys it) and reopened: the history, each record from its own sender
		chat.findViewById(R.id.chat_back).performClick();
		// Destroys the screen the way the device would. The reopened screen then rebuilds
		// mYaYaChatToResults from the stored history.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chat);
		Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
		List<String> senders = new ArrayList<String>();
		for (ChatRecord record : app().mYaYaChatToResults) {
			senders.add(record.getCharMessage() + ":" + record.getCharSenderUser().getUserName());
		}
		assertEquals("[在吗:好友, 你好:我自己, 在的:好友]", senders.toString());

		// a long message goes out whole
		String longText = "今天的视频拍得真好看。".repeat(40);
		send(chat, longText);
		assertEquals(longText, received(friendIn).getString("message"));
		// the friend's next line shows once, on the open screen only
		friendSocket.getOutputStream().write((line("char", friend, me.getId(), "再见") + "\n").getBytes(StandardCharsets.UTF_8));
		waitFor(() -> rows().contains("1:再见"));
		// Exactly one copy: the line must not be added twice.
		assertEquals(1, Collections.frequency(rows(), "1:再见"));
	}

	@Test
	public void logOutEndsTheChatConnectionOfItsUser() throws Exception {
		friend = Host.signUp("丙");
		UserInfo before = signInWithChat("甲");
		// The tab screen is built as after a sign-in, so the sign-out has the state it clears.
		Robolectric.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", "login")).setup();
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		setUp.findViewById(R.id.setup_cancel_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the device ends the stopped service; the next sign-in starts it again, for its own user
		assertEquals(NioService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Robolectric does not end a stopped service by itself, so the test destroys it.
		chatService.destroy();
		UserInfo me = signInWithChat("乙");

		OutputStream out = Host.chatClient(friend.getId());
		// Sent to the user who signed out. It goes before "给乙" on the same socket, so once "给乙"
		// arrives, "给甲" has had its chance.
		Host.say(out, "char", friend.getId(), before.getId(), "给甲");
		Host.sayUntilReceived(out, friend.getId(), me.getId(), "给乙");
		// 500 ms more for a late "给甲" to show up before checking that it never arrived.
		Host.settle(500);
		assertFalse(Host.received("给甲"));
	}

	@Test
	public void chatSendsVoiceAndImageBurnsAndClears() throws Exception {
		ChatActivity chat = chatWithFriend("语音", "图片", "来");
		AdapterView<?> menu = (AdapterView<?>) chat.findViewById(R.id.grid_down_menu);

		// voice: hold the record button, speak, let go; the recording is uploaded and sent
		menu.performItemClick(null, 0, 0);
		View record = chat.findViewById(R.id.voice_record_btn);
		assertEquals(View.VISIBLE, record.getVisibility());
		touch(record, MotionEvent.ACTION_DOWN, 10);
		// Four bytes in the recording file, so the upload has content to send.
		try (FileOutputStream voice = new FileOutputStream((String) ReflectionHelpers.getField(chat, "mRecordPath"))) {
			voice.write(new byte[] { 1, 2, 3, 4 });
		}
		waitFor(() -> (float) ReflectionHelpers.getField(chat, "mRecord_Time") > 2.1f);
		touch(record, MotionEvent.ACTION_UP, 10);
		JSONObject got = received(friendIn);
		assertEquals("voice", got.getString("type"));
		String url = got.getString("message");
		assertTrue(url, url.startsWith(ServiceUrl.SERVER_HEAD + "/upload/chat/"));
		// 33 marks a voice row, whose text is the uploaded file's address.
		assertEquals("33:" + url, rows().get(1));
		// handed on as a Parcelable, the row stays a voice row
		Parcel parcel = Parcel.obtain();
		app().mYaYaChatToResults.get(1).writeToParcel(parcel, 0);
		// Rewinds the parcel to the start before reading it back.
		parcel.setDataPosition(0);
		assertEquals(33, ChatRecord.CREATOR.createFromParcel(parcel).getCharType());

		// play it: the row's button turns to stop, a second tap stops it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView display = (ListView) chat.findViewById(R.id.chat_display);
		// Measure and layout create the child views, so getChildAt does not return null.
		display.measure(0, 0);
		display.layout(0, 0, 480, 2000);
		View voiceRow = display.getChildAt(1);
		display.performItemClick(voiceRow, 1, 1);
		assertTrue((boolean) ReflectionHelpers.getField(chat, "mPlayState"));
		display.performItemClick(voiceRow, 1, 1);
		assertTrue(!(boolean) ReflectionHelpers.getField(chat, "mPlayState"));

		// image from the gallery: uploaded, its address sent as a message
		chat.findViewById(R.id.chat_keyboard).performClick();
		menu.performItemClick(null, 1, 1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The gallery answers with an 80×80 bitmap under "data".
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		String image = received(friendIn).getString("message");
		assertTrue(image, image.startsWith(ServiceUrl.SERVER_HEAD + "/upload/chat/"));
		// An image goes out as type 11, the same as a text.
		assertEquals("11:" + image, rows().get(2));
		// the voice row's view, recycled for the text row: the text shows, the voice controls don't
		View textRow = display.getAdapter().getView(2, display.getAdapter().getView(1, null, display), display);
		assertEquals(View.VISIBLE, textRow.findViewById(R.id.chat_item_out_content).getVisibility());
		assertEquals(View.GONE, textRow.findViewById(R.id.voice_display_voice_layout).getVisibility());

		// location: the address goes into the text box
		menu.performItemClick(null, 3, 3);
		waitFor(() -> ((TextView) chat.findViewById(R.id.chat_content)).getText().length() > 0);

		// burn after reading: the message goes out, the screen keeps no copy
		chat.findViewById(R.id.chat_burn).performClick();
		send(chat, "看完即焚");
		assertEquals("看完即焚", received(friendIn).getString("message"));
		// Still 3 rows: the burn message never enters the list.
		assertEquals(3, rows().size());

		chat.findViewById(R.id.chat_action).performClick();
		assertEquals(0, display.getAdapter().getCount());
	}

	@Test
	public void olderScreensMarkAndDeleteAndClearAllEmptiesTheList() throws Exception {
		UserInfo fan = Host.signUp("甲");
		UserInfo me = Host.signUp("清空");
		// The video gives the comment below something to point at.
		Host.post(ServiceUrl.VIDEO_UPLOAD_URL, "userInfo_id", me.getId(), "video_video", "v.mp4", "video_videoImage", "",
				"video_explanation", "");
		int video = ServiceUrl.getUserVieoInfo(me.getId(), me.getId(), 1, 1, 0).get(0).getId();
		clearNotifications(me);
		follow(fan, me);
		Host.post(ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, "video_id", video, "sender_id", fan.getId(), "receiver_id",
				me.getId(), "comment_comment", "好看");

		// the older message screen: the type labels the row, status is its unread mark; a tap
		// checks a row and the clear button deletes the checked ones
		MessageActivity old = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView oldList = (ListView) old.findViewById(R.id.message_display);
		// Two messages: the follow and the comment.
		assertEquals(2, oldList.getAdapter().getCount());
		List<String> kinds = new ArrayList<String>();
		for (MessageBean message : app().mYaYaMessageToResult) {
			kinds.add(message.getMessageType() + "/" + message.getStatus());
		}
		// Each entry is type/status. Both are unread (status 0), with the comment (2) listed
		// first.
		assertEquals("[2/0, 1/0]", kinds.toString());
		oldList.measure(0, 0);
		oldList.layout(0, 0, 480, 800);
		// Tapping row 1 checks it for the clear button.
		oldList.performItemClick(oldList.getChildAt(1), 1, 1);
		// a long press asks to clear all; cancelled, it deletes nothing, the checked row included
		View clear = old.findViewById(R.id.message_clear);
		touch(clear, MotionEvent.ACTION_DOWN, 10);
		// The press is held for 1000 ms of looper time, long enough to count as a long press.
		Host.later(1000);
		touch(clear, MotionEvent.ACTION_UP, 10);
		Host.later(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the cancel, both messages remain, the checked one included.
		assertEquals(2, notifications(me));
		clear.performClick();
		// A plain click deletes only the checked row, leaving 1.
		assertEquals(1, notifications(me));

		// the comment opens its video; clear all, through the confirmation dialog
		app().mYaYaMessageToResult = null;
		AttUserMessageActivity messages = Robolectric.buildActivity(AttUserMessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.att_display);
		waitFor(() -> list.getChildCount() == 1);
		View content = list.getChildAt(0).findViewById(R.id.ll);
		touch(content, MotionEvent.ACTION_DOWN, 100);
		touch(content, MotionEvent.ACTION_UP, 100);
		// The comment's row opens its video, with the video id passed as commentId.
		assertEquals(video, shadowOf(app()).getNextStartedActivity().getIntExtra("commentId", 0));
		messages.findViewById(R.id.message_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals(0, notifications(me));
		// Clearing everything also closes the screen.
		assertTrue(messages.isFinishing());
		// opened again, it shows none of the deleted messages
		ListView again = (ListView) Robolectric.buildActivity(AttUserMessageActivity.class).setup().get()
				.findViewById(R.id.att_display);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(0, again.getAdapter().getCount());
	}

	@Test
	public void theCheckScreenKeepsARowItReadAndChecksAll() throws Exception {
		followedByAFan("看过", "已读");
		MessageCheckActivity check = Robolectric.buildActivity(MessageCheckActivity.class).setup().get();
		// 600 ms of looper time lets the delayed load fill the list.
		Host.later(600);
		ListView list = (ListView) check.findViewById(R.id.listview);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.biao).getVisibility());
		// Marks the row read; check all must not bring the unread mark back.
		list.getChildAt(0).findViewById(R.id.ll).performClick();

		// check all draws the rows again: the row read stays read, and shows its check
		check.findViewById(R.id.button1).performClick();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.biao).getVisibility());
	}

	@Test
	public void theOlderMessageScreensOpenAndClearWithNobodySignedIn() throws Exception {
		MessageActivity old = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// With nobody signed in, the list is empty rather than missing.
		assertEquals(0, ((ListView) old.findViewById(R.id.message_display)).getAdapter().getCount());
		old.findViewById(R.id.message_clear).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MessageCheckActivity check = Robolectric.buildActivity(MessageCheckActivity.class).setup().get();
		Host.later(600);
		check.findViewById(R.id.button1).performClick();
		check.findViewById(R.id.button2).performClick();
		check.findViewById(R.id.message_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

		MessageToActivity to = Robolectric.buildActivity(MessageToActivity.class).setup().get();
		to.findViewById(R.id.message_clear).performClick();
		to.findViewById(R.id.message_clear).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
