/* Stand-in for ShareSDK onekeyshare's OnekeyShareTheme (not served by Maven Central). */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC }
