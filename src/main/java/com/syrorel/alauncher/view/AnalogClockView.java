/*
 * Draws an analog clock as a launcher item, with its label, badge and hit area. initClock reads
 * the sizes, theme face, hand colours, stroke width and current time. drawFace repaints the face
 * and three hands into the inherited canvasBitmap cache only while needsRedraw is set, and then
 * stretches that cache into a target rect at a given alpha. updateTime compares the calendar
 * fields with the stored ones and, on any change, sets needsRedraw and drops the frame cache. The
 * drawing entry points each lay the clock out in their bounds and go through drawFace:
 * getFrameBitmap, drawEnlarged, drawWithLabel and drawShakingHighlighted.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;

import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.ThemeManager;

import java.util.Calendar;

public class AnalogClockView extends ItemView {

	/**
	 * Theme clock face stretched to the frame size under the hands; when it is null or recycled,
	 * only the hands are painted.
	 */
	private Bitmap faceBitmap;
	/**
	 * Created on the first repaint and reused for every later one.
	 */
	private DrawFilter drawFilter;
	private int handStrokeWidth;

	private float hourHandLength;
	private float minuteHandLength;
	private float secondHandLength;
	private int hours;
	private int minutes;
	private int seconds;
	private int hourHandColor;
	private int minuteHandColor;
	private int secondHandColor;
	/**
	 * Set by initClock and by updateTime on a time change, and cleared by drawFace after
	 * repainting, so several draws within one second reuse the same cached image.
	 */
	private boolean needsRedraw;

	public AnalogClockView(Context context, AppInfo item) {
		super(context, item);
		initClock(context);
	}

	/**
	 * The scale argument is not read; the on-screen size comes only from the size of bounds, into
	 * which the whole cache is stretched.
	 */
	private void drawFace(Canvas canvas, Rect bounds, int alpha, float scale) {

		if (needsRedraw) {

			Canvas c = new Canvas(canvasBitmap);
			// The cache is cleared of the last hands and drawn at full opacity; alpha is applied
			// once, when the cache is drawn into bounds.
			c.drawColor(0, Mode.CLEAR);
			if (drawFilter == null)
				drawFilter = new PaintFlagsDrawFilter(0,
						Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			c.setDrawFilter(drawFilter);

			// Hands centre on this frame, the same size initClock uses when it creates
			// canvasBitmap, so the hands pivot on the middle of the cache.
			Rect dst = new Rect(0, 0, frameWidth, frameHeight);

			Paint paint = new Paint();
			paint.setAlpha(255);
			paint.setAntiAlias(true);

			if (faceBitmap != null && !faceBitmap.isRecycled()) {
				c.drawBitmap(faceBitmap, new Rect(0, 0, faceBitmap.getWidth(),
						faceBitmap.getHeight()), dst,paint);
			}

			// Angles are degrees clockwise from twelve; Calendar.HOUR runs 0 to 11. At 3:30:15 the
			// hour hand gets (3 + 0.5) / 12 * 360 = 105 and the minute hand (30.25 / 60) * 360 =
			// 181.5, while the second hand moves in whole 6-degree steps.
			float hourRotation = (( hours + minutes / 60.f) /12f) * 360f;
			float minRotation = ((minutes + seconds / 60.f) / 60f) * 360;
			float secRotation = ((seconds) / 60f) * 360;
			// Centre of the frame; a 100 by 120 frame gives (50, 60).
			int x = dst.left + dst.width() / 2;
			int y = dst.top + dst.height() / 2;

			float hh = hourHandLength;
			float mh = minuteHandLength;
			float sh = secondHandLength;
				
			paint.setColor(hourHandColor);
			paint.setStyle(Style.FILL_AND_STROKE);
			// The stroke width is set only here; the minute and second hands share this paint and
			// keep it.
			paint.setStrokeWidth(handStrokeWidth);
			paint.setAntiAlias(true);
			// Each hand is a straight line from the centre up to the centre minus its length,
			// rotated about the centre; save and restore stop one rotation from adding onto the
			// next hand.
			c.save();
			c.rotate(hourRotation, x, y);
			Path path = new Path();
			path.moveTo(x, y);
			path.lineTo(x, y - hh);
			c.drawPath(path, paint);
			c.restore();

			paint.setColor(minuteHandColor);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			c.save();
			c.rotate(minRotation, x, y);
			path = new Path();
			path.moveTo(x, y);
			path.lineTo(x, y - mh);
			c.drawPath(path, paint);
			c.restore();
			
			paint.setColor(secondHandColor);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			c.save();
			c.rotate(secRotation, x, y);
			path = new Path();
			path.moveTo(x, y);
			path.lineTo(x, y - sh);
			c.drawPath(path, paint);
			c.restore();

			
			needsRedraw = false;

		}

		// Runs on every call, repainted or not, and applies the caller's alpha once to the whole
		// cached image.
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		Rect src = new Rect(0, 0, canvasBitmap.getWidth(),
				canvasBitmap.getHeight());
		canvas.drawBitmap(canvasBitmap, src, bounds, paint);

	}

	/**
	 * Must run before the first drawFace, since the frame sizes, hand lengths and colours all come
	 * from here.
	 */
	private void initClock(Context context) {
		frameWidth = ScreenLayoutConfig.getIconWidthScaled();
		frameHeight = ScreenLayoutConfig.getCellHeightScaled();
		if ( faceBitmap==null){
			// clock face drawable
			faceBitmap = ThemeManager.getInstance().getIcon(
					R.drawable.app_clock);
		}
		
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read,
		// which would stop construction.
		hourHandColor = Color.parseColor(ThemeManager.getInstance()
				.getClockHourHandColor());
		minuteHandColor = Color.parseColor(ThemeManager.getInstance()
				.getClockMinuteHandColor());
		secondHandColor= Color.parseColor(ThemeManager.getInstance()
				.getClockSecondHandColor());

		// hand stroke width resource
		handStrokeWidth = context.getResources().getInteger(R.integer.clock_hand_stroke_width);
		// HOUR is the 12-hour field, so noon and midnight both give 0 and point the hour hand
		// straight up.
		Calendar cal = Calendar.getInstance();
		hours = cal.get(Calendar.HOUR);
		minutes = cal.get(Calendar.MINUTE);
		seconds = cal.get(Calendar.SECOND);

		// Hand lengths are fractions of the icon width. With frameWidth 100: hour 20, minute 28,
		// second 25.
		hourHandLength = ((float) frameWidth) * 20 / 100;
		minuteHandLength = ((float) frameWidth) * 28 / 100;
		secondHandLength = ((float) frameWidth) * 25 / 100;

		// An existing cache is recycled and replaced at the frame size, and the new bitmap becomes
		// the item's icon; when there is no cache yet, none is created here.
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = Bitmap
					.createBitmap(frameWidth, frameHeight, Config.ARGB_8888);
			appInfo.icon = canvasBitmap;
		}

		// Forces the first drawFace to paint the hands.
		needsRedraw = true;
	}
	/**
	 * Builds one frame per entry in rotations and keeps it until updateTime clears the cache. It
	 * reads this.bounds, so a draw call must have set bounds first; each frame is bounds-sized
	 * with the whole face and label tilted about one shared pivot.
	 */
	@Override
	protected Bitmap getFrameBitmap(int index) {
	
		if ( frameCache == null )
			frameCache = new Bitmap[rotations.length];
		
		if ( frameCache[index] == null) {
			float rotation = rotations[index];
			
			Rect dest = new Rect(0, 0, bounds.width(), bounds.height());

			Bitmap frameBitmap = Bitmap.createBitmap(
					dest.width(), dest.height(), Config.ARGB_8888);

			Canvas c = new Canvas(frameBitmap);
			c.drawColor(0,Mode.CLEAR);
			c.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

			// The pivot is picked once, at random, inside the middle half of the frame. Example:
			// width 200 gives pivotX from 50 to 149. Later frames keep it.
			if ((pivotX == 0 && pivotY == 0)) {

				double xRatio = Math.random();
				int newRotX = (int) (((double) dest.width()) * xRatio / 2);

				double yRatio = Math.random();
				int newRotY = (int) (((double) dest.height()) * yRatio / 2);

				pivotX = newRotX + (dest.width() / 4);
				pivotY = newRotY + (dest.height() / 4);
			}

			// Rotating the whole canvas before anything is drawn tilts face and label together.
			c.rotate(rotation, pivotX, pivotY);
			
			int newTextSize = textSize;

			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setTextSize(newTextSize);
			FontMetrics fm = textPaint.getFontMetrics();
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

			textPaint.setColor(Color.WHITE);
			int w = canvasBitmap.getWidth();
			int h = canvasBitmap.getHeight();
			int fontSpace = (int) textHeight;
			int tx = dest.width() / 2;
			// With dest height 200, cache height 120 and fontSpace 20, y = (200 - 140) / 2 = 30
			// and the label baseline ty = 30 + 120 + 10 + 20 = 180, below the clock.
			int ty = (dest.height() - h - fontSpace) / 2 + h + fontSpace / 2 + 20;

			int x = dest.width() / 2 - w / 2;
			int y = (dest.height() - h - fontSpace) / 2;

			int iconWidth = ScreenLayoutConfig.getBadgeSize();
			int iconHeight = ScreenLayoutConfig.getBadgeSize();
			int iconLeft = x - iconWidth / 2;
			int iconTop =  y - iconHeight / 3;
		
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, w / 2, h / 2);
			matrix.postTranslate(x, y);

			Paint bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			// Full alpha here; this call also repaints the cache first when the time has changed.
			drawFace(c,new Rect(x,y,x+w,y+h),255,1f);

			
			textPaint.setStyle(Style.FILL_AND_STROKE);
			String labelText = formatLabel(textPaint);
			applyLabelStyle(textPaint);
			c.drawText(labelText, tx, ty, textPaint);

			frameCache[index] = frameBitmap;
		}
		
		return frameCache[index];
	}

	/**
	 * Safe to call more often than once a second: unchanged fields cost only the Calendar read,
	 * and only a change repaints.
	 */
	public void updateTime() {

		Calendar calendar = Calendar.getInstance();
		int newHours = calendar.get(Calendar.HOUR);
		int newMinutes = calendar.get(Calendar.MINUTE);
		int newSeconds = calendar.get(Calendar.SECOND);
		if (hours != newHours || minutes != newMinutes
				|| seconds != newSeconds) {
			needsRedraw = true;
			// Cached frames hold the old hands, so they must go before the item is redrawn.
			clearFrameCache();
			redrawItem();
		}
		hours = newHours;
		minutes = newMinutes;
		seconds = newSeconds;
	}

	/**
	 * Draws the clock 1.1 times its cached size at alpha 180, with label, app icon and badge; a
	 * 100 by 120 cache becomes 110 by 132.
	 */
	@Override
	public void drawEnlarged(Canvas canvas, Rect bounds) {

		this.bounds = bounds;

		int newTextSize = textSize;
		float increment = 1.1f;
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(newTextSize * increment);
		FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		int w = (int) (canvasBitmap.getWidth() * increment);
		int h = (int) (canvasBitmap.getHeight() * increment);
		int fontSpace = (int) textHeight;
		int tx = bounds.left + bounds.width() / 2;
		int ty = bounds.top + (bounds.height() - h - fontSpace) / 2 + h
				+ fontSpace / 2 + 20;

		int x = bounds.left + bounds.width() / 2 - w / 2;
		int y = bounds.top + (bounds.height() - h - fontSpace) / 2;

		int iconWidth = (int) (ScreenLayoutConfig.getBadgeSize() * increment);
		int iconHeight = (int) (ScreenLayoutConfig.getBadgeSize() * increment);
		int iconLeft = x - iconWidth / 2;
		int iconTop =  y - iconHeight / 3;
	

		Matrix matrix = new Matrix();
		matrix.postScale(increment, increment);
		matrix.postTranslate(x, y);

		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		int alpha = 180;
		bitmapPaint.setAlpha(alpha);

		// Passing alpha 180 makes the face half see-through.
		drawFace(canvas,new Rect(x,y,x+w,y+h),alpha,increment);
		
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(alpha);

		String labelText = formatLabel(textPaint);
		applyLabelStyle(textPaint);
		canvas.drawText(labelText, tx, ty, textPaint);

		// The app icon sits on the top-left corner only for non-folder, non-system items whose
		// icon is still live.
		if (itemType != folderType && appInfo.systemApp != 1 &&
				icon!=null && !icon.isRecycled() ) {

			Rect src = new Rect(0, 0, icon.getWidth(),
					icon.getHeight());
			Rect dst = new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
			canvas.drawBitmap(icon, src, dst, null);
		} 

		// Badge circle centre: x = x + w, y = y + badgeHeight / 6, so it straddles the top-right
		// corner. The text baseline is lowered by a third of the text height to centre the digits.
		if (badgeCount > 0) {
			int badgeWidth = ScreenLayoutConfig.getBadgeSize();
			int badgeHeight = ScreenLayoutConfig.getBadgeSize();
			int badgeLeft = x + w - badgeWidth / 2;
			int badgeTop =  y - badgeHeight / 3;
		
			Paint cp = new Paint();
			cp.setColor(Color.RED);
			cp.setStyle(Paint.Style.FILL);
			canvas.drawCircle(badgeLeft + badgeWidth / 2, badgeTop + badgeHeight / 2, badgeWidth / 2, cp);

			Paint badgePaint = new Paint();
			badgePaint.setTextSize(12);
			badgePaint.setAntiAlias(true);
			badgePaint.setTextAlign(Align.CENTER);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setStyle(Style.FILL_AND_STROKE);

			fm = badgePaint.getFontMetrics();
			float badgeTextHeight = (float) Math.ceil(fm.descent - fm.ascent);

			canvas.drawText(String.valueOf(badgeCount), badgeLeft + badgeWidth / 2, badgeTop + badgeHeight
					/ 2 + badgeTextHeight / 3, badgePaint);

		} 
		// The hit area covers only the clock image, not the label or badge.
		this.hitRect.left = x;
		this.hitRect.top = y;
		this.hitRect.right = hitRect.left + w;
		this.hitRect.bottom = hitRect.top + h;
	}

	/**
	 * Uses the configured icon size rather than canvasBitmap's size. Resets shakeFrame after
	 * drawing.
	 */
	@Override
	public void drawWithLabel(Canvas canvas, Rect bounds, boolean hasLabel) {

		this.bounds = bounds;

		int newTextSize = textSize;
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(newTextSize);
		FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		textPaint.setColor(Color.WHITE);
		// Width and height come from the layout config and are also used as the source size of the
		// tinted bitmap below.
		int w = ScreenLayoutConfig.getIconWidthScaled();
		int h = ScreenLayoutConfig.getCellHeightScaled();
		int fontSpace = (int) textHeight;
		int tx = bounds.left + bounds.width() / 2;
		int ty = bounds.top + (bounds.height() - h - fontSpace) / 2 + h
				+ fontSpace / 2 + 20;

		int x = bounds.left + bounds.width() / 2 - w / 2;
		int y = bounds.top + (bounds.height() - h - fontSpace) / 2;
		
		drawFace(canvas, new Rect(x, y, x + w, y + h), 255,1f);

		if (highlighted) {
			// The tinted copy of the cache is drawn over the face in the same rect to mark
			// selection.
			Bitmap selectedBitmap = tintBitmap(canvasBitmap);
			canvas.drawBitmap(selectedBitmap, new Rect(0, 0, w,
					h), new Rect(x, y, x + w, y + h), null);
		}

		if (badgeCount > 0) {
			int badgeWidth = ScreenLayoutConfig.getBadgeSize();
			int badgeHeight = ScreenLayoutConfig.getBadgeSize();
			int badgeLeft = x + w - badgeWidth / 2;
			int badgeTop =  y - badgeHeight / 3;
			
			Paint cp = new Paint();
			cp.setColor(Color.RED);
			cp.setStyle(Paint.Style.FILL);
			canvas.drawCircle(badgeLeft + badgeWidth / 2, badgeTop + badgeHeight / 2, badgeWidth / 2, cp);

			Paint badgePaint = new Paint();
			badgePaint.setTextSize(12);
			badgePaint.setAntiAlias(true);
			badgePaint.setTextAlign(Align.CENTER);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setStyle(Style.FILL_AND_STROKE);

			fm = badgePaint.getFontMetrics();
			float badgeTextHeight = (float) Math.ceil(fm.descent - fm.ascent);

			canvas.drawText(String.valueOf(badgeCount), badgeLeft + badgeWidth / 2, badgeTop + badgeHeight
					/ 2 + badgeTextHeight / 3, badgePaint);

			// A black disk at alpha 100 over the badge darkens it to match the highlight.
			if (highlighted) {
				int radius = ScreenLayoutConfig.getIconCornerRadius();
				Paint selPaint = new Paint();
				selPaint.setARGB(100, 0, 0, 0);
				canvas.drawCircle(badgeLeft + badgeWidth / 2, badgeTop + badgeHeight / 2, badgeWidth / 2, selPaint);
			}
		}

		if (hasLabel) {
			String labelText = formatLabel(textPaint);
			applyLabelStyle(textPaint);
			canvas.drawText(labelText, tx, ty, textPaint);

		} 

		this.hitRect.left = x;
		this.hitRect.top = y;
		this.hitRect.right = hitRect.left + w;
		this.hitRect.bottom = hitRect.top + h;
		shakeFrame = -1;
	}
 
	/**
	 * Draws only the face, at its cached size (increment 1.0) and alpha 180, then updates the hit
	 * area; no label or badge is drawn here.
	 */
	@Override
	public void drawShakingHighlighted(Canvas canvas, Rect bounds) {
		this.bounds = bounds;

		// This filter stays on the caller's canvas after the method returns.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

		int newTextSize = textSize;
		float increment = 1.0f;
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(newTextSize * increment);
		FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		int w = (int) (canvasBitmap.getWidth() * increment);
		int h = (int) (canvasBitmap.getHeight() * increment);
		int fontSpace = (int) textHeight;
		int tx = bounds.left + bounds.width() / 2;
		int ty = bounds.top + (bounds.height() - h - fontSpace) / 2 + h
				+ fontSpace / 2 + 20;

		int x = bounds.left + bounds.width() / 2 - w / 2;
		int y = bounds.top + (bounds.height() - h - fontSpace) / 2;


		Matrix matrix = new Matrix();
		matrix.postScale(increment, increment);
		matrix.postTranslate(x, y);
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		int alpha = 180;
		bitmapPaint.setAlpha(alpha);
		

		drawFace(canvas,new Rect(x,y,x+w,y+h),alpha,increment);

		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(alpha);
		
		this.hitRect.left = x;
		this.hitRect.top = y;
		this.hitRect.right = hitRect.left + w;
		this.hitRect.bottom = hitRect.top + h;
		
	}
}
