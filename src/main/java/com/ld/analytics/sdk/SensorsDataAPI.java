/*
 * Singleton event tracker. track checks each event against LdApiManager, adds plugin properties,
 * passes it through checkEventAttributes and posts the finished JSON to a dedicated HandlerThread.
 * That worker owns the in-memory queue. It uploads the queue when it reaches flushBulkSize and on
 * a repeating flushInterval timer, and keeps it after a failed POST so the next flush retries. The
 * constructor also wires optional app start/end tracking and a crash handler that tracks, uploads
 * and then chains to the previous handler. The queue is held only in memory, so events not yet
 * uploaded are lost when the process dies.
 */
package com.ld.analytics.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ld.analytics.sdk.core.SAContextManager;
import com.ld.analytics.sdk.internal.beans.EventType;
import com.ld.analytics.sdk.plugin.property.SAPropertyPlugin;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;
import com.ld.analytics.sdk.plugin.property.impl.SAPresetPropertyPlugin;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects events and uploads them in batches. The queue is only touched on one worker thread,
 * which also does the uploads.
 */
public class SensorsDataAPI {

    /**
     * Set once, under the class lock, by startWithConfigOptions and never cleared.
     */
    private static SensorsDataAPI sInstance;

    private final SAConfigOptions mConfig;
    private final List<SAPropertyPlugin> mPlugins = new CopyOnWriteArrayList<>();
    /**
     * Not synchronized: only runnables on mWorker read or change it, so every access must be
     * posted there.
     */
    private final List<JSONObject> mQueue = new ArrayList<>();
    private final Handler mWorker;
    /**
     * Started activities minus stopped ones; changed only from lifecycle callbacks.
     */
    private int mStartedActivities;

    private SensorsDataAPI(Context context, SAConfigOptions config) {
        mConfig = config;
        HandlerThread thread = new HandlerThread("SA.Worker");
        thread.start();
        mWorker = new Handler(thread.getLooper());
        // The preset plugin is the only one added here; the copy-on-write list lets track iterate
        // it from any thread without locking.
        mPlugins.add(new SAPresetPropertyPlugin(new SAContextManager(context, config)));
        // Self-rescheduling timer on the worker: after each flush it posts itself again. With the
        // default 15000 it uploads roughly every 15 s, plus the time each upload takes, for the
        // life of the process.
        mWorker.postDelayed(new Runnable() {
            @Override
            public void run() {
                flush();
                mWorker.postDelayed(this, mConfig.flushInterval);
            }
        }, config.flushInterval);
        // Mask 3 covers both the start (1) and end (2) bits. Callbacks are registered only when
        // the context passed in is the Application itself, so an Activity context turns auto
        // tracking off.
        if ((config.autoTrackEventType & 3) != 0 && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AppLifecycle());
        }
        if (config.trackAppCrash) {
            trackCrashes();
        }
    }

    /**
     * Creates the shared instance; later calls keep the first one.
     */
    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions configOptions) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI(context, configOptions);
        }
    }

    /**
     * The shared instance, or null before {@link #startWithConfigOptions}.
     */
    public static synchronized SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    /**
     * Queues an event with the given properties (may be null) and those of the matching plugins.
     */
    public void track(String eventName, JSONObject properties) {
        // Events the server config does not allow are dropped before any property work.
        if (!LdApiManager.getInstance().isReportData(eventName)) {
            LdLogUtils.d("event not reported: " + eventName);
            return;
        }
        try {
            // Parsing the caller's JSON text builds a separate object, so plugins writing into
            // props do not change the caller's properties.
            JSONObject props = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            SAPropertyFilter filter = new SAPropertyFilter(EventType.TRACK);
            SAPropertiesFetcher fetcher = new SAPropertiesFetcher(props);
            for (SAPropertyPlugin plugin : mPlugins) {
                // Plugins add to props in place through the fetcher, after the caller's properties
                // were copied in.
                if (plugin.isMatchedWithFilter(filter)) {
                    plugin.properties(fetcher);
                }
            }
            LdApiManager.getInstance().checkEventAttributes(eventName, props);
            // The time is taken here on the calling thread, so it records when track was called,
            // not when the worker queued the event.
            final JSONObject event = new JSONObject()
                    .put("event", eventName)
                    .put("time", System.currentTimeMillis())
                    .put("properties", props);
            mWorker.post(() -> {
                mQueue.add(event);
                LdLogUtils.d("track: " + event);
                // With the default bulk size of 100, the 100th queued event triggers an upload
                // from inside the same posted runnable.
                if (mQueue.size() >= mConfig.flushBulkSize) {
                    flush();
                }
            });
        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * Worker thread only: uploads every waiting event; they stay queued if the upload fails.
     */
    private void flush() {
        if (mQueue.isEmpty()) {
            return;
        }
        // Only the first count entries were sent, so only those are removed on success.
        int count = mQueue.size();
        // The whole queue goes as one JSON array. A failed post leaves it intact, so it keeps
        // growing and is resent in full on the next flush.
        if (upload(new JSONArray(mQueue).toString())) {
            mQueue.subList(0, count).clear();
        }
    }

    private boolean upload(String body) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(LdApiManager.getInstance().getBatchUploadUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Three-second connect and read timeouts bound how long one upload blocks the worker,
            // and with it a crashing thread waiting on the worker.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            LdLogUtils.d("upload " + body + " -> " + code);
            // Any 2xx status counts as delivered; other statuses, and exceptions, keep the batch.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Tracks "app_crash" with the stack, uploads, then hands the crash to the previous handler.
     */
    private void trackCrashes() {
        // Captured before the new handler is installed, so the crash can still reach the earlier
        // handler afterwards.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                StringWriter stack = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stack));
                track("app_crash", new JSONObject().put("crash_stack", stack.toString()));
                // When the worker thread itself crashed, a posted runnable would never run, so the
                // flush is done inline on this thread.
                if (Looper.myLooper() == mWorker.getLooper()) {
                    flush();
                } else {
                    // Otherwise the flush must run on the worker that owns the queue, and the
                    // crashing thread waits up to 10 s for it. The app_crash event posted by track
                    // just before is queued ahead of this flush, so it is part of the upload.
                    CountDownLatch done = new CountDownLatch(1);
                    mWorker.post(() -> {
                        flush();
                        done.countDown();
                    });
                    done.await(10, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                SALog.printStackTrace(e);
            }
            // Chaining last lets the previous handler run only after the upload attempt.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Tracks "app_start" when the first activity starts and "app_end" when the last one stops.
     */
    private class AppLifecycle implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: the test sees the count before this start, so only the 0 to 1 step
            // tracks app_start. Switching between two activities moves the count 1, 2, 1 and
            // tracks nothing.
            if (mStartedActivities++ == 0 && (mConfig.autoTrackEventType & 1) != 0) {
                track("app_start", null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement: app_end fires only when the count drops to 0, that is, when the last
            // started activity stops.
            if (--mStartedActivities == 0 && (mConfig.autoTrackEventType & 2) != 0) {
                track("app_end", null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
