package com.tellerex.mall.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载
 * Downloads a file into the app's download folder and opens a downloaded APK in the package
 * installer.
 */
public class HttpDownloader {

    private static final String APK_NAME = "mall_update.apk";
    private Context context;

    public HttpDownloader(Context context) {
        this.context = context;
    }

    /**
     * Blocks until the download ends, so it must run off the main thread. Returns the file in
     * every case; after a failure it does not exist.
     */
    public File downLoadFile(String url) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
        } catch (IOException e) {
            closeQuietly(out);
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return file;
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // the download has failed already
            }
        }
    }

    public void openFile(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
