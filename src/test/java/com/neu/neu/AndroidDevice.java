package com.neu.neu;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.neu.neu.services.NewsDownloaderService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import newsprovider.NewsProviderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part under Robolectric, and no more: it starts the services that the app asks
 * for (a running one gets the next command), lists them as running, destroys the ones that are
 * stopped or stop themselves, and idles the main looper. Around each test it runs the news service
 * stand-in from stubs/ on a copy of its data file, which a test may change.
 */
public class AndroidDevice extends ExternalResource {
    public static final File STUBS = new File("stubs/news-provider");

    public File newsData;
    private NewsProviderServer mNewsProvider;
    private final Map<String, Service> mServices = new HashMap<String, Service>();
    private final Map<String, Integer> mLastStartIds = new HashMap<String, Integer>();
    private int mStartId;

    @Override
    protected void before() throws Exception {
        newsData = File.createTempFile("news", ".json");
        Files.copy(new File(STUBS, "news.json").toPath(), newsData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        mNewsProvider = new NewsProviderServer(newsData, new File(STUBS, "img"));
        mNewsProvider.start(new File("target/tls/news-provider.p12"), "changeit".toCharArray());
    }

    @Override
    protected void after() {
        mNewsProvider.stop();
        newsData.delete();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Destroys the services that were stopped or that stopped themselves after their last command,
     * then starts the ones asked for.
     */
    public void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<String>(mServices.keySet())) {
            if (shadowOf(mServices.get(name)).getStopSelfId() == mLastStartIds.get(name)) {
                destroy(name);
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!mServices.containsKey(name)) {
                mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
                listRunningServices();
            }
            mLastStartIds.put(name, ++mStartId);
            mServices.get(name).onStartCommand(intent, 0, mStartId);
        }
    }

    private void destroy(String name) {
        Service service = mServices.remove(name);
        if (service != null) {
            service.onDestroy();
            listRunningServices();
        }
    }

    private void listRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String name : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /**
     * Runs the services and idles the main looper until the condition holds.
     */
    public void runUntil(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the app");
            }
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks NewsDownloaderService for a sync, as the worker fragment does, and returns the sync
     * statuses it reported, once it is done.
     */
    public List<Integer> sync() throws Exception {
        final List<Integer> statuses = new ArrayList<Integer>();
        app().startService(new Intent(app(), NewsDownloaderService.class).setAction("sync_news")
                .putExtra("result_receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        statuses.add(resultCode);
                    }
                }));
        runUntil(() -> statuses.contains(NewsDownloaderService.ResponseCodes.SYNC_COMPLETED)
                && getService(NewsDownloaderService.class) == null);
        return statuses;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T getService(Class<T> type) {
        return (T) mServices.get(type.getName());
    }
}
