/*
 * Runs as a started service that listens for the screen turning off and then opens
 * LockScreenActivity. The receiver exists only between onCreate and onDestroy.
 */
package com.xy.profit.allian.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.xy.profit.allian.ui.kits.LockScreenActivity;

/**
 * 锁屏服务：屏幕关闭时打开锁屏页面
 */
public class LockScreenService extends Service {

    /**
     * Registered in code, not in the manifest, because Android delivers screen-off broadcasts only
     * to receivers registered at run time.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // Required because the activity is started from a service context, which has no
                // task of its own.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate; otherwise the destroyed service
        // would leak the receiver.
        unregisterReceiver(screenOffReceiver);
    }
}
