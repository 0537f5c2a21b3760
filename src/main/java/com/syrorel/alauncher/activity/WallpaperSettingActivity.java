/*
 * Lists every installed activity that handles ACTION_SET_WALLPAPER and opens the one the user
 * taps. readIntent queries the package manager and must run before initViews, whose populateList
 * adds one row per result to a plain LinearLayout rather than an adapter-backed list. Each row
 * carries its ResolveInfo as its tag, and the shared click listener uses it to launch that
 * activity by explicit class name in a new task. Back and the go-back button finish with a
 * slide-down animation.
 */
package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.ActivityTracker;
import com.syrorel.alauncher.model.AppLoader;

import java.util.List;

public class WallpaperSettingActivity extends BaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = WallpaperSettingActivity.class.getSimpleName();

    private List<ResolveInfo> resolveInfos;
    private LinearLayout listContainer;

    private LayoutInflater inflater;

    private boolean fromTouch;

    private void readIntent() {
       fromTouch = getIntent().getBooleanExtra("from3dtouch", false);
       Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
       // Rows appear in the order the package manager returns matches; flags of 0 apply no extra
       // filtering.
       resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
       if(resolveInfos != null && resolveInfos.size() == 0) {
       }
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        findViewById(R.id.go_back).setOnClickListener(this);
        listContainer = (LinearLayout)findViewById(R.id.wallpaper_app_container);
        populateList();
    }

    // Adds one row per wallpaper-picker activity, separated by thin dividers
    private void populateList() {
        // A null query result leaves the container as the layout defined it.
        if(resolveInfos != null) {
            PackageManager pm = getPackageManager();
            for(int i=0; i<resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                // Icon, label and launch all read activityInfo, so entries without it get no row.
                if(info == null || info.activityInfo == null) {
                    continue;
                }
                View item = inflater.inflate(R.layout.item_wallpaper_setting, null);
                // Every row gets the same fixed pixel height from the dimension resource, filling
                // the container's width.
                int itemHeight = getResources().getDimensionPixelSize(R.dimen.setting_item_height);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                ImageView icon = (ImageView)item.findViewById(R.id.icon);
                icon.setImageDrawable(AppLoader.getInstance().getActivityIcon(info.activityInfo));
                TextView titleTv = (TextView)item.findViewById(R.id.title);
                titleTv.setText(info.loadLabel(pm));
                item.setTag(info);
                item.setOnClickListener(itemClickListener);
                // A divider goes in only when the container already has a child, so starting from
                // an empty container three rows come out as row, divider, row, divider, row.
                if(listContainer.getChildCount() > 0) {
                    View divider = new View(this);
                    // An opaque light-grey line one pixel tall, inset 10 pixels on the left.
                    divider.setBackgroundColor(Color.argb(255, 221, 221, 221));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    dividerParams.leftMargin = 10;
                    listContainer.addView(divider, dividerParams);
                }
                listContainer.addView(item, linearLayoutParams);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallpaper_setting);

        readIntent();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_top_bottom_out, R.anim.fade_in);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.go_back) {
            finish();
            overridePendingTransition(R.anim.slide_top_bottom_out, R.anim.fade_in);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // populateList attaches this listener only to rows whose tag is a ResolveInfo with
            // non-null activityInfo.
            ResolveInfo resolveInfo = (ResolveInfo)view.getTag();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The target is named by package and class, so exactly the tapped app's activity
            // opens, under ACTION_MAIN rather than the queried action.
            intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            // FLAG_ACTIVITY_NEW_TASK runs the picker in its own task, and this screen stays open
            // underneath since nothing here calls finish.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_bottom_top_in, R.anim.fade_out);
        }
    };
}
