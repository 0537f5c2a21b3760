/*
 * Records how often and how recently each package and activity pair was launched, in
 * LauncherData's app_usage_table. recordUsage inserts a row with a count of 1 or increments the
 * stored count. loadRecent reads rows newest first, capped at a limit.
 */
package com.syrorel.alauncher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppUsage {
	private static String[] PROJECTION = new String[] {"_id", "package", "activity", "last_used_time", "use_times"};
	
	public String packageName;
	public String activityName;
	public long lastUsedTime;
	public int useTimes;
	
	
	/**
	 * The loop stops when the list size equals limit or the rows run out: limit 3 over 10 rows
	 * gives 3. A limit of 0 or below never matches a size of 1 or more, so all rows come back.
	 * Returns null when there is no cursor or no rows.
	 */
	public static List<AppUsage> loadRecent(Context context,int limit){
		ArrayList<AppUsage> usages = null;
		
		Cursor c = context.getContentResolver().query(LauncherData.APP_USAGE_URI, PROJECTION, null, null, "last_used_time desc");
		if(c == null){
			
		}else{
			if(c.moveToFirst()){
				usages = new ArrayList<AppUsage>();
				do{
					AppUsage usage = new AppUsage();
					usage.packageName = c.getString(c.getColumnIndex("package"));
					usage.activityName = c.getString(c.getColumnIndex("activity"));
					usage.lastUsedTime = c.getLong(c.getColumnIndex("last_used_time"));
					usage.useTimes = c.getInt(c.getColumnIndex("use_times"));
					
					usages.add(usage);
				}while(usages.size() != limit && c.moveToNext());
				c.close();
			}else{
				c.close();
			}
		}
		
		return usages;
	}
	
	public static void recordUsage(Context context,String packageName,String activityName){
		if(packageName == null || activityName == null){
			
		}else{			
			// The same timestamp is written whether the row is inserted or updated.
			long curTime = System.currentTimeMillis();
			
			ContentValues values = new ContentValues();
			values.put("package", packageName);
			values.put("activity", activityName);
			values.put("last_used_time", curTime);
			values.put("use_times", 1);
			ContentResolver resolver = context.getContentResolver();
			String[] args = new String[] { packageName, activityName };
			Cursor c = resolver.query(LauncherData.APP_USAGE_URI, PROJECTION, "package=? and activity=?", args,
			null);
			
			if(c == null){
				resolver.insert(LauncherData.APP_USAGE_URI, values);
			}else{
				if(c.getCount() == 0){
					resolver.insert(LauncherData.APP_USAGE_URI, values);
				}else{
					// The count comes from the first matching row plus one (stored 4 becomes 5).
					// The update then writes that value and the new time to every matching row.
					if(c.moveToFirst()){
						int colIndex = c.getColumnIndex("use_times");
						int useTimes = c.getInt(colIndex);
						useTimes += 1;
						values.put("use_times", useTimes);
						resolver.update(LauncherData.APP_USAGE_URI, values, "package=? and activity=?", args);
					}else{
						resolver.insert(LauncherData.APP_USAGE_URI, values);
					}
					
				}
				c.close();
			}
		}
	}
	
	
	
}
