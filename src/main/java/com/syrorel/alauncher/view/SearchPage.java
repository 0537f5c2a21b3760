/*
 * Shows a launcher search page: a LinearLayout whose text field switches between a grid of
 * recently used apps and a list of apps that match the typed query. Typing runs
 * AppLoader.searchApps and fills the result list. Clearing the text rebuilds the recent grid
 * through updateRecentApps, which can put one native ad into a grid cell. The host must call
 * onResume and onPause. Pause clears the query and resets the ad slot, and resume binds an ad into
 * that slot again. The fields nativeAd, adIcon, recentAdView and adLoaded hold the state of that
 * single slot and are shared by bindRecentAppAd, updateRecentApps, resetRecentAd and onResume.
 * initViews runs from onFinishInflate, so any method that touches child views needs the layout to
 * be inflated first.
 */
package com.syrorel.alauncher.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.NetworkUtil;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.model.AdManager;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.AppUsage;
import com.syrorel.alauncher.model.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SearchPage extends LinearLayout implements View.OnClickListener {
	private static String TAG = "SearchPage";

	private EditText searchInput;
	private TextView queryText;

	private View searchPanel;
	private GridLayout recentAppsGrid;
	private LinearLayout searchAppsContainer;
	private OuterView outerView;
	private LinearLayout adContainer;

	private boolean initialized;
	/**
	 * The ad now bound into the recent grid. bindRecentAppAd sets it, and updateRecentApps nulls
	 * it before each rebuild.
	 */
	NativeAd nativeAd;
	AdIcon adIcon;
    View recentAdView;
    /**
     * True after a successful bindRecentAppAd and false after resetRecentAd; onResume binds again
     * only while this is false.
     */
    boolean adLoaded;

	private final String recentAdPlacementId = "YOUR_FB_PLACEMENT_ID_RECENT";
	private final String searchAdPlacementId = "YOUR_FB_PLACEMENT_ID_SEARCH";
	private final String bannerAdPlacementId = "YOUR_FB_PLACEMENT_ID_BANNER";
	private int searchMessage = 2;
	/**
	 * Message codes for handler. Only clearQueryMessage leads to an action.
	 */
	private int clearQueryMessage = 25;
	private Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if (msg.what == searchMessage) {
				// entering the search page needs no action
			} else if (msg.what == clearQueryMessage) {
				// Drops any clear requests still queued, so several pauses in a row clear the
				// input once.
				handler.removeMessages(clearQueryMessage);
				// Empty text fires afterTextChanged with length 0, which hides the results and
				// rebuilds the recent grid.
				searchInput.setText("");
			}
		};
	};

	private View clearButton;
	private com.google.android.gms.ads.e bannerAdView;

	public SearchPage(Context context) {
		super(context);
	}

	public SearchPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The recent-apps label and the empty tips always change visibility together.
	 */
	private void setRecentHeaderHidden(boolean hidden) {
		if (hidden) {
			findViewById(R.id.recent_apps_label).setVisibility(View.GONE);
			findViewById(R.id.empty_tips).setVisibility(View.GONE);
		} else {
			findViewById(R.id.recent_apps_label).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_tips).setVisibility(View.VISIBLE);
		}
	}

	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit lands here. Deleting the last character gives length 0 and restores the
			// recent grid. Any other length, such as typing "m", copies the query into queryText,
			// runs a new search for "m" and shows the result panel.
			String searchStr = s.toString();
			if (searchStr.length() == 0) {
				clearButton.setVisibility(View.INVISIBLE);
				hideSearchResults();
			} else if (searchStr.length() >= 1) {
				updateQueryText();

				updateSearchApps();
				showSearchResults();

				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Takes the next cached ad for the recent-apps placement from AdManager. If none is ready it
	 * returns false and leaves adView untouched, so the caller can skip the ad cell. On success it
	 * fills in the icon and title, puts an AdChoices view at the top right, registers the whole
	 * cell for ad clicks and sets adLoaded.
	 */
	private boolean bindRecentAppAd(final View adView) {
		Log.e(TAG, "bindRecentAppAdFb ");
		StatisticsLogger.logEvent("RECENT_APP_AD_LOAD");
		// A cached adIcon is reused. After resetRecentAd, it is the layout's icon view of
		// recentAdView, which resetRecentAd cleared.
		if (adIcon == null) {
			adIcon = (AdIcon) adView.findViewById(R.id.icon);
		}
		final AdIcon icon = adIcon;
		final TextView title = (TextView) adView.findViewById(R.id.title);
		nativeAd = AdManager.getInstance().nextAd(getContext(), "YOUR_FB_PLACEMENT_ID_RECENT_APPS");
		boolean ret;
		if (nativeAd != null) {

			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The icon is sized to the launcher cell. Changing layout params in place takes effect
			// only on a later layout pass, which the delayed requestLayout forces.
			ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
			iconLayoutParams.width = ScreenLayoutConfig.getIconWidthScaled();
			iconLayoutParams.height = ScreenLayoutConfig.getCellHeightScaled();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (icon != null) {
						icon.requestLayout();
					}
				}
			}, 100);

			Log.e(TAG, "bindRecentAppAdFb  facebook native ad title="
					+ nativeAd.getAdTitle());
			Log.e(TAG, "bindRecentAppAdFb  facebook native ad icon_w="
					+ nativeAd.getAdIcon().getWidth() + ", icon_h="
					+ nativeAd.getAdIcon().getHeight() + ", url="
					+ nativeAd.getAdIcon().getUrl());

			title.setText(nativeAd.getAdTitle());

			FrameLayout adChoiceContainer = (FrameLayout) adView.findViewById(R.id.ad_choice_container);
			AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
			// resetRecentAd empties this container, so a bind after a reset leaves one AdChoices
			// view.
			adChoiceContainer.addView(adChoicesView, adChoiceContainer.getChildCount());
			FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
			adLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			nativeAd.setAdListener(new AdListener() {

				@Override
				public void onAdClicked(Ad ad) {
					StatisticsLogger.logEvent("RECENT_APP_AD_CLICK");
					Log.e(TAG, "bindRecentAppAdFb  onAdClicked");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.e(TAG, "bindRecentAppAdFb  onAdLoaded");
				}

				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			// Makes the whole cell clickable for the ad; clicks are reported through onAdClicked
			// above.
			nativeAd.registerViewForInteraction(adView);
			Log.e(TAG, "bindRecentAppAdFb  load ad");
			StatisticsLogger.logEvent("RECENT_APP_AD_LOADED");
			adLoaded = true;
			ret = true;
		} else {
			ret = false;
			Log.e(TAG, "bindRecentAppAdFb  nativeAd=null");
		}
		return ret;
	}

	/**
	 * Called once from onFinishInflate. It looks up every child view the other methods use and
	 * wires the text watcher and the click handlers.
	 */
	private void initViews() {
		searchInput = (EditText) findViewById(R.id.app_search_input);
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchPanel = findViewById(R.id.search_panel);
		queryText = (TextView) findViewById(R.id.search_user_query);

		recentAppsGrid = (GridLayout) findViewById(R.id.recent_apps_grid);

		searchAppsContainer = (LinearLayout) findViewById(R.id.search_app_container);
		clearButton = findViewById(R.id.clear_query);
		clearButton.setOnClickListener(this);

		findViewById(R.id.search_google_btn).setOnClickListener(this);

		outerView = (OuterView) findViewById(R.id.outer_view);
		adContainer = (LinearLayout)findViewById(R.id.ad_container);
		// Asks AdManager to load ads early, so nextAd in bindRecentAppAd can have one cached when
		// the grid is built.
		preloadAd();

		initialized = true;
	}

	private void preloadAd() {
		 AdManager.getInstance().loadAds(getContext(), "YOUR_FB_PLACEMENT_ID_RECENT_APPS");
	}

	private void showRecentAds() {
	}

	private void hideRecentAds() {
	}

	/**
	 * The null check and the reset to null make a second call do nothing. The container is hidden
	 * once its view is removed.
	 */
	private void releaseBannerAd() {
		if(bannerAdView != null) {
			bannerAdView.c();
			adContainer.removeView(bannerAdView);
			adContainer.setVisibility(GONE);
			bannerAdView = null;
		}
	}

	/**
	 * The recent grid is rebuilt each time the results are hidden, so it reflects the latest usage
	 * data.
	 */
	private void hideSearchResults() {
		searchPanel.setVisibility(View.INVISIBLE);
		setRecentHeaderHidden(false);
		updateRecentApps();
		showRecentAds();
	}

	private void showSearchResults() {
		searchPanel.setVisibility(View.VISIBLE);
		setRecentHeaderHidden(true);
		hideRecentAds();
	}

	private void updateQueryText() {
		queryText.setText(searchInput.getText().toString());
	}

	/**
	 * Loads up to 8 recent usages and keeps only those AppLoader can still find. If none are left,
	 * the header is hidden and the grid stays empty. The ad cell goes at index appCount or at 7.
	 * With 3 apps, cells 0 to 2 are apps and the ad is tried at i == 3; if no ad is bound, the i
	 * >= appCount check ends the loop. With 8 apps, a bound ad at i == 7 takes the eighth cell and
	 * ends the loop, and that app is not shown.
	 */
	private void updateRecentApps() {
		recentAppsGrid.removeAllViews();
		List<AppUsage> recentApps = AppUsage.loadRecent(getContext(), 8);
		if (recentApps == null || recentApps.size() == 0) {
			setRecentHeaderHidden(true);
			return;
		}
		List<AppInfo> usedApps = new ArrayList();
		for (int n = 0; n < recentApps.size(); n++) {
			AppUsage appUsage = recentApps.get(n);
			AppInfo appInfo = AppLoader.getInstance().findApp(appUsage.packageName, appUsage.activityName);
			if (appInfo != null) {
				usedApps.add(appInfo);
			}
		}
		int appCount = usedApps.size();
		if (appCount == 0) {
			setRecentHeaderHidden(true);
			return;
		}
		setRecentHeaderHidden(false);
		// Uses the grid's current width. For example, 720 px over 4 columns gives 180 px cells.
		// Before the grid is laid out, getWidth returns 0.
		int cellWidth = recentAppsGrid.getWidth() / recentAppsGrid.getColumnCount();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < 8; i++) {
			// the ad goes into the last cell or right after the last app
			if ((i == 7) || (i == appCount)) {


                    // Clearing adIcon makes bindRecentAppAd find the icon in this newly inflated
                    // view instead of reusing one from the previous grid.
                    nativeAd = null;
                    adIcon = null;
                    recentAdView=null;
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.view_inside_apps_item, null);
                    final AdIcon icon = (AdIcon) adView.findViewById(R.id.icon);
                    final TextView title = (TextView) adView.findViewById(R.id.title);

                    if (bindRecentAppAd(adView)) {
						recentAdView = adView;
                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                                new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        lp.bottomMargin = 10;
                        recentAppsGrid.addView(adView, lp);
                        break;
                    }

			}
			if (i >= appCount) {
				break;
			}
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.search_recent_app_item, null);
			final AdIcon icon = (AdIcon) view.findViewById(R.id.icon);
			final TextView title = (TextView) view.findViewById(R.id.title);
			AppInfo appInfo = usedApps.get(i);

			// Icons are tried in order: the bitmap held by AppInfo, then the stored icon, then a
			// newly generated one.
			Bitmap bmp = appInfo.icon;
			if (bmp == null) {
				Log.e(TAG, "updateRecentlyUsedApps  get stored icon");
				bmp = AppInfo.loadIcon(getContext(), appInfo);
			}
			if (bmp == null) {
				Log.e(TAG, "updateRecentlyUsedApps  generate new icon");
				bmp = AppLoader.getInstance().getAppIcon(appInfo);
			}

			icon.setImageBitmap(bmp);
			title.setText(appInfo.title);

			// The tag carries the AppInfo to recentAppClickListener.
			icon.setTag(appInfo);
			icon.setOnClickListener(recentAppClickListener);
			ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
			iconLayoutParams.width = ScreenLayoutConfig.getIconWidthScaled();
			iconLayoutParams.height = ScreenLayoutConfig.getCellHeightScaled();
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.bottomMargin = 10;
			recentAppsGrid.addView(view, lp);
		}
	}

	/**
	 * Starts the app's component directly. FLAG_ACTIVITY_NEW_TASK is needed because the view's
	 * context is not required to be an Activity.
	 */
	View.OnClickListener recentAppClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo appInfo = (AppInfo) v.getTag();
			if (appInfo == null) {
				return;
			}
			StatisticsLogger.logEvent("RECENT_APP_CLICK");
			Intent intent = new Intent();
			intent.setClassName(appInfo.packageName, appInfo.activityName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent != null) {
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * ACTION_DELETE with a package: URI asks the system to uninstall that package, and the user
	 * confirms in the system dialog.
	 */
	View.OnClickListener uninstallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo appInfo = (AppInfo) v.getTag();
			if (appInfo != null) {
				Uri packageUri = Uri.parse("package:" + appInfo.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageUri);

				getContext().startActivity(uninstallIntent);
			}
		}
	};

	/**
	 * From API 9 the standard application-details settings action is used. Older versions start
	 * InstalledAppDetails directly, and the package extra key there is "pkg" on API 8 and the long
	 * key below it.
	 */
	View.OnClickListener appInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo appInfo = (AppInfo) v.getTag();
			if (appInfo != null) {
				Intent intent = new Intent();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", appInfo.packageName, null));
				} else {
					final String pkgExtraKey = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					intent.putExtra(pkgExtraKey, appInfo.packageName);
				}
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * Unregisters the ad from its view and clears the slot's title, AdChoices view and icon. It
	 * sets adLoaded to false so the next onResume binds an ad into the same view.
	 */
	private void resetRecentAd() {
		// clear the recent-app ad slot so it can be bound again
		if(nativeAd != null) {
			nativeAd.unregisterView();
		}
		if(recentAdView != null) {
			TextView title = (TextView)recentAdView.findViewById(R.id.title);
			title.setText("");
			FrameLayout adChoiceContainer = (FrameLayout)recentAdView.findViewById(R.id.ad_choice_container);
			adChoiceContainer.removeAllViews();
			adIcon = (AdIcon) recentAdView.findViewById(R.id.icon);
			adIcon.setImageDrawable(null);
		}
		adLoaded = false;
	}

	/**
	 * Rebuilds the result list from scratch. A null result leaves it empty and leaves the labels
	 * as they were. An empty result hides both labels. Otherwise each match gets a row with a tap
	 * target, an uninstall button and an info button.
	 */
	private void updateSearchApps() {
		searchAppsContainer.removeAllViews();
		List<AppInfo> appInfoList = AppLoader.getInstance().searchApps(searchInput.getText().toString());
		if (appInfoList == null) {
			return;
		}

		if (appInfoList.size() == 0) {
			findViewById(R.id.nomatch_apps_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.empty_search_results).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.nomatch_apps_label).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_search_results).setVisibility(View.VISIBLE);
			Random random = new Random();
			int adIndex = random.nextInt(appInfoList.size());
			Log.e(TAG, "updateSearchApps   appList.size()=" + appInfoList.size()
					+ ", adIndex=" + adIndex);

			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < appInfoList.size(); i++) {
				AppInfo appInfo = appInfoList.get(i);
				View appItem = inflater.inflate(R.layout.search_app_item, null);
				final SafeImageView icon = (SafeImageView) appItem.findViewById(R.id.icon);
				final TextView title = (TextView) appItem.findViewById(R.id.title);

				View uninstallBtn = appItem.findViewById(R.id.uninstall);
				uninstallBtn.setOnClickListener(uninstallClickListener);
				uninstallBtn.setTag(appInfo);
				View infoBtn = appItem.findViewById(R.id.app_info);
				infoBtn.setOnClickListener(appInfoClickListener);
				infoBtn.setTag(appInfo);

				// TYPE_BOOST and TYPE_HOME_SETTING entries get both buttons made INVISIBLE, which
				// keeps their space. System apps (systemApp == 1) lose only the uninstall button,
				// and GONE collapses its space.
				if(appInfo.type == AppInfo.TYPE_BOOST || appInfo.type == AppInfo.TYPE_HOME_SETTING) {
					uninstallBtn.setVisibility(INVISIBLE);
					infoBtn.setVisibility(INVISIBLE);
				} else {
					if (appInfo.systemApp == 1) {
						uninstallBtn.setVisibility(GONE);
					}
				}

				Bitmap bmp = appInfo.icon;
				if (bmp == null) {
					Log.e(TAG, "updateRecentlyUsedApps  get stored icon");
					bmp = AppInfo.loadIcon(getContext(), appInfo);
				}
				if (bmp == null) {
					Log.e(TAG, "updateRecentlyUsedApps  generate new icon");
					bmp = AppLoader.getInstance().getAppIcon(appInfo);
				}

				icon.setImageBitmap(bmp);
				title.setText(appInfo.title);
				appItem.setTag(appInfo);
				appItem.setOnClickListener(appClickListener);
				ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
				iconLayoutParams.width = ScreenLayoutConfig.getIconWidthScaled();
				iconLayoutParams.height = ScreenLayoutConfig.getCellHeightScaled();
				// A 1 px grey line goes before every row except the first, so 3 matches give 5
				// children: row, line, row, line, row.
				if (searchAppsContainer.getChildCount() > 0) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
					View line = new View(getContext());
					line.setBackgroundColor(Color.rgb(150, 150, 150));
					searchAppsContainer.addView(line, lp);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lp.topMargin = 10;
				lp.bottomMargin = 10;
				searchAppsContainer.addView(appItem, lp);
			}
		}
	}

	/**
	 * Taps on a TYPE_BOOST entry are ignored, and TYPE_HOME_SETTING opens PreferenceActivity.
	 * Every other entry starts its component as a new task and is logged as APP_SEARCH.
	 */
	View.OnClickListener appClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo appInfo = (AppInfo) v.getTag();
			if (appInfo == null || appInfo.type == AppInfo.TYPE_BOOST) {
				return;
			}
			if(appInfo.type == AppInfo.TYPE_HOME_SETTING) {
				Intent intent = new Intent(getContext(), PreferenceActivity.class);
				getContext().startActivity(intent);
				return;
			}
			StatisticsLogger.logEvent("APP_SEARCH");
			Intent intent = new Intent();
			intent.setClassName(appInfo.packageName, appInfo.activityName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent != null) {
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * True only when some activity accepts ACTION_WEB_SEARCH as a default handler.
	 */
	private boolean hasWebSearchActivity() {
		Context context = getContext();
		Intent webSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
		ResolveInfo ri = context.getPackageManager().resolveActivity(webSearchIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return (ri != null);
	}

	/**
	 * Hides the soft keyboard for this view's window, and only while an input method is active.
	 */
	private void hideKeyboard() {
		Context context = getContext();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Returns false when the network is unavailable. It returns true when no banner click date is
	 * stored, when the stored date differs from today's yyyy-MM-dd string, or when the
	 * prefAdDisplay count is nonzero. It returns false only when the stored date is today and that
	 * count is 0.
	 */
	private boolean shouldShowBannerAd() {
		if(! NetworkUtil.isNetworkAvailable(getContext())) {
			return false;
		}
		long now = System.currentTimeMillis();
		String nowStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
		String lastClickStr = PrefUtil.getString(getContext(),"ad_banner_last_click_time",null);
		if(lastClickStr == null) {
			return true;
		}
		int adClickedToday = PrefUtil.getInt(getContext(),AppConstants.prefAdDisplay,0);
		if(!nowStr.equals(lastClickStr) || adClickedToday != 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * recentAdView is set only after a successful bind, and adLoaded is false only after
	 * resetRecentAd. So the ad is bound again only into a slot that onPause has reset.
	 */
	public void onResume() {
		if(adContainer != null) {
			if(shouldShowBannerAd()) {
				showRecentAds();
			} else {
				hideRecentAds();
			}
			if(recentAdView != null && adLoaded == false) {
                bindRecentAppAd(recentAdView);
            }
		}
	}

	/**
	 * The query is cleared through the handler, so the text reset runs on a later main-loop turn.
	 * The result panel is hidden at once. While adContainer exists, the recent ad slot is always
	 * reset, so onResume can bind it again.
	 */
	public void onPause() {
		if (searchPanel.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessage(clearQueryMessage);
			hideSearchResults();
		}
		if(adContainer != null) {
			if(shouldShowBannerAd()) {
				releaseBannerAd();
			} else {
				if(adContainer != null) {
                    hideRecentAds();
                }
			}
			resetRecentAd();
		}

	}



	public void onShow() {

	}

	public void onHide() {

	}

	public void onRefresh() {

	}

	/**
	 * The launcher went out of sight: the keyboard goes with it.
	 */
	public void onInvisible() {
		hideKeyboard();
	}

	/**
	 * Posts searchMessage, which the handler accepts without any further action.
	 */
	public void getInSearchPage() {
		handler.sendEmptyMessage(searchMessage);
	}

	/**
	 * The web search button passes the displayed query as the "query" extra. It uses
	 * ACTION_WEB_SEARCH when a handler exists and ACTION_SEARCH otherwise. The clear button hides
	 * the keyboard, and emptying the input sends the page back to the recent grid through the
	 * watcher.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_google_btn) {
			StatisticsLogger.logEvent("GOOGLE_SEARCH");
			Intent googleSearch = new Intent();
			if (hasWebSearchActivity()) {
				googleSearch.setAction(Intent.ACTION_WEB_SEARCH);
			} else {
				googleSearch.setAction(Intent.ACTION_SEARCH);
			}
			googleSearch.putExtra("query", queryText.getText().toString());
			try {
				getContext().startActivity(googleSearch);
			} catch (ActivityNotFoundException e) {
				// No app on the device searches.
				e.printStackTrace();
			}
		} else if (id == R.id.clear_query) {
			hideKeyboard();
			searchInput.setText("");
		}
	}

	/**
	 * Rebuilds the grid only while the result panel is INVISIBLE. During a search it is rebuilt
	 * later, when the query is cleared.
	 */
	public void refreshRecentApps() {
		if (searchPanel.getVisibility() == View.INVISIBLE) {
			updateRecentApps();
		}
	}


}
