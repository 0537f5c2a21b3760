package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.activity.SingleSelectActivity;
import com.syrorel.alauncher.model.PrefUtil;
import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the smart boost picker of the settings and stores the chosen level.
 */
public class SmartItem extends LauncherItem {

    private static final int[] LABELS = {R.string.un_smart_boost_never, R.string.un_smart_boost_60,
            R.string.un_smart_boost_70, R.string.un_smart_boost_80, R.string.un_smart_boost_90,
            R.string.un_smart_boost_allways};

    public SmartItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        for (int i = 0; i < LABELS.length; i++) {
            PreferenceActivity.smartBoostLabels[i] = context.getString(LABELS[i]);
        }
        int level = PrefUtil.getInt(context, AppConstants.prefSmartBoost, 0);
        SingleSelectActivity.startWithoutTransition(context, context.getString(R.string.un_smart_boost_title),
                context.getString(R.string.auto_optimize_hint), PreferenceActivity.smartBoostLabels, level,
                new SingleSelectActivity.OnItemSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        PrefUtil.putInt(context, AppConstants.prefSmartBoost, PreferenceActivity.smartBoostLevels[index]);
                    }
                });
    }
}
