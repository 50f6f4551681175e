/*
 * run() does blocking network and file work on whatever thread executes it, and the Handler
 * carries each code to its own looper, where the receiver reads msg.what. Every exception,
 * including a non-200 answer, is logged and ends in the same failure code.
 */
package com.mobile.fps.cmstrike.com.updata;

import android.os.Handler;

import com.nidong.cmswat.baseapi.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to path. The handler hears each whole percent (0 to 100), then -2 when done, or -1
 * on failure.
 */
public class DownFileThread implements Runnable {
    private final Handler handler;
    private final String url;
    private final String path;

    public DownFileThread(Handler handler, String url, String path) {
        this.handler = handler;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // Only 200 counts; a redirect or partial-content answer is thrown into the catch below
            // as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("download answered " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length, and then every percent
            // stays 0.
            long total = conn.getContentLength();
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int sent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Computed in long: with total 1,000,000 and done 8,192 it is 819,200 /
                    // 1,000,000 = 0, and at done 10,000 it becomes 1.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Each whole percent once; 100 comes with the last bytes.
                    while (sent < percent) {
                        // Starting from sent = -1, the first message is 0; a jump from 3 to 7
                        // percent in one read still sends 4, 5, 6 and 7.
                        handler.sendEmptyMessage(++sent);
                    }
                }
            }
            // Sent after try-with-resources has closed both streams, so the file is fully written
            // when -2 arrives.
            handler.sendEmptyMessage(-2);
        } catch (Exception e) {
            L.a("download failed: " + e);
            handler.sendEmptyMessage(-1);
        }
    }
}
