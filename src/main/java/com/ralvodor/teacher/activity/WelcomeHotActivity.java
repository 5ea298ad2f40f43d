/*
 * Relaunches the welcome screen as a new task when startIfNeed runs at least an hour after the
 * last recorded time, which is kept in a static field and in shared preferences. The stored time
 * is read lazily on first use. Every call that gets past the context check resets the in-memory
 * time to now, whether or not it launches.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.util.ColorUtils;

import app.data.prefs.SharedPrefs;

public class WelcomeHotActivity extends WelcomeActivity {
    private static final String LAST_AD_TIME_KEY = "com.ralvodor.activity.WelcomeHotActivity.last_ad_time";
    private static long lastAdTime = 0;

    public static void saveLastAdTime() {
        SharedPrefs.putString(LAST_AD_TIME_KEY,String.valueOf(System.currentTimeMillis()));
    }
    public static void refreshLastAdTime() {
        lastAdTime = System.currentTimeMillis();
    }
    public static void startIfNeed(Context context) {
        try{

            // WelcomeHotActivity is itself a WelcomeActivity, so this check also stops it from
            // launching on top of itself.
            if(context instanceof WelcomeActivity || context == null){
                return;
            }
            if(lastAdTime == 0){
                lastAdTime = ColorUtils.parseLong(SharedPrefs.getString(LAST_AD_TIME_KEY,""));
            }
            long curTime = System.currentTimeMillis();
            long dValue = curTime - lastAdTime  ;
            // One hour is 3,600,000 ms. The early branch also moves lastAdTime forward, so the gap
            // is measured from the previous call: calls that keep coming 50 minutes apart never
            // launch.
            if(dValue <  60 * 60 * 1000 ){
                lastAdTime = curTime;
                return;
            }
            lastAdTime = curTime;
            SharedPrefs.putString(LAST_AD_TIME_KEY,String.valueOf(curTime));
            Intent intent = new Intent(context,WelcomeHotActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isWelcomeHot() {
        return true;
    }
}
