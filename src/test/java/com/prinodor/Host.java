package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinodor.act.RegisterActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.StartActivity;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host under Robolectric: the stubs/ server, the main looper, and the Activities the app starts.
 */
public class Host {

	/** Starts the stand-in server (stubs/backend) once per JVM. */
	public static void server() {
		// Safe to call before every helper: the backend starts only on the first call in a JVM.
		backend.Backend.start();
	}

	/**
	 * A new user registered on the server (as RegisterActivity posts it) and signed in on this app
	 * as the app does after a sign-in: the account, the profile, not a visitor.
	 */
	public static UserInfo signUp(String nickName) throws Exception {
		server();
		YaYaApplication app = (YaYaApplication) RuntimeEnvironment.getApplication();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account_accountType", 2);
		// nanoTime makes both account names new on every call, so repeated sign-ups in one JVM
		// never collide on the server.
		params.put("account_opAccount", "op" + System.nanoTime());
		params.put("account_account", "u" + System.nanoTime() + "@mail.example");
		params.put("account_password", "secret1");
		params.put("userInfo_userName", nickName);
		params.put("userInfo_headPic", "");
		params.put("userInfo_gender", "男");
		JSONObject reply = new JSONObject(Utils.postFileFormParams(ServiceUrl.ACCOUNT_OPEN_REGIST_URL, params, null));
		app.mYaYaAccountToResult = new AccountInfo();
		// The server sends the new id as a string inside the "account" object.
		app.mYaYaAccountToResult.setId(Integer.parseInt(reply.getJSONObject("account").getString("id")));
		// signUp returns mYaYaUserInfoToResult exactly as it stands after this call.
		ServiceUrl.getInfo(app.mYaYaAccountToResult.getId(), app);
		// With vist cleared, the app treats this as a signed-in user rather than a visitor.
		YaYaApplication.vist = null;
		return app.mYaYaUserInfoToResult;
	}

	/** The launcher, its splash, then the tab screen once its tabs are built. */
	public static MainTabsActivityN start() {
		Robolectric.buildActivity(StartActivity.class).setup();
		// Moves the looper clock 2 s so the splash's delayed posts run and the next Activity is
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final MainTabsActivityN tabs = open(MainTabsActivityN.class);
		// waitUntil never waits less than 30 s, so the 10 s here is effectively 30 s.
		waitUntil(() -> tabs.getTabWidget().getTabCount() == 5, 10000);
		return tabs;
	}

	/** The visitor taps the 动态 tab: the gate opens the sign-in screen. */
	public static PlatformActivity gate(MainTabsActivityN tabs) {
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The gate refuses the tab, so the current tab stays at 0.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_log_in), toast());
		PlatformActivity platform = open(PlatformActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return platform;
	}

	/** Fills and sends the registration form; the gender is picked when boy is true. */
	public static void register(Activity reg, String email, String password, boolean boy) {
		((EditText) reg.findViewById(R.id.register_edt_email)).setText(email);
		((EditText) reg.findViewById(R.id.register_edt_pass_con)).setText(password);
		((EditText) reg.findViewById(R.id.register_edt_nickname)).setText("新人");
		if (boy) {
			reg.findViewById(R.id.register_btn_boy).performClick();
		}
		reg.findViewById(R.id.register_btn_sumbit).performClick();
	}

	/**
	 * An account made as a new user makes it, through the app's own screens: the launcher (the guide
	 * seen at an earlier start), the visitor gate, the Weibo stand-in for a new Weibo account, then
	 * the registration form. Returns the tab screen of the signed-in user.
	 */
	public static MainTabsActivityN signUpWithWeibo(String email) {
		// "frist" set to 1 skips the first-start guide, so the launcher goes straight on.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_login", 0).edit().putInt("frist", 1).commit();
		// A fresh uid on each call means every run signs in as a new Weibo account.
		System.setProperty("weibo.uid", String.valueOf(System.nanoTime()));
		PlatformActivity platform = gate(start());
		platform.findViewById(R.id.sina).performClick();
		// Runs the click's queued work, which starts RegisterActivity.
		shadowOf(Looper.getMainLooper()).idle();
		Activity reg = open(RegisterActivity.class);
		register(reg, email, "secret1", true);
		MainTabsActivityN tabs = open(MainTabsActivityN.class);
		waitUntil(() -> tabs.getTabWidget().getTabCount() == 5, 10000);
		return tabs;
	}

	/** The texts of the latest toast. */
	public static String toast() {
		List<String> texts = new ArrayList<String>();
		// Hidden views are left out, and the remaining texts are joined with single spaces.
		texts(ShadowToast.getLatestToast().getView(), texts);
		return String.join(" ", texts);
	}

	/** another chat client, signed in to the relay as the user */
	public static OutputStream chatClient(int user) throws Exception {
		// The socket is not kept here; closing the returned stream is up to the caller.
		OutputStream out = new Socket("localhost", backend.Backend.CHAT_PORT).getOutputStream();
		// The login line uses receiver 0 and an empty text.
		say(out, "login", user, 0, "");
		return out;
	}

	/** one line of the app's chat wire form, as a chat client sends it */
	public static void say(OutputStream out, String type, int from, int to, String text) throws Exception {
		// Text goes in unescaped, so it must contain no quote, backslash or line break. The relay
		// reads one object per line, so the trailing "\n" is required.
		out.write(("{\"type\":\"" + type + "\",\"sender\":\"" + from + "\",\"receiver\":\"" + to + "\",\"message\":\""
				+ text + "\"}\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** whether the app's chat connection has broadcast a message with this text */
	public static boolean received(String text) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A match on part of the text is enough; the whole message need not be equal.
			if ("action.chatMessageCHAR".equals(i.getAction()) && i.getStringExtra("chatMessage").contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** sends the chat text again until the app's chat connection gets it */
	public static void sayUntilReceived(OutputStream out, int from, int to, String text) throws Exception {
		// At most 25 sends, each followed by 200 ms of looper runs: about 5 s before the assert
		// fails.
		for (int i = 0; i < 25 && !received(text); i++) {
			say(out, "char", from, to, text);
			settle(200);
		}
		assertTrue(received(text));
	}

	/** The server's answer to a post with these name, value pairs, as the app sends it. */
	public static JSONObject post(String url, Object... params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments come as name, value pairs. An odd count throws an
		// ArrayIndexOutOfBoundsException, and a name that is not a String throws a
		// ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		return new JSONObject(Utils.postFileFormParams(url, map, null));
	}

	/**
	 * Runs the main looper until the condition holds, letting background work finish meanwhile.
	 * A slow or busy machine gets at least 30 s before the wait fails.
	 */
	public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
		// Example: timeoutMs 10000 still waits up to 30000 ms. The do-while checks the condition
		// at least once.
		long end = System.currentTimeMillis() + Math.max(timeoutMs, 30000);
		do {
			// idle() runs only the posts due now; it never moves the looper clock forward.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Once the interrupt flag is restored, every later sleep throws at once, so the
				// loop keeps polling without pause until the deadline.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, as a user waits. */
	public static void settle(long ms) {
		// Wall time passes here for background threads. The looper clock does not move, so posts
		// delayed into the future stay queued.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Moves the main looper's clock on, as a user waits: the app's delayed posts run. */
	public static void later(long ms) {
		// Unlike settle, this moves the looper clock and runs every post that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the next Activity the app started, as the device would, and checks its class. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing start fails this assert with the expected class name, rather than a
		// NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts that a view tree shows. */
	public static void texts(View view, List<String> out) {
		// Skips both GONE and INVISIBLE subtrees entirely.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
