/*
 * Shows a checklist of the launchable apps that were not hidden when the screen opened, leaving
 * out the settings tile, and turns each check into a change of HiddenAppStore that is saved at
 * once. The activity and its adapter share the apps list, built once in onCreate, and the
 * hasChanges flag, which the check listener sets and onDestroy reads. Unchecking a row takes the
 * app out of the store again.
 */
package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.xlauncher.ActivityTracker;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.HiddenAppStore;
import com.syrorel.alauncher.view.SafeImageView;

import java.util.ArrayList;

/**
 * Lists the apps not hidden yet; checking one hides it. The home screen reloads once, on destroy.
 */
public class SelectHiddenAppActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once in onCreate and never changed afterwards, so rows keep their order and an app
	 * hidden here stays listed until the screen is reopened.
	 */
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Set by any toggle, even one undone later; onDestroy sends the reset broadcast only when this
	 * is true.
	 */
	private boolean hasChanges;

	/**
	 * Each checkbox carries its AppInfo as its tag, so one shared listener serves every row.
	 * Saving after each toggle hands the change to storage at once, not only when the screen
	 * closes.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			AppInfo app = (AppInfo) button.getTag();
			if (checked) {
				HiddenAppStore.getInstance().add(app);
			} else {
				HiddenAppStore.getInstance().remove(app);
			}
			HiddenAppStore.getInstance().save();
			hasChanges = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_select);
		((TextView) findViewById(R.id.title)).setText(R.string.hide_apps);
		findViewById(R.id.go_back).setOnClickListener(this);
		for (AppInfo app : AppLoader.getInstance().getAllApps()) {
			// The settings tile stays, so the way back to these screens is never hidden.
			if (app.type != AppInfo.TYPE_HOME_SETTING && !HiddenAppStore.getInstance().isHidden(app.activityName)) {
				apps.add(app);
			}
		}
		((ListView) findViewById(R.id.list_view)).setAdapter(new AppsAdapter());
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hasChanges) {
			sendBroadcast(new Intent(Launcher.ACTION_RESET));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen with the close
		// animation pair.
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	class AppsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when the list has none to reuse, and every
			// field below is rebound either way.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_notification_setting_item, parent, false);
			}
			AppInfo app = apps.get(position);
			((TextView) convertView.findViewById(R.id.text1)).setText(app.title);
			((SafeImageView) convertView.findViewById(R.id.icon)).setImageBitmap(app.icon);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// Unhooked while the recycled row is bound, so binding changes no store.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setTag(app);
			// The check state comes from the store, not from the row, so a recycled row shows the
			// right state for its new app.
			checkBox.setChecked(HiddenAppStore.getInstance().isHidden(app.activityName));
			checkBox.setOnCheckedChangeListener(checkListener);
			return convertView;
		}
	}
}
