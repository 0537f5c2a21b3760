package com.syrorel.alauncher.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.prilerex.xlauncher.PermissionChecker;
import com.prilerex.xlauncher.PermissionRequester;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.ThemeManager;
import com.syrorel.alauncher.service.NotificationListenService;
import com.syrorel.alauncher.view.WorkSpace;

import java.util.ArrayList;

/**
 * The home screen: hosts the WorkSpace, loads the apps into it and keeps it up to date with
 * settings changes, installed and removed packages, badges and the missed-call and unread-SMS
 * counts.
 */
public class Launcher extends BaseActivity {

    /**
     * Sent by the settings screens when the home screen must reload its items.
     */
    public static final String ACTION_RESET = "com.syrorel.alauncher.ACTION_RESET";

    private static final Uri SMS_URI = Uri.parse("content://sms");

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS};

    private WorkSpace workSpace;
    private boolean resetPending;
    private boolean resumed;
    private boolean loading;
    private final Handler handler = new Handler();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_RESET.equals(action)) {
                resetPending = true;
                if (resumed) {
                    reload();
                }
            } else if (NotificationListenService.ACTION_BADGE_CHANGED.equals(action)) {
                workSpace.updateBadgeCount(intent.getIntExtra(NotificationListenService.EXTRA_COUNT, 0),
                        intent.getStringExtra(NotificationListenService.EXTRA_PACKAGE));
            } else if (NotificationListenService.ACTION_LISTENER_DISABLED.equals(action)) {
                workSpace.clearItemBadges();
            }
        }
    };

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loading || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            String pkg = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                for (AppInfo app : AppLoader.getInstance().loadPackageApps(Launcher.this, pkg)) {
                    AppLoader.getInstance().addApp(app);
                    workSpace.addItemToLastPage(app);
                }
            } else {
                AppLoader.getInstance().removePackageApps(pkg);
                workSpace.removePackageItems(pkg);
            }
        }
    };

    private final ContentObserver countObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            updateCounts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setUpWorkSpace();

        IntentFilter filter = new IntentFilter(ACTION_RESET);
        filter.addAction(NotificationListenService.ACTION_BADGE_CHANGED);
        filter.addAction(NotificationListenService.ACTION_LISTENER_DISABLED);
        registerReceiver(receiver, filter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, countObserver);
        getContentResolver().registerContentObserver(SMS_URI, true, countObserver);

        PermissionRequester.requestPermissions(this, PERMISSIONS, 1);
    }

    /**
     * Inflates the home screen anew, which reads the grid size, and loads the items into it.
     */
    private void setUpWorkSpace() {
        setContentView(R.layout.launcher);
        workSpace = (WorkSpace) findViewById(R.id.workspace);
        workSpace.refreshLayoutSize();
        // The pages sit below the status bar inset that the window applies; the layers the
        // WorkSpace places itself follow the same offset.
        final View pagesFrame = (View) findViewById(R.id.workspace_dim).getParent();
        pagesFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pagesFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                workSpace.setStatusBarHeight(pagesFrame.getPaddingTop());
                workSpace.requestLayout();
            }
        });
        loadItems();
    }

    /**
     * A load binds only into the home screen it was started for: one that a later reset replaced
     * is dropped, so that screen's own load shows each item once.
     */
    private void loadItems() {
        loading = true;
        final WorkSpace target = workSpace;
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Object> items = AppLoader.getInstance().loadLauncherItems(Launcher.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target == workSpace) {
                            bindItems(items);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Placed items go to their page or the dock first, so the unplaced ones fill the last page
     * after them.
     */
    private void bindItems(ArrayList<Object> items) {
        ArrayList<Object> unplaced = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) item;
                if (folder.page >= 0 || folder.page == -2) {
                    workSpace.addFolderInfo(folder);
                } else {
                    unplaced.add(folder);
                }
            } else {
                AppInfo app = (AppInfo) item;
                if (app.page >= 0 || app.page == -2) {
                    workSpace.addItemInfo(app);
                } else {
                    unplaced.add(app);
                }
            }
        }
        for (Object item : unplaced) {
            if (item instanceof FolderInfo) {
                workSpace.addFolderToLastPage((FolderInfo) item);
            } else {
                workSpace.addItemToLastPage((AppInfo) item);
            }
        }
        workSpace.onLoadComplete();
        loading = false;

        for (AppInfo app : AppLoader.getInstance().getAllApps()) {
            int count = BadgeStore.getInstance().getCount(app.packageName);
            if (count > 0) {
                workSpace.updateBadgeCount(count, app.packageName);
            }
        }
        updateCounts();
    }

    private void reload() {
        resetPending = false;
        LaucherApplication.getInstance().setNeedsReload(false);
        workSpace.onHide();
        setUpWorkSpace();
        workSpace.onShow();
    }

    /**
     * Missed calls go to the dialer's badge and unread messages to the messaging app's.
     */
    private void updateCounts() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            workSpace.setPhoneCallCount(count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "=?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}));
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            workSpace.setMessageCount(count(Uri.parse("content://sms/inbox"), "read=?", new String[]{"0"}));
        }
    }

    private int count(Uri uri, String where, String[] args) {
        int count = 0;
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{"_id"}, where, args, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (RuntimeException e) {
            // A device without that provider shows no count.
        }
        return count;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ThemeManager.getInstance().copyAssetThemes();
        }
        updateCounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (resetPending || LaucherApplication.getInstance().needsReload()) {
            reload();
        } else {
            workSpace.onShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        workSpace.onHide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        workSpace.onInvisible();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(packageReceiver);
        getContentResolver().unregisterContentObserver(countObserver);
    }

    @Override
    public void onBackPressed() {
        workSpace.onBackPressed();
    }
}
