/*
 * Holds a static reference to the running application and runs process-wide setup in onCreate. It
 * also carries two flags that other classes read and set. AppInfo, AppCategory and
 * TransitionStyles reach resources through getInstance, so they can only work once onCreate has
 * run.
 */
package com.syrorel.alauncher.app;

import android.app.Application;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StoragePaths;
import com.syrorel.alauncher.model.TransitionStyles;

public class LaucherApplication extends Application {

    static LaucherApplication instance;
    /**
     * Read by AppInfo.saveAppInfo: when true, updating an existing app row also rewrites its
     * stored icon.
     */
    boolean debugMode;
    boolean needsReload;

    public static LaucherApplication getInstance() {
        return instance;
    }

    public void setDebugMode(Boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean getDebugMode() {
        return this.debugMode;
    }

    /**
     * Set when the grid size changed, so the home screen must be built anew on its next start.
     */
    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public boolean needsReload() {
        return this.needsReload;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls because TransitionStyles.loadNames reads getInstance;
        // moving this line below it would hand that method a null context.
        instance = this;
        AppConstants.loadUmengChannel(this);
        StoragePaths.createDirectories();
        ScreenLayoutConfig.init(this.getApplicationContext());
        TransitionStyles.loadNames();
    }

}
