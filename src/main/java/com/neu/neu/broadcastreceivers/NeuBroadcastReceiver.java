/*
 * Listens for the news-sync alarm broadcast and starts NewsDownloaderService with its SYNC_NEWS
 * action. Intents with any other action, or with no action, are ignored.
 */
package com.neu.neu.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neu.neu.services.NewsDownloaderService;

public class NeuBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SYNC_NEWS_ALARM = "com.neu.neu.ACTION_SYNC_NEWS_ALARM";
    public static final String tag = NeuBroadcastReceiver.class.getName();

    public NeuBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, NewsDownloaderService.class);
        String action = intent.getAction();

        // The null check comes first because an intent may carry no action.
        if (action != null) {
            if (action.equals(ACTION_SYNC_NEWS_ALARM)) {
                startIntent.setAction(NewsDownloaderService.AvailableActions.SYNC_NEWS);
                context.startService(startIntent);
                Log.d(tag, "Sync Neu Broadcast processed");
            }
        }

    }
}
