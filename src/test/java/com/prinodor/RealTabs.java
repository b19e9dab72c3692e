package com.prinodor;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabActivity, TabHost and ActivityGroup; these shadows take their place
 * (robolectric.properties) so that the framework's own tab code runs, as on a device. Only the
 * LocalActivityManager, which needs the device's ActivityThread, starts each tab's Activity through
 * Robolectric instead: created and resumed, its window shown inside the tab.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * One controller per tab id, kept for the manager's life, so returning to a tab resumes
		 * the same Activity instead of building a new one.
		 */
		private final Map<String, ActivityController<? extends android.app.Activity>> started = new HashMap<>();
		private ActivityController<? extends android.app.Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends android.app.Activity> controller = started.get(id);
			if (controller == null) {
				// The tab's intent must name its component class; an intent without a component
				// fails here.
				Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(android.app.Activity.class);
				controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				started.put(id, controller);
			}
			// Only one tab is resumed at a time: the one leaving is paused before the new one
			// resumes. Asking again for the current tab returns its window and touches no
			// lifecycle.
			if (current != controller) {
				if (current != null) {
					current.pause();
				}
				controller.resume();
				current = controller;
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			// null until a first tab has been started.
			return current == null ? null : current.get();
		}

		@Implementation
		protected android.app.Activity getActivity(String id) {
			ActivityController<? extends android.app.Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}
	}
}
