package com.neu.neu.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neu.neu.services.NewsDownloaderService;

/**
 * Turns the sync alarm broadcast into a start of the news download service.
 */
public class NeuBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SYNC_NEWS_ALARM = "com.neu.neu.ACTION_SYNC_NEWS_ALARM";
    public static final String tag = NeuBroadcastReceiver.class.getName();

    public NeuBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, NewsDownloaderService.class);
        String action = intent.getAction();

        if (action != null) {
            // Other actions are ignored, so the receiver only acts on the alarm it was registered
            // for.
            if (action.equals(ACTION_SYNC_NEWS_ALARM)) {
                // The service reads this action string to decide what to do, so it must match
                // there.
                startIntent.setAction("sync_news");
                context.startService(startIntent);
                Log.d(tag, "Sync Neu Broadcast processed");
            }
        }

    }
}
