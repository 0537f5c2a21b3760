/*
 * Runs the launcher home screen: a stack of child views for the app pages, the bottom bar, a
 * folder layer, a drag layer, a long-press menu layer and a search page that sits to the left of
 * the pages inside a horizontally scrolled container. dispatchTouchEvent takes every touch itself
 * and decides whether it becomes a swipe to or from the search page, a long press, a drag that
 * reorders icons, flips pages at the screen edge or merges onto another icon, or a tap that opens
 * or closes a folder. Timed steps (long press, edge flip, hover blink, shake ticks, the one-second
 * refresh) run as messages on one Handler and share the fields declared in this class. The flags
 * shaking, dragging, folderOpened, transitioning and inTouch3DMode decide which of these paths may
 * run. Changed positions and folders are written to storage on background threads, and bindViews,
 * called from onFinishInflate, must run before any other method because they all reach the child
 * views it looks up.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.MemoryCleaner;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.prilerex.xlauncher.BitmapScaler;
import com.prilerex.xlauncher.WallpaperBlurHelper;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.PrefUtil;

import java.util.ArrayList;

public class WorkSpace extends FrameLayout implements LauncherCallbacks {

    private static final String TAG = WorkSpace.class.getSimpleName();
    /**
     * The child views below are looked up once in bindViews; every other method dereferences them
     * without a null check.
     */
    PageContainer pageContainer;
    BottomBar bottomBar;
    FolderLayer folderLayer;
    DragingLayer dragLayer;
    Touch3DLayer touch3DLayer;
    PageIndicator pageIndicator;

    /**
     * True while the long-press menu layer is up. open3DTouch sets it; the back key, a click on
     * the layer and a drag started from the menu clear it.
     */
    boolean inTouch3DMode;
    /**
     * Set only when a long press on an app opened the menu. A later move beyond isBeyondTouchSlop
     * then turns the menu into a drag, and every up or cancel clears it.
     */
    boolean longPressTriggered;
    /**
     * Edit mode. The MSG_SHAKE loop reschedules itself only while this stays true, so clearing it
     * stops the shake ticks.
     */
    boolean shaking;
    /**
     * True from startDrag until onItemAdded ends the drag.
     */
    boolean dragging;
    /**
     * Item under the finger at ACTION_DOWN. It is reset to null on every down, so it never carries
     * over from an earlier gesture.
     */
    ItemView pressedItem;
    /**
     * View returned by relocateItem that follows the finger in the drag layer. Its touch rect
     * drives the edge, hover and drop tests.
     */
    ItemView dragView;
    View scrollContainer;
    SearchPage searchPage;
    View dimView;
    /**
     * Item under the centre of the dragged icon, which is the candidate for a merge into a folder.
     * Its hover and blink state must be cleared whenever the drag leaves it.
     */
    ItemView dropTarget;
    View searchPageHolder;
    View wallpaperView;

    /**
     * The dialer and messaging items get their badges from setPhoneCallCount and setMessageCount.
     * updateBadgeCount and clearItemBadges skip these two types.
     */
    ItemView phoneCallItem;
    ItemView messageItem;
    /**
     * Becomes true once the finger has left the down point by more than the page margin unit on
     * either axis. It separates a tap (open a folder, close a folder) from a drag.
     */
    private boolean touchMoved;
    private float downX;
    private float downY;
    ImageView wallpaperImage;
    /**
     * Obtained on the first down and only cleared on later downs. snapToEdge reads the velocity
     * that the last ACTION_MOVE computed.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Counts blink toggles while the dragged icon hovers a target. With repeatDelay 200 and
     * maxRepeats 5, the fifth blink message arrives about 5 × 200 = 1000 ms after hovering starts,
     * and that message opens the folder.
     */
    private int repeatCount;
    private int repeatDelay = 200;
    private int maxRepeats = 5;
    /**
     * Set by the first blink message. A release while it is true and a dropTarget exists merges
     * the dragged app into that target instead of placing it in a cell.
     */
    boolean mergePending;

    /**
     * Added to the y origin of the page and bottom-bar hit tests at ACTION_DOWN, because
     * setStatusBarHeight shifts the layers down by the same amount.
     */
    private int statusBarHeight;

    /**
     * Item the folder layer was opened from and its cell index. closeFolder animates back to
     * folderRect and, for a new folder, inserts the folder icon at openedPosition.
     */
    ItemView openedItem;
    int openedPosition;
    Rect folderRect;
    /**
     * The scroller runs from 0 to dx only. computeScroll adds scrollStartX to get the absolute
     * scroll position of the search container.
     */
    private Scroller scroller;
    boolean scrolling;
    int scrollStartX;
    private final int SNAP_DURATION_MIN = 400;
    private final int SNAP_DURATION_MAX = 1000;
    /**
     * Milliseconds between shake ticks.
     */
    private final int SHAKE_INTERVAL = 25;
    /**
     * Upper limit in milliseconds for the snap between search page and workspace.
     */
    private final int SCROLL_DURATION_MAX = 1000;


    /**
     * Item returned by reserveVacantPos when a slot is opened in a page. An edge flip appends it
     * back to the page being left, and onItemAdded pushes it into the following pages through
     * dropIntoNextPages.
     */
    ItemView pendingItem;
    /**
     * Allows only one pending edge-flip check. It is cleared when MSG_CHECK_CHANGE_PAGE is
     * scheduled and set again when that message runs or a new drag starts.
     */
    boolean pageChangeReady = true;
    /**
     * Position of the previous event. The per-event steps taken from it move the drag view and the
     * search container by small increments instead of the total distance from the down point.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Set by onLoadComplete. Before that, onShow only refreshes the wallpaper.
     */
    boolean loadComplete;

    /**
     * While true, dispatchTouchEvent still returns true but ignores the event. onShow clears it.
     */
    boolean touchDisabled;

    private final int MSG_HOLD = 1;
    private final int MSG_EXIT_SHAKING = 2;
    private final int MSG_LONG_PRESS = 3;
    private final int MSG_CHECK_CHANGE_PAGE = 4;
    private final int MSG_BLINK_TARGET = 5;
    private final int MSG_SHAKE = 6;
    private final int MSG_PERIODIC_CHECK = 7;
    private final int MSG_CLEAR = 8;

    /**
     * Quintic ease-out f(t) = (t−1)^5 + 1. f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so almost all
     * of the snap happens in the first half of its duration.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };
    /**
     * Counts page shake ticks taken outside an open folder.
     */
    int shakeTicks = 0;
    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the view.
     * Every message case below therefore touches views on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Edit mode ends here, not in exitShakingMode. All three containers stop shaking
                // and the new layout is persisted.
                case MSG_EXIT_SHAKING:
                    pageContainer.setShakingMode(false);
                    bottomBar.setShakingMode(false);
                    folderLayer.setShakingMode(false);

                    saveItemPositions();
                    break;
                // Posted 1000 ms after a down outside edit mode. It does nothing if the finger
                // moved or pressed nothing. A folder goes straight into edit mode and a drag; an
                // app opens the long-press menu and arms longPressTriggered.
                case MSG_LONG_PRESS:
                    if (!touchMoved) {
                        if (pressedItem != null) {
                            if (pressedItem.isFolder()) {
                                enterShakingMode();

                                dragLayer.invalidate();
                                startDrag();
                            } else {
                                open3DTouch();
                                longPressTriggered = true;
                            }
                        }
                    }
                    break;
                // Runs 1000 or 2000 ms after onDragMove saw the icon at a side edge, and flips
                // only if the icon is still there: left ≤ 0 goes to the previous page, right ≥
                // width to the next. Before flipping, the page being left drops its gap and takes
                // back pendingItem so it keeps its full set of items.
                case MSG_CHECK_CHANGE_PAGE:
                    Log.e(TAG, "handleMessage  MSG_CHECK_CHANGE_PAGE");

                    if (dragView != null) {
                        if (dragView.getTouchRect().left <= 0) {

                            SlidePageView currentPage = getActivePage();
                            currentPage.resetVacantAndLayout(true);
                            if (pendingItem != null) {
                                currentPage.appendItem(pendingItem);
                                pendingItem = null;
                            }
                            if (folderOpened) {
                                folderLayer.pageContainer.scrollPrev();
                            } else {
                                pageContainer.scrollPrev();
                            }

                        } else if (dragView.getTouchRect().right >= getWidth()) {
                            SlidePageView currentPage = getActivePage();
                            currentPage.resetVacantAndLayout(true);
                            if (pendingItem != null) {
                                currentPage.appendItem(pendingItem);
                                pendingItem = null;
                            }


                            if (folderOpened) {
                                folderLayer.pageContainer.scrollNext();
                            } else {
                                pageContainer.scrollNext();
                            }

                        }
                        // A flip ends any hover, so a blink started before the flip cannot open a
                        // folder on the new page.
                        if (dropTarget != null && dropTarget.isHovering()) {
                            handler.removeMessages(MSG_BLINK_TARGET);
                            mergePending = false;
                            dropTarget.setHovering(false);
                            dragView.setOverDropTarget(false);
                        }
                        // Re-arms the check so that onDragMove can schedule another flip if the
                        // icon stays at the edge on the new page.
                        pageChangeReady = true;
                    }
                    break;
                // Every 200 ms the target toggles its blink. After maxRepeats toggles openFolder
                // is called on it: for a folder it shows the folder, for an app it creates a new
                // folder from it through FolderLayer.createFolder.
                case MSG_BLINK_TARGET:
                    if (dropTarget != null) {


                        dropTarget.setBlink(!dropTarget.isBlinking());
                        repeatCount++;
                        mergePending = true;
                        handler.removeMessages(MSG_BLINK_TARGET);
                        if (repeatCount < maxRepeats) {
                            handler.sendEmptyMessageDelayed(MSG_BLINK_TARGET, repeatDelay);
                        } else {
                            openFolder(dropTarget);
                            dropTarget.setHovering(false);
                            if (dragView != null) {
                                dragView.setOverDropTarget(false);
                            }
                            mergePending = false;
                        }
                    }
                    break;

                // Pending copies are removed first so there is at most one tick queued. Inside an
                // open folder only the folder layer shakes; otherwise the pages tick and the
                // bottom bar takes a scroll step.
                case MSG_SHAKE:
                    handler.removeMessages(MSG_SHAKE);
                    if (folderOpened) {
                        folderLayer.tickShake();
                    } else {
                        pageContainer.tickShake();
                        shakeTicks++;

                        bottomBar.postScrollStep();

                    }


                    if (shaking) {
                        handler.sendEmptyMessageDelayed(MSG_SHAKE, SHAKE_INTERVAL);
                    }

                    break;

                // Refreshes the boost progress, the calendar widget and the clock once a second,
                // but skips the refresh while editing, dragging, dropping or animating a folder.
                // It reschedules itself in every case, so it keeps running until stopPeriodicCheck
                // removes it.
                case MSG_PERIODIC_CHECK:
                    if (!shaking && !dragLayer.isActive() && !dragging && !transitioning) {

                        if (boostItem != null) {
                            boostItem.refreshProgress();
                        }
                        if (batteryWidget != null) {
                            batteryWidget.updateCalendar();
                        }
                        if (clockView != null) {
                            clockView.updateTime();
                        }

                    }
                    handler.removeMessages(MSG_PERIODIC_CHECK);
                    handler.sendEmptyMessageDelayed(MSG_PERIODIC_CHECK, 1000);

                    break;

                // Only removes any queued copies of itself.
                case MSG_CLEAR:
                    handler.removeMessages(MSG_CLEAR);
                    break;

                default:
                    break;
            }

        }
    };


    public WorkSpace(Context context) {
        super(context);
    }

    public WorkSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Back is handled in a fixed order: hide the long-press menu, leave edit mode, close the
     * folder, return from the search page, and finally scroll to page 0. When the menu layer is
     * visible but inTouch3DMode is already false, back does nothing.
     */
    public void onBackPressed() {
        if (touch3DLayer.getVisibility() == View.VISIBLE) {
            Log.e(TAG, "onBackPressed  hideLayer");
            if (inTouch3DMode) {
                touch3DLayer.hideLayer(null);
                inTouch3DMode = false;
            }
        } else if (shaking) {
            exitShakingMode();
        } else if (folderOpened) {
            closeFolder();
        } else {
            if (isOnSearchPage()) {
                scrollToWorkspace();
            } else {
                pageContainer.scrollToPage(0, true);
            }

        }
    }

    @Override
    public void setIn3DTouchMode(boolean value) {
        inTouch3DMode = value;
    }

    @Override
    public boolean isIn3DTouchMode() {
        return inTouch3DMode;
    }

    /**
     * Taps on items are ignored while shaking or while the long-press menu is up.
     */
    @Override
    public boolean isBusy() {
        return shaking || inTouch3DMode;
    }


    /**
     * Direction of the current gesture. It is reset to NONE on each down and fixed by the first
     * move with a non-zero distance.
     */
    int DIRECTION_NONE = 0;
    int DIRECTION_VERTICAL = 1;
    int DIRECTION_HORIZONTAL = 2;

    int scrollDirection = DIRECTION_HORIZONTAL;

    /**
     * Takes every event and always returns true. Children receive the event only at the end, and
     * only when no drag or drop animation runs in edit mode, no search-page swipe runs and no
     * folder animation runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        if (!touchDisabled) {

            switch (action & MotionEvent.ACTION_MASK) {
                // A down that arrives during a folder animation or a page scroll still resets the
                // press and the direction but picks no item. The release then finds pressedItem
                // null.
                case MotionEvent.ACTION_DOWN: {
                    pressedItem = null;
                    dragView = null;
                    scrollDirection = DIRECTION_NONE;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                    // A press is only accepted when no transition runs and no page scroll runs,
                    // in the folder layer while it is open, else in the pages.
                    boolean pageIdle = folderOpened ? !folderLayer.hasPendingPage() : !pageContainer.hasPendingPage();

                    if (!transitioning && pageIdle) {
                        downX = ev.getX();
                        downY = ev.getY();
                        touchMoved = false;

                        horizontalScroll = false;
                        // The drag layer is active while a drop animation runs. Presses made
                        // during it pick no item and schedule no long press.
                        if (!dragLayer.isActive()) {

                            if (!isOnSearchPage() && !inTouch3DMode) {
                                if (folderOpened) {
                                    pressedItem = folderLayer.getItemAt((int) downX, (int) downY, 0, 0);
                                } else {
                                    // Touches above the bottom bar's top are tested against the
                                    // pages and the rest against the bottom bar. The bottom bar's
                                    // own left and top, plus the status bar height, serve as its
                                    // origin.
                                    if (downY < bottomBar.getTop()) {
                                        pressedItem = pageContainer.findItemAt((int) downX, (int) downY, 0, statusBarHeight + 0);
                                    } else {
                                        pressedItem = bottomBar.findItemAt((int) downX, (int) downY, bottomBar.getLeft(), bottomBar.getTop() + statusBarHeight);
                                    }
                                }
                            }
                            if (pressedItem != null) {
                                pressedItem.setPressedState(true);
                            }
                            // pressedItem can only be non-null when neither the search page nor
                            // the menu is up, so in practice a press starts a drag at once only in
                            // edit mode. Outside edit mode the press waits 1000 ms for
                            // MSG_LONG_PRESS.
                            if (shaking || isOnSearchPage() || inTouch3DMode) {
                                if (pressedItem != null) {
                                    startDrag();
                                }

                            } else {
                                handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 1000);
                            }

                            lastTouchX = ev.getX();
                            lastTouchY = ev.getY();
                        }
                    }

                    break;
                }
                // disX and disY are measured from the down point. Example: with a page margin unit
                // of 20 px, a finger at +21, +3 sets touchMoved, while +15, −18 does not.
                case MotionEvent.ACTION_MOVE: {
                    int disX = (int) (ev.getX() - downX);
                    int disY = (int) (ev.getY() - downY);
                    if (!touchMoved && (Math.abs(disX) > ScreenLayoutConfig.getPageMarginUnit() || Math.abs(disY) > ScreenLayoutConfig.getPageMarginUnit())) {
                        touchMoved = true;
                    }

                    velocityTracker.addMovement(ev);
                    // Velocity is computed in pixels per second. snapToEdge uses it after the
                    // release.
                    velocityTracker.computeCurrentVelocity(1000);
                    // The direction is fixed once per gesture. Example: a first move of (12, −5)
                    // is horizontal and (3, 9) is vertical; an exact tie counts as horizontal.
                    if (scrollDirection == DIRECTION_NONE) {
                        updateScrollDirection(disX, disY);
                    }
                    updateHorizontalScrollState(disX);
                    // Steps since the previous event, unlike disX and disY, which are totals since
                    // the down point.
                    int stepX = (int) (ev.getX() - lastTouchX);
                    int stepY = (int) (ev.getY() - lastTouchY);
                    if (horizontalScroll) {
                        scrollByDelta(stepX);

                    } else {

                        // A long-press menu turns into a drag once the finger moves beyond the
                        // slop after the menu's own animation has ended. The menu is hidden, edit
                        // mode starts and the pressed item is lifted into the drag layer.
                        if (inTouch3DMode && longPressTriggered && !touch3DLayer.isInAnimate() && isBeyondTouchSlop(disX, disY)) {
                            longPressTriggered = false;
                            touch3DLayer.setItemCellVisibility(false);
                            touch3DLayer.hideLayer(new Touch3DLayer.LayerCallback() {
                                @Override
                                public void onPopped() {
                                }

                                @Override
                                public void onHidden() {
                                }
                            });
                            inTouch3DMode = false;
                            enterShakingMode();

                            dragLayer.invalidate();
                            startDrag();


                        }


                        // The drag view follows every step. Hover and reorder checks run only when
                        // the step is at most 1 px on both axes, so they fire when the finger
                        // rests and not while it sweeps across icons.
                        if (shaking && dragging && !dragLayer.isActive() && !(dragView == null)) {
                            dragLayer.moveDragView(stepX, stepY);
                            if (!transitioning) {
                                if (Math.abs(stepX) <= 1 && Math.abs(stepY) <= 1) {
                                    onDragMove();
                                }
                            }
                        }
                    }

                }

                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Cleared on every up or cancel, so a menu left open cannot turn into a drag
                    // during a later gesture.
                    longPressTriggered = false;
                    // A page check still pending for an icon held at the edge ends with the touch.
                    handler.removeMessages(MSG_CHECK_CHANGE_PAGE);
                    if (pressedItem != null) {
                        pressedItem.setPressedState(false);
                    }
                    // A search-page swipe ends by snapping to whichever side the last step pointed
                    // at. The press is dropped so the release does not act on an item.
                    if (horizontalScroll) {
                        snapToEdge();
                        pressedItem = null;
                        dragView = null;
                    } else {
                        handler.removeMessages(MSG_LONG_PRESS);
                        // A release during a folder animation only reserves a slot and starts the
                        // drop animation. The merge and tap paths below are skipped for this
                        // release.
                        if (transitioning) {
                            if (dragging) {
                                prepareDropTarget();
                            }
                            break;
                        } else {

                            // Merge on release. An existing folder gets the app, a rebuilt icon
                            // and a relayout of the bottom bar or page that holds it (page −2 is
                            // the bottom bar).
                            if (mergePending && dropTarget != null) {
                                if (dropTarget.isFolder()) {
                                    FolderInfo folderInfo = dropTarget.getFolderInfo();

                                    folderInfo.addItem(dragView.getAppInfo());
                                    folderInfo.icon = folderInfo.createIcon(getContext());
                                    dropTarget.clearFrameCache();
                                    dropTarget.setIcon(folderInfo.icon);
                                    dropTarget.setHovering(false);

                                    if (dropTarget.getFolderInfo().page == -2) {
                                        bottomBar.relayoutItems(false);
                                        bottomBar.resetVacantAndLayout(true);

                                    } else {

                                        SlidePageView currentPage = getActivePage();
                                        currentPage.relayoutItems(false);
                                        currentPage.resetVacantAndLayout(true);

                                    }


                                } else {
                                    // Otherwise a new folder is built from a copy of the target's
                                    // AppInfo plus the dragged app. Its icon takes the target's
                                    // cell: it is inserted at the target's position before the
                                    // target is removed.
                                    int dropTargetPosition = dropTarget.getPosition();
                                    FolderInfo folderInfo = new FolderInfo();
                                    folderInfo.title = getResources().getString(R.string.folder_default_name);


                                    folderInfo.addItem(new AppInfo(dropTarget.getAppInfo()));
                                    folderInfo.addItem(dragView.getAppInfo());

                                    folderInfo.icon = folderInfo.createIcon(getContext());
                                    ItemView folderItem = new ItemView(getContext(), folderInfo);

                                    if (dropTarget.getAppInfo().page == -2) {
                                        bottomBar.insertItemAt(folderItem, dropTargetPosition);
                                        bottomBar.removeItem(dropTarget);
                                        bottomBar.relayoutItems(false);
                                        bottomBar.resetVacantAndLayout(true);
                                    } else {
                                        SlidePageView currentPage = getActivePage();
                                        currentPage.insertItemAt(folderItem, dropTargetPosition);
                                        currentPage.removeItem(dropTarget);
                                        currentPage.relayoutItems(false);
                                        currentPage.resetVacantAndLayout(true);

                                    }


                                }
                                // onItemAdded with null places nothing. It only clears the gaps,
                                // hides the drag layer, ends the drag and passes pendingItem on to
                                // later pages.
                                dropTarget = null;
                                onItemAdded(null);
                                break;
                            } else if (folderOpened && !touchMoved && dragView == null) {
                                if (folderLayer.isOutside((int) x, (int) y)) {
                                    if (!inTouch3DMode) {
                                        closeFolder();
                                        break;
                                    }

                                }
                            }


                            // A drop in edit mode reserves a slot for the icon and animates it
                            // there. The hover state is cleared so no blink message can open a
                            // folder after the drop.
                            if (shaking && dragging) {

                                if (!dragLayer.isActive()) {
                                    if (dragging) {
                                        updateDropIndicator();
                                        handler.removeMessages(MSG_BLINK_TARGET);
                                        if (dropTarget != null) {
                                            dropTarget.setHovering(false);
                                        }

                                        if (dragView != null) {
                                            dragView.setOverDropTarget(false);
                                        }
                                    }
                                    // In edit mode a press starts a drag at once, so a folder that
                                    // was pressed without moving is opened here instead of by a
                                    // click.
                                    if (pressedItem != null && pressedItem.isFolder() && !touchMoved) {
                                        openFolder(pressedItem);
                                    }
                                    pressedItem = null;
                                    dragView = null;
                                }

                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            if ((!shaking || !dragging && !dragLayer.isActive()) && !horizontalScroll && !transitioning) {
                super.dispatchTouchEvent(ev);
            }
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        }
        return true;
    }

    /**
     * Threshold is one thirtieth of the screen width. For a 1080 px wide screen that is 36 px on
     * either axis.
     */
    private boolean isBeyondTouchSlop(int disX, int disY) {
        int distance = ScreenLayoutConfig.getScreenWidth() / 30;
        return Math.abs(disX) > distance || Math.abs(disY) > distance;
    }

    int scrollDuration = SCROLL_DURATION_MAX;
    int scrollStep = 10;
    int lastScrollDelta;

    /**
     * Called only while the direction is still NONE. A zero move leaves it NONE so that the next
     * move decides.
     */
    void updateScrollDirection(int disX, int disY) {
        if (disX == 0 && disY == 0) {
            scrollDirection = DIRECTION_NONE;
        } else {
            if (Math.abs(disX) >= Math.abs(disY)) {
                scrollDirection = DIRECTION_HORIZONTAL;
            } else {
                scrollDirection = DIRECTION_VERTICAL;
            }
        }
    }


    boolean searchPageShown = false;

    /**
     * folderOpened changes only in the animation's onDone. During a transition it still describes
     * the side being left, so the slot is reserved on the side being entered: the main page while
     * a folder closes, the folder page while one opens.
     */
    private void prepareDropTarget() {

        ItemView hoverItem;
        Rect hoverRect;
        if (folderOpened) {
            int firstEmptyIndex = pageContainer.getFocusPage().getInsertablePosition();
            hoverItem = pageContainer.getFocusPage().reserveVacantPos(firstEmptyIndex);
            hoverRect = pageContainer.getVacantRect();
            pageContainer.getFocusPage().relayoutItems(false);
        } else {
            int firstEmptyIndex = folderLayer.getFocusPage().getInsertablePosition();
            // In the folder page a first empty index of 0 becomes 1, so the dropped icon does not
            // take the first cell. Example: 0 becomes 1, 3 stays 3.
            int pos = firstEmptyIndex == 0 ? firstEmptyIndex + 1 : firstEmptyIndex;
            hoverItem = folderLayer.getFocusPage().reserveVacantPos(pos);
            hoverRect = folderLayer.getVacantRect();
            folderLayer.getFocusPage().relayoutItems(false);
        }
        // The second argument tells the drag layer whether the finger moved during this gesture.
        if (touchMoved) {
            dragLayer.startDropAnimation(hoverRect, true);
        } else {
            dragLayer.startDropAnimation(hoverRect, false);
        }
        pendingItem = hoverItem;
    }

    /**
     * Works from the centre of the dragged icon's touch rect. Example: left 100 and width 80 give
     * centerX 140. The icon either waits at an edge for a page flip, hovers another icon for a
     * merge, or pushes icons aside to open a gap.
     */
    private void onDragMove() {


        if (!transitioning) {
            int left = dragView.getTouchRect().left;
            int centerX = dragView.getTouchRect().width() / 2 + left;
            int top = dragView.getTouchRect().top;
            int centerY = dragView.getTouchRect().height() / 2 + top;
            if (centerY < bottomBar.getTop() && (dragView.getTouchRect().left <= 0 || dragView.getTouchRect().right >= getWidth())) {

                // The flip waits for a delay and MSG_CHECK_CHANGE_PAGE checks the position again,
                // so an icon that only brushes the edge does not flip the page.
                if (pageChangeReady) {
                    // While a page scroll still runs, the flip waits 2000 ms instead of 1000 ms.
                    if (pageContainer.hasPendingPage()) {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CHANGE_PAGE, 2000);

                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CHANGE_PAGE, 1000);
                    }
                    Log.e(TAG, "ACTION_MOVE  MSG_CHECK_CHANGE_PAGE");

                    pageChangeReady = false;
                }

                //remove dropTarget blinking
                handler.removeMessages(MSG_BLINK_TARGET);
                if (dropTarget != null) {
                    dropTarget.setHovering(false);
                }

                if (dragView != null) {
                    dragView.setOverDropTarget(false);
                }

                mergePending = false;
            } else {
                // Merging is tried only on the main screen and only for a dragged app, not a
                // dragged folder. A folder cannot be merged into another icon.
                if (!folderOpened && !dragView.isFolder()) {

                    ItemView oldDropTarget = dropTarget;
                    if (centerY < bottomBar.getTop()) {
                        dropTarget = pageContainer.hitTestItem(centerX, centerY, 0, 0);
                    } else {
                        dropTarget = bottomBar.hitTestItem(centerX, centerY, bottomBar.getLeft(), bottomBar.getTop());
                    }
                    // Staying over the same target returns without touching the timer, so the
                    // blink count keeps running. A new target restarts the count from 0.
                    if (oldDropTarget != null) {
                        if (dropTarget != oldDropTarget) {
                            oldDropTarget.setHovering(false);
                            dragView.setOverDropTarget(false);
                        } else {
                            return;
                        }

                    }
                    if (dropTarget != null) {
                        if (dropTarget != null) {
                            dropTarget.setHovering(true);
                        }
                        if (dragView != null) {
                            dragView.setOverDropTarget(true);
                        }
                        repeatCount = 0;
                        handler.removeMessages(MSG_BLINK_TARGET);
                        handler.sendEmptyMessageDelayed(MSG_BLINK_TARGET, repeatDelay);
                        return;
                    }
                }

                //remove dropTarget blinking
                handler.removeMessages(MSG_BLINK_TARGET);
                if (dropTarget != null) {
                    dropTarget.setHovering(false);
                }
                if (dragView != null) {
                    dragView.setOverDropTarget(false);
                }
                mergePending = false;


                SlidePageView page = getActivePage();
                int pos = page.getVacantPos();

                int hoverPos;
                if (folderOpened) {
                    hoverPos = folderLayer.getItemIndexAt(centerX, centerY, 0, 0);
                } else {
                    // Only one of page and bottom bar may hold a gap. Hovering one of them resets
                    // the gap in the other.
                    if (centerY < bottomBar.getTop()) {
                        hoverPos = pageContainer.cellIndexAt(centerX, centerY, 0, 0);
                        bottomBar.resetVacantAndLayout(true);
                    } else {
                        hoverPos = bottomBar.cellIndexAt(centerX, centerY, bottomBar.getLeft(), bottomBar.getTop());
                        page.resetVacantAndLayout(true);
                    }
                }

                // A new gap is opened only when the hovered cell differs from the current gap,
                // lies inside the grid (−1 means outside) and the page is not mid-scroll.
                if (pos != hoverPos && hoverPos != -1 && !page.isScrolling()) {
                    ItemView vacantItem;
                    if (centerY < bottomBar.getTop()) {
                        vacantItem = page.reserveVacantPos(hoverPos);
                    } else {
                        vacantItem = bottomBar.reserveVacantPos(hoverPos);
                    }


                    page.relayoutItems(true);

                    page.invalidate();
                    bottomBar.relayoutItems(true);

                    bottomBar.invalidate();


                    // Only the item displaced by the first reservation is kept. Later reservations
                    // during the same drag do not replace it.
                    if (pendingItem == null) {
                        pendingItem = vacantItem;

                    }
                } else {

                    // Dragging an icon outside an open folder closes the folder, so the drop lands
                    // on the main page.
                    if (folderOpened) {

                        if (folderLayer.isOutside(centerX, centerY)) {

                            closeFolder();

                        }
                    }
                }
            }


        }


    }


    /**
     * Builds the folder backdrop. The window below the status bar is captured and drawn stretched
     * over the whole blurred-wallpaper bitmap. When that bitmap is missing, an opaque grey bitmap
     * scaled by the blur ratio is used instead; for example, a ratio of 0.25 on a 1080×1800
     * capture gives 270×450.
     */
    private void setFolderBackground() {
        Bitmap captureBitmap = captureScreen((Activity) getContext());//screenshot of the window below the status bar

        Bitmap overlay = WallpaperBlurHelper.getInstance().getWallpaperBitmap();
        if (overlay == null) {
            float scale = WallpaperBlurHelper.getInstance().getBlurRatio();
            overlay = Bitmap.createBitmap((int) (captureBitmap.getWidth() * scale),
                    (int) (scale * captureBitmap.getHeight()), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlay);
            canvas.drawARGB(255, 80, 80, 80);
        }
        Bitmap originBitmap = Bitmap.createBitmap(overlay);

        Canvas canvas = new Canvas(originBitmap);

        canvas.drawBitmap(captureBitmap, new Rect(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight()),
                new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight()), null);

        Drawable drawable = BitmapScaler.createDrawable(originBitmap, getContext(), 1.0f);

        folderLayer.setBackgroundImage(drawable);
        folderLayer.setBlurBg(((BitmapDrawable) drawable).getBitmap());

    }


    /**
     * Tracks whether wallpaperView currently has a background, so the drawable is fetched and set
     * only on a change and not on every scroll frame.
     */
    boolean backgroundVisible;

    private void showWallpaper() {
        if (!backgroundVisible) {
            BitmapDrawable drawable = WallpaperBlurHelper.getInstance().getWallpaperDrawable(getContext());
            wallpaperView.setBackgroundDrawable(drawable);
            backgroundVisible = true;
        }

    }

    private void hideWallpaper() {
        if (backgroundVisible) {


            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                wallpaperView.setBackgroundDrawable(null);
            } else {
                wallpaperView.setBackground(null);
            }
            backgroundVisible = false;
        }

    }


    /**
     * The top of the visible display frame is the status bar height. The returned bitmap starts
     * below it and is displayHeight − statusHeight rows tall.
     */
    private Bitmap captureScreen(Activity activity) {
        // 获取屏幕
        View v = activity.getWindow().getDecorView();
        v.buildDrawingCache();

        Rect visibleFrame = new Rect();
        v.getWindowVisibleDisplayFrame(visibleFrame);
        int statusHeight = visibleFrame.top;

        Display disp = activity.getWindowManager().getDefaultDisplay();
        int displayWidth = disp.getWidth();
        int displayHeight = disp.getHeight();
        v.setDrawingCacheEnabled(true);

        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache(), 0, statusHeight,
                displayWidth, displayHeight - statusHeight);
        v.destroyDrawingCache();
        return bmp;
    }

    /**
     * scrollX runs from 0 (search page) to the width (workspace). With a width of 1080, factor is
     * 360: scrollX ≤ 360 gives alpha 1, 720 gives 0.5 and 1080 gives 0, at which point the
     * wallpaper background is removed.
     */
    private void updateWallpaperAlpha() {
        int factor = getWidth() / 3;
        int delta = scrollContainer.getScrollX() - factor;
        if (delta < 0) {
            delta = 0;
        }
        float alpha = 1 - (float) delta / (getWidth() - factor);

        if (alpha > 0) {
            showWallpaper();
        } else {
            hideWallpaper();
        }
        int alphaI = (int) (alpha * 255);
        Drawable drawable = wallpaperView.getBackground();
        if (drawable != null) {
            drawable.setAlpha(alphaI);
        }
    }

    /**
     * Mirrors updateWallpaperAlpha. With a width of 1080, scrollX 360 or less gives 0, 720 gives
     * 0.5 and 1080 gives 1.
     */
    private void updateDimAlpha() {
        int factor = getWidth() / 3;
        int delta = scrollContainer.getScrollX() - factor;
        if (delta < 0) {
            delta = 0;
        }
        float alpha = (float) delta / (getWidth() - factor);
        dimView.setAlpha(alpha);
    }

    /**
     * initScroller puts the workspace at scrollX = width, so any partial swipe toward the search
     * page already counts as being on it.
     */
    private boolean isOnSearchPage() {
        return scrollContainer.getScrollX() < getWidth();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }


    /**
     * A last step to the right or a zero step (lastScrollDelta ≥ 0) snaps to the search page at 0;
     * a step to the left snaps to the workspace. Duration is distance over speed: 600 px at 3000
     * px/s takes 200 ms, capped at 1000 ms.
     */
    private void snapToEdge() {
        int target;
        if (lastScrollDelta >= 0) {
            target = 0;
        } else {
            target = getWidth();
        }
        scrollStartX = scrollContainer.getScrollX();
        int duration = scrollDuration;
        int dx = target - scrollStartX;
        // With zero velocity and a non-zero distance the float division gives infinity, which the
        // cast turns into Integer.MAX_VALUE, so the cap applies.
        if (velocityTracker != null) {
            float vx = velocityTracker.getXVelocity();
            vx = Math.abs(vx);
            duration = (int) (Math.abs(dx) * 1000.0f / vx);
            if (duration > scrollDuration) {
                duration = scrollDuration;
            }
        }
        scroller.startScroll(0, 0, dx, 0, duration);
        scrolling = true;
        invalidate();
    }

    /**
     * Scrolls back from the search page for the back key. It uses the full duration and ignores
     * finger velocity.
     */
    private void scrollToWorkspace() {
        int target = getWidth();
        scrollStartX = scrollContainer.getScrollX();
        int duration = scrollDuration;
        int dx = target - scrollStartX;
        scroller.startScroll(0, 0, dx, 0, duration);
        scrolling = true;
        invalidate();
    }

    /**
     * Each frame moves the container by the scroller offset and updates both fades. When the snap
     * ends, the search page gets onResume or onPause once per change of side, tracked by
     * searchPageShown.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int x = scrollStartX + scroller.getCurrX();
                scrollContainer.scrollTo(x, scrollContainer.getScrollY());
                updateDimAlpha();
                updateWallpaperAlpha();
                invalidate();
            }
        } else if (scrolling) {
            scrolling = false;
            updateDimAlpha();
            invalidate();


            if (isOnSearchPage()) {
                searchPage.getInSearchPage();
                if (!searchPageShown) {
                    searchPage.onResume();
                    searchPageShown = true;
                }
            } else {

                if (searchPageShown) {
                    searchPage.onPause();
                    searchPageShown = false;
                }
            }
        }

    }

    /**
     * Preference value 0 turns the check off and 5 always boosts. Values 1 to 4 boost only above
     * 60, 70, 80 or 90 percent memory use; for example level 2 with 75 % used boosts. Any other
     * value leaves the threshold at 0, so any use above 0 % boosts.
     */
    private void refreshSettingsWidget() {
        int memoryThreshold = 0;
        if (boostItem != null) {
            int smartBoost = PrefUtil.getInt(getContext(), AppConstants.prefSmartBoost, 0);
            if (smartBoost != 0) {

                if (smartBoost == 5) {
                    boostItem.startBoost();
                } else {
                    int usagePercent = MemoryCleaner.getStatus().usedPercent;
                    switch (smartBoost) {
                        case 1:
                            memoryThreshold = 60;
                            break;
                        case 2:
                            memoryThreshold = 70;
                            break;
                        case 3:
                            memoryThreshold = 80;
                            break;
                        case 4:
                            memoryThreshold = 90;
                            break;
                        default:
                            break;
                    }

                    if (usagePercent > memoryThreshold) {
                        boostItem.startBoost();
                    }
                }
            }

        }
    }

    /**
     * Gives the search page and its holder the full display width and scrolls the container by
     * that width, so the workspace is shown first and the search page lies to its left at scrollX
     * 0.
     */
    private void initScroller() {
        scroller = new Scroller(getContext(), scrollInterpolator);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int workspaceWidth = wm.getDefaultDisplay().getWidth();
        int workspaceHeight = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchPage.getLayoutParams();
        layoutParams.width = workspaceWidth;
        searchPage.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams holderParams = (LinearLayout.LayoutParams) searchPageHolder.getLayoutParams();
        holderParams.width = workspaceWidth;
        searchPageHolder.setLayoutParams(holderParams);

        scrollContainer.scrollTo(workspaceWidth, scrollContainer.getScrollY());
    }


    /**
     * Heights come from ScreenLayoutConfig. The bottom holder gets the same height as the bottom
     * bar, so the space under the pages matches the bar.
     */
    private void updateLayoutHeights() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int currentWidth = getWidth();
        int currentHeight = getHeight();

        int pageWidth = pageContainer.getWidth();
        int pageHeight = pageContainer.getHeight();

        int dockWidth = bottomBar.getWidth();
        int dockHeight = bottomBar.getHeight();


        ViewGroup.LayoutParams layoutParams = pageContainer.getLayoutParams();
        layoutParams.height = ScreenLayoutConfig.getPageContainerHeight();

        ViewGroup.LayoutParams bottomBarParams = bottomBar.getLayoutParams();
        bottomBarParams.height = ScreenLayoutConfig.getBottomBarHeight();


        View dockHolder = findViewById(R.id.bottom_holder);
        ViewGroup.LayoutParams dockHolderParams = dockHolder.getLayoutParams();
        dockHolderParams.height = ScreenLayoutConfig.getBottomBarHeight();


        pageContainer.requestLayout();
        bottomBar.requestLayout();
        dockHolder.requestLayout();


    }


    /**
     * Page −2 routes to the bottom bar and pages 0 and up to a page created on demand. Any other
     * negative page adds nothing. The type-specific references are assigned even then, so they can
     * become null.
     */
    public void addItemInfo(AppInfo appInfo) {
        if (appInfo != null) {
            ItemView itemView = null;
            if (appInfo.page == -2) {
                itemView = bottomBar.addItemFromInfo(appInfo);
            } else if (appInfo.page >= 0) {
                itemView = getOrCreatePage(appInfo.page).addItemFromInfo(appInfo);
            }
            if (appInfo.type == AppInfo.TYPE_MESSAGING) {
                messageItem = itemView;
            } else if (appInfo.type == AppInfo.TYPE_DIALER) {
                phoneCallItem = itemView;
            } else if (appInfo.type == AppInfo.TYPE_BOOST) {
                // These casts rely on addItemFromInfo returning the matching subclass for the
                // boost, calendar and clock types. The periodic check calls these references.
                boostItem = (BoostItem) itemView;
            } else if (appInfo.type == AppInfo.TYPE_CALENDAR) {
                batteryWidget = (BatteryWidget) itemView;
            } else if (appInfo.type == AppInfo.TYPE_CLOCK) {
                clockView = (AnalogClockView) itemView;
            }

        }


    }

    /**
     * Same routing as addItemInfo: page −2 goes to the bottom bar and pages 0 and up to a page
     * created on demand.
     */
    public void addFolderInfo(FolderInfo folderInfo) {
        if (folderInfo != null) {
            if (folderInfo.page == -2) {
                bottomBar.addFolderFromInfo(folderInfo);
            } else if (folderInfo.page >= 0) {
                getOrCreatePage(folderInfo.page).addFolderFromInfo(folderInfo);
            }
        }
    }


    @Override
    public boolean isShaking() {
        return shaking;
    }

    /**
     * postInvalidate lets this and setPhoneCallCount be called from a thread other than the
     * view's.
     */
    public void setMessageCount(int count) {
        if (messageItem != null) {
            messageItem.setBadgeCount(count);
            SlidePageView slidePageView = messageItem.getHostPage();
            if (slidePageView != null) {
                slidePageView.postInvalidate();
            }
        }
    }

    public void setPhoneCallCount(int count) {
        if (phoneCallItem != null) {
            phoneCallItem.setBadgeCount(count);
            SlidePageView slidePageView = phoneCallItem.getHostPage();
            if (slidePageView != null) {
                slidePageView.postInvalidate();
            }
        }
    }

    /**
     * Rebuilds the page, folder and bottom-bar layouts from their data and persists any positions
     * that changed.
     */
    public void reloadItems() {


        if (folderOpened) {
            folderLayer.pageContainer.resetLayout();

        }
        pageContainer.resetLayout();

        bottomBar.reload();
        bottomBar.setInAnimation(false);
        bottomBar.invalidate();
        postInvalidate();
        saveItemPositions();


    }


    /**
     * Needs a non-null pressedItem. The item is handed to relocateItem with the origin of its
     * container, so the drag view uses the workspace's coordinates; bottom-bar items (page −2) use
     * the bar's origin.
     */
    public void startDrag() {

        SlidePageView slidePageView = getActivePage();
        if (pressedItem.getPage() == -2) {
            int left = bottomBar.getLeft();
            int top = bottomBar.getTop();
            dragView = bottomBar.relocateItem(pressedItem, left, top);
        } else {
            int left;
            int top;
            if (folderOpened) {
                left = folderLayer.pageContainer.getLeft();
                top = folderLayer.pageContainer.getTop();
            } else {
                left = pageContainer.getLeft();
                top = pageContainer.getTop();
            }
            dragView = slidePageView.relocateItem(pressedItem, left, top);
        }

        dragLayer.setDragView(dragView);
        dragLayer.setVisibility(VISIBLE);
        dragging = true;
        // A fresh drag may schedule its own edge flip even if an earlier one was still disarmed.
        pageChangeReady = true;

        StatisticsLogger.logEvent("UMEVENT_START_DRAGING_APP");
    }

    /**
     * Clearing shaking first stops the MSG_SHAKE loop. The containers are switched back and
     * positions saved when MSG_EXIT_SHAKING runs on a later pass of the looper.
     */
    public void exitShakingMode() {
        if (shaking) {

            shaking = false;

            handler.sendEmptyMessage(MSG_EXIT_SHAKING);
        }
    }


    /**
     * The first tick comes after 25 ms. Each tick then schedules the next while shaking stays
     * true.
     */
    public void enterShakingMode() {
        if (!shaking) {
            shaking = true;
            pageContainer.setShakingMode(true);
            bottomBar.setShakingMode(true);
            folderLayer.setShakingMode(true);
            handler.sendEmptyMessageDelayed(MSG_SHAKE, SHAKE_INTERVAL);
        }
    }

    /**
     * The menu layer is shown only when the context is an Activity and the pressed item is an app.
     * The screen is captured behind it first.
     */
    public void open3DTouch() {
        Log.e(TAG, "open3DTouch");
        inTouch3DMode = true;
        Context context = getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            if (pressedItem != null) {
                if (!pressedItem.isFolder()) {
                    Log.e(TAG, "open3DTouch  2");
                    setTouch3DBackground();

                    touch3DLayer.showLayer(pressedItem);
                }

            }

        }

    }

    /**
     * Same backdrop composition as setFolderBackground: the capture stretched over the blurred
     * wallpaper or a grey fallback. The result goes to the menu layer.
     */
    private void setTouch3DBackground() {
        Bitmap captureBitmap = captureScreen((Activity) getContext());//screenshot of the window below the status bar

        Bitmap overlay = WallpaperBlurHelper.getInstance().getWallpaperBitmap();
        if (overlay == null) {
            float scale = WallpaperBlurHelper.getInstance().getBlurRatio();
            overlay = Bitmap.createBitmap((int) (captureBitmap.getWidth() * scale),
                    (int) (scale * captureBitmap.getHeight()), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlay);
            canvas.drawARGB(255, 80, 80, 80);
        }
        Bitmap originBitmap = Bitmap.createBitmap(overlay);

        Canvas canvas = new Canvas(originBitmap);

        canvas.drawBitmap(captureBitmap, new Rect(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight()),
                new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight()), null);

        Drawable drawable = BitmapScaler.createDrawable(originBitmap, getContext(), 1.0f);

        touch3DLayer.setBackgroundImage(drawable);
    }


    /**
     * Runs on its own thread and ignores any exception. onLoadComplete calls it only in debug
     * mode.
     */
    private void saveItemIcons() {
        Log.e(TAG, "saveItemIcons");
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<AppInfo> apps = AppLoader.getInstance().getAllApps();
                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo appInfo = apps.get(i);
                        if (appInfo != null) {
                            appInfo.saveIcon(LaucherApplication.getInstance());
                        }
                    }
                } catch (Exception e) {
                }

            }
        }.start();
    }


    /**
     * On release over the bottom bar (outside a folder) the bar's first free cell is used. If the
     * bar has none, −1 falls through to the first free cell of the active page. The drop animation
     * then flies to the reserved rect.
     */
    void updateDropIndicator() {

        int centerY = dragView.getTouchRect().top + dragView.getTouchRect().height() / 2;

        int pos;
        ItemView hoverItem = null;
        Rect hoverRect;
        if (!folderOpened && centerY >= bottomBar.getTop()) {

            pos = bottomBar.getInsertablePosition();
            if (pos != -1) {
                bottomBar.reserveVacantPos(pos);
                hoverRect = bottomBar.getVacantRect();
                bottomBar.relayoutItems(true);
            } else {
                hoverRect = null;
            }
        } else {
            pos = -1;
            hoverRect = null;
        }
        if (pos == -1) {
            SlidePageView currentPage = getActivePage();
            int index = currentPage.getInsertablePosition();
            hoverItem = currentPage.reserveVacantPos(index);
            if (folderOpened) {
                hoverRect = folderLayer.getVacantRect();
            } else {
                hoverRect = pageContainer.getVacantRect();
            }

            currentPage.relayoutItems(true);
        }
        if (touchMoved) {
            dragLayer.startDropAnimation(hoverRect, true);
        } else {
            dragLayer.startDropAnimation(hoverRect, false);
        }
        // Only the page path returns a displaced item. A bottom-bar slot leaves hoverItem null and
        // pendingItem unchanged.
        if (pendingItem == null) {
            pendingItem = hoverItem;
        }


    }

    /**
     * Cascades an overflowing item through the pages after the focused one. Each page takes it at
     * its front and returns what it pushes out, and the loop stops when a page returns null or the
     * pages run out.
     */
    private void dropIntoNextPages(ItemView overflowItem) {
        PageContainer current;
        if (folderOpened) {
            current = folderLayer.pageContainer;
        } else {
            current = pageContainer;
        }
        int index = current.getFocusIndex();
        for (int i = index + 1; i < current.getTotalPages(); i++) {
            SlidePageView slidePageView = current.getPage(i);
            if (slidePageView != null) {
                overflowItem = slidePageView.insertAtFront(overflowItem);
            }
            if (overflowItem == null) {
                break;
            }

        }
    }

    /**
     * The focused page of the open folder, or else the focused workspace page.
     */
    private SlidePageView getActivePage() {
        SlidePageView currentPage;
        if (folderOpened) {
            currentPage = folderLayer.getFocusPage();
        } else {
            currentPage = pageContainer.getFocusPage();
        }
        return currentPage;
    }

    /**
     * Creates every missing page up to the index. Example: with 2 pages, index 4 adds pages 2, 3
     * and 4, each with the configured grid and its own index.
     */
    private SlidePageView getOrCreatePage(int index) {
        int totalPages = pageContainer.getTotalPages();
        SlidePageView page;
        if (index < totalPages) {
            page = pageContainer.getPage(index);
        } else {
            for (; totalPages <= index; totalPages++) {
                SlidePageView newPage = new SlidePageView(getContext());
                newPage.setGridSize(ScreenLayoutConfig.getPageRowCount(), ScreenLayoutConfig.getPageColumnCount());
                newPage.setPageIndex(totalPages);
                newPage.setWorkspace(this);
                pageContainer.addPage(newPage);
            }
            page = pageContainer.getPage(index);
        }
        return page;
    }

    /**
     * Set by addItemInfo and refreshed by the periodic check.
     */
    BoostItem boostItem;
    BatteryWidget batteryWidget;
    AnalogClockView clockView;

    /**
     * folderOpened is true only between the end of the open animation and the end of the close
     * animation. transitioning is true during either animation and blocks presses, drops and a
     * second open or close.
     */
    boolean folderOpened;
    boolean transitioning;

    /**
     * fromBottomBar and targetPage record which container holds the opened item, so closeFolder
     * writes the result back there.
     */
    boolean fromBottomBar;
    SlidePageView targetPage;
    boolean horizontalScroll;


    /**
     * Origin of the opened item's container, added to its touch rect to get folderRect.
     */
    int offsetX = 0;
    int offsetY = 0;

    /**
     * Edit mode survives hiding only after an item was dropped (itemDropped, set by onItemReleased
     * and cleared by onShow). The once-a-second refresh stops until onShow.
     */
    public void onHide() {

        if (shaking) {
            if (!itemDropped) {
                exitShakingMode();
            }
        }


        stopPeriodicCheck();

        searchPage.onHide();
    }

    @Override
    public void closeFolder() {
        // Returns at once while an animation is running, or when folderLayer.isOpen() reports
        // true.
        if (folderLayer.isOpen() || transitioning) {
            return;
        }
        pageContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        // folderOpened stays true until the close animation ends, so the touch handling still sees
        // the folder during it.
        transitioning = true;
        final int position = openedPosition;
        folderLayer.closeFolder(true, folderRect.left, folderRect.top, new FolderLayer.OnAnimationDoneListener() {
            @Override
            public void onDone() {
                folderLayer.setVisibility(View.INVISIBLE);


                targetPage.setDragItem(openedItem, false);
                folderOpened = false;
                transitioning = false;
                // The opened item was a folder. An empty folder is removed; otherwise its title
                // and icon follow the edits and the folder is saved 200 ms later.
                if (openedItem.isFolder()) {
                    if (folderLayer.getItemCount() == 0) {
                        targetPage.removeItem(openedItem);
                        targetPage.relayoutItems(true);
                    } else {
                        final FolderInfo folderInfo = folderLayer.getFolderInfo();
                        openedItem.setTitle(folderInfo.title);
                        openedItem.setIcon(folderInfo.icon);
                        for (int i = 0; i < folderInfo.items.size(); i++) {
                        }
                        openedItem.clearFrameCache();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveFolderInfo(folderInfo);
                            }
                        }, 200);


                    }
                } else {
                    // The opened item was an app, so the layer held a folder created from it. An
                    // emptied layer removes the app.
                    if (folderLayer.getItemCount() == 0) {
                        targetPage.removeItem(openedItem);
                        targetPage.relayoutItems(true);
                    } else {


                        final FolderInfo folderInfo = folderLayer.getFolderInfo();
                        AppInfo appInfo = folderInfo.items.get(0);

                        // A new folder replaces the app at its original position when it holds
                        // more than one app or its first entry is not the app's own AppInfo.
                        // Otherwise the app stays alone, and folderId −1 marks it as outside any
                        // folder.
                        if (folderLayer.getItemCount() > 1 || appInfo != openedItem.getAppInfo()) {
                            for (int i = 0; i < folderInfo.items.size(); i++) {
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    saveFolderInfo(folderInfo);
                                }
                            }, 200);
                            ItemView folderItem = new ItemView(getContext(), folderInfo);
                            targetPage.insertItemAt(folderItem, position);
                            targetPage.removeItem(openedItem);
                            targetPage.relayoutItems(false);
                        } else {
                            openedItem.appInfo.folderId = -1L;
                            targetPage.relayoutItems(false);
                        }

                    }
                }
                SlidePageView currentPage = getActivePage();
                // Gaps are reset with animation only while still editing. Outside edit mode they
                // snap back and both views redraw.
                if (!shaking) {
                    currentPage.resetVacantAndLayout(false);
                    bottomBar.resetVacantAndLayout(false);
                } else {
                    currentPage.resetVacantAndLayout(true);
                    bottomBar.resetVacantAndLayout(true);
                }

                openedItem = null;
                if (!shaking) {
                    currentPage.postInvalidate();
                    bottomBar.postInvalidate();

                }

            }
        });
    }


    private void saveFolderInfo(final FolderInfo folderInfo) {
        new Thread() {
            @Override
            public void run() {
                // The members are saved too: apps dropped in after shaking ended are stored
                // nowhere else.
                for (AppInfo appInfo : folderInfo.items) {
                    AppInfo.saveAppInfo(getContext(), appInfo);
                }
                FolderInfo.saveFolder(getContext(), folderInfo);
            }

        }.start();
    }


    /**
     * A folder's badge is the sum of its members' stored counts, with the updated package's count
     * replaced by unreadCount. Example: members at 2 and 3, the second updated to 7, gives 9.
     * Dialer and messaging items are skipped.
     */
    @Override
    public void updateBadgeCount(int unreadCount, String packageName) {
        ArrayList<ItemView> items = new ArrayList<>();
        items.addAll(pageContainer.getItemList());
        items.addAll(bottomBar.getItemList());

        for (int i = 0; i < items.size(); i++) {
            ItemView itemView = items.get(i);
            if (itemView.isFolder()) {
                int totalCount = 0;
                boolean folderHit = false;
                for (AppInfo appInfo : itemView.folderInfo.items) {
                    int count = BadgeStore.getInstance().getCount(appInfo.packageName);

                    if (appInfo.packageName.equals(packageName)) {
                        if (folderOpened) {
                            ArrayList<ItemView> folderItems = folderLayer.pageContainer.getItemList();
                            for (int j = 0; j < folderItems.size(); j++) {
                                ItemView member = folderItems.get(j);
                                if (member.appInfo.type != AppInfo.TYPE_MESSAGING && member.appInfo.type != AppInfo.TYPE_DIALER && member.appInfo.packageName.equals(packageName)) {
                                    member.setBadgeCount(unreadCount);
                                    member.redrawItem();
                                    break;
                                }
                            }
                        }
                        folderHit = true;
                        count = unreadCount;
                    }
                    totalCount = count + totalCount;
                }
                if (folderHit) {

                    itemView.setBadgeCount(totalCount);
                    itemView.redrawItem();
                    // Returns at the first match, so only one icon or folder per package gets the
                    // new count.
                    return;
                }
            } else if (itemView.appInfo.type != AppInfo.TYPE_MESSAGING && itemView.appInfo.type != AppInfo.TYPE_DIALER && itemView.appInfo.packageName.equals(packageName)) {
                itemView.setBadgeCount(unreadCount);
                itemView.redrawItem();
                return;
            }

        }
    }


    /**
     * Adds exactly one page after the last.
     */
    public void appendPage() {

        getOrCreatePage(pageContainer.getTotalPages());
    }

    /**
     * Runs on a background thread and writes only rows whose page, position or folder differs from
     * the last saved values. Folder members are also written while any of these is −1. A folder
     * row is written when it moved or any member changed.
     */
    private void saveItemPositions() {
        Log.e(TAG, "saveItemPositions");


        new Thread() {
            @Override
            public void run() {


                ArrayList<ItemView> allItems = new ArrayList<>();
                allItems.addAll(pageContainer.getItemList());
                allItems.addAll(bottomBar.getItemList());

                for (ItemView itemView : allItems) {
                    if (itemView.isFolder()) {
                        boolean changed = false;
                        FolderInfo folderInfo = itemView.getFolderInfo();
                        // The UI thread's FolderInfo.removePackage takes the same lock, so a member
                        // removed meanwhile neither shifts another member out of this loop nor has
                        // its deleted row written back.
                        synchronized (folderInfo) {
                            for (int j = 0; j < folderInfo.items.size(); j++) {
                                AppInfo appInfo = folderInfo.items.get(j);
                                if (appInfo.page != appInfo.originalPage || appInfo.position != appInfo.originalPosition || appInfo.folderId != appInfo.originalFolderId || appInfo.page == -1 || appInfo.position == -1 || appInfo.folderId == -1L) {
                                    AppInfo.saveAppInfo(getContext(), appInfo);
                                    appInfo.originalPage = appInfo.page;
                                    appInfo.originalPosition = appInfo.position;
                                    appInfo.originalFolderId = appInfo.folderId;
                                    changed = true;
                                }
                            }
                            if (folderInfo.page != folderInfo.originalPage || folderInfo.position != folderInfo.originalPosition || changed) {
                                FolderInfo.saveFolder(getContext(), folderInfo);
                                folderInfo.originalPage = folderInfo.page;
                                folderInfo.originalPosition = folderInfo.position;

                            }
                        }
                        continue;
                    }

                    AppInfo itemInfo = itemView.getAppInfo();
                    // After a write the original values are updated, so the next call skips this
                    // item unless it moves again.
                    if (itemInfo.page != itemInfo.originalPage
                            || itemInfo.position != itemInfo.originalPosition
                            || itemInfo.folderId != itemInfo.originalFolderId) {
                        AppInfo.saveAppInfo(getContext(), itemInfo);
                        itemInfo.originalPage = itemInfo.page;
                        itemInfo.originalPosition = itemInfo.position;
                    }
                }


            }
        }.start();

    }

    /**
     * A dragged view goes into the folder page's gap when a folder is open. Otherwise it goes into
     * the bottom bar's gap when it was released below the bar's top and the bar has fewer items
     * than dock columns, and into the page's gap in every other case.
     */
    @Override
    public void onItemAdded(ItemView dragView) {

        SlidePageView currentPage = getActivePage();

        if (dragView != null) {
            if (folderOpened) {
                currentPage = folderLayer.getFocusPage();
                currentPage.addItemAtVacant(dragView);
                currentPage.invalidate();
            } else {
                currentPage = pageContainer.getFocusPage();
                int centerY = dragView.getTouchRect().top + dragView.getTouchRect().height() / 2;

                int dockColumnCount = ScreenLayoutConfig.getDockColumnCount();
                if (centerY > bottomBar.getTop() && bottomBar.getItemCount() < dockColumnCount) {
                    bottomBar.addItemAtVacant(dragView);
                } else {
                    currentPage.addItemAtVacant(dragView);
                    currentPage.invalidate();
                }

            }
        }


        // Clears both gaps and ends the drag. The parameter shadows the field, so this.dragView is
        // named explicitly.
        bottomBar.resetVacantAndLayout(true);
        currentPage.resetVacantAndLayout(true);
        dragLayer.setVisibility(GONE);
        this.dragView = null;
        dragging = false;


        // The item the reserved gap pushed out is cascaded into the following pages, so no page
        // holds more than its grid.
        if (pendingItem != null) {
            dropIntoNextPages(pendingItem);
            pendingItem = null;
        }
    }

    /**
     * Removes every icon of the package from the open folder's pages, the bottom bar and the
     * workspace pages.
     */
    public void removePackageItems(String packageName) {
        if (folderOpened) {
            folderLayer.pageContainer.removeItemsByPackage(packageName);
        }

        bottomBar.removeItemsByPackage(packageName);
        pageContainer.removeItemsByPackage(packageName);
    }

    /**
     * Tries the last page and creates a page after it when addItemFromInfo returns null. With no
     * pages, page 0 is created first.
     */
    public void addItemToLastPage(AppInfo appInfo) {
        int pageCount = pageContainer.getTotalPages();
        SlidePageView slidePageView = null;
        if (pageCount == 0) {
            slidePageView = getOrCreatePage(0);
        } else {
            slidePageView = pageContainer.getPage(pageCount - 1);
        }
        ItemView itemView = slidePageView.addItemFromInfo(appInfo);
        if (itemView == null) {
            slidePageView = getOrCreatePage(pageCount);
            itemView = slidePageView.addItemFromInfo(appInfo);
        }

        if (appInfo.type == AppInfo.TYPE_MESSAGING) {
            messageItem = itemView;
        } else if (appInfo.type == AppInfo.TYPE_DIALER) {
            phoneCallItem = itemView;
        }


    }

    /**
     * Same as addItemToLastPage for a folder: it falls back to a new page after the last one when
     * the last page returns null.
     */
    public void addFolderToLastPage(FolderInfo folderInfo) {
        int pageCount = pageContainer.getTotalPages();
        SlidePageView slidePageView = null;
        if (pageCount == 0) {
            slidePageView = getOrCreatePage(0);
        } else {
            slidePageView = pageContainer.getPage(pageCount - 1);
        }
        ItemView itemView = slidePageView.addFolderFromInfo(folderInfo);
        if (itemView == null) {

            slidePageView = getOrCreatePage(pageCount);
            slidePageView.addFolderFromInfo(folderInfo);
        }
    }

    /**
     * Drops the workspace's own press and drag references.
     */
    @Override
    public void onItemTouched(ItemView itemView) {
        pressedItem = null;
        dragView = null;
    }

    @Override
    public void onItemReleased(ItemView item) {
        itemDropped = true;
    }

    @Override
    public void setSelectedItem(ItemView item) {
        pressedItem = item;
    }

    /**
     * Ignored while a folder is open or an animation runs. A folder item shows its own FolderInfo;
     * an app item, reached from the hover blink, makes the layer create a new folder from it.
     */
    @Override
    public void openFolder(ItemView itemView) {
        if (folderLayer.isOpen() || transitioning) {
            return;
        }
        setFolderBackground();

        fromBottomBar = false;
        openedItem = itemView;
        openedPosition = itemView.getPosition();


        transitioning = true;
        int position = openedPosition;
        offsetX = 0;
        offsetY = 0;
        if (itemView.getPage() == -2) {
            offsetX = bottomBar.getLeft();
            offsetY = bottomBar.getTop();
            fromBottomBar = true;
        } else {
            offsetX = pageContainer.getLeft();
            offsetY = pageContainer.getTop();
        }
        // In edit mode the pressed item was already handed to relocateItem with the container's
        // origin by startDrag, so no offset is added again.
        if (itemView == pressedItem && shaking) {
            offsetX = 0;
            offsetY = 0;
        }

        folderRect = new Rect(itemView.getTouchRect().left + offsetX, itemView.getTouchRect().top + offsetY,
                itemView.getTouchRect().right + offsetX, itemView.getTouchRect().bottom + offsetY);

        int left = folderRect.left;
        int top = folderRect.top;
        // The opening animation starts from the opened item's touch rect in workspace coordinates.
        folderLayer.refreshPages();

        if (itemView.isFolder()) {
            FolderInfo folderInfo = itemView.getFolderInfo();
            folderLayer.setFolderInfo(folderInfo);

        } else {
            folderLayer.createFolder(itemView);
        }

        folderLayer.openFolder(true, left, top, new FolderLayer.OnAnimationDoneListener() {
            @Override
            public void onDone() {
                SlidePageView currentPage = getActivePage();
                currentPage.resetVacantAndLayout(false);
                bottomBar.resetVacantAndLayout(false);
                ItemView item = openedItem;
                // After opening, folderRect is narrowed to the item's icon rect, so the close
                // animation shrinks back onto the icon and not onto the whole cell.
                Rect bounds = ItemView.getIconRect(item.hostContext, item.getDrawRect());
                folderRect = new Rect(bounds.left + offsetX, bounds.top + offsetY,
                        bounds.right + offsetX, bounds.bottom + offsetY);
                folderOpened = true;
                transitioning = false;


            }
        });
        // The opened item is marked in its container at once and unmarked when closeFolder
        // finishes.
        SlidePageView slidePageView = pageContainer.getFocusPage();
        if (fromBottomBar) {
            targetPage = bottomBar;
        } else {
            targetPage = slidePageView;
        }
        targetPage.setDragItem(openedItem, true);
    }

    /**
     * Removing queued copies first keeps a single one-second loop even if this is called twice.
     */
    public void startPeriodicCheck() {
        handler.removeMessages(MSG_PERIODIC_CHECK);
        handler.sendEmptyMessage(MSG_PERIODIC_CHECK);
    }

    public void stopPeriodicCheck() {
        handler.removeMessages(MSG_PERIODIC_CHECK);
    }

    public void onInvisible() {
        searchPage.onInvisible();
    }

    /**
     * The bottom bar gets page index −2, the value every page −2 check in this class uses for the
     * bar, and a grid of one row by the dock column count. initScroller comes last because it
     * needs the search page, its holder and the scroll container.
     */
    public void bindViews() {
        pageContainer = (PageContainer) findViewById(R.id.workspace_page_container);
        pageContainer.setWorkspace(this);

        bottomBar = (BottomBar) findViewById(R.id.workspace_bottom_bar);
        bottomBar.setGridSize(1, ScreenLayoutConfig.getDockColumnCount());
        bottomBar.setWorkspace(this);
        bottomBar.setPageIndex(-2);

        dragLayer = (DragingLayer) findViewById(R.id.dragLayer);
        dragLayer.setWorkspace(this);
        folderLayer = (FolderLayer) findViewById(R.id.workspace_folder_container);
        folderLayer.setWorkspace(this);
        touch3DLayer = (Touch3DLayer) findViewById(R.id.touch3DLayer);
        touch3DLayer.setWorkspace(this);
        // Tapping the menu layer's background closes the menu.
        touch3DLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "mTouch3dLayer onClick hideLayer");
                if (inTouch3DMode) {
                    inTouch3DMode = false;
                    touch3DLayer.hideLayer(null);
                }
            }
        });
        pageIndicator = (PageIndicator) findViewById(R.id.workspace_indicator_container);
        pageIndicator.setLeftIcon(R.layout.page_indicator_search);
        pageContainer.setIndicator(pageIndicator);

        pageContainer.setGridSize(ScreenLayoutConfig.getPageRowCount(), ScreenLayoutConfig.getPageColumnCount());

        searchPageHolder = findViewById(R.id.searchPageHolder);

        scrollContainer = findViewById(R.id.scroll_container);
        searchPage = (SearchPage) findViewById(R.id.searchPage);
        dimView = findViewById(R.id.workspace_dim);
        wallpaperView = findViewById(R.id.wallpaper_view);
        wallpaperImage = (ImageView) findViewById(R.id.wallpaper_image);
        initScroller();
    }

    /**
     * Swipes to or from the search page never start in edit mode, in an open folder or in a
     * vertical gesture. Once started, the swipe stays on for the rest of the gesture unless one of
     * those states applies.
     */
    private void updateHorizontalScrollState(int disX) {
        if (shaking || folderOpened) {
            horizontalScroll = false;
        } else {
            if (scrollDirection == DIRECTION_VERTICAL) {
                horizontalScroll = false;

            } else {
                if (!horizontalScroll) {
                    // Leftward: only while the search page is at least partly shown. Rightward:
                    // only while the pages are scrolled to their start (pageContainer scrollX ≤
                    // 0). Both need more than one page margin unit of travel.
                    if (disX < 0 && scrollContainer.getScrollX() < getWidth() && Math.abs(disX) > ScreenLayoutConfig.getPageMarginUnit()) {//滑动到workspace方向
                        horizontalScroll = true;
                    } else if (disX > 0 && scrollContainer.getScrollX() >= 0 && pageContainer.getScrollX() <= 0 && Math.abs(disX) > ScreenLayoutConfig.getPageMarginUnit()) {//滑动到launcher方向
                        horizontalScroll = true;
                    } else {
                        horizontalScroll = false;
                    }
                }

            }

        }

    }

    /**
     * A rightward step lowers scrollX toward the search page, clamped to 0..width. Example: width
     * 1080, scrollX 1080 and a step of +50 give 1030. The keyboard is hidden on every step.
     */
    private void scrollByDelta(int delta) {
        int x = scrollContainer.getScrollX() - delta;
        if (x > getWidth()) {
            x = getWidth();
        }
        if (x < 0) {
            x = 0;
        }
        scrollContainer.scrollTo(x, scrollContainer.getScrollY());
        lastScrollDelta = delta;
        hideKeyboard();
        updateDimAlpha();
        updateWallpaperAlpha();
    }

    /**
     * Re-enables touch and starts the periodic refresh. Before loading has finished, only the
     * wallpaper is refreshed, 200 ms later; afterward pages, bottom bar, open folder, recent apps,
     * memory boost and search page are refreshed as well.
     */
    public void onShow() {
        touchDisabled = false;
        itemDropped = false;
        startPeriodicCheck();
        if (!loadComplete) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WallpaperBlurHelper.getInstance().updateWallpaper(getContext());
                }
            }, 200);
        } else {
            if (pageContainer != null) {
                pageContainer.refreshAll();
            }
            if (bottomBar != null) {
                bottomBar.invalidate();
            }
            if (folderOpened) {
                folderLayer.pageContainer.refreshAll();
            }
            if (searchPage != null) {
                searchPage.refreshRecentApps();
            }
            refreshSettingsWidget();
            searchPage.onShow();
            WallpaperBlurHelper.getInstance().updateWallpaper(getContext());
        }
    }

    /**
     * Sets every non-zero badge to 0 on the workspace, the bottom bar and an open folder, except
     * dialer and messaging items. Folders are cleared whatever their members are.
     */
    public void clearItemBadges() {
        ArrayList<ItemView> items = new ArrayList<>();
        items.addAll(pageContainer.getItemList());
        items.addAll(bottomBar.getItemList());

        for (int i = 0; i < items.size(); i++) {
            ItemView itemView = items.get(i);
            if (itemView.isFolder()) {
                if (itemView.getBadgeCount() != 0) {
                    itemView.setBadgeCount(0);
                    itemView.redrawItem();
                }

            } else if (itemView.appInfo.type != AppInfo.TYPE_MESSAGING && itemView.appInfo.type != AppInfo.TYPE_DIALER) {
                if (itemView.appInfo.packageName.equals("com.tencent.mobileqq")) {
                }
                if (itemView.getBadgeCount() != 0) {
                    itemView.setBadgeCount(0);
                    itemView.redrawItem();
                }
            }
        }
        if (folderOpened) {
            ArrayList<ItemView> folderItems = folderLayer.pageContainer.getItemList();
            for (int i = 0; i < folderItems.size(); i++) {
                ItemView member = folderItems.get(i);
                if (member.appInfo.type != AppInfo.TYPE_MESSAGING && member.appInfo.type != AppInfo.TYPE_DIALER
                        && member.getBadgeCount() != 0) {
                    member.setBadgeCount(0);
                    member.redrawItem();
                }
            }
        }

    }

    /**
     * True once an item was released during this showing. onHide then keeps edit mode, and onShow
     * clears it.
     */
    boolean itemDropped;

    /**
     * Lays out everything loaded and persists the starting positions once, so later saves compare
     * against these values.
     */
    public void onLoadComplete() {
        Log.e(TAG, "onLoadComplete");
        pageContainer.resetLayout();
        pageContainer.invalidate();

        bottomBar.reload();
        bottomBar.setInAnimation(false);
        bottomBar.invalidate();
        saveItemPositions();

        if (LaucherApplication.getInstance().getDebugMode()) {
            saveItemIcons();
        }
        loadComplete = true;
        if (searchPage != null) {
            searchPage.refreshRecentApps();
        }
    }

    public void refreshLayoutSize() {
        updateLayoutHeights();
    }

    /**
     * Moves the wallpaper, drag, menu and folder layers below the status bar. The same offset is
     * stored for the hit tests at ACTION_DOWN.
     */
    public void setStatusBarHeight(int offset) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wallpaperView.getLayoutParams();
        params.topMargin = offset;
        FrameLayout.LayoutParams dragLayerParams = (FrameLayout.LayoutParams) dragLayer.getLayoutParams();
        dragLayerParams.topMargin = offset;
        FrameLayout.LayoutParams touch3DLayerParams = (FrameLayout.LayoutParams) touch3DLayer.getLayoutParams();
        touch3DLayerParams.topMargin = offset;
        FrameLayout.LayoutParams folderLayerParams = (FrameLayout.LayoutParams) folderLayer.getLayoutParams();
        folderLayerParams.topMargin = offset;
        folderLayer.setTopOffset(offset);
        statusBarHeight = offset;
    }
}
