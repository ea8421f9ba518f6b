/* Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served by Maven Central). */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
