/*
 * Sends counters and timings to a StatsD server through one lazily built non-blocking client, with
 * every call gated by the enabled flag that setUrl turns on. Timing is a two-step protocol:
 * timestamp(stat) stores System.nanoTime under the stat name, then recordTime(stat) removes it and
 * sends the elapsed milliseconds from a new thread. release stops the client, clears stored
 * timestamps and disables sending, and setUrl calls it when given an empty host.
 */
package com.nativex.common;

import android.content.Context;

import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClient;

import java.util.HashMap;
import java.util.Map;

public class StatsDManager {

    private static StatsDManager instance = null;
    private StatsDClient client;
    private Map<String, Long> timestamps;

    /**
     * Null means setUrl has not been called yet; isEnabled treats that as false.
     */
    private static Boolean enabled = null;
    private static String url;

    private StatsDManager() {
        instance = this;
        this.timestamps = new HashMap<String, Long>();
    }

    /**
     * Verify that the {@link StatsDManager} exists
     */
    private static void checkInstance() {
        if(instance == null) {
            new StatsDManager();
        }
    }

    /**
     * Synchronized because counters and timings are sent from separate background threads, so only
     * one client gets built.
     */
    private static synchronized StatsDClient getClient() {
        checkInstance();

        if (instance.client == null) {
            // The client is cached with the url current at first use, so a later setUrl takes
            // effect only after release clears the instance.
            instance.client = new NonBlockingStatsDClient("Mobile.MonetizationSDK.Android", url, 8125);
        }

        return instance.client;
    }

    public static boolean hasTimestamp(String stat) {
        boolean hasTimestamp = false;
        if(isEnabled()) {
            checkInstance();

            hasTimestamp = instance.timestamps.containsKey(stat);
        }

        return hasTimestamp;
    }

    public static void incrementCounter(final String counter) {
        // Each increment starts its own thread, so the caller never waits on the network send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                incrementCounterAsync(counter);
            }
        }).start();
    }

    private static void incrementCounterAsync(String counter) {
        try {
            if (isEnabled()) {
                checkInstance();

                getClient().increment(counter);
            }
        } catch (Exception e) {
            Log.w("SDK Performance: Failed to increment " + counter + " counter", e);
        }
    }

    public static boolean isEnabled() {
        return enabled == null ? false : enabled;
    }

    public static void recordTime(final String stat){
        if(isEnabled()) {
            checkInstance();

            final Long timestamp = instance.timestamps.get(stat);
            if (timestamp != null) {
                // Removing the entry means each timestamp produces at most one recording; a second
                // recordTime without a new timestamp sends nothing.
                instance.timestamps.remove(stat);
                
                // Example: a difference of 250,000,000 ns divided by 1E06 gives 250.0, which is
                // cast to 250 ms.
                final int recordTime = (int)((System.nanoTime() - timestamp)/1E06);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeAsync(stat, recordTime);
                    }
                }).start();
            }
        }
    }

    public static void recordTime(final String stat, final long timestamp){
        if(isEnabled()) {
            checkInstance();

            final int recordTime = (int)((System.nanoTime() - timestamp)/1E06);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordTimeAsync(stat, recordTime);
                }
            }).start();
        }
    }


    private static void recordTimeAsync(String stat, int recordTime) {
        try {
            if (isEnabled()) {
                checkInstance();

                // Durations under 1 ms truncate to 0 and are not sent.
                if (recordTime > 0) {
                    Log.i("StatsD " + stat + " recordTime: " + recordTime);
                    getClient().time(stat, recordTime);
                }
            }
        } catch (Exception e) {
            Log.w("SDK Performance: Failed to log " + stat + " execution time.", e);
        }
    }

    public static void release() {
        if(instance != null) {
            instance.timestamps.clear();

            try {
                // client is still null if nothing was ever sent; the empty catch absorbs that
                // along with any failure to stop.
                instance.client.stop();
            } catch (Exception e) {

            }

            enabled = false;
            url = null;

            instance = null;
        }
    }

    public static void setUrl(String host) {
        Context context = MonetizationSharedDataManager.getContext();
        if(context != null && context.getPackageName().equals("com.test")) {
            host = "performance.stats.example";
        }

        if(!Utilities.stringIsEmpty(host)) {
            url = host;

            enabled = true;
        } else {
            release();
        }
    }

    public static void timestamp(String stat) {
        if(isEnabled()) {
            checkInstance();

            instance.timestamps.put(stat, System.nanoTime());
        }
    }

    public static void timestampCreateSession() {
        checkInstance();

        // Unlike timestamp, this stores the start time even when sending is disabled, so a later
        // recordTime can use it once setUrl enables stats.
        instance.timestamps.put("CreateSession", System.nanoTime());
    }
}
