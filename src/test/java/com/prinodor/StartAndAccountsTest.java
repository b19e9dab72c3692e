/*
 * Runs the app's start, sign-in, register, log-out and exit paths under Robolectric. Each test
 * begins from the launcher through Host.start and follows the screens it opens with Host.gate and
 * Host.open. The tests share state through the application object, the user_info and user_login
 * preferences, and the static YaYaApplication.vist. setUp resets vist, gives every test a new
 * qq.openid property and marks the guide as seen, while tearDown clears the sign-in properties.
 * vist equal to "visitor" marks a visitor start, and null marks a signed-in one.
 */
package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.prinodor.act.MainHome;
import com.prinodor.act.RegisterActivity;
import com.prinodor.act.SetUpActivity;
import com.prinodor.activity.GuideActivity;
import com.prinodor.activity.LoginActivityCommon;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.StartActivity;
import com.prinodor.maintab.PersonalTabItemActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Start, sign in (Weibo, QQ, e-mail), register, log out and exit, as a new user runs them from the
 * launcher, against the stubs/ server and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountsTest {

	/**
	 * The application, cast so the tests can read and reset its account fields.
	 */
	private YaYaApplication app;
	private SharedPreferences userInfo;

	@Before
	public void setUp() {
		Host.server();
		app = (YaYaApplication) RuntimeEnvironment.getApplication();
		// The preferences the app saves sign-ins in, as the keys openid, plat, account and pass
		// read below show.
		userInfo = app.getSharedPreferences("user_info", 0);
		YaYaApplication.vist = null;
		// A fresh open id per test, taken from nanoTime, so no test meets an account registered by
		// another.
		System.setProperty("qq.openid", "qq" + System.nanoTime());
		// the guide was seen at an earlier start
		app.getSharedPreferences("user_login", 0).edit().putInt("frist", 1).commit();
	}

	@After
	public void tearDown() {
		System.clearProperty("qq.openid");
		System.clearProperty("qq.avatar");
		System.clearProperty("weibo.uid");
	}

	@Test
	public void startShowsGuideOnceThenVisitorTabs() {
		// Emptying user_login removes the frist key set in setUp, so this start counts as the
		// first one.
		app.getSharedPreferences("user_login", 0).edit().clear().commit();
		MainTabsActivityN tabs = Host.start();
		assertEquals("visitor", YaYaApplication.vist);
		assertTrue(tabs.getCurrentActivity() instanceof MainHome);
		// The guide is expected once, started on top of the tabs.
		Host.open(GuideActivity.class);
		// the record tab holds no page: back to the home tab
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(0, tabs.getTabHost().getCurrentTab());

		Host.start();
		// The second start must open nothing more, because the guide shows only once.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void weiboSignInOfKnownAccountIsSavedForTheNextStart() {
		Host.signUpWithWeibo("w" + System.nanoTime() + "@mail.example");
		// Read back after the sign-up, which the test expects to have set weibo.uid.
		String uid = System.getProperty("weibo.uid");
		int id = app.mYaYaAccountToResult.getId();
		// another visit: nothing saved
		userInfo.edit().clear().commit();
		app.mYaYaAccountToResult = null;

		PlatformActivity platform = Host.gate(Host.start());
		platform.findViewById(R.id.sina).performClick();
		// Idling the main looper lets the posted sign-in answer be handled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(platform.isFinishing());
		assertNull(YaYaApplication.vist);
		// The preferences now hold the open id, plat 2 and the account id as a string; the next
		// start signs in from these.
		assertEquals(uid, userInfo.getString("openid", ""));
		assertEquals(2, userInfo.getInt("plat", 0));
		assertEquals(String.valueOf(id), userInfo.getString("account", ""));

		// next start: the saved open id signs in by itself
		YaYaApplication.vist = "visitor";
		app.mYaYaAccountToResult = null;
		Host.start();
		assertNull(YaYaApplication.vist);
		// The start signs in on its own, from the saved open id, as the same account id.
		assertEquals(id, app.mYaYaAccountToResult.getId());
		assertEquals("新人", app.mYaYaUserInfoToResult.getUserName());
	}

	@Test
	public void qqSignInOfUnknownAccountRegisters() {
		// The head picture address expected on the register form, where .jpg is appended to it.
		System.setProperty("qq.avatar", "http://localhost/qq.png");
		MainTabsActivityN visitorTabs = Host.start();
		PlatformActivity platform = Host.gate(visitorTabs);
		platform.findViewById(R.id.qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).peekNextStartedActivity();
		// registertype 3 is the kind later saved as plat 3.
		assertEquals(3, intent.getIntExtra("registertype", 0));
		assertEquals("http://localhost/qq.png.jpg", intent.getStringExtra("headpic"));
		// back from the form and QQ again: the QQ session still holds and leads to the form again
		shadowOf(app).getNextStartedActivity();
		// A second tap goes to the register form again, because the earlier intent was consumed
		// without signing in.
		Host.gate(visitorTabs).findViewById(R.id.qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, shadowOf(app).peekNextStartedActivity().getIntExtra("registertype", 0));
		Activity reg = Host.open(RegisterActivity.class);

		String email = "q" + System.nanoTime() + "@mail.example";
		// Three forms, each with one fault: the last flag false, an e-mail without @, and a
		// three-letter password. Each gives its own toast and starts nothing.
		Host.register(reg, email, "secret1", false);
		assertEquals("请选择性别", Host.toast());
		Host.register(reg, "not-a-mail", "secret1", true);
		assertEquals("邮箱格式不对", Host.toast());
		Host.register(reg, email, "123", true);
		assertEquals("请输入密码,至少六位", Host.toast());
		assertNull(shadowOf(app).getNextStartedActivity());

		Host.register(reg, email, "secret1", true);
		// A valid form finishes both the form and the visitor tabs, and new tabs are opened signed
		// in.
		assertEquals(app.getString(R.string.msg_wecome), Host.toast());
		assertTrue(reg.isFinishing());
		assertTrue(visitorTabs.isFinishing());
		MainTabsActivityN tabs = Host.open(MainTabsActivityN.class);
		// Waits up to 10 s for all five tabs to be built.
		Host.waitUntil(() -> tabs.getTabWidget().getTabCount() == 5, 10000);
		assertNull(YaYaApplication.vist);
		assertEquals(email, app.mYaYaAccountToResult.getAccount());
		assertEquals("新人", app.mYaYaUserInfoToResult.getUserName());
		assertEquals(3, userInfo.getInt("plat", 0));

		// the same e-mail again: the server's answer is shown
		YaYaApplication.mOpenId = "qq" + System.nanoTime();
		// Built directly with registertype 3, skipping the sign-in screen.
		reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("registertype", 3)).setup().get();
		Host.register(reg, email, "secret1", true);
		assertEquals("账号已存在", Host.toast());
		// A refused form stays open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void emailSignInThenSavedPasswordAtNextStart() {
		String email = "e" + System.nanoTime() + "@mail.example";
		Host.signUpWithWeibo(email);
		int id = app.mYaYaAccountToResult.getId();
		// logged out in the sliding-menu app: the e-mail and password are blanked
		userInfo.edit().putString("account", "").putString("pass", "").commit();
		YaYaApplication.vist = "visitor";
		app.mYaYaAccountToResult = null;

		LoginActivityCommon login = Robolectric.buildActivity(LoginActivityCommon.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText("wrong1");
		login.findViewById(R.id.login_activity_login).performClick();
		// The wrong password's answer comes asynchronously, so the test waits up to 5 s for its
		// toast.
		Host.waitUntil(() -> "邮箱或密码错误".equals(Host.toast()), 5000);
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_activity_login).performClick();
		Host.waitUntil(login::isFinishing, 5000);
		// The activity started next carries the extra login with the value "login".
		assertEquals("login", shadowOf(app).peekNextStartedActivity().getStringExtra("login"));
		Host.open(MainTabsActivityN.class);
		assertNull(YaYaApplication.vist);
		assertEquals(id, app.mYaYaAccountToResult.getId());

		// next start: the saved e-mail and password sign in by themselves
		YaYaApplication.vist = "visitor";
		app.mYaYaAccountToResult = null;
		Host.start();
		assertNull(YaYaApplication.vist);
		assertEquals(id, app.mYaYaAccountToResult.getId());

		// also on a device that keeps no open id
		userInfo.edit().remove("openid").commit();
		YaYaApplication.vist = "visitor";
		app.mYaYaAccountToResult = null;
		// Without openid, the saved e-mail and password alone sign in.
		Host.start();
		assertNull(YaYaApplication.vist);
		assertEquals(id, app.mYaYaAccountToResult.getId());
	}

	@Test
	public void savedSignInThatFailsLeavesAVisitorWithTabs() {
		// a wrong saved password
		userInfo.edit().putString("account", "nobody@mail.example").putString("pass", "secret1")
				.putString("openid", "x").putInt("plat", 2).commit();
		// Neither the password nor the open id "x" with plat 2 is known, so the start falls back
		// to a visitor.
		Host.start();
		assertEquals("visitor", YaYaApplication.vist);

		// a saved open id the server doesn't know
		YaYaApplication.vist = null;
		// A blank password leaves only the open id to try, and it is unknown.
		userInfo.edit().putString("pass", "").putString("openid", "unknown" + System.nanoTime()).commit();
		Host.start();
		assertEquals("visitor", YaYaApplication.vist);

		// the server can't be reached
		YaYaApplication.vist = null;
		// A proxy at localhost port 9, where nothing listens, makes every HTTP connection fail.
		// Emptying http.nonProxyHosts sends localhost through the proxy too, since by default it
		// is exempt.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try {
			Host.start();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
		assertEquals("visitor", YaYaApplication.vist);
	}

	@Test
	public void logOutFromSettingsStartsAgainAsVisitor() {
		MainTabsActivityN tabs = Host.signUpWithWeibo("o" + System.nanoTime() + "@mail.example");
		// Tab 4 is the personal tab.
		tabs.getTabWidget().getChildTabViewAt(4).performClick();
		final PersonalTabItemActivity me = (PersonalTabItemActivity) tabs.getCurrentActivity();
		// Waits for set_sett to get a listener, the sign that the tab has loaded.
		Host.waitUntil(() -> me.findViewById(R.id.set_sett).hasOnClickListeners(), 10000);
		me.findViewById(R.id.set_sett).performClick();
		SetUpActivity setUp = Host.open(SetUpActivity.class);
		setUp.findViewById(R.id.setup_cancel_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
		assertTrue(setUp.isFinishing());
		// Logout empties user_info and clears the account kept in the application.
		assertTrue(userInfo.getAll().isEmpty());
		assertNull(app.mYaYaAccountToResult);

		Host.open(StartActivity.class);
		// Advances the main looper by 2 s of virtual time, so whatever StartActivity posted within
		// that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.open(MainTabsActivityN.class);
		assertEquals("visitor", YaYaApplication.vist);
	}

	@Test
	public void doubleBackOnTheTabsExits() {
		MainTabsActivityN tabs = Host.start();
		Activity home = tabs.getCurrentActivity();
		// The first back only shows the exit tip and keeps the process. The second kills it, which
		// ShadowProcess records.
		home.onBackPressed();
		assertEquals(app.getString(R.string.toast_tip_exit), Host.toast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
