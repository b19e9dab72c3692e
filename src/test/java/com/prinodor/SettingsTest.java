/*
 * Robolectric tests that drive the settings screens the way a user does and then check both what
 * the screens show and what the server stores. Host signs users up and waits on conditions. The
 * server record is read back through ServiceUrl calls, which leave their result in fields of
 * YaYaApplication. Screens started by a click come from the app shadow's queue of started
 * activities, so a test must take entries from that queue in the order the clicks produced them.
 * reset runs both before and after every test, so system properties and the QQ session set by one
 * test never reach the next.
 */
package com.prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prinodor.act.SetUpActivity;
import com.prinodor.act.SettingUserActivity;
import com.prinodor.act.UserActivity;
import com.prinodor.act.UserHomeActivity;
import com.prinodor.activity.AboutActivity;
import com.prinodor.activity.CropImageActivity;
import com.prinodor.activity.FeedBackActivity;
import com.prinodor.activity.IntroductionActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.ProtocolActivity;
import com.prinodor.activity.SetUpAccountActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.menu.SetUp;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;
import com.prinodor.utils.provinceList;
import com.prinodor.wheelview.DatePickWheelDialog;
import com.prinodor.wheelview.WheelView;
import com.tencent.connect.auth.QQAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: edit profile, linked accounts, the settings hub, clear cache, check for update, about
 * and feedback, through the screens and the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Cast to YaYaApplication so the tests can read mYaYaUserInfoToResult and
	 * mYaYaAccountToResult, which ServiceUrl calls fill in.
	 */
	private final YaYaApplication app = (YaYaApplication) RuntimeEnvironment.getApplication();

	/** QQ sessions and these settings outlive a test: none of them carries over. */
	@Before
	@After
	public void reset() {
		// checkForUpdate, newerVersionAtStart and the two binding tests set these properties, so
		// they are cleared on both sides of each test.
		System.clearProperty("app.version");
		System.clearProperty("qq.openid");
		System.clearProperty("weibo.uid");
		// Logging out the QQ instance created for the app drops any QQ session left by a binding
		// test.
		QQAuth.createInstance("YOUR_QQ_APP_ID", app).logout(app);
	}

	@Test
	public void editProfile() throws Exception {
		// The id is kept so that server(id) can later read this user's record from the server.
		int id = Host.signUp("小鸭").getId();
		SetUpUserActivity edit = Robolectric.buildActivity(SetUpUserActivity.class).setup().get();
		edit.findViewById(R.id.setup_user_Rl2).performClick();
		// type asserts that the editor got focus, so the click on the next row really moves focus
		// away and triggers the save.
		type(edit, R.id.set_nickname, "大鸭");
		// 点下一行时编辑框失去焦点, 这时保存
		edit.findViewById(R.id.setup_user_Rl7).performClick();
		type(edit, R.id.set_sign, "天天开心");
		edit.findViewById(R.id.setup_user_Rl4).performClick();
		// The birthday row opens a wheel dialog, found here as the most recent dialog.
		DatePickWheelDialog date = (DatePickWheelDialog) ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(2000 - 1900);
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(0);
		// The wheels are set to indices 100, 0 and 0 before confirming; the age check below
		// expects the current year minus 2000 and the sign 摩羯座, so these indices give January 1st
		// of 2000.
		date.findViewById(R.id.btn_datetime_sure).performClick();
		edit.findViewById(R.id.setup_user_Rl6).performClick();
		// The location row starts a province list, which Host.open returns so the test can click
		// in it.
		provinceList cities = Host.open(provinceList.class);
		((ListView) cities.findViewById(R.id.listview_province)).performItemClick(null, 4, 4);
		((ListView) cities.findViewById(R.id.listview_city)).performItemClick(null, 1, 1);
		// Province position 4, then city position 1, is the pick that the later check reads as 唐山;
		// result then returns the choice to the editor.
		result(edit, cities);

		// A freshly built screen has to load the values again, so these checks show that the
		// values were saved and not just left on the old screen.
		SetUpUserActivity again = Robolectric.buildActivity(SetUpUserActivity.class).setup().get();
		assertEquals("大鸭", text(again, R.id.set_yaya_nickname));
		assertEquals("天天开心", text(again, R.id.set_yaya_sign));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2000), text(again, R.id.set_yaya_age));
		assertEquals("摩羯座", text(again, R.id.set_yaya_constellation));
		assertEquals("唐山", text(again, R.id.set_yaya_location));
		// Of all the edited fields, only the nickname is also checked on the server.
		assertEquals("大鸭", server(id).getUserName());
	}

	@Test
	public void emptyFieldsAreNotSaved() throws Exception {
		int id = Host.signUp("鸭鸭").getId();
		SetUpUserActivity edit = Robolectric.buildActivity(SetUpUserActivity.class).setup().get();
		edit.findViewById(R.id.setup_user_Rl2).performClick();
		// An empty nickname is typed, then focus moves away as in editProfile.
		type(edit, R.id.set_nickname, "");
		edit.findViewById(R.id.setup_user_Rl7).performClick();
		// The screen shows the placeholder 未填写 while the server keeps the name given at sign-up.
		assertEquals("未填写", text(edit, R.id.set_yaya_nickname));
		assertEquals("鸭鸭", server(id).getUserName());

		// 旧的资料页: 签名先保存, 再清空
		SettingUserActivity old = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
		assertEquals("鸭鸭", text(old, R.id.set_yaya_nickname));
		old.findViewById(R.id.setup_user_Rl7).performClick();
		type(old, R.id.set_sign, "旧签名");
		// Tapping the background takes focus off the editor, and that is when this old screen
		// saves the signature.
		tapBackground(old);
		assertEquals("旧签名", server(id).getSignature());
		old.findViewById(R.id.setup_user_Rl7).performClick();
		type(old, R.id.set_sign, "");
		tapBackground(old);
		// The cleared signature shows 未设置 on screen but is not sent, so the server keeps 旧签名.
		assertEquals("未设置", text(old, R.id.set_sign));
		assertEquals("旧签名", server(id).getSignature());
	}

	@Test
	public void changeAvatar() throws Exception {
		int id = Host.signUp("头像").getId();
		UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Lets main-looper tasks due within the next 500 ms run, so the page is ready before the
		// avatar is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		page.findViewById(R.id.user_info_head_avatar).performClick();
		SetUpUserActivity edit = Host.open(SetUpUserActivity.class);
		edit.findViewById(R.id.setup_user_Rl1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_pc).performClick();
		// The gl_pc choice must start a gallery pick, checked by the ACTION_PICK assertion.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with the generated PNG, as a gallery would answer.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
		CropImageActivity crop = Host.open(CropImageActivity.class);
		crop.findViewById(R.id.select).performClick();
		// Passing the crop result back makes the editor upload the picture, after which the
		// server's head picture must be non-empty.
		result(edit, crop);
		String head = server(id).getHeadPic();
		assertNotEquals("", head);
		ImageView shown = (ImageView) Robolectric.buildActivity(SetUpUserActivity.class).setup().get()
				.findViewById(R.id.set_yaya_head);
		// The new screen loads the picture asynchronously; the test waits up to 5000 ms for a
		// drawable to appear.
		Host.waitUntil(() -> shown.getDrawable() != null, 5000);

		// 旧的个人主页: 点头像选图, 上传后重新打开
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		home.findViewById(R.id.user_info_head_avatar).performClick();
		shadowOf(home).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picture()));
		// The old home page's upload must replace the head picture saved by the first path.
		assertNotEquals(head, server(id).getHeadPic());
		// After uploading, the home page starts itself again, so the next started activity is
		// UserHomeActivity.
		assertEquals(UserHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterRegisteringTheAccountsScreenShowsTheMainAccount() throws Exception {
		// The nanoTime in the address makes each run sign up a new Weibo account.
		Host.signUpWithWeibo("m" + System.nanoTime() + "@mail.example");
		SetUpAccountActivity accounts = Robolectric.buildActivity(SetUpAccountActivity.class).setup().get();
		assertEquals("微博用户", text(accounts, R.id.main_name));
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.account_main_image_sina).getVisibility());
	}

	@Test
	public void bindQqToWeiboAccount() throws Exception {
		int id = Host.signUp("微博用户").getId();
		// Stores platform 2 as the main account, so the accounts screen offers QQ as the other
		// account to bind.
		main(2, "微博主");
		String openId = "QQ" + System.nanoTime();
		System.setProperty("qq.openid", openId);
		SetUpAccountActivity accounts = Robolectric.buildActivity(SetUpAccountActivity.class).setup().get();
		assertEquals("微博主", text(accounts, R.id.main_name));
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.account_other_image_qq).getVisibility());

		accounts.findViewById(R.id.setupq_on).performClick();
		// The first click binds; the test polls the open login until this QQ openid signs in to
		// the user's id, and the second click must unbind it to 0.
		Host.waitUntil(() -> openAccount(3, openId) == id, 5000);
		assertEquals(id, app.mYaYaAccountToResult.getId());
		accounts.findViewById(R.id.setupq_on).performClick();
		assertEquals(0, openAccount(3, openId));
	}

	@Test
	public void bindThenUnbindWeibo() throws Exception {
		int id = Host.signUp("QQ用户").getId();
		main(3, "QQ主");
		// The remainder keeps the numeric uid to at most 12 digits while staying unique per run.
		String uid = String.valueOf(System.nanoTime() % 1000000000000L);
		System.setProperty("weibo.uid", uid);
		SetUpAccountActivity accounts = Robolectric.buildActivity(SetUpAccountActivity.class).setup().get();
		accounts.findViewById(R.id.setupq_on).performClick();
		Host.waitUntil(() -> openAccount(2, uid) == id, 5000);
		assertEquals(id, app.mYaYaAccountToResult.getId());
		// Comparing constant states checks that the switch shows the v2_s_on image, whichever
		// drawable instance it holds.
		assertEquals(accounts.getResources().getDrawable(R.drawable.v2_s_on).getConstantState(),
				accounts.findViewById(R.id.setupq_on).getBackground().getConstantState());
		accounts.findViewById(R.id.setupq_on).performClick();
		assertEquals(0, openAccount(2, uid));
		// 主账号不能解除
		accounts.findViewById(R.id.setup_on).performClick();
		assertEquals("主绑定账号 无法解除", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
	}

	@Test
	public void settingsHubOpensEachScreen() throws Exception {
		Host.signUp("设置");
		MainTabsActivityN tabs = Robolectric.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", "login")).setup().get();
		tabs.getTabHost().setCurrentTab(4);
		// The empty loop drains the queue of activities started by opening tab 4, so the next
		// entry is the one started by set_sett.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.set_sett).performClick();
		ActivityController<SetUpActivity> hub = Robolectric.buildActivity(SetUpActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Each row pairs a hub view id with the screen its click must start; the same table is
		// reused for the sliding-menu page.
		Object[][] rows = { { R.id.setup_tl1, SetUpUserActivity.class }, { R.id.setup_tl2, SetUpAccountActivity.class },
				{ R.id.setup_tl6, AboutActivity.class }, { R.id.setup_tl7, FeedBackActivity.class } };
		for (Object[] row : rows) {
			View view = hub.get().findViewById((Integer) row[0]);
			assertTrue(view.isEnabled());
			view.performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// 从那一页回来
			hub.pause().stop().restart().start().resume();
		}
		// 推送开关: 只换图, 并让那一行不能再点
		hub.get().findViewById(R.id.setup_on).performClick();
		assertEquals(hub.get().getResources().getDrawable(R.drawable.v2_s_off).getConstantState(),
				hub.get().findViewById(R.id.setup_on).getBackground().getConstantState());
		assertFalse(hub.get().findViewById(R.id.setup_tl5).isEnabled());
		// Back on the hub does not finish it.
		hub.get().onBackPressed();
		assertFalse(hub.get().isFinishing());

		// 滑动菜单的设置页
		SetUp page = new SetUp(hub.get(), app, hub.get());
		// The SetUp page's rows are clicked only after Host.settle(1300), and each must start the
		// same screen as the hub row with the same id.
		Host.settle(1300);
		for (Object[] row : rows) {
			page.getView().findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void clearCache() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// 1000 plus 500 bytes is 1500 bytes, and 1500 / 1024 ≈ 1.46, which the hub shows as
		// "1.46K".
		write(new File(sd, "yaya/tmp.mp4"), 1000);
		write(new File(sd, "cache/img/a.jpg"), 500);
		SetUpActivity hub = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		assertEquals("1.46K", text(hub, R.id.setup_cache_txt));
		hub.findViewById(R.id.setup_cache).performClick();
		// gl_pp confirms the clear dialog; deletion finishes asynchronously, hence the wait for
		// "0M".
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_pp).performClick();
		Host.waitUntil(() -> text(hub, R.id.setup_cache_txt).equals("0M"), 5000);
		assertFalse(new File(sd, "yaya").exists());
		assertFalse(new File(sd, "cache").exists());
		assertEquals("缓存已清除", tip());
	}

	@Test
	public void checkForUpdate() throws Exception {
		// The server is started before the About screen asks for the version.
		Host.server();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_codeup).performClick();
		// With app.version unset the check reports the app as current and opens no dialog.
		assertEquals("当前已是最新版本", tip());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With app.version set to 1.1, the same click must find a newer version and show a dialog
		// titled with it.
		System.setProperty("app.version", "1.1");
		about.findViewById(R.id.about_codeup).performClick();
		assertEquals("发现新版本，正在更新", tip());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming starts a VIEW intent whose URL ends with the APK path.
		assertTrue(download.getDataString().endsWith("/app/yaya.apk"));
	}

	@Test
	public void newerVersionAtStart() throws Exception {
		Host.server();
		System.setProperty("app.version", "2.0");
		// Just opening the main tabs with the "login" extra must run the version check, which the
		// test waits on for up to 5000 ms.
		Robolectric.buildActivity(MainTabsActivityN.class, new Intent().putExtra("login", "login")).setup();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aboutIntroductionTermsAndFeedback() throws Exception {
		Host.signUp("反馈");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_introduce).performClick();
		IntroductionActivity intro = Host.open(IntroductionActivity.class);
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 50 at fixed y 200 is a 250 px swipe to the left, which must move
		// the flipper to child 1.
		intro.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		intro.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		intro.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals(1, ((ViewFlipper) intro.findViewById(R.id.viewflipper)).getDisplayedChild());
		about.findViewById(R.id.about_treaty).performClick();
		WebView terms = (WebView) Host.open(ProtocolActivity.class).findViewById(R.id.baseweb_webview);
		// The terms page must load the protocol page bundled in the app's assets.
		assertEquals("file:///android_asset/protocol.html", shadowOf(terms).getLastLoadedUrl());

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Submitting with empty content only shows a tip; after text is entered, the screen must
		// finish and thank the user.
		feedback.findViewById(R.id.feed_submit).performClick();
		assertEquals("请输入您的意见和建议", tip());
		((EditText) feedback.findViewById(R.id.feed_content)).setText("很好用");
		feedback.findViewById(R.id.feed_submit).performClick();
		Host.waitUntil(feedback::isFinishing, 5000);
		assertEquals("提交成功, 感谢您的反馈!", tip());
	}

	/** The user taps the editor and types. */
	private static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		// Asserting the focus matters because saving in these screens happens when focus leaves an
		// editor.
		assertTrue(edit.requestFocus());
		edit.setText(text);
	}

	/** The user taps the title bar's empty right end, which takes the focus off the editors. */
	private static void tapBackground(Activity activity) {
		View main = activity.findViewById(R.id.setup_main);
		// Only ACTION_DOWN is sent, at 2 px in from the right edge and 2 px from the top of
		// setup_main.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, main.getWidth() - 2, 2, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The last of BasicActivity's tips. */
	private static String tip() {
		// Reads the message view of the latest toast, which uses a custom layout with tips_msg.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Hands the child's result back to the screen that started it. */
	private static void result(Activity parent, Activity child) {
		// The child's own launch intent is used as the request, so the shadow can match it to the
		// parent's startActivityForResult call.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The user's profile as the server has it. */
	private UserInfo server(int id) {
		// getInfo leaves its answer in app.mYaYaUserInfoToResult, which is read as soon as the
		// call returns.
		ServiceUrl.getInfo(id, app);
		return app.mYaYaUserInfoToResult;
	}

	/** The account that signs in with this open-platform account, 0 if none. */
	private static int openAccount(int type, String openAccount) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account_accountType", type);
		params.put("account_opAccount", openAccount);
		// The server's reply is parsed as account.id; a failed request or a reply without that
		// field fails the test with an AssertionError.
		try {
			return new JSONObject(Utils.postFileFormParams(ServiceUrl.ACCOUNT_OPEN_LOGIN_URL, params, null))
					.getJSONObject("account").getInt("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The main platform that the app saved at sign-in. */
	private void main(int plat, String name) {
		// Mode 0 is private preferences; commit writes synchronously, so a screen built right
		// after sees mainname, a unique openid and plat.
		app.getSharedPreferences("user_info", 0).edit().putString("mainname", name)
				.putString("openid", "main" + System.nanoTime()).putInt("plat", plat).commit();
	}

	/** A picture in a file, as a gallery hands it back. */
	private Uri picture() throws Exception {
		// External storage is marked mounted before the picture is handed over.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(app.getCacheDir(), System.nanoTime() + ".png");
		// A plain red 40×30 bitmap, saved losslessly as PNG in the cache directory under a unique
		// name.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static void write(File file, int size) throws Exception {
		// mkdirs creates parents such as yaya or cache/img under external storage, then size zero
		// bytes are written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
	}
}
