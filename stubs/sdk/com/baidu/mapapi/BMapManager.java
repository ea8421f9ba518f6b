/* Stand-in for the Baidu map SDK's BMapManager (not served by Maven Central): answers the running application as the SDK's context. */
package com.baidu.mapapi;

import android.app.ActivityThread;
import android.content.Context;

public class BMapManager {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
