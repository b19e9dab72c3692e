/*
 * Base class for the app's screens. onCreate caches the YaYaApplication instance, a main-thread
 * Handler and the screen size in pixels, and later helpers read these, so subclasses must call
 * super.onCreate first. Helpers show toasts, hide the soft keyboard, load a rounded avatar off the
 * main thread, and turn Calendar values into dates, ages and star signs. initPopuWindows2 builds a
 * half-width menu popup whose items open other screens by menu id; the popup fields stay null
 * until it runs.
 */
package com.prinodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.act.FriendsActivity;
import com.prinodor.act.MessageActivity;
import com.prinodor.act.SetUpActivity;
import com.prinodor.act.UserActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.adapter.MenuAdapter;
import com.prinodor.menu.MenuInfo;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.UserInfo;
import com.prinodor.synctask.ContactService;
import com.prinodor.ui.TipsToast;
import com.prinodor.utils.PhotoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 所有页面的基类: 应用数据, 提示, 键盘, 头像加载和弹出菜单.
 */
public class BasicActivity extends Activity {
	/**
	 * Shared application object; its fields carry the signed-in account and lists between screens.
	 */
	protected YaYaApplication mYaYaApplication;
	/**
	 * Created in onCreate on the main thread, so it posts to the main looper.
	 */
	protected Handler yayaHandler;
	/**
	 * Display size in pixels at creation time; initPopuWindows2 sizes the popup from these.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;

	protected PopupWindow popup;
	protected GridView menuGridView;
	/**
	 * Filled from MenuUtils.initMenu; the click handler looks up the clicked item here by
	 * position.
	 */
	protected List<MenuInfo> menulists;
	protected MenuAdapter menuAdapter;

	/**
	 * Created on the first showTips call and reused by every later one.
	 */
	private TipsToast tipsToast;

	/**
	 * Thirteen names for twelve month indexes: the last entry repeats the first so late December
	 * can use month + 1 = 12 without going out of range.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座",
			"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "摩羯座" };
	/**
	 * For each month index (0 = January), the first day of that month that belongs to the next
	 * sign in CONSTELLATIONS.
	 */
	private static final int[] CONSTELLATION_DAYS = { 20, 19, 21, 20, 21, 22,
			23, 23, 23, 24, 23, 22 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mYaYaApplication = (YaYaApplication) getApplication();
		yayaHandler = new Handler();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
	}

	protected void initViews() {
	}

	protected void initEvents() {
	}

	/**
	 * icon is a drawable resource id, and 0 keeps the current icon; tipsMsg is a string resource
	 * id. One TipsToast is reused, so a new call replaces the old text instead of stacking toasts.
	 */
	public void showTips(int icon, int tipsMsg) {
		if (tipsToast != null) {
			// Below API level 14 the old toast is cancelled before it is shown again; from 14 on
			// it is shown as is.
			if (Build.VERSION.SDK_INT < 14)
				tipsToast.cancel();
		} else {
			tipsToast = TipsToast.makeText(getApplication().getBaseContext(),
					tipsMsg, Toast.LENGTH_SHORT);
		}
		tipsToast.show();

		// Icon and text are set after show(), so a reused toast also picks up the new values.
		if (icon != 0)
			tipsToast.setIcon(icon);

		tipsToast.setText(tipsMsg);
	}

	/**
	 * A new centered Toast with the common_toast layout is built on every call, unlike the reused
	 * one in showTips.
	 */
	protected void showCustomToast(String text) {
		View toastRoot = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	/**
	 * Nothing happens when no view has focus, because the hide call needs that view's window
	 * token.
	 */
	protected void hideKeyBoard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 下载图片到缓存目录, 以圆角头像显示
	 */
	public void asyncloadImage(final ImageView iv_header, String path) {
		final File cache = getCacheDir();
		// Downloads on a background thread through ContactService into the cache directory and
		// returns the local file Uri; any exception is printed and becomes null.
		new AsyncTask<String, Integer, Uri>() {
			@Override
			protected Uri doInBackground(String... params) {
				try {
					return new ContactService().getImageURI(params[0], cache);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Uri result) {
				// Runs on the main thread. A null Uri, a file that doesn't decode or a null view
				// leaves the image as it was.
				if (iv_header != null && result != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(result.getPath());
					if (bitmap != null) {
						// The bitmap is forced to 100 by 100 pixels whatever its aspect ratio,
						// then rounded before it is shown.
						iv_header.setImageBitmap(PhotoUtil.toRoundCorner(
								Bitmap.createScaledBitmap(bitmap, 100, 100, true), 50));
					}
				}
			}
		}.execute(path);
	}

	/**
	 * 弹出菜单: 按菜单项的 id (不是位置) 打开对应页面, 当前页面只关闭菜单
	 */
	protected void initPopuWindows2(final int currentMenuId, UserInfo userInfo) {
		// Each call replaces popup, menuGridView, menulists and menuAdapter, so popup can be shown
		// only after this has run.
		View view = LayoutInflater.from(this).inflate(R.layout.gridview_menu, null);
		menuGridView = (GridView) view.findViewById(R.id.gridView);
		menulists = MenuUtils.initMenu();
		menuAdapter = new MenuAdapter(this, menulists);
		menuGridView.setAdapter(menuAdapter);
		// Half the screen wide and full height. It is focusable, so it takes touch and key input
		// while open.
		popup = new PopupWindow(view, mScreenWidth / 2, mScreenHeight, true);
		// A transparent background together with outside touchability lets a tap outside the popup
		// close it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed first so the popup closes on every path, including a click on the
				// current screen's own item.
				popup.dismiss();
				int menuId = menulists.get(position).getMenuId();
				if (menuId == currentMenuId) {
					return;
				}
				// Ids other than the four named ones fall through to MainTabsActivityN, and every
				// target gets the same "login" extra.
				Class<?> target = menuId == MenuUtils.MENU_PERSONAL ? UserActivity.class
						: menuId == MenuUtils.MENU_FRIEND ? FriendsActivity.class
						: menuId == MenuUtils.MENU_MESSAGE ? MessageActivity.class
						: menuId == MenuUtils.MENU_SETTING ? SetUpActivity.class
						: MainTabsActivityN.class;
				// 主页: 已登录的用户回到主 Tabs
				startActivity(new Intent(BasicActivity.this, target).putExtra("login", "login"));
			}
		});
	}

	/**
	 * Produces the yyyy-MM-dd form that getFormatAge splits back apart.
	 */
	protected String getFormatTime(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/**
	 * 由出生日期 yyyy-MM-dd 得到周岁, 只含数字
	 */
	protected String getFormatAge(String birthday) {
		// Takes the current year minus the birth year, then removes one if this year's birthday is
		// still ahead. Example: a difference of 24, birthday month 5 day 20, today month 5 day 10,
		// gives 23. The input needs three numeric parts split by '-', or parsing throws.
		Calendar now = Calendar.getInstance();
		String[] ymd = birthday.split("-");
		int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
		int month = now.get(Calendar.MONTH) + 1;
		// Calendar.MONTH is zero-based, hence the + 1 above before comparing with the one-based
		// month in the string.
		if (month < Integer.parseInt(ymd[1]) || (month == Integer.parseInt(ymd[1])
				&& now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2]))) {
			age--;
		}
		// A birthday in the future would give a negative age, so it is clamped to 0.
		return String.valueOf(Math.max(age, 0));
	}

	protected String getFormatConString(Calendar c) {
		int month = c.get(Calendar.MONTH);
		// Days before the cutoff keep the month's sign and later days take the next one. Month
		// index 0, day 15 gives CONSTELLATIONS[0], and day 25 gives CONSTELLATIONS[1]; month 11,
		// day 25 gives CONSTELLATIONS[12].
		return c.get(Calendar.DAY_OF_MONTH) < CONSTELLATION_DAYS[month] ? CONSTELLATIONS[month]
				: CONSTELLATIONS[month + 1];
	}

	/**
	 * Ends the whole app process at once, without the usual activity callbacks such as onDestroy.
	 */
	protected void killMyProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
