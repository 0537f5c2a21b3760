/*
 * Robolectric tests for the notification listener service and its settings screen, each starting
 * from reset singletons. The first posts a shadow's active notifications straight to
 * onNotificationPosted. It expects that only packages in NotificationFilter get a count in
 * BadgeStore and a badge broadcast. The second turns listener access on through the secure setting
 * and goes from PreferenceActivity to NotificationSettingActivity to add an app to the filter. It
 * then turns access off and expects badges cleared, one disabled broadcast, and the filter kept
 * across a singleton reset. Broadcasts are read back from ShadowApplication, which records every
 * intent sent.
 */
package com.syrorel.alauncher.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.activity.NotificationSettingActivity;
import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.model.NotificationFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenServiceTest {

    private Context context;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // Singletons live on across tests in one JVM, so filter and badge state left by an earlier
        // test is cleared before this one runs.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps the recorded broadcasts with the given action, in send order; an action never sent
     * gives an empty list.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : shadowApp.getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    @Test
    public void filteredPackageGetsStoredCountAndBadgeBroadcastUnfilteredNone() {
        // Only com.example.chat is filtered; com.example.other is posted too, as the unfiltered
        // control.
        NotificationFilter.getInstance().add("com.example.chat");
        NotificationListenService service = Robolectric.setupService(NotificationListenService.class);
        Notification notification = new Notification();
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification);
        shadowOf(service).addActiveNotification("com.example.chat", 2, notification);
        shadowOf(service).addActiveNotification("com.example.other", 3, notification);
        // Each notification is posted once, so the two chat notifications should give a count of 2
        // and one broadcast each, the last carrying the running total, 2.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            service.onNotificationPosted(sbn);
        }

        assertEquals(2, BadgeStore.getInstance().getCount("com.example.chat"));
        assertEquals(0, BadgeStore.getInstance().getCount("com.example.other"));
        List<Intent> badges = broadcasts(NotificationListenService.ACTION_BADGE_CHANGED);
        assertEquals(2, badges.size());
        Intent last = badges.get(1);
        assertEquals("com.example.chat", last.getStringExtra(NotificationListenService.EXTRA_PACKAGE));
        assertEquals(2, last.getIntExtra(NotificationListenService.EXTRA_COUNT, -1));
    }

    @Test
    public void settingsPickFilteredAppsAndClearBadgesWhenAccessIsTurnedOff() throws Exception {
        TestSupport.installApp("com.example.chat", "com.example.chat.Main", "Chat");
        AppLoader.getInstance().loadLauncherItems(context);
        // The secure setting holds the flattened names of enabled listener components; putting
        // this service's name there is what the screen is expected to read as access granted.
        String key = "enabled_notification_listeners";
        Settings.Secure.putString(context.getContentResolver(), key,
                new ComponentName(context, NotificationListenService.class).flattenToString());

        // Clicking the notification row starts the settings activity; its intent is taken from the
        // shadow so the screen is built from the same intent the app sent.
        Robolectric.buildActivity(PreferenceActivity.class).setup().get()
                .findViewById(R.id.setting_notification).performClick();
        ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(
                NotificationSettingActivity.class, shadowApp.getNextStartedActivity()).setup();
        NotificationSettingActivity screen = controller.get();
        assertTrue(((CheckBox) screen.findViewById(R.id.master_switch)).isChecked());
        // The app list fills only after queued main-thread work runs, so the looper is drained
        // before the rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Rows are matched by their label, so the test doesn't depend on list order; clicking that
        // row's checkbox should add its package to the filter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Chat".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText())) {
                list.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        assertTrue(NotificationFilter.getInstance().contains("com.example.chat"));
        // A stored count gives the access-off step something to clear.
        BadgeStore.getInstance().setCount("com.example.chat", 3);

        // Emptying the setting revokes access; the pause and resume make the screen check it
        // again.
        Settings.Secure.putString(context.getContentResolver(), key, "");
        controller.pause().resume();
        assertFalse(((CheckBox) screen.findViewById(R.id.master_switch)).isChecked());
        assertEquals(0, BadgeStore.getInstance().getCount("com.example.chat"));
        assertEquals(1, broadcasts(NotificationListenService.ACTION_LISTENER_DISABLED).size());

        // Destroying the screen and resetting singletons makes the filter load afresh, so the last
        // check shows the choice was kept outside memory.
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();
        assertTrue(NotificationFilter.getInstance().contains("com.example.chat"));
    }
}
