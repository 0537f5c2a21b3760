/*
 * Index, icon and name tables for the page transition effects. At startup, loadNames replaces the
 * built-in names with localized strings. getSavedStyle reads the chosen index from preferences and
 * defaults to 0. INDEX_NONE (6) has no icon or name entry, so getName reports the default name for
 * it.
 */
package com.syrorel.alauncher.model;

import android.content.Context;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;

public class TransitionStyles {

	public static int INDEX_DEFAULT = 0;
	public static int INDEX_ROTATE = 1;
	public static int INDEX_SCALE = 2;
	public static int INDEX_WINDMILL = 3;
	public static int INDEX_PUSH = 4;
	public static int INDEX_CUBE = 5;
	public static int INDEX_NONE = 6;
	
	/**
	 * Six icons for indexes 0 to 5, in the same order as NAMES.
	 */
	private static int[] ICON_RES_IDS = new int[]{
		R.drawable.ic_effect_default,
		R.drawable.ic_effect_rotate,
		R.drawable.ic_effect_scale,
		R.drawable.ic_effect_windmill,
		R.drawable.ic_effect_push,
		R.drawable.ic_effect_cube
	};
	
	public static String NAME_DEFAULT = "default";
	public static String NAME_ROTATE = "rotate";
	public static String NAME_SCALE = "scale";
	public static String NAME_WINDMILL = "windmill";
	public static String NAME_PUSH = "push";
	public static String NAME_CUBE = "cube";
	private static String[] NAMES = new String[]{
		NAME_DEFAULT,
		NAME_ROTATE,
		NAME_SCALE,
		NAME_WINDMILL,
		NAME_PUSH,
		NAME_CUBE	
	};
	
	public static String getName(int index){
		// Indexes past the end fall back to the default: getName(6), the none style, gives
		// NAME_DEFAULT. A negative index throws.
		return index >= NAMES.length ? NAME_DEFAULT : NAMES[index];
	}
	
	/**
	 * Needs the application instance. The array slots are rewritten as well as the fields because
	 * NAMES still holds the old string references; reassigning the fields alone would leave the
	 * array unchanged.
	 */
	public static void loadNames(){
		Context context = LaucherApplication.getInstance();
		NAME_DEFAULT = context.getString(R.string.default_effect);
		NAME_ROTATE = context.getString(R.string.rotate);
		NAME_SCALE = context.getString(R.string.scale);
		NAME_WINDMILL = context.getString(R.string.windmill);
		NAME_PUSH = context.getString(R.string.push);
		NAME_CUBE = context.getString(R.string.cube);
		
		NAMES[0] = NAME_DEFAULT;
		NAMES[1] = NAME_ROTATE;
		NAMES[2] = NAME_SCALE;
		NAMES[3] = NAME_WINDMILL;
		NAMES[4] = NAME_PUSH;
		NAMES[5] = NAME_CUBE;
	}
	
	public static int getSavedStyle(Context context){
		return PrefUtil.getInt(context, AppConstants.prefEffects, INDEX_DEFAULT);
	}
	
	/**
	 * Returns the shared array itself, so writes by callers change it for everyone; getNames does
	 * the same.
	 */
	public static int[] getIconIds(){
		return TransitionStyles.ICON_RES_IDS;
	}
	
	public static String[] getNames(){
		return TransitionStyles.NAMES;
	}
}
