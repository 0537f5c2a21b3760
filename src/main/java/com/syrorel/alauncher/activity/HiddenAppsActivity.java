/*
 * Lists the apps kept in HiddenAppStore and lets the user unhide, launch or add them. Each load
 * takes a snapshot from the store and posts a refresh message; the handler copies the snapshot
 * into items, notifies the adapter and toggles the empty text. Removing an app saves the store,
 * reloads and flags a change, so onDestroy broadcasts Launcher.ACTION_RESET. Adding opens
 * SelectHiddenAppActivity, and returning from it triggers onResume, which reloads the list.
 */
package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.xlauncher.ActivityTracker;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.HiddenAppStore;
import com.syrorel.alauncher.view.SafeImageView;

import java.util.ArrayList;

public class HiddenAppsActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = HiddenAppsActivity.class.getSimpleName();
	private LayoutInflater inflater;
	private ListView listView;
	private TextView emptyView;
	private HiddenAppsAdapter adapter;
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	/**
	 * Set only by the remove listener; read in onDestroy to decide whether to broadcast.
	 */
	private boolean hasChanges;
	/**
	 * Read from the from3dtouch extra; when true the add screen opens without the open animation.
	 */
	private boolean launchedFrom3dTouch;
	/**
	 * Latest list read from the store; the handler copies it into items, so a null snapshot keeps
	 * the previous list.
	 */
	private ArrayList<AppInfo> hiddenSnapshot;
	private final int refreshWhat = 1;
	/**
	 * Created on the main thread, so refreshes run there on a later message pass rather than
	 * inside loadHiddenApps.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case refreshWhat: {
				if (null != HiddenAppsActivity.this.hiddenSnapshot) {
					items.clear();
					items.addAll(HiddenAppsActivity.this.hiddenSnapshot);
					adapter.notifyDataSetChanged();
				}

				// The empty text is shown exactly when the list has no entries.
				if ((items == null) || (items.size() == 0)) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
				break;
			}
			}
		}
	};

	View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The remove button's tag is the row's ViewHolder, rebound in getView so a reused row
			// names its current app.
			ViewHolder holder = (ViewHolder) v.getTag();
			HiddenAppStore.getInstance().remove(holder.app);
			HiddenAppStore.getInstance().save();
			loadHiddenApps();
			hasChanges = true;
		}
	};

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();

			// Boost entries are listed but not launched; other apps start by package and activity
			// name in a new task.
			if (holder.app.type != AppInfo.TYPE_BOOST) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(holder.app.packageName,
						holder.app.activityName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};

	private void initViews() {
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.hidden_apps_list);
		adapter = new HiddenAppsAdapter();
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		emptyView = (TextView) findViewById(R.id.hidden_apps_empty);
		findViewById(R.id.hidden_apps_add).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hidden_apps);
		initViews();
		launchedFrom3dTouch = getIntent().getBooleanExtra("from3dtouch", false);


	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
		// Reloading on each resume picks up apps hidden from SelectHiddenAppActivity.
		loadHiddenApps();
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
			Intent intent = new Intent(Launcher.ACTION_RESET);
			sendBroadcast(intent);
		}
	}

	/**
	 * The store is read at once, but the list only changes when the handler processes the message.
	 */
	private void loadHiddenApps() {
		this.hiddenSnapshot = HiddenAppStore.getInstance()
				.getHiddenApps();
		handler.sendEmptyMessage(refreshWhat);

	}

	class HiddenAppsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the copy the handler made, not the store's own list.
			return (null != items) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hidden_app, null);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.hidden_app_label);
				viewHolder.icon = (SafeImageView) convertView
						.findViewById(R.id.hidden_app_icon);
				viewHolder.removeButton = convertView
						.findViewById(R.id.hidden_app_remove);
				viewHolder.removeButton.setOnClickListener(removeClickListener);
				convertView.setTag(viewHolder);
				convertView.setOnClickListener(itemClickListener);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AppInfo info = items.get(position);
			viewHolder.app = info;
			viewHolder.label.setText(info.title);
			viewHolder.removeButton.setTag(viewHolder);
			Bitmap bitmap = info.icon;
			if (bitmap == null) {
				Log.e(TAG, "getView  get stored icon");
				bitmap = AppInfo.loadIcon(HiddenAppsActivity.this, info);
			}
			if (bitmap == null) {
				Log.e(TAG, "getView  generate new icon");
				bitmap = AppLoader.getInstance().getAppIcon(info);
			}
			viewHolder.icon.setImageBitmap(bitmap);
			return convertView;
		}
	}

	class ViewHolder {
		public SafeImageView icon; // app icon
		public TextView label;
		public View removeButton;
		public AppInfo app;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back : {
			finish();
			overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
			break;
		}
		case R.id.hidden_apps_add: {
			StatisticsLogger.logEvent("SETTING_SETTING_HIDDEN_APPS_ADD");
			startActivity(new Intent(this, SelectHiddenAppActivity.class));
			if (!launchedFrom3dTouch) {
				overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
			}
			
			break;
		}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		
	}
}
