/*
 * Keeps news-sync state in a retained, view-less fragment so it survives activity recreation.
 * onCreate builds one ResultReceiver that every request to NewsDownloaderService carries. The
 * service's result codes update isSyncing and are passed on to the current listener.
 * setCallbacksListener and syncNews both need onCreate to have run first, so that mReceiver is
 * set, and both need an attached activity.
 */
package com.neu.neu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.neu.neu.services.NewsDownloaderService;

public class HomeActivityWorkerFragment extends Fragment {
    /**
     * Implemented by the host. onSyncStarted is fired locally by syncNews, and handleSyncStatus is
     * fired by the receiver for every result.
     */
    public interface CallbacksListener {
        public void onSyncStarted();
        public void handleSyncStatus(boolean isSyncing);
    }

    CallbacksListener listener;
    ResultReceiver mReceiver;
    /**
     * Set to true early by syncNews, and then kept in step by the receiver's SYNC_RUNNING and
     * SYNC_COMPLETED codes.
     */
    boolean isSyncing = false;

    /**
     * Passing null only detaches the listener. A non-null listener triggers a REPORT_SYNC_STATUS
     * request, so the new listener learns the service's state through mReceiver instead of relying
     * on the cached flag.
     */
    public void setCallbacksListener(CallbacksListener l) {
        listener = l;
        if (listener != null) {
            Intent reportSyncStatusIntent = new Intent(getActivity(), NewsDownloaderService.class);
            reportSyncStatusIntent.setAction(NewsDownloaderService.AvailableActions.REPORT_SYNC_STATUS);
            reportSyncStatusIntent.putExtra(NewsDownloaderService.Data.RESULT_RECEIVER, mReceiver);
            getActivity().startService(reportSyncStatusIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mReceiver and isSyncing across configuration changes; a
        // recreated activity only needs to set itself as the listener again.
        setRetainInstance(true);
        // The Handler binds to the thread running onCreate, so onReceiveResult is delivered on
        // that thread's looper.
        mReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Any other code leaves isSyncing unchanged, but the listener is still told the
                // current value.
                switch (resultCode) {
                    case NewsDownloaderService.ResponseCodes.SYNC_COMPLETED:
                        isSyncing = false;
                        break;
                    case NewsDownloaderService.ResponseCodes.SYNC_RUNNING:
                        isSyncing = true;
                        break;
                }
                if (listener != null)
                    listener.handleSyncStatus(isSyncing);
            }
        };
    }

    public void syncNews() {
        if (isSyncing)
            return;
        // Set before the service confirms with SYNC_RUNNING, so a quick second call is ignored.
        isSyncing = true;
        Intent syncIntent = new Intent(getActivity(), NewsDownloaderService.class);
        syncIntent.setAction(NewsDownloaderService.AvailableActions.SYNC_NEWS);
        syncIntent.putExtra(NewsDownloaderService.Data.RESULT_RECEIVER, mReceiver);
        getActivity().startService(syncIntent);
        Toast.makeText(getActivity(), "Actualizando Noticias...", Toast.LENGTH_SHORT).show();
        if (listener != null)
            listener.onSyncStarted();
    }
}
