/* Stand-in for ShareSDK's WeChat Moments platform (not served by Maven Central): only its name is used. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
