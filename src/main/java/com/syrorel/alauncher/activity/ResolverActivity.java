package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prilerex.xlauncher.ActivityTracker;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.view.ResolveItemInflater;

/**
 * The app's own chooser of HOME apps, for devices whose system shows none: a tap starts the HOME
 * app chosen.
 */
public class ResolverActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resolver);
        findViewById(R.id.go_back).setOnClickListener(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.resolver_container);
        for (ResolveInfo info : ResolveItemInflater.getHomeApps()) {
            View item = ResolveItemInflater.inflate(this, info, container);
            item.setOnClickListener(this);
            container.addView(item);
        }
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
    public void onClick(View view) {
        if (view.getTag() instanceof ResolveInfo) {
            ActivityInfo info = ((ResolveInfo) view.getTag()).activityInfo;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setClassName(info.packageName, info.name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
