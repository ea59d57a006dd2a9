/*
 * REPLACEMENT doing the real work (OkServer is not served): downloads the response of a GET to
 * folder/fileName through OkGo's client on a worker thread, reporting Progress to the registered
 * listeners on the main thread (progress at most every 200 ms). pause() stops it; start() again
 * resumes with a Range request (the file is rewritten when the server answers 200 instead of 206).
 * The task lives in memory only: save() keeps nothing across restarts.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Object tag;
    private final Request<File, ? extends Request> request;
    private final Progress progress = new Progress();
    private String folder;
    private volatile Call call;
    private volatile boolean running;

    public DownloadTask(Object tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(DownloadListener listener) {
        listeners.remove(listener.tag);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final File file = new File(folder, progress.fileName);
        final long offset = file.exists() && progress.currentSize == file.length() ? file.length() : 0;
        final okhttp3.Request http = offset > 0
                ? request.build().newBuilder().header("Range", "bytes=" + offset + "-").build() : request.build();
        call = OkGo.getInstance().getOkHttpClient().newCall(http);
        tell(l -> l.onStart(progress));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(file, offset);
            }
        });
    }

    private void download(File file, long offset) {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code() + " for " + tag);
            }
            boolean append = offset > 0 && response.code() == 206;
            long length = response.body().contentLength();
            progress.currentSize = append ? offset : 0;
            progress.totalSize = length < 0 ? -1 : length + progress.currentSize;
            file.getParentFile().mkdirs();
            long lastReport = System.nanoTime() - 200_000_000L;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    if (System.nanoTime() - lastReport >= 200_000_000L) {
                        lastReport = System.nanoTime();
                        tell(l -> l.onProgress(progress));
                    }
                }
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            running = false;
            tell(l -> l.onProgress(progress));
            tell(l -> l.onFinish(file, progress));
        } catch (Exception e) {
            boolean stopped = call.isCanceled();
            running = false;
            if (!stopped) {
                tell(l -> l.onError(progress));
            }
        }
    }

    public void pause() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public void remove(boolean deleteFile) {
        pause();
        running = false;
        if (deleteFile && folder != null) {
            new File(folder, progress.fileName).delete();
        }
        progress.currentSize = 0;
        progress.fraction = 0;
        tell(l -> l.onRemove(progress));
    }

    /** Posts the event to the main thread, for the listeners registered when it runs. */
    private void tell(final Consumer<DownloadListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener l : new ArrayList<>(listeners.values())) {
                event.accept(l);
            }
        });
    }
}
