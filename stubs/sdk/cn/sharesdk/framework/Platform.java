/* Stand-in for ShareSDK's Platform (not served by Maven Central): sign-in is not rebuilt, so asking for the user reports an error to the listener. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ShareSDK service or WeChat app here: the listener set by the time the main
     * looper runs is told the request failed.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException("no ShareSDK service: sign-in is not available"));
                }
            }
        });
    }

    /** The content handed to a platform when sharing. */
    public static class ShareParams {
    }
}
