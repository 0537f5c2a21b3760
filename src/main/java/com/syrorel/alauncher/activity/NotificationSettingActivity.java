/*
 * Settings screen where the user turns the launcher's notification listener on through the system
 * settings and picks which apps' notifications are tracked. onCreate builds the list and loads
 * every app except dialer and messaging ones, then posts a handler message that refreshes the
 * adapter. Each row's checkbox adds or removes its package in the NotificationFilter singleton,
 * which is saved in onDestroy. onResume re-reads whether the listener service is enabled and syncs
 * the master switch and hint to it; if access was lost, badges are cleared and
 * ACTION_LISTENER_DISABLED is broadcast.
 */
package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.ActivityTracker;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.NotificationFilter;
import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.service.NotificationListenService;
import com.syrorel.alauncher.view.SafeImageView;

import java.util.ArrayList;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener{
    private final String logTag = NotificationSettingActivity.class.getSimpleName();
    private LayoutInflater inflater;
    private ListView listView;
    private CheckBox masterSwitch;
    private View hintView;

    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private final int refreshWhat = 1;
    /**
     * Runs on the thread that creates the activity; a refreshWhat message makes the adapter
     * redraw. It relies on adapter existing, which holds because initViews runs before loadApps in
     * onCreate.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case refreshWhat:
                    if(apps != null)
                        adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews(){
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);

        masterSwitch = (CheckBox) findViewById(R.id.master_switch);
        masterSwitch.setOnCheckedChangeListener(masterSwitchListener);
        hintView = findViewById(R.id.hint_layout);
        findViewById(R.id.setting_back).setOnClickListener(this);
    }

    /**
     * handleCheckChange is false while the code itself sets the master switch, so only user taps
     * open system settings. listenerEnabled keeps the last seen service state so a change from
     * enabled to disabled can be noticed.
     */
    boolean handleCheckChange, listenerEnabled;
    private CompoundButton.OnCheckedChangeListener masterSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The switch enables nothing by itself; it only opens the listener access screen, and
            // its shown state is reset from the real service state on the next onResume.
            if(handleCheckChange) {
                openNotificationSettings();
                if(checked) {
                    // The 1500 ms delay lets the system settings screen come up first, so the
                    // toast naming this app appears over it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String appLabel = getResources().getString(R.string.app_name);
                            String toastTxt = String.format(getResources().getString(R.string.notification_toast), appLabel);
                            Toast toast = Toast.makeText(NotificationSettingActivity.this, toastTxt, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }, 1500);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener itemSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row's ViewHolder set in getView; holder.app is reassigned on every
            // bind, so the package is the one the row currently shows.
            Object obj = buttonView.getTag();
            if(obj != null) {
                ViewHolder holder = (ViewHolder)obj;
                if(isChecked)
                    NotificationFilter.getInstance().add(holder.app.packageName);
                else
                    NotificationFilter.getInstance().remove(holder.app.packageName);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_setting);
        initViews();
        loadApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Filter changes are held in memory while toggling and persisted only here.
        NotificationFilter.getInstance().save();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
        refreshNotificationState();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    private void refreshNotificationState() {
        // The service state is only checked on API 18 and above; below that the switch is left
        // alone and listenerEnabled stays false, so the hint stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handleCheckChange = false;

            if (NotificationListenService.isEnabled(NotificationSettingActivity.this)) {
                //if listener is enabled
                listenerEnabled = true;
                masterSwitch.setChecked(true);
            } else {
                // Only an enabled-to-disabled change triggers cleanup: a first resume finds access
                // granted and sets true, then after the user revokes it and returns, this branch
                // clears stored badges and tells listeners once.
                if(listenerEnabled) {
                    BadgeStore.getInstance().clear();
                    sendBroadcast(new Intent(NotificationListenService.ACTION_LISTENER_DISABLED));
                }
                listenerEnabled = false;
                masterSwitch.setChecked(false);
            }

            handleCheckChange = true;
        }
        updateHintVisibility();
    }

    private void openNotificationSettings() {
        // FLAG_ACTIVITY_NEW_TASK starts the system screen in its own task; returning brings the
        // user back here, where onResume re-checks access.
        final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void updateHintVisibility() {
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the list does not
        // shift when access changes.
        if(this.listenerEnabled)
            this.hintView.setVisibility(View.VISIBLE);
        else
            this.hintView.setVisibility(View.INVISIBLE);
    }

    private void loadApps() {
        apps.clear();
        ArrayList<AppInfo> appInfos = AppLoader.getInstance().getAllApps();
        if(appInfos != null) {
            for(AppInfo app : appInfos) {
                // The dialer (TYPE_DIALER) and messaging (TYPE_MESSAGING) apps are left out, as their badges come
                // from the call log and the SMS inbox; ordinary apps (type 0) are listed.
                if(app.type != AppInfo.TYPE_DIALER && app.type != AppInfo.TYPE_MESSAGING)
                    apps.add(app);
            }
        }
        // The refresh goes through the handler, so notifyDataSetChanged runs on a later pass of
        // the message loop instead of inside onCreate.
        handler.sendEmptyMessage(refreshWhat);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_down);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.setting_back){
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_down);
        }
    }

    class ViewHolder {
        public AppInfo app;
        public TextView title;
        public SafeImageView icon;
        public CheckBox checkBox;
    }

    NotificationAdapter adapter;
    /**
     * Rows read straight from apps by position; getItem and getItemId return fixed values that
     * nothing here uses.
     */
    class NotificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps != null? apps.size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder ;
            if(view == null) {
                view = inflater.inflate(R.layout.layout_notification_setting_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.text1);
                holder.icon = (SafeImageView)view.findViewById(R.id.icon);
                holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                // The listener is attached once per inflated view and follows the view through
                // recycling, finding the current app through the holder tag.
                holder.checkBox.setOnCheckedChangeListener(itemSwitchListener);
                holder.checkBox.setTag(holder);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            AppInfo app = apps.get(i);
            holder.app = app;
            holder.title.setText(app.title);

            Bitmap icon = app.icon;
            // Icons fall back in order: the bitmap already on the AppInfo, then the stored icon,
            // then one generated by AppLoader.
            if(icon == null) {
                Log.e(logTag, "getView  get stored icon");
                icon = AppInfo.loadIcon(NotificationSettingActivity.this, app);
            }

            if(icon == null) {
                Log.e(logTag, "getView  generate new icon");
                icon = AppLoader.getInstance().getAppIcon(app);
            }
            holder.icon.setImageBitmap(icon);

            // holder.app is assigned before this, so when rebinding a recycled checkbox fires
            // itemSwitchListener, it writes this same package back with the state it already has
            // in the filter.
            if(NotificationFilter.getInstance().contains(app.packageName))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            return view;
        }
    }
}
