/*
 * Maps package names to localized category names in a static HashMap and answers lookups with new
 * AppCategory objects. registerCategories fills the map from the string arrays in
 * CategoryPackages, resolving each category's string resource once. putCategory reads resources
 * through LaucherApplication.getInstance, so init must run after the application's onCreate.
 * Lookups made before registration find nothing and return null.
 */
package com.syrorel.alauncher.model;

import android.content.Context;

import com.prilerex.xlauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;

import java.util.HashMap;

public class AppCategory {
	
	private static String DATABASE_NAME = "appcat.db";
	private static String TABLE_NAME = "t_app_category";
	
	/**
	 * Keys are package names and values are category names as resolved at registration time; later
	 * resource changes are not seen until the map is filled again.
	 */
	private static HashMap<String, String> CATEGORY_MAP = new HashMap<String, String>();
	
	public String packageName;
	public String categoryName;
	public int kind;
	
	public static AppCategory getCategory(String packageName){
		return AppCategory.findCategory(packageName);
	}
	/**
	 * Order matters: a package listed in two arrays keeps the category registered last. For
	 * example, a package in both a gif and a social array would be reported as social.
	 */
	public static void registerCategories(){		
		AppCategory.putCategory(CategoryPackages.gifPackages1, R.string.cat_gif);
		AppCategory.putCategory(CategoryPackages.gifPackages2, R.string.cat_gif);
		AppCategory.putCategory(CategoryPackages.gifPackages3, R.string.cat_gif);
		AppCategory.putCategory(CategoryPackages.gifPackages4, R.string.cat_gif);
		
		AppCategory.putCategory(CategoryPackages.socialPackages1, R.string.cat_social);
		AppCategory.putCategory(CategoryPackages.socialPackages2, R.string.cat_social);
		AppCategory.putCategory(CategoryPackages.socialPackages3, R.string.cat_social);
		AppCategory.putCategory(CategoryPackages.socialPackages4, R.string.cat_social);
		
		AppCategory.putCategory(CategoryPackages.imPackages1, R.string.cat_im);
		AppCategory.putCategory(CategoryPackages.imPackages2, R.string.cat_im);
		AppCategory.putCategory(CategoryPackages.imPackages3, R.string.cat_im);
		AppCategory.putCategory(CategoryPackages.imPackages4, R.string.cat_im);
		
		AppCategory.putCategory(CategoryPackages.transportPackages1, R.string.cat_transport);
		AppCategory.putCategory(CategoryPackages.transportPackages2, R.string.cat_transport);
		AppCategory.putCategory(CategoryPackages.transportPackages3, R.string.cat_transport);
		
		AppCategory.putCategory(CategoryPackages.paymentPackages1, R.string.cat_payment);
		AppCategory.putCategory(CategoryPackages.paymentPackages2, R.string.cat_payment);
		AppCategory.putCategory(CategoryPackages.paymentPackages3, R.string.cat_payment);
		
		AppCategory.putCategory(CategoryPackages.photoPackages1, R.string.cat_photo);
		AppCategory.putCategory(CategoryPackages.photoPackages2, R.string.cat_photo);
		AppCategory.putCategory(CategoryPackages.photoPackages3, R.string.cat_photo);
		
		AppCategory.putCategory(CategoryPackages.voipPackages1, R.string.cat_voip);
		AppCategory.putCategory(CategoryPackages.voipPackages2, R.string.cat_voip);
		AppCategory.putCategory(CategoryPackages.voipPackages3, R.string.cat_voip);
		AppCategory.putCategory(CategoryPackages.voipPackages4, R.string.cat_voip);
		
		AppCategory.putCategory(CategoryPackages.videoCallPackages1, R.string.cat_video_call);
		AppCategory.putCategory(CategoryPackages.videoCallPackages2, R.string.cat_video_call);
		
		AppCategory.putCategory(CategoryPackages.videoPackages1, R.string.cat_video);
		AppCategory.putCategory(CategoryPackages.videoPackages2, R.string.cat_video);
		
		AppCategory.putCategory(CategoryPackages.snsPackages1, R.string.cat_sns);
		AppCategory.putCategory(CategoryPackages.snsPackages2, R.string.cat_sns);
	}
	
	/**
	 * The context argument is not used. Calling init again re-puts the same keys, so the map gains
	 * no duplicates.
	 */
	public static void init(Context context){
		registerCategories();
	}
	
	/**
	 * Resolves the name once, then maps every package in the array to it. An empty array adds
	 * nothing.
	 */
	public static void putCategory(String[] packages, int resId){
		String catName = LaucherApplication.getInstance().getResources().getString(resId);
		for(int i=0; i< packages.length; i++){
			CATEGORY_MAP.put(packages[i], catName);
		}
	}
	
	/**
	 * Unknown packages give null rather than a default category. Each hit builds a new object,
	 * always with kind 1.
	 */
	public static AppCategory findCategory(String packageName){
		
		String catName = CATEGORY_MAP.get(packageName);
		AppCategory category = catName == null ? null : new AppCategory();
		if(category != null){
			category.kind = 1;
			category.categoryName = catName;
			category.packageName = packageName;
		}
		return category;
	}
}
