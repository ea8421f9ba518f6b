/* Stand-in for ShareSDK's OnekeyShare (not served by Maven Central): sharing is not rebuilt; it keeps what it is given, and after show() the share is reported to the callback, completed unless onError or onCancel came first. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String url;
    private String site;
    private String siteUrl;
    private String titleUrl;
    private boolean silent;
    private String imagePath;
    private String imageUrl;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private final List<String> hiddenPlatforms = new ArrayList<>();
    private Throwable error;
    private boolean cancelled;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void addHiddenPlatform(String platformName) {
        hiddenPlatforms.add(platformName);
    }

    /**
     * No share menu is shown here: the share goes to WeChat, and its result is reported to the
     * callback set by the time the main looper runs.
     */
    public void show(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                Platform platform = new Wechat(context);
                if (error != null) callback.onError(platform, ACTION_SHARE, error);
                else if (cancelled) callback.onCancel(platform, ACTION_SHARE);
                else callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** A share error: reported in place of the completed share when it comes before the report. */
    public void onError(Platform platform, int action, Throwable throwable) {
        error = throwable;
    }

    /** A share cancel: reported in place of the completed share when it comes before the report. */
    public void onCancel(Platform platform, int action) {
        cancelled = true;
    }
}
