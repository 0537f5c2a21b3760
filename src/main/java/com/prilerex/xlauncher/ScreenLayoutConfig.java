/*
 * Computes and caches the pixel sizes the launcher lays out with, all as static fields shared by
 * every caller. init(Context) must run first; until then the getters return 0. It reads display
 * metrics, dimension and integer resources and the pixel size of a few bitmaps. It then rescales
 * many fields in proportion to the screen width against 720 px and 1080 px reference widths. Many
 * getters just return a cached field, but the grid counts and the icon and label sizes read a
 * stored preference on each call and scale the base size by the chosen level, so a settings change
 * takes effect without calling init again.
 */
package com.prilerex.xlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.PrefUtil;

public class ScreenLayoutConfig {
    /**
     * Levels 0 to 6 are stored under the icon and label size preferences. Level 3
     * (sizeLevelMediumLarge) is the default and means 100 percent, and each step away adds or
     * removes 10 percent.
     */
    public static int sizeLevelSmall, sizeLevelMediumSmall, sizeLevelMedium, sizeLevelMediumLarge, sizeLevelLarge, sizeLevelExtraLarge, sizeLevelHuge;
    /**
     * Fallbacks used when no grid size has been saved: 5 page rows, 4 page columns and 4 dock
     * columns.
     */
    public static int defaultPageColumnCount, defaultDockColumnCount, defaultPageRowCount;

    /**
     * Returns searchBarHeight, so it follows the 720-based scaling: 65 px on a 720 px wide screen
     * and 97 on 1080.
     */
    public static int getCellPaddingMid() {
        return searchBarHeight;
    }

    /**
     * Scales a length drawn for a 720 px wide screen; on a 1080 px screen, 100 becomes 150.
     */
    public static int scaleTo720(int x) {
        return (int) (x * ((float) getScreenWidth() / 720.0f));
    }

    public static int getMenuRowHeight() {
        return menuRowHeight;
    }

    /**
     * Splits the width left after four cells into five equal gaps, with four columns fixed here
     * whatever getPageColumnCount returns. A 720 px screen with 120 px cells gives (720 - 480) / 5
     * = 48.
     */
    public static int getCellSpacing() {
        return (getScreenWidth() - cellWidth * 4) / 5;
    }

    public static int getCellPaddingSmall() {
        return smallPadding;
    }

    public static int getCellPaddingLarge() {
        return largePadding;
    }

    /**
     * Reads the saved value each time, so it needs LaucherApplication.getInstance() to be set.
     */
    public static int getPageRowCount() {
        return PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefPageAppRow, defaultPageRowCount);
    }

    public static int getPageColumnCount() {
        return PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefPageAppColumn, defaultPageColumnCount);
    }

    public static int getDockColumnCount() {
        return PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefDockAppColumn, defaultDockColumnCount);
    }


    private static int iconCornerRadius;
    private static int panelCornerRadius;

    private static int pageMarginUnit;

    static {
        sizeLevelSmall = 0;
        sizeLevelMediumSmall = 1;
        sizeLevelMedium = 2;
        sizeLevelMediumLarge = 3;
        sizeLevelLarge = 4;
        sizeLevelExtraLarge = 5;
        sizeLevelHuge = 6;

        // Five page rows by default, taken from the value of sizeLevelExtraLarge.
        defaultPageRowCount = sizeLevelExtraLarge;
        defaultPageColumnCount = 4;
        defaultDockColumnCount = 4;
    }


    private static int pageContentWidth;
    private static int pageContentHeight;

    private static int iconWidthDefault;
    private static int iconWidthAlt;


    private static int cellWidth;
    private static int cellHeight;
    private static int labelTextSize;
    private static int badgeSize;

    private static int smallPadding;
    private static int largePadding;
    private static int searchBarHeight;


    private static int widgetWidth;
    private static int widgetHeight;


    private static int folderPadding;
    private static int folderSpacing;


    private static int dockWidth;
    private static int dockHeight;


    private static int folderTitleHeight;
    private static int folderTitleWidth;


    // Sizes scaled from a 1080px-wide reference screen
    private static int menuWidth;
    private static int menuRowHeight;
    private static int bigGap;


    /**
     * Sizes drawn for a 720 px reference width, each scaled and truncated: at 1080 px the ratio is
     * 1.5, giving 180 px cells and a 42 px label size. These assignments replace the cell size
     * init read from a bitmap and the margin unit it read from an integer resource.
     */
    private static void initSizesBase720() {
        float ratio = ((float) screenWidth) / 720f;

        cellWidth = (int) (120 * ratio);
        cellHeight = (int) (120 * ratio);

        pageContentWidth = (int) (924 * ratio);
        pageContentHeight = (int) (200 * ratio);

        labelTextSize = (int) (28 * ratio);

        badgeSize = (int) (44 * ratio);
        smallPadding = (int) (12 * ratio);
        largePadding = (int) (18 * ratio);
        searchBarHeight = (int) (65 * ratio);
        pageMarginUnit = (int) (35 * ratio);
    }

    /**
     * Uses the same 720 px scaling. Because this runs last, the widget and dock sizes set here
     * replace the dimension resources init read earlier.
     */
    private static void initSizesDetail() {
        float ratio = ((float) screenWidth) / 720f;
        widgetWidth = (int) (630 * ratio);
        widgetHeight = (int) (630 * ratio);

        folderPadding = (int) (40 * ratio);
        folderSpacing = (int) (40 * ratio);

        dockWidth = (int) (600 * ratio);
        dockHeight = (int) (520 * ratio);

        folderTitleWidth = (int) (600 * ratio);

        folderTitleHeight = (int) (120 * ratio);
    }

    /**
     * For example, a 720 px wide screen gives a menu row of 100 px.
     */
    private static void initSizesBase1080() {
        float ratio = screenWidth / 1080f;
        menuWidth = (int) (600 * ratio);
        menuRowHeight = (int) (150 * ratio);
        bigGap = (int) (60 * ratio);
    }

    public static int getPageContentWidth() {
        return pageContentWidth;
    }

    public static int getPageContentHeight() {
        return pageContentHeight;
    }

    public static int getIconWidthDefault() {
        return iconWidthDefault;
    }

    public static int getIconWidthAlt() {
        return iconWidthAlt;
    }

    public static int getCellWidth() {
        return cellWidth;
    }

    public static int getCellHeight() {
        return cellHeight;
    }


    public static int getBadgeSize() {
        return badgeSize;
    }

    public static int getWidgetWidth() {
        return widgetWidth;
    }

    public static int getWidgetHeightSmall() {
        return widgetHeight;
    }

    public static int getFolderTitleWidth() {
        return folderTitleWidth;
    }


    public static int getFolderPadding() {
        return folderPadding;
    }

    public static int getFolderTitleHeight() {
        return folderTitleHeight;
    }

    public static int getDockWidth() {
        return dockWidth;
    }

    public static int getDockHeight() {
        return dockHeight;
    }

    /**
     * The label size level picks 70% to 130% of labelTextSize, and unknown stored values keep
     * labelTextSize. Integer math truncates: 42 at level 2 gives 37.
     */
    public static int getLabelTextSize() {
        int height = labelTextSize;

        int currentProgressValue = PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefLabelSize, sizeLevelMediumLarge);
        if (currentProgressValue == sizeLevelMediumLarge) {
            height = labelTextSize;
        } else if (currentProgressValue == sizeLevelMedium) {
            height = labelTextSize * 90 / 100;
        } else if (currentProgressValue == sizeLevelMediumSmall) {
            height = labelTextSize * 80 / 100;
        } else if (currentProgressValue == sizeLevelSmall) {
            height = labelTextSize * 70 / 100;
        } else if (currentProgressValue == sizeLevelLarge) {
            height = labelTextSize * 110 / 100;
        } else if (currentProgressValue == sizeLevelExtraLarge) {
            height = labelTextSize * 120 / 100;
        } else if (currentProgressValue == sizeLevelHuge) {
            height = labelTextSize * 130 / 100;
        }
        return height;
    }


    /**
     * Scales cellWidth by the stored icon size level, using the same 70 to 130 percent table as
     * the label size; unknown levels keep cellWidth. 180 at level 0 gives 126, and at level 6
     * gives 234.
     */
    public static int getIconWidthScaled() {
        int width = cellWidth;

        int currentProgressValue = PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefIconSize, sizeLevelMediumLarge);
        if (currentProgressValue == sizeLevelMediumLarge) {
            width = cellWidth;
        } else if (currentProgressValue == sizeLevelMedium) {
            width = cellWidth * 90 / 100;
        } else if (currentProgressValue == sizeLevelMediumSmall) {
            width = cellWidth * 80 / 100;
        } else if (currentProgressValue == sizeLevelSmall) {
            width = cellWidth * 70 / 100;
        } else if (currentProgressValue == sizeLevelLarge) {
            width = cellWidth * 110 / 100;
        } else if (currentProgressValue == sizeLevelExtraLarge) {
            width = cellWidth * 120 / 100;
        } else if (currentProgressValue == sizeLevelHuge) {
            width = cellWidth * 130 / 100;
        }
        return width;
    }

    /**
     * Reads the same icon size key as getIconWidthScaled, so width and height change together.
     */
    public static int getCellHeightScaled() {
        int height = cellHeight;

        int currentProgressValue = PrefUtil.getInt(LaucherApplication.getInstance(), AppConstants.prefIconSize, sizeLevelMediumLarge);
        if (currentProgressValue == sizeLevelMediumLarge) {
            height = cellHeight;
        } else if (currentProgressValue == sizeLevelMedium) {
            height = cellHeight * 90 / 100;
        } else if (currentProgressValue == sizeLevelMediumSmall) {
            height = cellHeight * 80 / 100;
        } else if (currentProgressValue == sizeLevelSmall) {
            height = cellHeight * 70 / 100;
        } else if (currentProgressValue == sizeLevelLarge) {
            height = cellHeight * 110 / 100;
        } else if (currentProgressValue == sizeLevelExtraLarge) {
            height = cellHeight * 120 / 100;
        } else if (currentProgressValue == sizeLevelHuge) {
            height = cellHeight * 130 / 100;
        }
        return height;
    }

    /**
     * The dock: one row of icons with their labels.
     */
    public static int getBottomBarHeight() {
        // At 1080 px wide with default levels: 180 + 42 * 2 = 264 px.
        return getCellHeightScaled() + getLabelTextSize() * 2;
    }

    /**
     * The pages fill the screen above the dock and the page indicator.
     */
    public static int getPageContainerHeight() {
        // A 1920 px high screen with the figures above gives 1920 - 264 - 27 = 1629 px.
        return getScreenHeight() - getBottomBarHeight() - getCellPaddingLarge();
    }

    public static int getIconCornerRadius() {
        return iconCornerRadius;
    }

    public static int getPanelCornerRadius() {
        return panelCornerRadius;
    }

    public static int getPageMarginUnit() {
        return pageMarginUnit;
    }

    /**
     * A fixed fraction of the screen width, set in init: 1080 / 70 gives 15 px.
     */
    private static int touchHintOffset;

    public static int getTouchHintOffset() {
        return touchHintOffset;
    }

    private static int screenWidth, screenHeight;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    static String TAG = ScreenLayoutConfig.class.getSimpleName();


    /**
     * Order matters: fields read here from resources and bitmaps are overwritten, where the names
     * overlap, by the three initSizes calls at the end, so those computed values are what callers
     * see. Calling it again recomputes everything from the current metrics.
     */
    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int densityDPI = context.getResources().getDisplayMetrics().densityDpi;
        Log.e(TAG, "init mScreenWidth=" + screenWidth + ", mScreenHeight=" + screenHeight + ", dpi=" + densityDPI);

        dockWidth = context.getResources().getDimensionPixelSize(R.dimen.dock_width);
        dockHeight = context.getResources().getDimensionPixelSize(R.dimen.dock_height);
        widgetWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_horizontol_width);
        widgetHeight = context.getResources().getDimensionPixelSize(R.dimen.widget_horizontol_height);

        pageMarginUnit = context.getResources().getInteger(R.integer.page_margin_unit_default);


        // The cast requires this resource to decode to a BitmapDrawable. Its bitmap's pixel size
        // seeds the cell size until initSizesBase720 replaces it.
        Drawable drawable = DrawableLoader.getDrawable(context.getResources(), R.drawable.instant_search_ic_app_dark, null);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        cellWidth = bitmap.getWidth();
        cellHeight = bitmap.getHeight();


        // The widths of these two bitmaps become iconWidthDefault and iconWidthAlt, and nothing
        // later in init replaces them.
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.instant_search_ic_all_apps_panel);
        Bitmap bitmap2 = ((BitmapDrawable) drawable2).getBitmap();
        iconWidthDefault = bitmap2.getWidth();

        Drawable drawable3 = context.getResources().getDrawable(R.drawable.instant_search_more);
        Bitmap bitmap3 = ((BitmapDrawable) drawable3).getBitmap();
        iconWidthAlt = bitmap3.getWidth();

        // Both corner radii come from the integer resources page_row_count_default and
        // page_column_count_default, taken as raw numbers.
        iconCornerRadius = context.getResources().getInteger(R.integer.page_row_count_default);
        panelCornerRadius = context.getResources().getInteger(R.integer.page_column_count_default);

        touchHintOffset = context.getResources().getDisplayMetrics().widthPixels / 70;

        initSizesBase720();
        initSizesDetail();
        initSizesBase1080();
    }

    public static int getMenuWidth() {
        return menuWidth;
    }

    /**
     * Package-visible and starts at 0; it is only stored and returned here, with no range check
     * against the page count.
     */
    static int currentPageIndex;

    public static int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public static void setCurrentPageIndex(int currentPageIndex) {
        ScreenLayoutConfig.currentPageIndex = currentPageIndex;
    }
}
