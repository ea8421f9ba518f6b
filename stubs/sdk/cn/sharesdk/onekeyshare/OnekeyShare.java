/* Stand-in for ShareSDK's OnekeyShare (not served by Maven Central): sharing is not rebuilt; it keeps what it is given and ends at show(). */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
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

    /** No share menu or platform is shown here: sharing ends at this call. */
    public void show(Context context) {
    }

    /** A share error ends here; it is not passed on (the callback is what calls this). */
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    /** A share cancel ends here; it is not passed on (the callback is what calls this). */
    public void onCancel(Platform platform, int action) {
    }
}
