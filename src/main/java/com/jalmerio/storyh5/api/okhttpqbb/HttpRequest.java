/*
 * Streams a URL into a file over one shared OkHttp client and reports progress to a
 * FileDownloadCallback. download posts onStart, enqueues the call on OkHttp's background thread,
 * and copies the body in 8 KB chunks, posting percentage progress and speed as it goes, then posts
 * onDone or onFailure. Every callback goes through one main-looper Handler, so the callbacks run
 * in the order they were posted and never on the network thread.
 */
package com.jalmerio.storyh5.api.okhttpqbb;

import android.os.Handler;
import android.os.Looper;

import com.jalmerio.storyh5.AppConfig;
import com.jalmerio.storyh5.api.okhttpqbb.fileload.FileDownloadCallback;
import com.jalmerio.storyh5.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    /**
     * Shared by all downloads so that connections are reused; the read timeout bounds each wait
     * for data, not the whole transfer.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(AppConfig.APIConfig.TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(AppConfig.APIConfig.TIME_OUT, TimeUnit.MILLISECONDS)
            .build();

    /**
     * 下载文件到target，回调在主线程
     */
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted rather than called, so onStart runs on the main thread ahead of every later
        // callback, because the handler runs posts in order.
        handler.post(callback::onStart);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("download failure " + e);
                handler.post(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The status is checked before the output stream opens, so an HTTP error such
                    // as 404 never creates or truncates target.
                    if (!response.isSuccessful()) {
                        throw new IOException("http " + response.code());
                    }
                    // contentLength is -1 when the length is unknown; progress then stays 0 and is
                    // posted only once.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    long startTime = System.currentTimeMillis();
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int len; (len = in.read(buf)) != -1; ) {
                            out.write(buf, 0, len);
                            done += len;
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only when the whole percent changes limits updates to about
                            // 101; for example, a total of 20000 with 8192 bytes done gives 40.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                // Average bytes per second since the start; max(1, …) avoids
                                // dividing by zero when the first chunk arrives within a
                                // millisecond.
                                final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                                handler.post(() -> callback.onProgress(progress, speed));
                            }
                        }
                    }
                    // Posted after both streams close, so the file is fully written when onDone
                    // runs.
                    handler.post(callback::onDone);
                } catch (IOException e) {
                    // HTTP errors and stream errors both go through the same failure path: a log
                    // line, then onFailure on the main thread.
                    onFailure(call, e);
                }
            }
        });
    }
}
