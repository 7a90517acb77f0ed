/*
 * Downloads a network image into a directory and answers whether it is already there. Both methods
 * use the same file name, the part of the URL after its last slash.
 */
package com.tellerex.mall.uiModify.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的本地缓存: 文件放在给定目录下, 文件名取 URL 的最后一段。
 */
public class FileCache {

    public static boolean isexsit(String url, File dir) {
        return new File(dir, getFileName(url)).exists();
    }

    /** 下载到目录中 (先写临时文件, 完成后改名), 要在后台线程调用 */
    public static void getImageFromNet(String url, File dir) throws Exception {
        // Writing under a .tmp name first means isexsit, which checks only the final name, never
        // sees a half-written file.
        File temp = new File(dir, getFileName(url) + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    // The streams close innermost first, output then input, and the connection is
                    // released even when reading or writing throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        temp.renameTo(new File(dir, getFileName(url)));
    }

    private static String getFileName(String url) {
        // ".../img/a.jpg" gives "a.jpg"; a URL with no slash is used whole, since lastIndexOf
        // returns -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
