/*
 * Lays out launcher items in a rows-by-columns grid, draws them itself, animates their
 * rearrangement and applies page-transition matrix effects. The items list and itemRects run in
 * parallel: itemRects[i] holds the target cell rect of items[i], while each item's own draw rect
 * is what gets painted. relayoutItems maps items onto cellRects, skipping vacantPos. When it
 * animates, the scroller's 0..1000 progress is fed to animateItems by handler steps queued through
 * postScrollStep. setGridSize must run before items are added, since pageCapacity is zero until
 * then and every add is refused.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.TransitionStyles;

import java.util.ArrayList;

public class SlidePageView extends View {
    // Quintic ease-out curve.
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t into [-1, 0] makes (t-1)^5+1 rise quickly and then flatten, from 0 at t=0
            // to 1 at t=1. For example, t=0.5 gives -0.03125+1 = 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    /**
     * Handed to every item this page creates or accepts, so items can reach the launcher.
     */
    private LauncherCallbacks workspace;
    /**
     * Touch-down coordinates and the moved flag together decide whether an ACTION_UP counts as a
     * tap.
     */
    private float touchDownX;
    private float touchDownY;
    private boolean hasMoved;

    public SlidePageView(Context context) {
        super(context);
        initDimensions();
    }

    public SlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public SlidePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions();
    }

    private String tag = "SlidePage";
    protected int                  rows;
    protected int                  columns;
    protected int                  pageCapacity;
    /**
     * One rect per grid cell in row-major order, pageCapacity entries, rebuilt by
     * computeCellRects.
     */
    protected ArrayList<Rect>      cellRects      = new ArrayList<Rect>();
    protected int                  cellWidth;
    protected int                  cellHeight;
    protected int                  cellPadding;
    protected int                  pageMargin;

    protected int                  topInset;

    protected int                  bottomInset;

    /**
     * Items in display order. itemRects is kept at the same indices and holds each item's target
     * cell.
     */
    protected ArrayList<ItemView>  items          = new ArrayList<ItemView>();
    protected ArrayList<Rect>      itemRects      = new ArrayList<Rect>();

    /**
     * Stays -1 until setPageIndex runs, and is copied into items as their page.
     */
    private int                    pageIndex      = -1;

    /**
     * -1 means no gap; otherwise relayoutItems shifts the item at this index and all later ones
     * one cell further on.
     */
    protected int                  vacantPos      = -1;

    private int                    insertIndex    = -1;
    DrawFilter drawFilter;
    Rect dirtyRect;
    /**
     * The drag item is skipped by dispatchDraw.
     */
    ItemView dragItem;
    private boolean shakingMode;
    private boolean folderIconMode;                                             // 是否是图标文件夹模式.
    /**
     * Built in initDimensions with the ease-out curve. Its x value runs from 0 to 1000 and is used
     * as the animation progress.
     */
    protected Scroller scroller;
    protected int                  scrollDuration = 1500;
    protected boolean isScrolling;
    /**
     * Horizontal scroll position of the container, compared with getLeft() to tell whether this
     * page is visible.
     */
    private int scrollOffsetX;
    /**
     * Rotates the page about the Y axis by -30 degrees times moveDistance through the shared
     * Camera. The translations move the rotation pivot off the origin. For moveDistance 0.5 the
     * rotation is -15 and rotationPivotX is -width/4, so the pre-translation is -5*width/8. At 0
     * the matrix stays at identity.
     */
    private void                   applyCubeTransform(Canvas canvas)
    {
        final int width = getWidth();
        final int height = getHeight();
        final float deltaScreen = moveDistance;
        final Camera camera = this.camera;
        final Matrix matrix = this.matrix;
        matrix.reset();
        final float centerY = height / 2.0f;
        final float maxRotation = -30.0f;
        final float rotationY = deltaScreen * maxRotation;
        final float scale = computeEdgeScale(deltaScreen);
        final float rotationPivotX = -deltaScreen * width / 2.0f;

        camera.save();
        camera.rotateY(rotationY);
        camera.getMatrix(matrix);
        camera.restore();
        if (rotationY < 0.0f) {
            matrix.preTranslate(-(width - rotationPivotX) / 2, -centerY);
            matrix.postTranslate(width / 2, centerY);
        } else if (rotationY > 0.0f) {
            matrix.preTranslate(-(width - rotationPivotX) / 2, -centerY);
            matrix.postTranslate(width / 2, centerY);
        }
        canvas.concat(matrix);
    }

    /**
     * Moves each item's draw rect a fraction t/1000 of the remaining distance to its target.
     * Because cur is updated every step, progress compounds. Example: left 0 toward 200 at t=500
     * gives 100; at t=750 it gives 100 + 100*750/1000 = 175. At t=1000 the item lands exactly.
     * Integer division truncates each step.
     */
    private void animateItems(int t) {
        for(int i = 0; i < items.size(); i++) {
            ItemView itemView = items.get(i);
            Rect cur = itemView.getDrawRect();
            Rect dst = itemRects.get(i);
            if(cur.left != dst.left || cur.top != dst.top) {
                int diffX = dst.left - cur.left;
                int diffY = dst.top - cur.top;
                cur.left += diffX * t / 1000;
                cur.top += diffY * t / 1000;
                cur.right = cur.left + dst.width();
                cur.bottom = cur.top + dst.height();
            }
        }
        // Only the final step ends the scroll state, so items draw from their animated rects until
        // then.
        if(t == 1000) {
            isScrolling = false;
        }
    }

    /**
     * Turns the page 30 degrees times progress. When progress is negative the pivot is the
     * bottom-right corner; when positive it is the bottom-left corner. Example: progress -0.5
     * gives -15 degrees about (width, height). At 0 the reset matrix is identity.
     */
    private void applyRotateTransform(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final float progress = moveDistance;
        final float rotation = 30.0f * progress;
        final float rotationPivotX = width;
        final float scale = computeEdgeScale(progress);
        final Matrix matrix = this.matrix;
        matrix.reset();
        float rotationPivotY = height;
        float anchorX = 0.0F;
        if (progress < 0.0F) {
            matrix.setRotate(rotation, rotationPivotX, rotationPivotY);
        }else if(progress > 0.0f){
        	matrix.setRotate(rotation, anchorX, rotationPivotY);
        }
        canvas.concat(matrix);
    }

    /**
     * Squeezes the page horizontally by 1-|progress| and shifts it by push. For width 720 and
     * progress 0.25, push is 180, scale is 0.75 and the pivot x is 540. preTranslate applies the
     * shift before the scale.
     */
    private void applyScaleTransform(Canvas canvas) {
        int width = getWidth();
        float progress = moveDistance;
        Matrix matrix = this.matrix;
        matrix.reset();
        int push = Math.round(width * progress);
        float scale = 1.0f - Math.abs(progress);
        float scaleProgress = computeEdgeScale(progress);

        if (progress > 0.0f) {
            matrix.setScale(scale, 1.0f, width - push, 0);
        } else {
            matrix.setScale(scale,1.0f , -push, 0);
        }

        matrix.preTranslate(-push, 0.0f);
        canvas.concat(matrix);
    }

    /**
     * Returns the enter-animation id table for one of six exact column/row pairs.
     */
    private int[] getEnterAnimations(int rows, int columns) {
        if(columns == 4 && rows == 4) {
            return ResourceIdTables.enterAnims4x4;
        } else if(columns == 4 && rows == 5) {
            return ResourceIdTables.enterAnims4x5;
        } else if (columns == 4 && rows == 6) {
            return ResourceIdTables.enterAnims4x6;
        } else if (columns == 5 && rows == 4 ) {
            return ResourceIdTables.enterAnims5x4;
        } else if (columns == 5 && rows == 5) {
            return ResourceIdTables.enterAnims5x5;
        } else if (columns == 5 && rows == 6) {
            return ResourceIdTables.enterAnims5x6;
        }
        return ResourceIdTables.enterAnims4x5;
    }
    /**
     * Mirrors getEnterAnimations for exit animations, with the same six grid pairs and the same
     * fallback.
     */
    private int[] getExitAnimations(int rows, int columns) {
        if(columns == 4 && rows == 4) {
            return ResourceIdTables.exitAnims4x4;
        } else if(columns == 4 && rows == 5) {
            return ResourceIdTables.exitAnims4x5;
        } else if (columns == 4 && rows == 6) {
            return ResourceIdTables.exitAnims4x6;
        } else if (columns == 5 && rows == 4 ) {
            return ResourceIdTables.exitAnims5x4;
        } else if (columns == 5 && rows == 5) {
            return ResourceIdTables.exitAnims5x5;
        } else if (columns == 5 && rows == 6) {
            return ResourceIdTables.exitAnims5x6;
        }
        return ResourceIdTables.exitAnims4x5;
    }

    /**
     * Scales both axes by 1-|progress|, pinned at the bottom edge for positive progress and the
     * top edge for negative. Example: width 720, progress -0.25 gives push -180, pivot (180, 0),
     * scale 0.75, then a shift of +180. At 0 no scale or shift is applied.
     */
    private void applyZoomTransform(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float progress = moveDistance;
        Matrix matrix = this.matrix;
        matrix.reset();
        float push = width * progress;
        float scale = 1.0f - Math.abs(progress);
        float pivotX;
        if (progress > 0.0f) {
            pivotX = width - push;
        } else {
            pivotX = -push;
        }
        if(progress > 0.0f) {
            matrix.setScale(scale, scale, pivotX, height);
        } else if(progress < 0.0f) {
            matrix.setScale(scale, scale, pivotX, 0);
        }

        if(progress != 0)
            matrix.preTranslate(-push, 0.0f);
        canvas.concat(matrix);
    }

    /**
     * Derives the Y rotation from a fixed radius of 580 and the remaining width. For width 720 and
     * progress 0.5: start = atan(580/360) ≈ 58.2°, end = asin(sin(start)*0.5) ≈ 25.2°, so the
     * rotation is about 33°. Negative progress gives the mirrored negative angle.
     */
    private void applyCylinderTransform(Canvas canvas) {
        // The vertical pivot sits one third of the way down the page.
        float height = getHeight() / 3f;
        float progress = moveDistance;
        final Camera camera = this.camera;
        final Matrix matrix = this.matrix;
        matrix.reset();

        float rotationY;
        int width = getWidth();
        float cylinderRadius = 580;
        if(progress > 0.0f) {
            float startRadian = (float)Math.atan(cylinderRadius / (width * (1 - progress)));
            float endRadian = (float)Math.asin(Math.sin(startRadian)*(1-progress));
            float deltaRadian = (startRadian - endRadian);
            rotationY = (float)(deltaRadian * 180.0f / 3.141593);
        } else if (progress < 0.0f) {
            float startRadian = (float)Math.atan(cylinderRadius / (width * (1 + progress)));
            float endRadian = (float)Math.asin(Math.sin(startRadian)*(1 + progress));
            float deltaRadian = (endRadian - startRadian);
            rotationY = (float)(deltaRadian * 180.0f / 3.141593);
        } else {
            rotationY = 0.0f;
        }

        camera.save();

        camera.rotateY(rotationY);
        camera.getMatrix(matrix);
        camera.restore();
        // Positive angles rotate about the left edge; zero or negative angles rotate about the
        // right edge.
        if(rotationY > 0f){
        	matrix.preTranslate(0, -height);
            matrix.postTranslate(0, height);
        }else{
        	matrix.preTranslate(-width, -height);
            matrix.postTranslate(width, height);
        }

        canvas.concat(matrix);
    }

    private final int flipDuration = 2000;
    /**
     * Shared by every transform. Each transform resets the matrix first, so no state carries over
     * between frames.
     */
    private final Matrix matrix = new Matrix();
    private final Camera camera = new Camera();
    private final Matrix tmpMatrix = new Matrix();
    private final Camera tmpCamera = new Camera();
    private final int maxTouchSlop = 60;



    /**
     * Stops at the first cell that contains the point. A click reaches the item only when that
     * cell is occupied; a tap on an empty cell does nothing.
     */
    private void forwardTouchToCell(int x, int y) {
        for (int i = 0; i < cellRects.size(); i++) {
            Rect r = cellRects.get(i);
            if (r.contains(x, y)) {
                if (i < items.size()) {
                    ItemView view = items.get(i);
                    view.onItemClick(x, y);
                }
                return;
            }
        }
    }

    /**
     * Runs from every constructor, so the scroller exists before any relayout can start it.
     */
    private void initDimensions() {
        cellPadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        pageMargin = getResources().getDimensionPixelSize(R.dimen.page_margin);
        scroller = new Scroller(getContext(), scrollInterpolator);
    }

    /**
     * Visible when the page's left edge lies within one width of the scroll offset. Example: width
     * 720, left 1440, offset 720 gives a difference of 720, which is not < 720, so it returns
     * false.
     */
    private boolean isOnScreen() {
        return Math.abs(getLeft() - scrollOffsetX) < getWidth();
    }

    /**
     * Converts the point to page coordinates and scans cells in order. Reaching the first empty
     * cell returns its index, which equals the item count. Otherwise it returns the first occupied
     * cell whose icon lies left of no further than x within the icon's vertical band. Only the
     * right edge is tested horizontally. It returns -1 when nothing matches.
     */
    public int cellIndexAt(int x, int y, int orgX, int orgY) {
        x -= orgX;
        y -= orgY;
        int size = items.size();
        for (int i = 0; i < cellRects.size(); i++) {
            if(i >= size) {
                return i;
            }
            Rect r = cellRects.get(i);
            Rect itemR = ItemView.getIconRect(getContext(), r);
            if (x < itemR.right && y > itemR.top && y < itemR.bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * ArrayList.get throws for an index outside the list, before anything is removed. The rect at
     * the same index is dropped to keep both lists aligned.
     */
    public ItemView removeItemAt(int index) {
        ItemView removed = items.get(index);
        items.remove(removed);
        removed.setPageView(null);
        if(index >= 0 && index < itemRects.size()) {
            itemRects.remove(index);
        }
        return removed;
    }

    /**
     * Returns null when the page is full. The item class is chosen from the info. When both page
     * and position are -1, the item is appended and given this page and the next position.
     * Otherwise it goes before the first item with a larger position, keeping the list sorted:
     * positions 0, 2, 5 plus a new 3 insert at index 2.
     */
    public ItemView addItemFromInfo(AppInfo info) {
        if (items.size() >= pageCapacity) {
            return null;
        }
        ItemView item = null;
        if(info.activityName.equals(AppInfo.BOOST_ID)) {
            item = new BoostItem(getContext(), info);
        }else if(info.type == AppInfo.TYPE_CALENDAR) {
            item = new BatteryWidget(getContext(), info);
        }else if(info.type == AppInfo.TYPE_CLOCK) {
            item = new AnalogClockView(getContext(), info);
        } else if (info.type == AppInfo.TYPE_WALLPAPER_SETTING) {
            item = new WallpaperSettingView(getContext(), info);
        }else if(info.type == AppInfo.TYPE_HOME_SETTING) {
            item = new LinkCellView(getContext(), info);
        } else {
            item = new ItemView(getContext(), info);
        }
        item.setWorkspace(workspace);
        boolean inserted = false;
        if(info.page == -1 && info.position == -1) {
            info.page = pageIndex;
            info.position = items.size();
            items.add(item);
            item.setPageView(this);

        } else {
             for (int i = 0; i < items.size(); i++) {
                if (info.position < items.get(i).getPosition()) {
                    items.add(i, item);
                    item.setPageView(this);
                    inserted = true;
                    break;
                }
            }
            if(!inserted) {
                items.add(item);
                item.setPageView(this);
            }
        }

        // The new rect is added at the end whatever the item's index, since relayoutItems
        // overwrites every itemRects entry by index.
        itemRects.add(new Rect());
        return item;
    }

    /**
     * Same placement rules as addItemFromInfo, but always creates a plain ItemView for the folder.
     */
    public ItemView addFolderFromInfo(FolderInfo info) {
        if (items.size() >= pageCapacity) {
            return null;
        }
        ItemView item = new ItemView(getContext(), info);
        item.setWorkspace(workspace);
        boolean inserted = false;
        if(info.page == -1 && info.position == -1) { // 如果文件夹的页面和位置不明确,添加到最后.
            info.page = pageIndex;
            info.position = items.size();
            items.add(item);
        } else { // 这里看来是插入的。
            for (int i = 0; i < items.size(); i++) {
                if (info.position < items.get(i).getPosition()) {
                    items.add(i, item);
                    item.setPageView(this);
                    inserted = true;
                    break;
                }
            }
            if(!inserted) {
                items.add(item);
                item.setPageView(this);
            }
        }
        item.setPageView(this);
        itemRects.add(new Rect());
        return item;
    }

    /**
     * Looks up the index before removing, so the rect at that same index goes too. A view not in
     * the list leaves both lists unchanged but is still detached.
     */
    public ItemView removeItem(ItemView view) {

        int pos = items.indexOf(view);

        if(pos>=0 && pos < itemRects.size() ) {
            itemRects.remove(pos);
        }
        items.remove(view);

        view.setPageView(null);
        return view;
    }
    //relocate to mapped pos
    public ItemView relocateItem(ItemView view , int offsetX, int offsetY ) {
        removeItem(view);

        reserveVacantPos(view.getPosition());
        if(!view.isFolder()) {
            view.getAppInfo().folderId = -1L;
        }
        Rect r = view.getDrawRect();
        r.left += offsetX;
        r.right += offsetX;
        r.top += offsetY;
        r.bottom += offsetY;

        r = view.getTouchRect();
        r.left += offsetX;
        r.right += offsetX;
        r.top += offsetY;
        r.bottom += offsetY;

        return view;
    }

    public void updateItemAnimations() {

        int[] enterAnims = getEnterAnimations(rows, columns);
        int[] exitAnims = getExitAnimations(rows, columns);
        for(int i = 0; i < items.size(); i++) {
            ItemView item = items.get(i);
            // The tables are indexed by item position, so they need at least as many entries as
            // there are items. Unknown grid sizes fall back to the columns-4, rows-5 tables.
            item.setAnimations(enterAnims[i], exitAnims[i]);
        }
    }

    /**
     * Capacity is rows times columns, for example 5 by 4 gives 20. Cell rects need the view's size
     * to be meaningful.
     */
    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.pageCapacity = rows * columns;
        computeCellRects();
    }

    /**
     * Index 0 draws nothing extra. Each branch concatenates a matrix onto the canvas, so
     * everything drawn afterwards on this canvas is transformed.
     */
    public void drawPageEffect(Canvas canvas, int index) {
        if (index != 0) {
            final Camera camera = this.camera;
            camera.save();
            if(index == TransitionStyles.INDEX_ROTATE){
                applyCubeTransform(canvas);
            }else if(index == TransitionStyles.INDEX_SCALE){
                applyZoomTransform(canvas);
            }else if(index == TransitionStyles.INDEX_WINDMILL){
                applyRotateTransform(canvas);
            }else if(index == TransitionStyles.INDEX_PUSH){
                applyScaleTransform(canvas);
            }else if(index == TransitionStyles.INDEX_CUBE){
                applyCylinderTransform(canvas);
            }
            camera.restore();
        }
    }

    /**
     * dispatchDraw clears dirtyRect after each pass.
     */
    public void invalidateRect(Rect rect) {
        dirtyRect = rect;
        invalidate(rect);
    }

    /**
     * An index inside the list inserts there. An index up to capacity appends but still records
     * the requested position: with 3 items and index 7 the item sits at list index 3 with position
     * 7 until the next relayout. Larger indexes are ignored.
     */
    public void insertItemAt(ItemView view, int index) {

        if (index < items.size()) {
            items.add(index, view);
            view.setPageView(this);
            itemRects.add(new Rect());
        } else if (index < pageCapacity) {
            items.add(view);
            view.setPageView(this);
            itemRects.add(new Rect());
        } else {
            return;
        }
        view.setPage(pageIndex);
        view.setPosition(index);
        view.setWorkspace(workspace);
    }

    private float pendingOffset = 0;

    private final int minPageCount = 2;
    /**
     * Signed transition progress read by every transform; its sign chooses the side or pivot.
     */
    private float moveDistance = 0;

    public void setDragItem(ItemView dragView, boolean inside) {
        if(inside) {
            dragItem = dragView;
        } else {
            dragItem = null;
        }
        invalidate();
    }

    /**
     * Folders drop the package internally. Matching apps are collected first and removed after the
     * loop, because removing during a for-each over the same list throws
     * ConcurrentModificationException. Each removed app's stored record is deleted by page,
     * position and folder id. An animated relayout happens only if an app was removed.
     */
    public void removeItemsByPackage(String pkg) {
        boolean changed = false;
        ArrayList<ItemView> removeList = new ArrayList<ItemView>();
        for (ItemView item : items) {
            if (item.isFolder()) {
                FolderInfo folder = item.folderInfo;
                folder.removePackage(pkg , getContext());
            } else if(item.getAppInfo().packageName.equals(pkg)) {
                removeList.add(item);
                changed = true;
            }
        }
        for(ItemView item : removeList) {
            items.remove(item);
            item.setPageView(null);
            AppInfo.deleteAt(getContext(), item.getPage(), item.getPosition(), item.getAppInfo().folderId);
        }
        if(changed) {
            relayoutItems(true);
        }
    }

    /**
     * Assigns item i to cell i, or to cell i+1 at or after vacantPos. With vacantPos 2, items 0
     * and 1 stay and item 2 goes to cell 3. Page and position are rewritten for every item. With
     * rearrange set, only the targets change and the scroller starts from 0 to 1000 if any target
     * moved. Without it, each draw rect snaps to its target.
     */
    public void relayoutItems(boolean rearrange) {
        boolean move = false;
        for (int i = 0; i < items.size(); i++) {
            int toPos = i;
            if (vacantPos >= 0 && vacantPos <= i && i < pageCapacity) {
                toPos = i + 1;
            }
            ItemView icon = items.get(i);
            Rect curPos = itemRects.get(i);
            Rect rect = cellRects.get(toPos);
            if (curPos.left != rect.left || curPos.top != rect.top) {
                move = true;
            }
            curPos.left = rect.left;
            curPos.right = rect.right;
            curPos.top = rect.top;
            curPos.bottom = rect.bottom;

            icon.setPage(pageIndex);
            icon.setPosition(toPos);
            if (!rearrange) {
                icon.setDrawRect(new Rect(curPos));
            }
            icon.setPosition(toPos);
        }
        if(rearrange && move) {
            scroller.startScroll(0, 0, 1000, 0, scrollDuration);
            isScrolling = true;
        }
    }

    /**
     * Acts only when the gap changes. If the page is full, the last item is evicted and returned
     * so the caller can place it elsewhere; otherwise it returns null.
     */
    public ItemView reserveVacantPos(int vacantPos) {
        ItemView overflow = null;
        if (this.vacantPos != vacantPos) {
            this.vacantPos = vacantPos;
            if (items.size() >= pageCapacity) {
                int currentLastIndex = pageCapacity - 1;
                overflow = removeItemAt(currentLastIndex);
            }
        }
        return overflow;
    }

    /**
     * When the page overflows, the item pushed past the last cell is detached and returned. The
     * relayout then snaps every item to its cell without animation.
     */
    public ItemView insertAtFront(ItemView item) {
        items.add(0, item);
        item.setPageView(this);
        itemRects.add(new Rect());
        ItemView overflow = null;
        if (items.size() > pageCapacity) {
            overflow = items.get(pageCapacity);
            items.remove(overflow);
            overflow.setPageView(null);
            itemRects.remove(pageCapacity);
        }
        item.setPage(pageIndex);
        relayoutItems(false);
        return overflow;
    }

    /**
     * Message 2 is one animation step: redraw if visible, advance the scroller, then move the
     * items. The handler posts no further messages itself, so each step needs its own
     * postScrollStep call.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if(isOnScreen()) {
                        invalidate();
                    }
                    if (isScrolling) {
                        if (!scroller.isFinished()) {
                            if (scroller.computeScrollOffset()) {
                                int x = scroller.getCurrX();
                                animateItems(x);
                            }
                        } else {
                            isScrolling = false;
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    };

    public void postScrollStep() {
        // Dropping any queued step first keeps at most one step pending.
        scrollHandler.removeMessages(2);
        scrollHandler.sendEmptyMessage(2);
    }

    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    /**
     * Only the top and bottom insets are kept; they bound cell height in computeCellRects.
     */
    public void setInsets(int left, int top, int right, int bottom) {
        topInset = top;
        bottomInset = bottom;
    }

    public void refreshLayout(boolean animate) {
        computeCellRects();
        relayoutItems(animate);
    }

    public void markMoved() {
        hasMoved = true;
    }

    public void resetVacantAndLayout(boolean animate) {
        vacantPos = -1;
        relayoutItems(animate);
    }

    /**
     * Returns null when full. It inserts at vacantPos if that lies inside the list, otherwise
     * appends. The gap is cleared and the page relaid out without animation.
     */
    public ItemView addItemAtVacant(ItemView item) {
        int index = items.size();
        if (items.size() >= pageCapacity) {
            return null;
        }
        if (vacantPos != -1 && vacantPos < items.size()) {
            index = vacantPos;
        }
        items.add(index, item);
        item.setPageView(this);
        itemRects.add(index, new Rect());
        item.setWorkspace(workspace);
        item.setPage(pageIndex);
        item.setPosition(index);
        vacantPos = -1;
        refreshLayout(false);
        return item;
    }

    /**
     * Converts the point to page coordinates and returns the first item whose touch rect contains
     * it, or null.
     */
    public ItemView findItemAt(int x, int y, int orgX, int orgY) {
        x -= orgX;
        y -= orgY;
        for (int i = 0 ; i < items.size(); i++) {
            ItemView item = items.get(i);
            Rect itemRect = item.getTouchRect();
            if (itemRect.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same test as findItemAt: the first item whose touch rect holds the page-relative point, or
     * null.
     */
    public ItemView hitTestItem(int x, int y, int orgX, int orgY) {
        x -= orgX;
        y -= orgY;
        for (int i = 0 ; i < items.size(); i++) {
            ItemView item = items.get(i);
            Rect itemRect = item.getTouchRect();
            if (itemRect.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    public void computeCellRects() {

        // Skips the computation until a grid size is set, which would otherwise divide by zero.
        if (rows == 0 || columns == 0) {
            return;
        }

        // The count across each line is columns and the count down is rows. For width 720,
        // cellPadding 10 and columns 4: width = 680, cellWidth = 170 + 10 = 180 and the left padding
        // is 85, so cells start at 85, 265, 445 and 625.
        int width = getWidth() - cellPadding * columns;
        cellWidth = width / (columns + 1) + cellPadding;
        int padding = (width / (columns + 1)) / 2;
        // Height between the insets is split evenly: height 1200, insets 100 and 100, and 5 rows
        // give 200.
        cellHeight = (getHeight() - topInset - bottomInset) / rows;

        Rect rect = null;
        cellRects.clear();
        for (int i = 0; i < pageCapacity; i++) {
            rect = new Rect();
            // Row-major mapping: with 4 columns, index 6 is row 1, column 2.
            int row = i / columns;
            int col = i - row * columns;
            rect.left = col * cellWidth + padding;
            rect.right = rect.left + cellWidth;
            rect.top = row * cellHeight + topInset;
            rect.bottom = rect.top + cellHeight;
            cellRects.add(rect);
        }
    }

    /**
     * Silently does nothing when the page is full.
     */
    public void appendItem(ItemView item) {

        int i = items.size();

        if (items.size() < pageCapacity) {
            items.add(i, item);
            item.setPageView(this);
            itemRects.add(i, new Rect());
            item.setWorkspace(workspace);
            item.setPage(pageIndex);
            item.setPosition(i);
        }
    }

    /**
     * Items are painted here, not as child views. Painting stops for a page that is off screen in
     * shaking mode, and the dragged item is skipped. In shaking mode only items overlapping the
     * visible window from scrollOffsetX to scrollOffsetX+width are drawn. A null draw rect ends
     * the pass for the remaining items. Exceptions are logged, and dirtyRect is cleared after
     * every pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if(drawFilter == null)
                drawFilter = new PaintFlagsDrawFilter (0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(drawFilter);
            super.dispatchDraw(canvas);
            if(!isOnScreen() && shakingMode) {
                Log.e(tag,"dispatchDraw  can not Reflesh left=" + getLeft() + ", scrollX=" + scrollOffsetX);
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ItemView view = items.get(i);
                if (dragItem != null && view == dragItem) {
                    continue;
                }
                Rect r = view.getDrawRect();
                if (r == null) {
                    return;
                }
                if (!shakingMode || (getLeft() + r.left <= scrollOffsetX + getWidth() && getLeft() + r.right >= scrollOffsetX)) {
                    if (folderIconMode) {
                        view.drawFolderIcon(canvas, r);
                    } else {
                        if (shakingMode) {
                            if(view.isHovering()) {
                                view.drawShakingHighlighted(canvas, r);
                            } else {
                                view.drawShaking(canvas, r);
                            }
                        } else {
                            if(isScrolling) {
                                // While animating, a copy of the draw rect is passed, so the rect
                                // that animateItems moves is not handed on.
                                view.drawNormal(canvas, new Rect(view.getDrawRect()) );
                            } else {
                                view.drawNormal(canvas, r);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.e(tag, "dispatchDraw  items not drawn", e);
        }
        dirtyRect = null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                hasMoved = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                final int diffX = (int) (x - touchDownX);
                final int diffY = (int) (y - touchDownY);
                if (Math.abs(diffX) > ScreenLayoutConfig.getPageMarginUnit()
                        || Math.abs(diffY) > ScreenLayoutConfig.getPageMarginUnit()) {
                    Log.e(tag,"dispatchTouchEvent  ACTION_DOWN  mHaveMove=true");
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (!hasMoved) {
                    forwardTouchToCell((int) x, (int) y);
                }
                break;
        }

        return true;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public ItemView getFirstItem() {
        return items.size() == 0 ? null : items.get(0);
    }

    /**
     * A gap inside the list wins. Otherwise a full page returns its last cell (20 items on a
     * 20-cell page gives 19), and any other page returns the next free index.
     */
    public int getInsertablePosition() {
        if( vacantPos != -1 ) {
            if( vacantPos < items.size()) {
                return vacantPos;
            }
        }
        int size = items.size();
        if(size == cellRects.size()) {
            return cellRects.size() - 1;
        }
        return size;
    }

    public int getItemCount() {
        return items.size();
    }

    public ArrayList<ItemView> getItemList() {
        return items;
    }

    /**
     * Returns a copy of the next free cell's rect, clamped to the last cell when the page is full.
     */
    public Rect getLastCellRect() {
        int size = items.size();
        if(size >= cellRects.size()) {
            size = cellRects.size() - 1;
        }
        return new Rect(cellRects.get(size));
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getVacantPos() {
        return vacantPos;
    }

    /**
     * With no gap, falls back to the next free or last cell.
     */
    public Rect getVacantRect() {
        if(vacantPos == -1) {
            return getLastCellRect();
        }
        return cellRects.get(vacantPos);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    /**
     * The saved style is read on every draw. In View.draw, onDraw runs before dispatchDraw on the
     * same canvas, so the transform applied here also moves the items painted afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
		int index = TransitionStyles.getSavedStyle(getContext());
		if(index == TransitionStyles.INDEX_DEFAULT) {
			super.onDraw(canvas);
		} else {
			drawPageEffect(canvas, index);
		}
	}

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        computeCellRects();
    }

    public void setCustomLayout(boolean custom) {
    }

    public void setFolderIconMode(boolean mode) {
        folderIconMode = mode;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * The value is stored even when no redraw follows; the next draw will use it.
     */
    public void setMoveDistance(float distance) {
        moveDistance = distance;
        // 只有在预览动画的设置下才会有刷新动画.
        if (TransitionStyles.getSavedStyle(getContext()) != TransitionStyles.INDEX_DEFAULT ) {
            invalidate();
        }
    }

    public void setPageIndex(int index) {
        pageIndex = index;
        Log.e(tag,"setPageIndex mPageIndex="+pageIndex);
    }

    public void setScrollOffsetX(int scrollOffsetX) {
        this.scrollOffsetX = scrollOffsetX;
    }

    /**
     * Leaving shaking mode reassigns the grid animations, ends any rearrange animation, posts a
     * redraw and stops each item's shaking. postInvalidate may be called from any thread.
     */
    public void setShakingMode(boolean shakingMode) {
        this.shakingMode = shakingMode;
        if(!this.shakingMode) {
            updateItemAnimations();
            isScrolling = false;
            postInvalidate();
            for(int i = 0; i < items.size(); i++) {
                ItemView item = items.get(i);
                item.stopShaking();
            }
        }
    }

    public void setWorkspace(LauncherCallbacks workspace) {
        this.workspace = workspace;
    }

    /**
     * Returns 1 for |in| up to 0.8, then falls linearly to 0 at 1. Example: 0.9 gives -4.5+5 =
     * 0.5. The two branches meet at 0.8, where -4+5 = 1.
     */
    private float computeEdgeScale(float in) {
        if (Math.abs(in) > 0.80f) {
            return -5f * Math.abs(in) + 5f;
        } else {
            return 1f;
        }
    }
}
