/*
 * Runs the launcher's settings screen. Tapping a row either opens another screen or starts a
 * SingleSelectActivity chooser, preselecting the item that matches the setting's current value.
 * The chooser's listener maps the chosen index back to a value, saves it with PrefUtil and, for
 * layout-related settings, broadcasts Launcher.ACTION_RESET. onCreate fills the label arrays,
 * binds the views and builds the icon style list, and those arrays must be ready before any
 * chooser is shown. onResume reloads the stored settings into the fields and row texts, so the
 * screen reflects changes made while another screen was in front.
 */
package com.syrorel.alauncher.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.prilerex.xlauncher.ActivityTracker;
import com.prilerex.xlauncher.AppUtil;
import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.DeviceUtil;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.prilerex.xlauncher.UpdateChecker;
import com.prilerex.xlauncher.UpdateChecker.UpdateCallback;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.activity.SingleSelectActivity.OnItemSelectedListener;
import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.TransitionStyles;
import com.syrorel.alauncher.model.PrefUtil;
import com.syrorel.alauncher.model.ThemeInfo;
import com.syrorel.alauncher.model.ThemeManager;
import com.syrorel.alauncher.view.ResolveItemInflater;

import java.util.ArrayList;

/**
 * The activity is its own click listener: initViews registers it on each row, and onClick
 * dispatches on the view id.
 */
public class PreferenceActivity extends BaseActivity implements OnClickListener {

    /**
     * The touch hint values 0 and 1 double as positions in touchHintLabels, because
     * loadTouchHintMode and show3DTouchHintDialog use touchHintMode directly as an index.
     */
    public static int TOUCH_HINT_ON = 0;
    public static int TOUCH_HINT_OFF = 1;

    /**
     * These are the two values stored under prefTextColorValue; loadTextColor falls back to
     * TEXT_COLOR_WHITE when nothing is stored.
     */
    public static int TEXT_COLOR_WHITE = 0;
    public static int TEXT_COLOR_BLACK = 1;

    /**
     * Each level equals its own position (level 3 sits at index 3), so the chosen index, the
     * stored level and the case labels in loadSmartBoostLevel all line up.
     */
    public static int[] smartBoostLevels = new int[]{
            0,1,2,3,4,5
    };
    /**
     * This array is static, so it is shared by all instances, and each onCreate refills its six
     * entries with strings for the current locale, in the same order as smartBoostLevels.
     */
    public static String[] smartBoostLabels = new String[smartBoostLevels.length];

    /**
     * The default launcher checkbox only reacts to taps while handleCheckChange is true;
     * refreshDefaultLauncherState clears the flag around its own setChecked calls.
     */
    CheckBox defaultLauncherCheckBox;
    boolean handleCheckChange;
    
    int textColor;
    TextView textColorText;
    
    int effectStyle;
    TextView effectText;
    
    /**
     * A null value means the built-in style; otherwise it holds the themeId of one of the
     * ThemeInfo entries in iconStyleList.
     */
    String iconStylePackage;
    ArrayList<ThemeInfo> iconStyleList;
    View iconStyleRow;
    TextView iconStyleText;
    
    int iconSize;
    /**
     * These are the seven size levels, in the same order as iconSizeNames, so chooser position i
     * stands for iconSizes[i]; the text size chooser reuses the same levels.
     */
    int[] iconSizes = new int[] {
            ScreenLayoutConfig.sizeLevelSmall, ScreenLayoutConfig.sizeLevelMediumSmall, ScreenLayoutConfig.sizeLevelMedium, ScreenLayoutConfig.sizeLevelMediumLarge,
            ScreenLayoutConfig.sizeLevelLarge, ScreenLayoutConfig.sizeLevelExtraLarge, ScreenLayoutConfig.sizeLevelHuge
    };
    /**
     * These labels serve both the icon size and the text size choosers, and loadIconSize and
     * loadTextSize also index them directly by the stored size value.
     */
    String[] iconSizeNames = {"XXS", "XS", "S", "M", "L", "XL", "XXL"};
    TextView iconSizeText;
    
    int textSize;
    TextView textSizeText;
    
    int smartBoostLevel;
    TextView smartBoostText;
    
    int adSetting;
    TextView adSettingText;
    /**
     * A stored 0 is shown as "display on" and a stored 1 as "display off", matching the label
     * order set in onCreate.
     */
    int[] adSettingValues = new int[] {
            0, 1
    };
    String[] adSettingLabels = new String[adSettingValues.length];
    /**
     * onCreate fills both arrays; the second description stays null, so only the first option
     * carries a description line.
     */
    String[] adSettingDescriptions = new String[adSettingValues.length];
    
    int[] textColorValues = new int[]{
            TEXT_COLOR_WHITE,
            TEXT_COLOR_BLACK
    };
    String[] textColorLabels = new String[textColorValues.length];
    
    private void show3DTouchHintDialog() {
        // touchHintMode is passed straight through as the preselected position, which works
        // because the hint values equal their positions.
        int index = touchHintMode;
        StatisticsLogger.logEvent("3D_TOUCH_HINT");
        // The message is the hint text followed by the apps label in double quotes.
        String message = getString(R.string.un_3dtouch_hint_message) + "\"" + getString(R.string.apps)
                + "\"";
        SingleSelectActivity.start(
                this,
                getString(R.string.un_3dtouch_hint),
                message,
                touchHintLabels,
                index,
                touchHintListener);
    }
    
    private void showAdSettingDialog() {
        // If the stored value is not in adSettingValues, index stays 0 and the first option is
        // preselected; the same fallback applies in every chooser below that searches its value
        // array.
        int index = 0;
        for (int i = 0; i < adSettingValues.length; i++) {
            if (adSetting == adSettingValues[i]) {
                index = i;
                break;
            }
        }
        // This overload also takes a per-item description array, which is parallel to
        // adSettingLabels.
        SingleSelectActivity.start(
                this,
                getString(R.string.un_ad_display),
                null,
                adSettingLabels,
                adSettingDescriptions,
                index,
                adSettingListener);
    }
    
    private void showTextSizeDialog() {
        int index = 0;
        for (int i = 0; i < iconSizes.length; i++) {
            // The text size is matched against iconSizes because text and icon sizes share the
            // same levels and labels.
            if (textSize == iconSizes[i]) {
                index = i;
                break;
            }
        }
        SingleSelectActivity.start(
                this,
                getString(R.string.un_text_size),
                null,
                iconSizeNames,
                index,
                textSizeListener);
    }
    
    private void initViews() {
        // Every clickable row routes to onClick, which picks the action by view id.
        findViewById(R.id.back).setOnClickListener(this);
        iconStyleRow = findViewById(R.id.setting_icon_style);
        iconStyleRow.setOnClickListener(this);
        findViewById(R.id.setting_icon_size).setOnClickListener(this);
        findViewById(R.id.setting_text_size).setOnClickListener(this);
        findViewById(R.id.rate_app).setOnClickListener(this);
        findViewById(R.id.setting_effect).setOnClickListener(this);
        findViewById(R.id.setting_page_app_row).setOnClickListener(this);
        findViewById(R.id.setting_page_app_column).setOnClickListener(this);
        findViewById(R.id.setting_dock_app_column).setOnClickListener(this);
        findViewById(R.id.setting_text_color).setOnClickListener(this);
        findViewById(R.id.setting_wallpaper).setOnClickListener(this);
        findViewById(R.id.setting_smart_boost).setOnClickListener(this);
        findViewById(R.id.setting_hidden_apps).setOnClickListener(this);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
        findViewById(R.id.setting_ad_display).setOnClickListener(this);
        findViewById(R.id.setting_touch_hint).setOnClickListener(this);
        findViewById(R.id.setting_restart_launcher).setOnClickListener(this);
        // The checkbox listener is attached here, but handleCheckChange stays false until the
        // first refreshDefaultLauncherState. Changes before then are ignored.
        defaultLauncherCheckBox = (CheckBox) findViewById(R.id.setting_default_launcher_checkbox);
        // Listeners attached here can fire only after the view lookups in this method have
        // completed.
        defaultLauncherCheckBox.setOnCheckedChangeListener(checkChangeListener);
        findViewById(R.id.setting_notification).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.setting_version_text);
        version.setText(AppUtil.getVersionName(this));
        textColorText = (TextView) findViewById(R.id.setting_text_color_text);
        effectText = (TextView) findViewById(R.id.setting_effect_text);
        iconStyleText = (TextView) findViewById(R.id.setting_icon_style_text);
        iconSizeText = (TextView) findViewById(R.id.setting_icon_size_text);
        textSizeText = (TextView) findViewById(R.id.setting_text_size_text);
        smartBoostText = (TextView) findViewById(R.id.setting_smart_boost_text);
        adSettingText = (TextView) findViewById(R.id.setting_ad_display_text);
        // The page, dock and touch hint text views are declared further down the class, next to
        // the dialogs that use them.
        pageRowText = (TextView) findViewById(R.id.setting_page_app_row_text);
        pageColumnText = (TextView) findViewById(R.id.setting_page_app_column_text);
        dockColumnText = (TextView) findViewById(R.id.setting_dock_app_column_text);
        touchHintText = (TextView) findViewById(R.id.setting_touch_hint_text);
    }
    
    // 加载特效设置
    private void loadEffectStyle() {
        // effectStyle is a position in TransitionStyles' name list, defaulting to 0, and
        // showEffectStyleDialog uses it directly as the preselected item.
        effectStyle = PrefUtil.getInt(this, AppConstants.prefEffects,
                0);
        effectText.setText(TransitionStyles.getName(effectStyle));
    }
    
    // 加载触摸提示设置
    private void loadTouchHintMode() {
        touchHintMode = PrefUtil.getInt(this,
                AppConstants.prefTouch3dHint, 0);
        // The stored mode indexes touchHintLabels directly, so it must be 0 or 1.
        touchHintText.setText(touchHintLabels[touchHintMode]);
    }
    
    // 加载每页行的数目
    private void loadPageRowCount() {
        pageRowCount = PrefUtil.getInt(this, AppConstants.prefPageAppRow,
                ScreenLayoutConfig.defaultPageRowCount);
        // When nothing is stored, the row count falls back to
        // ScreenLayoutConfig.defaultPageRowCount; the column loaders below follow the same pattern
        // with their own defaults.
        pageRowText.setText(String.valueOf(pageRowCount));
    }
    
    // 加载每页列的数目
    private void loadPageColumnCount() {
        pageColumnCount = PrefUtil.getInt(this, AppConstants.prefPageAppColumn,
                ScreenLayoutConfig.defaultPageColumnCount);
        pageColumnText.setText(String.valueOf(pageColumnCount));
    }
    
    // 加载 Dock 列的数目
    private void loadDockColumnCount() {
        dockColumnCount = PrefUtil.getInt(this, AppConstants.prefDockAppColumn,
                ScreenLayoutConfig.defaultDockColumnCount);
        dockColumnText.setText(String.valueOf(dockColumnCount));
    }
    
    // 加载字体颜色设置
    private void loadTextColor() {
        textColor = PrefUtil.getInt(this, AppConstants.prefTextColorValue,
                TEXT_COLOR_WHITE);
        // A stored value that is neither white nor black leaves the row text as it was.
        if (textColor == TEXT_COLOR_WHITE) {
            textColorText.setText(R.string.un_text_color_white);
        } else if (textColor == TEXT_COLOR_BLACK) {
            textColorText.setText(R.string.un_text_color_black);
        }
    }
    
    // 加载内部图标风格的列表
    private void loadIconStyleList() {
        // ThemeManager may return null or an empty list, and both cases take the else branch.
        iconStyleList = ThemeManager.getInstance().getThemes();
        if (iconStyleList != null && iconStyleList.size() != 0) {
            iconStyleRow.setVisibility(View.VISIBLE);
            // Slot 0 holds the built-in style (AppConstants.osName), and theme i sits at slot i + 1.
            // For example, 3 themes give 4 names. showIconStyleDialog and iconStyleListener rely
            // on this offset of one.
            iconStyleNames = new String[iconStyleList.size() + 1];
            iconStyleNames[0] = AppConstants.osName;
            for (int i = 0; i < iconStyleList.size(); i++) {
                ThemeInfo info = iconStyleList.get(i);
                iconStyleNames[i + 1] = info.themeName;
            }
        } else {
            // With no themes available, this asks ThemeManager to load installed themes and hides
            // the row, leaving iconStyleNames null. In this class the method runs only from
            // onCreate, so the row stays hidden for the life of this activity instance.
            ThemeManager.getInstance().loadInstalledThemes();
            iconStyleRow.setVisibility(View.GONE);
        }
    }
    
    private void updateIconStyleText() {
        // When the row is hidden there are no names to show, so the text is left untouched.
        if (iconStyleList == null || iconStyleList.size() == 0) {
            return;
        }
        // A null preference means the built-in style, shown from slot 0.
        iconStylePackage = PrefUtil.getString(this,
                AppConstants.prefCurTheme, null);
        if (iconStylePackage != null) {
            // Get icon style name
            for (int i = 0; i < iconStyleList.size(); i++) {
                ThemeInfo iconStyle = iconStyleList.get(i);
                if (iconStylePackage.equals(iconStyle.themeId)) {
                    iconStyleText.setText(iconStyle.themeName);
                    return;
                }
            }
        } else {
            iconStyleText.setText(iconStyleNames[0]);
        }
    }

    private void loadAdSetting() {
        adSetting = PrefUtil.getInt(this, AppConstants.prefAdDisplay,
                0);
        // Values other than 0 and 1 leave the row text unchanged.
        if (adSetting == 0) {
            adSettingText.setText(R.string.un_display_on);
        } else if (adSetting == 1) {
            adSettingText.setText(R.string.un_display_off);
        }
    }
    
    private void loadSmartBoostLevel() {
        smartBoostLevel = PrefUtil.getInt(this,
                AppConstants.prefSmartBoost, 0);
        // The cases follow smartBoostLevels, 0 through 5, in the same order as smartBoostLabels;
        // any other stored value leaves the text as it is.
        switch (smartBoostLevel) {
        case 0:
            smartBoostText.setText(R.string.un_smart_boost_never);
            break;
        case 1:
            smartBoostText.setText(R.string.un_smart_boost_60);
            break;
        case 2:
            smartBoostText.setText(R.string.un_smart_boost_70);
            break;
        case 3:
            smartBoostText.setText(R.string.un_smart_boost_80);
            break;
        case 4:
            smartBoostText.setText(R.string.un_smart_boost_90);
            break;
        case 5:
            smartBoostText.setText(R.string.un_smart_boost_allways);
            break;
        default:
            break;
        }
    }
    
    private void loadIconSize() {
        // When nothing is stored, the icon size defaults to sizeLevelMediumLarge.
        iconSize = PrefUtil.getInt(this, AppConstants.prefIconSize,
                ScreenLayoutConfig.sizeLevelMediumLarge);
        // The stored level is used directly as a position in iconSizeNames, so it must fall within
        // 0 to 6.
        iconSizeText.setText(iconSizeNames[iconSize]);
    }
    
    private void loadTextSize() {
        textSize = PrefUtil.getInt(this, AppConstants.prefLabelSize,
                ScreenLayoutConfig.sizeLevelMediumLarge);
        // The text size follows the same rule: its stored level indexes iconSizeNames directly.
        textSizeText.setText(iconSizeNames[textSize]);
    }

    /**
     * If the system resolver is unavailable, the whole default launcher row is hidden. Otherwise
     * the row is shown only while another package is the default home app, and the checkbox
     * mirrors whether this app is the default.
     */
    private void refreshDefaultLauncherState() {
        if (!hasResolverActivity()) {
            findViewById(R.id.setting_default_launcher).setVisibility(View.GONE);
        } else {
            // The gate is cleared so that the setChecked calls below do not open the launcher
            // chooser.
            handleCheckChange = false;
            String pk = AppUtil.getDefaultLauncherPackage(this);
            if (getPackageName().equals(pk)) {
                defaultLauncherCheckBox.setChecked(true);
                findViewById(R.id.setting_default_launcher).setVisibility(View.GONE);
            } else {
                findViewById(R.id.setting_default_launcher).setVisibility(View.VISIBLE);
                defaultLauncherCheckBox.setChecked(false);
            }
            // Taps are handled again only after the checkbox reflects the real state.
            handleCheckChange = true;
        }
    }
    
    private void hideNotificationOnOldSdk() {
        // Below API level 18 (JELLY_BEAN_MR2), the notification settings row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.setting_notification).setVisibility(View.GONE);
        }
    }
    
    Handler handler = new Handler();

    /**
     * This asks PackageManager whether the platform's internal ResolverActivity resolves as an
     * explicit component with MATCH_DEFAULT_ONLY; a null ResolveInfo means it does not.
     */
    private boolean hasResolverActivity() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    private void openLauncherChooser() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task, separate from this settings
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        startActivity(intent);
        
        // On devices before Lollipop where DeviceUtil.hasHomeChooser() is false, the app's own
        // ResolverActivity is started on top of the system one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !DeviceUtil.hasHomeChooser()) {
            Intent i = new Intent(this, ResolverActivity.class);
            startActivity(i);
        }
    }
    
    /**
     * This listener is created when the activity is constructed, and initViews attaches it to the
     * default launcher checkbox.
     */
    OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // This acts only on a user tap that checks the box, because
            // refreshDefaultLauncherState clears handleCheckChange around its own setChecked
            // calls. Unchecking the box does nothing.
            if (handleCheckChange && checked) {
                openLauncherChooser();
            }
        }
    };
    
    private void rateApp() {
        StatisticsLogger.logEvent("SETTING_RATE");
        // If AppLoader knows the market app, the details URI is pinned to that package with
        // setPackage; otherwise a web store URL is opened by whatever app handles it.
        if (AppLoader.getInstance().hasPackage(AppConstants.marketPackageName)) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage(AppConstants.marketPackageName);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
    
    // 页面设置
    int pageRowCount;
    TextView pageRowText;
    /**
     * The values and labels are parallel, so the chosen position i gives pageRowValues[i].
     */
    int[]  pageRowValues = {4, 5, 6};
    String[] pageRowLabels = {"4", "5", "6"};
    private void showPageRowDialog() {
        int index = 0;
        for (int i = 0; i < pageRowValues.length; i++) {
            if (pageRowCount == pageRowValues[i]) {
                index = i;
                break;
            }
        }
        StatisticsLogger.logEvent("SETTING_PAGE_APP_ROW");
        SingleSelectActivity.start(
                this,
                getString(R.string.un_page_row_title),
                null,
                pageRowLabels,
                index,
                pageRowListener);
    }
    
    int pageColumnCount;
    TextView pageColumnText;
    /**
     * These column values and labels are shared by the page column and dock column choosers.
     */
    int[]  columnValues = {4, 5};
    String[] columnLabels = {"4", "5"};
    private void showPageColumnDialog() {
        int index = 0;
        for (int i = 0; i < columnValues.length; i++) {
            if (pageColumnCount == columnValues[i]) {
                index = i;
                break;
            }
        }
        StatisticsLogger.logEvent("SETTING_PAGE_APP_COLUMN");
        SingleSelectActivity.start(
                this,
                getString(R.string.un_page_column_title),
                null,
                columnLabels,
                index,
                pageColumnListener);
    }
    
    int dockColumnCount;
    TextView dockColumnText;
    private void showDockColumnDialog() {
        int index = 0;
        for (int i = 0; i < columnValues.length; i++) {
            if (dockColumnCount == columnValues[i]) {
                index = i;
                break;
            }
        }
        StatisticsLogger.logEvent("SETTING_DOCK_APP_COLUMN");
        SingleSelectActivity.start(
                this,
                getString(R.string.un_dock_column_title),
                null,
                columnLabels,
                index,
                dockColumnListener);
    }
    
    private void showSmartBoostDialog() {
        int index = 0;
        for (int i = 0; i < smartBoostLevels.length; i++) {
            if (smartBoostLevel == smartBoostLevels[i]) {
                index = i;
                break;
            }
        }
        StatisticsLogger.logEvent("SETTING_SMART_BOOST");
        SingleSelectActivity.start(
                this,
                getString(R.string.un_smart_boost_title),
                getString(R.string.auto_optimize_hint),
                smartBoostLabels,
                index,
                smartBoostListener);
    }
    
    private void showTextColorDialog() {
        int index = 0;
        for (int i = 0; i < textColorValues.length; i++) {
            if (textColor == textColorValues[i]) {
                index = i;
                break;
            }
        }
        StatisticsLogger.logEvent("SETTING_TEXT_COLOR");
        SingleSelectActivity.start(
                this,
                getString(R.string.un_text_color_title),
                null,
                textColorLabels,
                index,
                textColorListener);
    }
    
    private void showIconStyleDialog() {
        int index = 0;
        // With no stored theme the built-in slot 0 is preselected, and a stored id that matches
        // nothing also falls back to 0.
        if (iconStylePackage != null) {
            // iconStylePackage is only non-null after updateIconStyleText or iconStyleListener has
            // run with a non-empty iconStyleList, so the list is present here.
            for (int i = 0; i < iconStyleList.size(); i++) {
                ThemeInfo iconStyle = iconStyleList.get(i);
                if (iconStyle.themeId.equals(iconStylePackage)) {
                    // The +1 skips the built-in entry at slot 0; for example, the theme at list
                    // index 2 appears at chooser position 3.
                    index = i + 1;
                    break;
                }
            }
        }
        SingleSelectActivity.start(
                this,
                getString(R.string.un_icon_style_title),
                null,
                iconStyleNames,
                index,
                iconStyleListener);
    }
    
    private void showIconSizeDialog() {
        int index = 0;
        for (int i = 0; i < iconSizes.length; i++) {
            if (iconSize == iconSizes[i]) {
                index = i;
                break;
            }
        }
        SingleSelectActivity.start(
                this,
                getString(R.string.un_icon_size),
                null,
                iconSizeNames,
                index,
                iconSizeListener);
    }
    
    private void showEffectStyleDialog() {
        // effectStyle is already a chooser position, so no search is needed.
        int index = effectStyle;
        // This overload passes icon resource ids next to the effect names.
        SingleSelectActivity.start(
                this,
                getString(R.string.un_effect_style),
                null,
                TransitionStyles.getNames(),
                TransitionStyles.getIconIds(),
                index,
                effectListener);
    }

    /**
     * Each layout listener ignores positions outside its value array. It logs the new count,
     * stores it, sets the application's reload flag and broadcasts Launcher.ACTION_RESET.
     */
    OnItemSelectedListener pageRowListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < pageRowValues.length) {
                int newCount = pageRowValues[index];
                if (newCount == 4) {
                    StatisticsLogger.logEvent("SETTING_PAGE_APP_ROW4");
                } else if (newCount == 5) {
                    StatisticsLogger.logEvent("SETTING_PAGE_APP_ROW5");
                } else if (newCount == 6) {
                    StatisticsLogger.logEvent("SETTING_PAGE_APP_ROW6");
                }
                pageRowCount = newCount;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefPageAppRow, newCount);
                // This flag on LaucherApplication is set only by the page and dock layout
                // listeners, not by the icon size or text size listeners.
                LaucherApplication.getInstance().setNeedsReload(true);
                
                Intent i = new Intent(Launcher.ACTION_RESET);
                PreferenceActivity.this.sendBroadcast(i);
            }
        }
        
    };
    
    /**
     * This listener works the same way as pageRowListener but uses the shared columnValues, so
     * position 1 stores 5 columns.
     */
    OnItemSelectedListener pageColumnListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < columnValues.length) {
                int newCount = columnValues[index];
                if (newCount == 4) {
                    StatisticsLogger.logEvent("SETTING_PAGE_APP_COLUMN4");
                } else if (newCount == 5) {
                    StatisticsLogger.logEvent("SETTING_PAGE_APP_COLUMN5");
                }
                pageColumnCount = newCount;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefPageAppColumn,
                        newCount);
                LaucherApplication.getInstance().setNeedsReload(true);
                
                Intent i = new Intent(Launcher.ACTION_RESET);
                PreferenceActivity.this.sendBroadcast(i);
            }
        }
        
    };
    
    /**
     * The dock column listener reads the same columnValues as the page columns but stores under
     * prefDockAppColumn.
     */
    OnItemSelectedListener dockColumnListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < columnValues.length) {
                int newCount = columnValues[index];
                if (newCount == 4) {
                    StatisticsLogger.logEvent("SETTING_DOCK_APP_COLUMN4");
                } else if (newCount == 5) {
                    StatisticsLogger.logEvent("SETTING_DOCK_APP_COLUMN5");
                }
                dockColumnCount = newCount;
                PrefUtil.putInt(PreferenceActivity.this, AppConstants.prefDockAppColumn,
                        newCount);
                LaucherApplication.getInstance().setNeedsReload(true);
                
                Intent i = new Intent(Launcher.ACTION_RESET);
                PreferenceActivity.this.sendBroadcast(i);
            }
        }
        
    };
    
    /**
     * The boost level is only logged and stored; no broadcast is sent. The row text is not set
     * here and is refreshed by loadSmartBoostLevel in onResume.
     */
    OnItemSelectedListener smartBoostListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < smartBoostLevels.length) {
                int newLevel = smartBoostLevels[index];
                switch (newLevel) {
                case 0:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_NEVER");
                    break;
                case 1:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_60");
                    break;
                case 2:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_70");
                    break;
                case 3:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_80");
                    break;
                case 4:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_90");
                    break;
                case 5:
                    StatisticsLogger.logEvent("SETTING_SMART_BOOST_ALLWAYS");
                    break;
                default:
                    break;
                }
                smartBoostLevel = newLevel;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefSmartBoost, newLevel);
            }
        }
        
    };
    
    OnItemSelectedListener textColorListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < textColorValues.length) {
                int color = textColorValues[index];
                // Any color other than white is logged as black, since only two values exist.
                if (color ==TEXT_COLOR_WHITE) {
                    StatisticsLogger.logEvent("SETTING_TEXT_COLOR_WHITE");
                } else {
                    StatisticsLogger.logEvent("SETTING_TEXT_COLOR_BLACK");
                }
                // Like the boost level, the new color reaches the row text only through
                // loadTextColor on the next onResume.
                textColor = color;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefTextColorValue, color);
            }
        }
        
    };
    /**
     * This array is built by loadIconStyleList with the built-in name at slot 0, and it stays null
     * when no themes were found.
     */
    String[] iconStyleNames;
    /**
     * Position 0 maps to null, the built-in style, and position n maps to iconStyleList.get(n -
     * 1). The choice is saved and then applied through ThemeManager. There is no bounds check, so
     * the position must lie within iconStyleNames.
     */
    OnItemSelectedListener iconStyleListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index == 0){
                iconStylePackage = null;
            } else {
                iconStylePackage = iconStyleList.get(index - 1).themeId;
            }
            PrefUtil.putString(
                    PreferenceActivity.this,
                    AppConstants.prefCurTheme,
                    iconStylePackage);
            ThemeManager.getInstance().applyTheme(PreferenceActivity.this, iconStylePackage);
            // Events are chosen by matching the display name against fixed strings; any other
            // theme name logs nothing.
            if (iconStyleNames[index].equals("OS11")) {
                StatisticsLogger.logEvent("UMEVENT_SETTING_ICON_STYLE_OS9");
            } else if (iconStyleNames[index].equals("Marshmallow")) {
                StatisticsLogger.logEvent("UMEVENT_SETTING_ICON_STYLE_MARSHMALLOW");
            } else if (iconStyleNames[index].equals("Cute")) {
                StatisticsLogger.logEvent("UMEVENT_SETTING_ICON_STYLE_CUTE");
            } else if (iconStyleNames[index].equals("Flat")) {
                StatisticsLogger.logEvent("UMEVENT_SETTING_ICON_STYLE_FLAT");
            }
        }
        
    };
    /**
     * Unlike the page layout listeners, the icon size listener broadcasts a reset without setting
     * the application's reload flag.
     */
    OnItemSelectedListener iconSizeListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            if (index < iconSizes.length) {
                int newSize = iconSizes[index];
                iconSize = newSize;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefIconSize, newSize);
                
                Intent i = new Intent(Launcher.ACTION_RESET);
                PreferenceActivity.this.sendBroadcast(i);
            }
        }
        
    };
    /**
     * The position is stored as the effect index without a bounds check and is compared with the
     * TransitionStyles INDEX constants only to pick a logging event.
     */
    OnItemSelectedListener effectListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            effectStyle = index;
            if (index == TransitionStyles.INDEX_DEFAULT) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_DEFAULT");
            } else if (index == TransitionStyles.INDEX_CUBE) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_CUBE");
            } else if (index == TransitionStyles.INDEX_PUSH) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_PUSH");
            } else if (index == TransitionStyles.INDEX_ROTATE) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_ROTATE");
            } else if (index == TransitionStyles.INDEX_SCALE) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_SCALE");
            } else if (index == TransitionStyles.INDEX_WINDMILL) {
                StatisticsLogger.logEvent("SETTING_EFFECTS_WINDMILL");
            }
            PrefUtil.putInt(
                    PreferenceActivity.this,
                    AppConstants.prefEffects,
                    effectStyle);
        }
        
    };
    
    OnItemSelectedListener touchHintListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int position) {
            // The position is stored as the mode directly, which holds because TOUCH_HINT_ON and
            // TOUCH_HINT_OFF equal their positions.
            touchHintMode = position;
            PrefUtil.putInt(
                    PreferenceActivity.this,
                    AppConstants.prefTouch3dHint, touchHintMode);
        }
        
    };
    
    OnItemSelectedListener adSettingListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            // The stored value comes from adSettingValues, so position 1 stores 1, which is shown
            // as "display off".
            if (index < adSettingValues.length) {
                int newSetting = adSettingValues[index];
                adSetting = newSetting;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefAdDisplay, newSetting);
            }
        }
        
    };

    OnItemSelectedListener textSizeListener = new OnItemSelectedListener() {

        @Override
        public void onSelected(int index) {
            // The text size listener stores a level from the shared iconSizes under prefLabelSize,
            // then broadcasts a reset.
            if (index < iconSizes.length) {
                int newSize = iconSizes[index];
                textSize = newSize;
                PrefUtil.putInt(
                        PreferenceActivity.this,
                        AppConstants.prefLabelSize, newSize);
                
                Intent i = new Intent(Launcher.ACTION_RESET);
                PreferenceActivity.this.sendBroadcast(i);
            }
        }
        
    };

    /**
     * This callback overrides nothing, so it adds no handling of its own to the update check
     * started from onClick.
     */
    UpdateCallback updateCallback = new UpdateCallback() {
    };
    TextView touchHintText;
    int touchHintMode;
    /**
     * The order matches touchHintLabels as filled in onCreate: on first, then off.
     */
    int[] touchHintValues = {TOUCH_HINT_ON, TOUCH_HINT_OFF};
    String[] touchHintLabels = new String[touchHintValues.length];
    @Override
    public void onClick(View v) {
        // Most branches log an event and then either open a chooser or start another activity with
        // a fade transition.
        int id = v.getId();
        if (id == R.id.setting_icon_style) {
            StatisticsLogger.logEvent("SETTING_ICON_STYLE");
            showIconStyleDialog();
        } else if (id == R.id.setting_wallpaper) {
            StatisticsLogger.logEvent("WALLPAPER_CLICK");
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            startActivity(new Intent(this, WallpaperSettingActivity.class));
            // overridePendingTransition comes right after startActivity so that the fade applies
            // to this transition.
            overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.fade_out);
        } else if (id == R.id.setting_page_app_row) {
            StatisticsLogger.logEvent("SETTING_PAGE_APP_ROW");
            showPageRowDialog();
        } else if (id == R.id.setting_page_app_column) {
            StatisticsLogger.logEvent("SETTING_PAGE_APP_COLUMN");
            showPageColumnDialog();
        } else if (id == R.id.setting_dock_app_column) {
            StatisticsLogger.logEvent("SETTING_DOCK_APP_COLUMN");
            showDockColumnDialog();
        } else if (id == R.id.setting_icon_size) {
            StatisticsLogger.logEvent("SETTING_ICON_SIZE");
            showIconSizeDialog();
        } else if (id == R.id.setting_text_size) {
            StatisticsLogger.logEvent("SETTING_TEXT_SIZE");
            showTextSizeDialog();
        } else if (id == R.id.setting_text_color) {
            StatisticsLogger.logEvent("SETTING_TEXT_COLOR");
            showTextColorDialog();
        } else if (id == R.id.rate_app) {
            StatisticsLogger.logEvent("SETTING_RATE");
            rateApp();
        } else if (id == R.id.setting_check_update) {
            StatisticsLogger.logEvent("SETTING_CHECK_UPDATE");
            // The update check runs through the UpdateChecker singleton, with this activity as
            // context.
            UpdateChecker.getInstance().checkUpdate(this, updateCallback);
        } else if (id == R.id.setting_restart_launcher) {
            StatisticsLogger.logEvent("SETTING_RESTART_LAUNCHER");
            // The reset broadcast is sent before finish() so the request is out even though this
            // screen closes at once.
            sendBroadcast(new Intent(Launcher.ACTION_RESET));
            finish();
        } else if (id == R.id.setting_smart_boost) {
            StatisticsLogger.logEvent("SETTING_SMART_BOOST");
            showSmartBoostDialog();
        } else if (id == R.id.setting_hidden_apps) {
            StatisticsLogger.logEvent("SETTING_HIDDEN_APPS");
            startActivity(new Intent(this, HiddenAppsActivity.class));
            overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.fade_out);
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.setting_ad_display) {
            StatisticsLogger.logEvent("SETTING_AD");
            showAdSettingDialog();
        } else if (id == R.id.setting_effect) {
            StatisticsLogger.logEvent("SETTING_EFFECTS");
            showEffectStyleDialog();
        } else if (id == R.id.setting_touch_hint) {
            StatisticsLogger.logEvent("3D_TOUCH_HINT");
            show3DTouchHintDialog();
        } else if (id == R.id.setting_notification) {
            StatisticsLogger.logEvent("SETTING_NOTIFICATION");
            startActivity(new Intent(this, NotificationSettingActivity.class));
            overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when it is
        // called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preference);
        // The labels are filled before initViews and before any chooser can open, in the same
        // order as their value arrays.
        textColorLabels[0] = getString(R.string.un_text_color_white);
        textColorLabels[1] = getString(R.string.un_text_color_black);
        touchHintLabels[0] = getString(R.string.un_touch_hint_on);
        touchHintLabels[1] = getString(R.string.un_touch_hint_off);
        smartBoostLabels[0] = getString(R.string.un_smart_boost_never);
        smartBoostLabels[1] = getString(R.string.un_smart_boost_60);
        smartBoostLabels[2] = getString(R.string.un_smart_boost_70);
        smartBoostLabels[3] = getString(R.string.un_smart_boost_80);
        smartBoostLabels[4] = getString(R.string.un_smart_boost_90);
        smartBoostLabels[5] = getString(R.string.un_smart_boost_allways);
        adSettingLabels[0] = getString(R.string.un_display_on);
        adSettingLabels[1] = getString(R.string.un_display_off);
        adSettingDescriptions[0] = getString(R.string.un_display_on_description);
        adSettingDescriptions[1] = null;
        initViews();
        // This must come after initViews, because it changes the visibility of iconStyleRow.
        loadIconStyleList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the pause call that pairs with ActivityTracker.onResume in onResume.
        ActivityTracker.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
        ResolveItemInflater.refresh();
        // This runs on every resume, so the checkbox and row catch up after the user returns from
        // the launcher chooser.
        refreshDefaultLauncherState();
        hideNotificationOnOldSdk();
        loadTextColor();
        // The icon style text is refreshed against the list built once in onCreate.
        updateIconStyleText();
        loadIconSize();
        loadTextSize();
        loadSmartBoostLevel();
        loadAdSetting();
        loadPageRowCount();
        loadPageColumnCount();
        loadDockColumnCount();
        loadEffectStyle();
        // These loaders reset each field that the choosers use for preselection, so a value
        // changed elsewhere is picked up before the next dialog opens.
        loadTouchHintMode();
    }

}
