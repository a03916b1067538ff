package com.evrevex;

import android.app.Application;
import android.content.Context;

import com.android.library.http.executor.ExecutorHolder;
import com.evrevex.threadpool.ThreadPoolManager;

public class Global extends Application {

    private static Global instance;

    public boolean interfaceLoaded;
    public int interfaceStatus;
    public boolean batchMigrated;

    public static Global getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the HTTP library runs its uploads and download saves on the app's pool
        ExecutorHolder.executor = ThreadPoolManager.getInstance().executor;
    }

    // true once the SMS classifier has been initialised (InterfaceClass.initClassifiers returned 1)
    public boolean needsInterfaceInit() {
        return interfaceStatus == 1;
    }
}
