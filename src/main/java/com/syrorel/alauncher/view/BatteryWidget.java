/*
 * Renders today's weekday and day of month onto its own bitmap and makes that bitmap the tile's
 * icon, so the ordinary ItemView drawing shows it. The day of year is remembered after each
 * render. updateCalendar compares it with today and, on a change, renders again, drops the cached
 * shake frames and asks the host page to redraw.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.format.DateFormat;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.ThemeManager;

import java.util.Calendar;

/**
 * The calendar tile: weekday and date drawn in the theme's calendar colours on calendar_bg. Its
 * face is canvasBitmap, which is also the icon every draw shows.
 */
public class BatteryWidget extends ItemView {

	/**
	 * Set to the day of year of the last render.
	 */
	private int day = -1;

	public BatteryWidget(Context context, AppInfo info) {
		super(context, info);
		canvasBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_8888);
		// appInfo.icon points at the same bitmap, so anything drawing from the AppInfo also sees
		// each new render.
		appInfo.icon = canvasBitmap;
		icon = canvasBitmap;
		drawCalendar();
	}

	/** Polled by the workspace; redraws only when the day changed. */
	public void updateCalendar() {
		if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != day) {
			drawCalendar();
			clearFrameCache();
			redrawItem();
		}
	}

	private void drawCalendar() {
		Calendar cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_YEAR);
		ThemeManager theme = ThemeManager.getInstance();
		int daySize = theme.getCalendarWeekDaySize();
		int dateSize = theme.getCalendarDateSize();
		int gap = theme.getCalendarGapH();
		// Centres the two text lines vertically. E.g. height 150, weekday size 20, gap 10 and date
		// size 60 give top 30, a weekday baseline at 50 and a date baseline at 120.
		int top = (frameHeight - daySize - gap - dateSize) / 2;

		Canvas c = new Canvas(canvasBitmap);
		// Wipes the previous render, so no old text shows through where the background is
		// transparent.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.drawBitmap(theme.getIcon(R.drawable.calendar_bg), null, new Rect(0, 0, frameWidth, frameHeight), null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.parseColor(theme.getCalendarWeekDayColor()));
		paint.setTextSize(daySize);
		c.drawText(DateFormat.format("EEE", cal).toString(), frameWidth / 2, top + daySize, paint);
		paint.setColor(Color.parseColor(theme.getCalendarDateColor()));
		paint.setTextSize(dateSize);
		c.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), frameWidth / 2, top + daySize + gap + dateSize, paint);
	}
}
