/*
 * Shows a native ad inside a full-screen system overlay window. showAd, locked on uiHandler, sends
 * the user to the overlay-permission screen on Android M and later when drawing over other apps is
 * not allowed. Otherwise, while no ad is held, it inflates the overlay, wires its close handlers,
 * binds the next ad from AdManager and adds the view through the window manager. The static
 * nativeAd marks an ad as on screen, and every close path unregisters it and resets it to null.
 * windowManager is kept statically so the click handlers can remove the overlay later.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.model.AdManager;

public class BoostAdOverlay {

    /**
     * Non-null while an ad is bound, which keeps showAd from opening a second overlay.
     */
    static NativeAd nativeAd;
    final private static String TAG = BoostAdOverlay.class.getSimpleName();
    /**
     * Handler() binds to the Looper of the thread that loads this class, so that thread needs a
     * Looper; the delayed removal after an ad click runs there.
     */
    static Handler uiHandler;

    static {
        uiHandler = new Handler();
    }

    /**
     * When AdManager returns no ad, the placement and its tag are hidden and the overlay shows
     * only the message. Class-level synchronization guards the static nativeAd while it is bound.
     */
    private static synchronized void bindNativeAd(final Context context, final View overlayView, OuterView rootView,
                                       TextView placementTextView, String placementId){

        final ViewGroup nativeAdContainer = (ViewGroup)rootView.findViewById(R.id.ad_container);
        nativeAd = AdManager.getInstance().nextAd(context, placementId);

        // Captures this call's ad so the delayed click handler can tell whether nativeAd still
        // refers to it.
        final NativeAd boundAd = nativeAd;
        if (nativeAd != null) {
            Log.e(TAG, "bindNativeAdItem mFbNativeAd!= null");
            placementTextView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            rootView.setInnerViewClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                // Removal runs 500 ms after the click. windowManager is read when the Runnable
                // runs; showAd has assigned it before the overlay can be clicked. A tap that
                // closed the overlay meanwhile has released this ad and removed the view, and a
                // newer ad is left alone.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsLogger.logEvent("BOOST_AD_CLICK");
                        if ( nativeAd==boundAd ) {
                            nativeAd.unregisterView();
                            nativeAd = null;
                        }
                        if ( overlayView.getParent()!=null )
                            windowManager.removeView(overlayView);
                    }
                },500);
            }});

            ImageView nativeAdIcon = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_icon);
            nativeAdIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Downloading and setting the ad icon.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
            TextView nativeAdTitle = (TextView) nativeAdContainer.findViewById(R.id.native_ad_title);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            TextView nativeAdSocialContext = (TextView) nativeAdContainer.findViewById(R.id.native_ad_social_context);
            nativeAdSocialContext.setText(nativeAd.getAdSubtitle());


            MediaView nativeAdCoverImage = (MediaView) nativeAdContainer.findViewById(R.id.native_ad_coverimage);

            nativeAdCoverImage.setNativeAd(nativeAd);

            // Get height and width of cover image
            int coverPhotoHeight = nativeAd.getAdCoverImage().getHeight();
            int coverPhotoWidth = nativeAd.getAdCoverImage().getWidth();

            // Resize your image/imageview accordingly
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int imageWidth = (int) (windowManager.getDefaultDisplay().getWidth() * 0.9);
            // Keeps the cover's aspect ratio at 90% of the display width: a 1200 by 628 cover on a
            // 1080-wide display gives 972 by 628 * 972 / 1200 = 508 with integer division.
            int imageHeight = coverPhotoHeight * imageWidth / coverPhotoWidth;
            FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) nativeAdCoverImage
                    .getLayoutParams();
            coverLayoutParams.width = imageWidth;
            coverLayoutParams.height = imageHeight;

            AdChoicesView adChoicesView = new AdChoicesView(context,nativeAd,true);

            FrameLayout adChoicesContainer = (FrameLayout) nativeAdContainer
                    .findViewById(R.id.native_ad_choices_container);

            // Added as the last child, so it draws above the container's earlier children.
            adChoicesContainer.addView(adChoicesView,adChoicesContainer.getChildCount());

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
            // These are the params the container attached during addView, so changing gravity in
            // place pins the view to the top-right corner.
            params.gravity = Gravity.RIGHT|Gravity.TOP;

            // Hands the container to the ad SDK for click and impression tracking; each close path
            // undoes this with unregisterView.
            nativeAd.registerViewForInteraction(nativeAdContainer);

            StatisticsLogger.logEvent("BOOST_AD_LOADED");

        } else {
            rootView.setVisibility(View.GONE);
            placementTextView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Assigned in showAd just before the overlay is added and read later by every close handler.
     */
    private static WindowManager windowManager;

    /**
     * Narrows the ad container to 90% of the display width, sizes the window to the whole display
     * and adds it as a system alert window, which needs the overlay permission that showAd checks.
     */
    private static void addOverlayView(Context context, WindowManager windowManager, View overlayView){

        View nativeAdContainer = overlayView.findViewById(R.id.ad_container);
        ViewGroup.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) nativeAdContainer
                .getLayoutParams();

        int imageWidth = (int) (windowManager.getDefaultDisplay().getWidth() * 0.9);
        containerLayoutParams.width = imageWidth;


        // set the layout parameters of the window
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = windowManager.getDefaultDisplay().getHeight();
        // Display it on top of other application windows
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Invert the window's input method focusability
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // Make the underlying application window visible
        // through any transparent parts
        params.format = PixelFormat.TRANSPARENT;
        // Define the position of the window within the screen
        params.windowAnimations = android.R.style.Animation_Toast;
        params.gravity = Gravity.CENTER_VERTICAL;
        windowManager.addView(overlayView, params);

        return;
    }

    /**
     * The message is shown above the ad. When the permission is missing, context must be an
     * Activity, because it is cast to start the settings screen.
     */
    public static void showAd(final Context context, String message){

        synchronized (uiHandler) {
            // In this branch no overlay is shown; the caller has to call showAd again once the
            // permission is granted (result code 10).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 10);
            } else {
                // When bindNativeAd finds no ad, nativeAd stays null, so a later call builds
                // another overlay.
                if (nativeAd == null ) {

                    // boost popup layout
                    final View overlayView = LayoutInflater.from(context).inflate(R.layout.boost_ad_overlay, null);
                    TextView placementTextView = (TextView) overlayView.findViewById(R.id.fb_ad_placement_tag);
                    TextView boostMessage = (TextView) overlayView.findViewById(R.id.txtMsg);

                    boostMessage.setText(message);

                    OuterView nativeAdPlacementView = (OuterView) overlayView
                            .findViewById(R.id.native_ad_placement);

                    // A tap on the overlay background closes at once, releasing the ad first so
                    // the next showAd can run.
                    overlayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( nativeAd!=null ) {
                                nativeAd.unregisterView();
                                nativeAd = null;
                            }
                            windowManager.removeView(overlayView);
                        }
                    });

                    View clearBtn = overlayView.findViewById(R.id.clear_btn);
                    clearBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( nativeAd!=null ){
                                nativeAd.unregisterView();
                                nativeAd = null;

                            }
                            windowManager.removeView(overlayView);
                        }
                    });

                    // Binding runs before windowManager is assigned; that works because the
                    // handlers that read it only run after the overlay is on screen.
                    bindNativeAd(context,overlayView,nativeAdPlacementView,placementTextView, "YOUR_PLACEMENT_ID");
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    addOverlayView(context,windowManager,overlayView);
                    StatisticsLogger.logEvent("BOOST_AD_LOAD");

                }
            }
        }
    }

}
