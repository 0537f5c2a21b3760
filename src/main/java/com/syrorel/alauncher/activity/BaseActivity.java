package com.syrorel.alauncher.activity;

import android.app.Activity;

/**
 * The base of every screen of the launcher. Each screen asks for FEATURE_NO_TITLE itself.
 */
public abstract class BaseActivity extends Activity {
}
