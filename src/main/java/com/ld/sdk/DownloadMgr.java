/*
 * Lazily created singleton that fetches one URL with OkHttp, on a new thread per call, and writes
 * the body to a fixed file name under the given directory. The callback runs on that background
 * thread, not the caller's. It receives the directory rather than the file path, together with a
 * success or failure state.
 */
package com.ld.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the plugin zip in the background.
 */
public class DownloadMgr {

    private static final String ZIP_FILE_NAME = "ldsdk_plug.zip";
    private static DownloadMgr instance;

    public enum DownloadState {
        DOWNLOAD_SUCCESS, DOWNLOAD_FAIL
    }

    public interface DownloadCallBack {
        void callback(String path, DownloadState state);
    }

    private DownloadMgr() {
    }

    public static synchronized DownloadMgr getInstance() {
        if (instance == null) instance = new DownloadMgr();
        return instance;
    }

    /** Saves url to dirPath + ldsdk_plug.zip on a worker thread, then calls back with dirPath. */
    public void onDownload(Context context, final String url, final String dirPath, final DownloadCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dirPath is joined by plain concatenation, so it must end with a separator:
                // "/data/x/" gives "/data/x/ldsdk_plug.zip".
                File file = new File(dirPath + ZIP_FILE_NAME);
                DownloadState state = DownloadState.DOWNLOAD_FAIL;
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx reply leaves the state at DOWNLOAD_FAIL and does not touch the
                    // file, so an earlier download in that directory survives.
                    if (response.isSuccessful()) {
                        new File(dirPath).mkdirs();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                        }
                        state = DownloadState.DOWNLOAD_SUCCESS;
                    }
                } catch (Exception e) {
                    Log.d("ldsdkplugin", "download fail " + e);
                    // A partly written file is deleted after any caught exception, so a truncated
                    // zip is not left for unzipping.
                    file.delete();
                }
                // Reached after success, a non-2xx reply and a caught exception alike, with the
                // state set accordingly.
                callBack.callback(dirPath, state);
            }
        }).start();
    }
}
