/*
 * Keeps a string-keyed map of image views and a progress value starting at 100; its click handler
 * does nothing.
 */
package com.syrorel.alauncher.activity;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public class BoostDialogActivity extends BaseActivity implements View.OnClickListener{

	private HashMap<String, ImageView> processIcons = new HashMap<String, ImageView>();
	private int boostProgress = 100;

	@Override
	public void onClick(View v) {
	}
}
