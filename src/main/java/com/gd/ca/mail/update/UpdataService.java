/*
 * Each start command runs checkVersion on a new thread. checkVersion reads the server's first line
 * as the newest version name and compares it with the app's version through isNewer. The resulting
 * message is posted to the main looper, shown as a toast, and that start is then stopped by its
 * startId. Any exception in the request or the comparison yields the unreachable message instead.
 */
package com.gd.ca.mail.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.utils.ToastUtil;
import com.gd.ca.mail.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (K9.updateServerAddress) for the newest version name off the main thread
 * and tells the user in a toast whether a newer one exists.
 */
public class UpdataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The toast is shown through a handler on the main looper, not from the worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = checkVersion();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(UpdataService.this, text);
                        // stopSelf(startId) stops the service only if no later start has come in,
                        // so overlapping checks each reach their toast.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // Not sticky: a service killed mid-check is not restarted.
        return START_NOT_STICKY;
    }

    private String checkVersion() {
        String newest;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(K9.updateServerAddress).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                // Only the first line counts; an empty body makes readLine return null, and the
                // resulting exception is caught below.
                newest = reader.readLine().trim();
            } finally {
                reader.close();
            }
            if (!isNewer(newest, Utils.getVersion(this))) {
                return getString(R.string.update_newest_version);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.update_server_unreachable);
        }
        // Reached only when isNewer returned true.
        return getString(R.string.update_new_version, newest);
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9".
     */
    static boolean isNewer(String newest, String current) {
        String[] newestParts = newest.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(newestParts.length, currentParts.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; a non-numeric part throws
            // NumberFormatException, which checkVersion reports as unreachable.
            int newestPart = i < newestParts.length ? Integer.parseInt(newestParts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (newestPart != currentPart) {
                // The first differing part decides: "1.10" against "1.9" compares 10 with 9 and
                // returns true.
                return newestPart > currentPart;
            }
        }
        // Equal versions are not newer.
        return false;
    }
}
