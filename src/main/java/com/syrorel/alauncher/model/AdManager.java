/*
 * Keeps one Facebook NativeAdsManager per placement id in a map and hands out native ads from it.
 * loadAds creates or reuses the manager for a placement and starts a load. nextAd only triggers
 * that load the first time a placement is seen. Later calls reload when the manager is not loaded
 * or has no unique ads, then return the manager's next ad.
 */
package com.syrorel.alauncher.model;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
	
	private static String TAG = AdManager.class.getSimpleName();
	
	static AdManager instance;
	Map<String, NativeAdsManager> managers;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public AdManager() {
		managers = new HashMap<String, NativeAdsManager>();
	}

	public void loadAds(Context context, String placementId) {
		NativeAdsManager manager = managers.get(placementId);
		if (manager == null) {
			// The third argument asks the ads manager for up to 8 ads per placement.
			manager = new NativeAdsManager(context, placementId, 8);
			managers.put(placementId, manager);			
		}
		// A fresh listener replaces the old one on each call, and both callbacks are empty, so
		// loaded ads are only picked up through nextAd.
		manager.setListener(new NativeAdsManager.Listener() {

			@Override
			public void onAdError(AdError error) {
			}

			@Override
			public void onAdsLoaded() {
			}
		});
		manager.loadAds(NativeAd.MediaCacheFlag.ALL);
	}
	
	public NativeAd nextAd(Context context,String placementId){
		NativeAd result = null;
		NativeAdsManager manager = managers.get(placementId);
		// The first request for a placement just starts loading and returns null; callers must ask
		// again later to get an ad.
		if(manager == null){
			loadAds(context,placementId);
		}else{
			if(manager.isLoaded() == false){
				manager.loadAds(NativeAd.MediaCacheFlag.ALL);
			}
			
			if(manager.getUniqueNativeAdCount() == 0){
				manager.loadAds(NativeAd.MediaCacheFlag.ALL);
			}
			
			result = manager.nextNativeAd();
		}
		return result;
	}
}
