// Stand-in for the com.leo.base app framework (not served anywhere): the Application base class.
package com.leo.base.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.leo.base.util.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LApplication extends Application {

    private static LApplication instance;
    private final List<Activity> openActivities = new ArrayList<Activity>();
    private String appServiceUrl;
    private int cacheCount;

    public static LApplication getInstance() {
        return instance;
    }

    /** Makes app the instance that getInstance() returns and starts tracking its open activities. */
    public void setLApplication(LApplication app) {
        instance = app;
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                openActivities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                openActivities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /** No code reads a table, so no database is opened. */
    public void setDBInfo(String dbName, int version, String[] createSql, String[] dropSql) {
    }

    public void setOpenDebugMode(boolean on) {
        L.debug = on;
    }

    /** Nothing here shows the name. */
    public void setAppName(String name) {
    }

    public void setAppServiceUrl(String url) {
        appServiceUrl = url;
    }

    public String getAppServiceUrl() {
        return appServiceUrl;
    }

    public void setCacheCount(int count) {
        cacheCount = count;
    }

    /** The shared image loader, set up on first use with the cache count. */
    public ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(this)
                    .diskCacheFileCount(Math.max(cacheCount, 1)).build());
        }
        return loader;
    }

    /** Finishes every open activity. */
    public void exitApp() {
        for (Activity activity : new ArrayList<Activity>(openActivities)) {
            activity.finish();
        }
    }
}
