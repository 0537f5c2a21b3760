/*
 * A launcher tile that shows the used-memory percentage as a ring and runs a memory boost when
 * tapped. A tap makes onItemClick start the drain animation and run MemoryCleaner.clean on a
 * worker thread at the same time. The handler drives both animation phases from timed messages:
 * the drain lowers progress to zero, and the refill raises it to the new usage. The refill starts
 * only after the drain end and the cleaner result have both arrived. Each draw method places the
 * ring bitmap from drawProgressRing and adds a label, badge or highlight, then records the hit
 * rectangle.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.Toast;

import com.prilerex.xlauncher.MemoryCleaner;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.ThemeManager;

public class BoostItem extends ItemView
{
    /**
     * Written on a worker thread by loadBoostResult or startBoost; freedMemory is read when the
     * refill ends, to choose between the freed and not-enough messages.
     */
    MemoryCleaner.Result boostResult;
    /**
     * True from startAnimation until the refill finishes. While it is set, clicks are ignored,
     * startAnimation returns early and refreshProgress does nothing.
     */
    boolean boosting;
    protected Scroller scroller;
    private int baseColor = 0x90DD22;
    /**
     * The scroller moves x from 0 to this value, and each frame divides currX by it to get the
     * elapsed fraction.
     */
    private int scrollDistance = 1000;
    private int scrollDuration = 1000;
    private int innerSize;
    private int outerSize;
    private int progress;
    private int targetProgress;
    private int startProgress;
    /**
     * Milliseconds between animation frames, so about 20 updates a second.
     */
    private int frameDelay = 50;
    private Bitmap iconBitmap;
    private final int msgDrainFrame = 1;
    private final int msgRefillFrame = 2;
    private final int msgDrainDone = 3;
    private final int msgCleanDone = 4;
    /**
     * Marks canvasBitmap as out of date. drawProgressRing re-renders only while it is set and then
     * clears it.
     */
    private boolean needsRedraw;

    /**
     * Ease-out curve 1 + (t - 1)^5: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1, so
     * most of the movement happens early.
     */
    private static final Interpolator easeOutInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * f * f * f);
        }
    };

    /**
     * Created without a Looper argument, so it handles messages on the thread that built this
     * item.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            default:
                return;

            // Each drain frame reschedules itself until the scroller finishes, then sends
            // msgDrainDone. While the controller is busy, progress is not updated but frames keep
            // coming, so the animation time still runs out.
            case msgDrainFrame:
                if (itemController.isBusy());
                if (boosting) {
                    if (scroller.isFinished()) {
                        handler.sendEmptyMessage(msgDrainDone);
                        return;
                    }
                    if (scroller.computeScrollOffset())
                    {
                        if (!itemController.isBusy()) {
                            int currX = scroller.getCurrX();
                            // Goes from startProgress down to 0. Example: startProgress 80 and
                            // currX 250 give 80 - 250*80/1000 = 60.
                            progress = (startProgress - currX * startProgress / scrollDistance);
                            needsRedraw = true;
                            view.postInvalidate();
                        }
                        handler.sendEmptyMessageDelayed(msgDrainFrame, frameDelay);
                    }
                }
                break;

            case msgRefillFrame:
                if (boosting)
                {
                    if (!scroller.isFinished()) {
                        if (scroller.computeScrollOffset()) {
                            if (!itemController.isBusy()) {
                                int currX = scroller.getCurrX();
                                // Goes from 0 up to targetProgress. Example: target 45 and currX
                                // 500 give 500*45/1000 = 22.
                                progress = (currX * targetProgress / scrollDistance);
                                needsRedraw = true;
                                view.postInvalidate();
                            }
                            handler.sendEmptyMessageDelayed(msgRefillFrame, frameDelay);
                        }
                    } else {
                        // The refill has ended: the boost is closed, the result message is built
                        // from boostResult and the label returns to the boost string.
                        boosting = false;
                        String message = null;
                        if (boostResult.freedMemory > 0L)
                            message = String.format(
                                    hostContext.getResources().getString(
                                            R.string.freed_ram),
                                    new Object[] { Long.valueOf(boostResult.freedMemory) });
                        else
                            message = hostContext.getResources().getString(
                                    R.string.not_enough_ram);
                        // Snaps to the exact target, because the last frame may have stopped short
                        // of it.
                        progress = targetProgress;
                        subText = null;
                        text = hostContext.getResources()
                                .getString(R.string.boost);
                        updateText();
                        if (!itemController.isBusy()) {
                            view.postInvalidate();
                            BoostAdOverlay.showAd(view.getContext(), message);
                        }
                    }
                }
                break;

            // The drain end (msgDrainDone) and the cleaner result (msgCleanDone) can arrive in either
            // order. The refill starts on whichever arrives second. The counter is then reset so
            // the next boost starts counting from zero.
            case msgDrainDone:
            case msgCleanDone:
            {
                // both the drain animation and the memory query have to finish first
                finishedSteps = finishedSteps + 1;
                if (finishedSteps >= 2)
                {
                    animateToTarget();
                    finishedSteps = 0;
                }
            }
           break;  
            }
        }
    };
    int pendingUpdates = 0;
    int finishedSteps = 0;
    /**
     * init needs the fields set by super, such as appInfo and canvasBitmap, so it runs after it.
     */
    public BoostItem(Context context, AppInfo appInfo)
    {
    	super(context, appInfo);
        init(context); 
    }

    /**
     * Re-renders canvasBitmap only when needsRedraw is set, then draws the whole bitmap into
     * position with the given alpha. The layers go from bottom to top: theme icon, grey disc,
     * orange pie wedge for progress, white inner disc that leaves only a ring, and black
     * percentage text.
     */
    private void drawProgressRing(Canvas target,Rect position , int alpha, float scale)
    {
        if (needsRedraw)
        {
       	    // Draws go into the shared canvasBitmap, so every draw method shows the same cached
       	    // picture until it is marked dirty again.
       	    Canvas c = new Canvas(canvasBitmap);
            // Cleared first, so no earlier percentage shows through a translucent ring.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
    	  
    	    Rect rect = new Rect (0,0,frameWidth,frameHeight);
            
            int percentTextSize = (int)(ScreenLayoutConfig.getTouchHintOffset() * scale);
            int iconWidth = (int)(frameWidth * scale);
            int iconHeight = (int)(frameHeight * scale);
            // rect is exactly the frame size, so x and y always work out to 0, even for odd sizes
            // under integer division.
            int x = rect.left + rect.width()/2 - frameWidth/2;
            int y = rect.top + rect.height()/2 - frameHeight/2;
          
         
        	Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.argb(alpha,255, 255, 255));
            
            ScreenLayoutConfig.getIconCornerRadius();
            if(iconBitmap!=null && !iconBitmap.isRecycled())
            	c.drawBitmap(
            				iconBitmap, 
            				new Rect (0,0,iconBitmap.getWidth(),iconBitmap.getHeight()), 
            				new Rect (x,y, x+iconWidth, y+iconHeight),
            				p);
            
            // Worked out once from the icon width of the first redraw and kept after that.
            // Example: iconWidth 144 gives 120.
            if (outerSize == 0)
            	outerSize = iconWidth * 120/144;
            	
            int outerDiameter = (int)(outerSize * scale);
          
            p.setColor (Color.argb(alpha,198, 199, 202));
            p.setStyle(Style.FILL);
            c.drawCircle(x + iconWidth/2, y + iconHeight/2, outerDiameter/2, p);
        	int levelLeft = x + iconWidth/2 - outerDiameter/2;
        	int levelTop = y + iconHeight/2 - outerDiameter/2 + outerDiameter - outerDiameter * progress / 100;
        	
            p.setColor(orangeWithAlpha(alpha));
            p.setStyle(Style.FILL);
            
        	int ringLeft = x + iconWidth/2 - outerDiameter/2;
        	int ringTop = y + iconHeight/2 - outerDiameter/2;
        	
        	// sweep from the bottom, proportional to the percentage
        	int angle = 360 * progress/100 ;
			c.drawArc(new RectF(ringLeft, ringTop, ringLeft + outerDiameter, ringTop + outerDiameter), 90, angle, true, p);
            
            // The white inner disc covers the middle of the wedge. Example: outer 120 and inner
            // 104 leave a ring 8 px wide.
            if (innerSize == 0)
                innerSize = iconWidth * 104/144;
            int innerDiameter = (int)(innerSize * scale);
            p.setColor(Color.argb(alpha,255, 255, 255));
    
            c.drawCircle(x + iconWidth/2, y + iconHeight/2, innerDiameter/2, p);

            p.setTextSize(percentTextSize);
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.argb(alpha,0, 0, 0));
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        
        
            // Moving the baseline down a third of the text height puts the digits roughly in the
            // vertical centre.
            c.drawText("" + progress + "%",  x + iconWidth/2, y + iconHeight/2 + textHeight/3, p);
            
            needsRedraw = false;
        }
        
      
     Paint p = new Paint();
     p.setAlpha(alpha);
     p.setAntiAlias(true);
     // Scales the whole cached bitmap into position, so callers choose the size through the
     // rectangle they pass.
     target.drawBitmap(
    		 canvasBitmap, 
    		 new Rect (0,0,canvasBitmap.getWidth(),canvasBitmap.getHeight()), 
    		 position,
    		 p);
      
    }
 
	private void init(Context context)
    {
		// Uses the same config getters as drawWithLabel, so the cached bitmap matches the size
		// drawn at normal scale.
		frameWidth = ScreenLayoutConfig.getIconWidthScaled();
    	frameHeight = ScreenLayoutConfig.getCellHeightScaled();
    	scroller = new Scroller(context, easeOutInterpolator);  
        // Starts at the current usage, so the first render shows a real value before any boost.
        progress = MemoryCleaner.getStatus().usedPercent;
	    // An existing frame is recycled and replaced at the new size. appInfo.icon must be
	    // pointed at the replacement or it would keep referring to the recycled bitmap.
	    if (canvasBitmap!=null)
	    {
	    	canvasBitmap.recycle();
	    	canvasBitmap = Bitmap.createBitmap(frameWidth, frameHeight,Config.ARGB_8888);
	    	appInfo.icon = canvasBitmap;
	    }
	    // The theme icon is loaded only once, and later calls keep the one already held.
	    if (iconBitmap == null)
	        iconBitmap = ThemeManager.getInstance().getIcon(R.drawable.apps_active);
        // Forces the first drawProgressRing call to render the bitmap.
        needsRedraw = true;
    }

    private int orangeWithAlpha(int alpha)
    {
        return Color.argb(alpha, 255, 149, 0);
    }
    
    
	/**
	 * Builds the rotated frame for index n on first request and caches it in frameCache. On later
	 * calls it returns that frame as it is, whatever progress has become since.
	 */
	@Override
	protected Bitmap getFrameBitmap(int n)
	{
		 if (frameCache == null)
				frameCache =  new Bitmap[rotations.length];
		 
		 if (frameCache[n] == null)
		 {
			 float rotation = rotations[n];
			 
			 Rect rect = new Rect (0,0,this.bounds.width(), this.bounds.height());
			 
			 Bitmap result = Bitmap.createBitmap(
					 rect.width(), 
					 rect.height(),
					 Config.ARGB_8888);
			 
			 Canvas canvas = new Canvas(result);
			 
			 canvas.drawColor(0x00FFFFFF, PorterDuff.Mode.CLEAR);
			 
			 
			 canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		     
			 // random pivot within the central half of the cell
			 if (pivotX == 0 && pivotY == 0)
			 {
				 // Example: width 200 gives pivotX 0 to 99, then adding 50 gives 50 to 149. The
				 // pivot stays nonzero afterwards, so it is picked only once and shared by all
				 // frames.
				 pivotX = (int)(rect.width()*Math.random()/2);
				 pivotY = (int)(rect.height()*Math.random()/2);
				 pivotX = pivotX +rect.width()/4;
				 pivotY = pivotY +rect.height()/4;
			 }
			 // The rotation is applied to the canvas before the ring and label are drawn, so both
			 // tilt together about the pivot.
			 canvas.rotate(rotation, pivotX, pivotY);
			 
			 int textSize =this.textSize;
			 Paint paint = new Paint ();
			 	
			 paint.setAntiAlias(true);
			 paint.setTextAlign(Align.CENTER);
			 paint.setTextSize(textSize);
			 Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			 float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

			 paint.setColor(Color.WHITE);
			 
			 int x = canvasBitmap.getWidth();
			 int y = canvasBitmap.getHeight();
			 int textOffset = (int) textHeight;
		     int textX = rect.width()/2;
		     // Centres the block of ring plus label vertically and puts the label below the ring,
		     // 20 px lower. Example: height 300, bitmap 200 and textOffset 40 give y = 30 and
		     // textY = 30 + 200 + 20 + 20 = 270.
		     int textY = (rect.height()-y-textOffset)/2 + y + (textOffset)/2 + 20;
		     
		     x = rect.width()/2- x/2;
		     y = (rect.height()-y-textOffset)/2;
		    
		     int iconWidth = ScreenLayoutConfig.getPageRowCount();
		     int iconHeight = ScreenLayoutConfig.getPageRowCount();
		     
		     int iconLeft = x - iconWidth/2;
		     int iconTop = y - iconHeight/3;
		     
		     Matrix matrix = new Matrix();
		     matrix.setRotate(rotation, canvasBitmap.getWidth()/2, canvasBitmap.getHeight()/2);
		     matrix.postTranslate(x, y);
				
		     
		    Paint p = new Paint();
		     p.setAntiAlias(true);
		    
		     p.setFilterBitmap(true);
		     drawProgressRing(
		    		 canvas,
		    		 new Rect(
		    				 x,
		    				 y,
		    				 x+canvasBitmap.getWidth(),
		    				 y+canvasBitmap.getHeight()),
		    		 255, 1.0f);
		     paint.setStyle(Paint.Style.FILL_AND_STROKE);
		     
		     String label = formatLabel(paint);
			 applyLabelStyle(paint);
			 
			 canvas.drawText(label, textX, textY, paint); 
			     
		     frameCache[n] = result;
		 
		 }
		 
		return frameCache[n];
	}

    /**
     * Cleans memory on a new thread, then on the handler thread shows a toast and sets progress to
     * the last targetProgress. It does not run the drain or refill animation.
     */
    public void startBoost()
    {
    	StatisticsLogger.logEvent("SMART_BOOST");
    	
    	new Thread()
        {
            @Override
            public void run()
            {
                boostResult = MemoryCleaner.clean(hostContext);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String message = boostResult.freedMemory > 0L
                                ? String.format(hostContext.getResources().getString(R.string.freed_ram),
                                        Long.valueOf(boostResult.freedMemory))
                                : hostContext.getResources().getString(R.string.not_enough_ram);
                        Toast.makeText(hostContext, message, 2000).show();
                        progress = targetProgress;
                        view.postInvalidate();
                    }
                });
            }
        }.start();
    }

	/**
	 * Ignored while a boost is running or the controller is busy. Otherwise it shows the loading
	 * text and starts the drain animation and the memory clean together. The handler joins the two
	 * through finishedSteps.
	 */
	@Override
	public void onItemClick(int x, int y) 
	{
		if (!boosting && !itemController.isBusy())
		{
			subText =null;
			text  = hostContext.getResources().getString(R.string.loading_string);
			startAnimation();
			loadBoostResult();
			
			StatisticsLogger.logEvent("BOOST_CLICK");
			itemController.onItemTouched(this);
		}
	}
	
	@Override
	public void drawEnlarged(Canvas target, Rect position)
	{	
		// The shared bounds are replaced here, and the layout below measures from them.
		this.bounds = position;
		int textSize =this.textSize;
		Paint paint = new Paint ();
		
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSize*1.1f);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		 // The enlarged box is 1.1 times the cached bitmap, and drawProgressRing is told the same
		 // scale.
		 int width = (int) (canvasBitmap.getWidth()*1.1f);
		 int height = (int) (canvasBitmap.getHeight()*1.1f);
		 int textOffset = (int) textHeight;
	     int textX = position.left + bounds.width()/2;
	     // Same vertical layout as in getFrameBitmap, but measured from the enlarged height and
	     // shifted to position.
	     int textY = position.top + (bounds.height()-height-textOffset)/2 + height + (textOffset)/2 + 20;
	     
	     int x = position.left + bounds.width()/2 - width/2 ;
	     int y = position.top + (bounds.height()-height-textOffset)/2;
	    
	     int iconWidth = (int)(ScreenLayoutConfig.getPageRowCount()* 1.1f);
	     int iconHeight = (int)(ScreenLayoutConfig.getPageRowCount()* 1.1f);
	     
	     int iconLeft = x - iconWidth/2;
	     int iconTop = y - iconHeight/3;
	     
	     Matrix matrix = new Matrix();
	     matrix.postScale(1.1f, 1.1f);
	     matrix.postTranslate(x, y);
			
	     
	    Paint p = new Paint();
	     p.setAntiAlias(true);
	     p.setAlpha(180);
	     
	     drawProgressRing(
	    		 target,
	    		 new Rect (x,y, x+width,y+ height),
	    		 180,
	    		 1.1f);
	     paint.setColor(Color.WHITE);
	     paint.setAlpha(180);
	     
	     String label = formatLabel(paint);
		 applyLabelStyle(paint);
		 target.drawText(label, textX, textY, paint); 
		 
		 // corner icon at the top left of the item
		 if (itemType != folderType && appInfo.systemApp != 1 && icon!=null && !icon.isRecycled())
		 {
			 target.drawBitmap(
				   icon, 
				   new Rect (0,0,icon.getWidth(),icon.getHeight()),
				   new Rect (iconLeft,iconTop,iconLeft+iconWidth,iconTop+iconHeight),
				   null);
		 }
				
		 // The red badge sits over the top right corner: it starts half its size left of the right
		 // edge and a third of its height above the top.
		 if(badgeCount > 0)
		 {
			int circleSize = ScreenLayoutConfig.getPageRowCount();
			int circleHeight = ScreenLayoutConfig.getPageRowCount();
			int cX = x + width - circleSize/2;
			int cY = y - circleHeight/3;
			
			Paint badgePaint = new Paint();
			badgePaint.setColor(Color.RED);
			badgePaint.setStyle(Style.FILL);
			target.drawCircle(circleSize/2+cX, circleHeight/2+cY, circleSize/2, badgePaint);
			badgePaint = new Paint();
			badgePaint.setTextSize(12);
			badgePaint.setAntiAlias(true);
			badgePaint.setTextAlign(Align.CENTER);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setStyle(Style.STROKE);
			Paint.FontMetrics badgeMetrics = badgePaint.getFontMetrics();
			float badgeTextHeight = (float) Math.ceil(badgeMetrics.descent - badgeMetrics.ascent);

			target.drawText(""+badgeCount, circleSize/2+cX, circleHeight/2+cY+badgeTextHeight/3, badgePaint);
		 }
		
		// The touch area becomes the enlarged ring box, without the label.
		hitRect.left = x;
  		hitRect.top = y;
  		hitRect.right = hitRect.left + width;
  		hitRect.bottom = hitRect.top + height;
	}
	
	/**
	 * Normal-size draw at full opacity. It uses the configured cell size rather than the bitmap
	 * size, and the label is drawn only when drawLabel is set.
	 */
	@Override
	public void drawWithLabel(Canvas target, Rect position, boolean drawLabel)
	{	
		this.bounds = position;
		int textSize =this.textSize;
		Paint paint = new Paint ();
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSize);
		
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		 paint.setColor(Color.WHITE);
		 
		 int width = ScreenLayoutConfig.getIconWidthScaled();
		 int height = ScreenLayoutConfig.getCellHeightScaled();
		 int textOffset = (int) textHeight;
	     int textX = position.left + bounds.width()/2;
	     // Places the label below the ring with the same formula as the other draw methods, so the
	     // tile keeps one layout.
	     int textY = position.top + (bounds.height()-height-textOffset)/2 + height + (textOffset)/2 + 20;
	     
	     int left = position.left + bounds.width()/2 - width/2 ;
	     int top = position.top + (bounds.height()-height-textOffset)/2;
	     
	    drawProgressRing(target, 
	    				new Rect(
	    						left,
	    						top,
	    						left + width,
	    						top+ height), 
	    				255,1.0f);
	     
	    // When highlighted, a tinted copy of the ring bitmap is laid over the ring just drawn.
	    if(highlighted)
	    {
	    	target.drawBitmap(
	    						tintBitmap(canvasBitmap), 
	    						new Rect (0,0,width, height),
	    						new Rect (left, top,left+width, top+height),
	    						null);
	    }
	     
	     // badge with the count at the top right
	     if(badgeCount >0)
	     {
	    	 int circleSize = ScreenLayoutConfig.getPageRowCount();
	    	 int circleHeight = ScreenLayoutConfig.getPageRowCount();
			 int cX = left + width-circleSize/2;
			 int cY = top - circleHeight/3;
			 
			 Paint p = new Paint();
			 p.setColor(Color.RED);			
			 p.setStyle(Style.FILL);
			 target.drawCircle(circleSize/2+cX, circleHeight/2+cY, circleSize/2, p);
			 p = new Paint();
			 p.setTextSize(12);
			 p.setAntiAlias(true);
			 p.setTextAlign(Align.CENTER);
			 p.setColor(Color.WHITE);
			 p.setStyle(Style.STROKE);
			 Paint.FontMetrics badgeMetrics = p.getFontMetrics();
			 float badgeTextHeight = (float) Math.ceil(badgeMetrics.descent - badgeMetrics.ascent);
			 
			 target.drawText(""+badgeCount, circleSize/2+cX, circleHeight/2+cY + badgeTextHeight/3, p);
			 
			 // When highlighted, a translucent black disc darkens the badge to match the tinted
			 // ring.
			 if(highlighted)
			 {
				 ScreenLayoutConfig.getIconCornerRadius();
				 Paint shadePaint = new Paint();
				 shadePaint.setARGB(100, 0, 0, 0);
				 target.drawCircle(
						 circleSize/2+cX , 
						 circleHeight/2+cY ,
						 circleSize/2,
						 shadePaint);
			 }	
	     }
	     
	     
	     if(drawLabel )
	     {
	    	 String label = formatLabel(paint);
		     applyLabelStyle(paint);
		     target.drawText(label, textX, textY, paint); 
	     }
	 		
	 		hitRect.left = left;
	 		hitRect.top = top;
	 		hitRect.right = hitRect.left + width;
	 		hitRect.bottom = hitRect.top + height;
	 		shakeFrame = -1;
	}
	
    /**
     * Runs the clean on a new thread and reports the end as msgCleanDone, one of the two signals
     * the handler waits for before the refill.
     */
    public void loadBoostResult()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // boostResult is written here and read by the refill. The refill cannot start
                // before msgCleanDone is sent after this assignment.
                boostResult = MemoryCleaner.clean(hostContext);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Sending msgCleanDone from a posted runnable keeps the finishedSteps increment
                        // on the handler's thread.
                        handler.sendEmptyMessage(msgCleanDone);
                    }
                });
            }
        }.start();
    }

		
	/**
	 * Same placement as drawEnlarged but at scale 1.0 and alpha 180. It draws the ring only, with
	 * no label or badge, and then updates the touch area.
	 */
	@Override
	public void drawShakingHighlighted(Canvas target, Rect position)
	{
		this.bounds = position;
		
		target.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		     
		int textSize =this.textSize;
		Paint paint = new Paint ();
		
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSize*1.0f);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		 int width = (int) (canvasBitmap.getWidth()*1.0f);
		 int height = (int) (canvasBitmap.getHeight()*1.0f);
		 int textOffset = (int) textHeight;
	     int textX = position.left + bounds.width()/2;
	     int textY = position.top + (bounds.height()-height-textOffset)/2 + height + (textOffset)/2 + 20;
	     
	     int x = position.left + bounds.width()/2 - width/2 ;
	     int y = position.top + (bounds.height()-height-textOffset)/2;
	     
	     Matrix matrix = new Matrix();
	     matrix.postScale(1.0f, 1.0f);
	     matrix.postTranslate(x, y);
			
	     
	    Paint p = new Paint();
	     p.setAntiAlias(true);
	     p.setAlpha(180);
	     
	     drawProgressRing(
	    		 target,
	    		 new Rect (x,y, x+width,y+ height),
	    		 180,
	    		 1.0f);
	     paint.setColor(Color.WHITE);
	     paint.setAlpha(180);
		    
		hitRect.left = x;
  		hitRect.top = y;
  		hitRect.right = hitRect.left + width;
  		hitRect.bottom = hitRect.top + height;
	}
	
    /**
     * Takes a snapshot of the current value in startProgress so the drain runs from there to zero.
     * startScroll restarts the scroller whatever state it is in.
     */
    public void startAnimation()
    {
    	if (boosting) return;

        startProgress = progress;
    	scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
        handler.sendEmptyMessage(msgDrainFrame);
        // When this runs on the handler's thread, the sent message is handled only after this
        // method returns, so boosting is already true at the first drain frame.
        boosting = true;
    }

    /**
     * Called once the drain and the clean have both ended. It reads the usage after cleaning and
     * runs the scroller again from 0 for the refill.
     */
    public void animateToTarget()
	{
		// store last target progress for animation
		targetProgress = MemoryCleaner.getStatus().usedPercent;
		scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
        handler.sendEmptyMessage(msgRefillFrame);
	}
	
	/**
	 * Checks usage on a worker thread and does nothing while a boost runs. When the controller is
	 * busy, progress still changes but needsRedraw is not set, so the new value appears only at a
	 * later redraw.
	 */
	public void refreshProgress()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if (!boosting && progress != MemoryCleaner.getStatus().usedPercent)
				{
					progress = MemoryCleaner.getStatus().usedPercent;
					if (!itemController.isBusy())
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								needsRedraw = true;
								redrawItem();
							}
						});
				}
			}
		}.start();
	}
    
}
