/*
 * Schedules and cancels one-shot wake-up broadcasts to notifyClass for an (objectId, gameId) pair.
 * Each alarm fires NOTIFY_ADVANCE minutes from the given time. The pair becomes the intent action
 * "nd_intent_notify_" plus "objectId|gameId". registNotify and unregistNotify build the same
 * action, class and request code 0, so the cancel finds the scheduled PendingIntent, since extras
 * play no part in that match.
 */
package com.mobile.fps.cmstrike.com.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nidong.cmswat.baseapi.utils.L;

import java.util.Calendar;

public class AlarmUtil {

	static String ACTION = "nd_intent_notify_";
	/**
	 * Added as minutes in getTime, so -5 fires five minutes early. NOTIFY_ADVANCE_STRING is a
	 * separate value and does not follow changes here.
	 */
	public static int NOTIFY_ADVANCE = -5;
	public static String NOTIFY_ADVANCE_STRING = "5";
	public static Class<?> notifyClass = RegistReceiver.class;
	
	public static String INTENT_CLASS = "object_class";
	public static String INTENT_GAME_ID = "game_id";
	public static String INTENT_GAME_NAME = "game_name";
	public static String INTENT_NOTIFY_ID = "notify_id";
	
	public static void registNotify(Context c, String objectClass, int objectId,
                                    int gameId, String gameName, long time) {
		
		try {
			
			AlarmManager am = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);
			
			Intent intent = new Intent(c, notifyClass);
			String notifyID = getNotifyId(objectId, gameId);
			
			intent.setAction(ACTION + notifyID);
			intent.putExtra(AlarmUtil.INTENT_GAME_NAME, gameName);
			intent.putExtra(AlarmUtil.INTENT_CLASS, objectClass);//传入记录类
			intent.putExtra(AlarmUtil.INTENT_GAME_ID, gameId);
			intent.putExtra(AlarmUtil.INTENT_NOTIFY_ID,notifyID);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			
			// FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent for the same
			// action. am.set then replaces that earlier alarm.
			PendingIntent pi = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// A past time returns inside the try before am.set, so nothing is scheduled and the
			// success log is skipped.
			if(getTime(time)==0){
				L.d("过去时间，不提醒");
				return;
			}
			
			am.set(AlarmManager.RTC_WAKEUP, getTime(time), pi);
			
		} catch (Exception e) {
			e.printStackTrace();
			L.d("注冊定時器=失敗");
		}

		L.d("注冊定時器=成功");
	}
	
	public static void unregistNotify(Context c,String objectClass,int objectId,int gameId){
		
		try {
			Intent i = new Intent(c,notifyClass);
			
			String notifyID = getNotifyId(objectId, gameId);
			i.setAction(ACTION + notifyID);
			i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			
			// Flags 0 fetch or create a PendingIntent for the same action so cancel can match the
			// alarm set by registNotify.
			PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, 0);
			
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			
			am.cancel(pi);
			
		} catch (Exception e) {
			e.printStackTrace();
			L.d("取消定時器=失敗");
		}
		
		L.d("取消定時器=成功");
	}
	
	public static String getNotifyId(int objectId,int gameId){
		
		// For example, objectId 3 and gameId 7 give "3|7".
		return objectId+"|"+gameId;
	}
	
	public static long getTime(long timestamp){
		
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.add(Calendar.MINUTE,AlarmUtil.NOTIFY_ADVANCE);
        
        // For timestamp 10:00, the alarm time is 09:55. If the clock is already past 09:55, 0 is
        // returned to signal "too late".
        if(System.currentTimeMillis() > calendar.getTimeInMillis()){
        	return 0;
        }
        return calendar.getTimeInMillis();
	}

}
