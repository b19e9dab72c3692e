package com.prinodor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prinodor.activity.MainActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.service.NioService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (README: the start commands): the stubs/ server, then either the tab app
 * (the launcher StartActivity, then the tab screen; target/start.png) or the sliding-menu app
 * (MainActivity for a user signed up through the app's screens; target/menu.png). Prints the texts
 * the screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The stub server must be up before any screen makes a request.
		Host.server();
		MainTabsActivityN tabs = Host.start();
		// This gives background loads time to fill the screen before the picture is taken.
		Host.settle(3000);
		show(tabs, "target/start.png");
	}

	@Test
	public void menu() throws Exception {
		Host.server();
		// nanoTime makes the address unique, so repeated runs against the same server do not
		// collide with an earlier account.
		Host.signUpWithWeibo("menu" + System.nanoTime() + "@mail.example");
		// Robolectric only records the start of the chat service during sign-up. The service is
		// built from that intent here, so the menu sees it running.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<NioService> service = Robolectric.buildService(NioService.class, chat).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(3000);
		show(main, "target/menu.png");
		// The service is destroyed so it does not outlive the test.
		service.destroy();
	}

	private static void show(Activity activity, String png) throws Exception {
		View screen = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		Host.texts(screen, texts);
		System.out.println("Screen texts: " + texts);
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png);
	}
}
