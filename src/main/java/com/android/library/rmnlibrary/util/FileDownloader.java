package com.android.library.rmnlibrary.util;

import android.content.Context;

import com.android.apps.config.util.CLog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    private static int retryCount = 0;

    public static void downloadFile(Context context, String uRl, String fileName) {

        String filePath = ImageStorage.getDownloadDir(context)+fileName;

        if (ImageStorage.isNetworkConnected(context)) {
            try {

                URL url = new URL(uRl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                long filesize = connection.getContentLength();


                if (ImageStorage.getAvailableExternalBytes() > filesize) {

                    CLog.debug("RMNLibrary", " Internal storage space left in Bytes :: "+ImageStorage.getAvailableExternalBytes());
                    CLog.debug("RMNLibrary", " dowlnoad file size :: "+filesize);

                    if (DealActions.isRedirect(connection)) {
                        String newUrl = connection.getHeaderField("Location");
                        connection = (HttpURLConnection) new URL(newUrl).openConnection();
                        CLog.debug("RMNLibrary", "Redirect to URL : " + newUrl);
                    }


                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(filePath);

                    byte data[] = new byte[1024*10];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (filesize > 0) {
                            long temp = total * 100;
                            CLog.debug("RMNLibrary", " Count :: " + temp / filesize);
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();

                    output.close();
                    input.close();

                } else {
                    CLog.debug("RMNLibrary", " Storage size is not enough to download this file. Total file size left is "+ ImageStorage.getAvailableExternalMb()+" MB");
                }
            } catch (IOException e) {

                CLog.error("RMNLibrary", "IOException at URL:: "+uRl+" :: "+e.getMessage());
            }
        }
    }
}
