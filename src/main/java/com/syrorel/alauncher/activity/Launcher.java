package com.syrorel.alauncher.activity;

/**
 * The home screen.
 */
public class Launcher extends BaseActivity {

    /**
     * Sent by the settings screens when the home screen must reload its items.
     */
    public static final String ACTION_RESET = "com.syrorel.alauncher.ACTION_RESET";
}
