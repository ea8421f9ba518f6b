/* Stand-in for the Baidu trace SDK's OnEntityListener (not served by Maven Central). */
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {
    public void onReceiveLocation(TraceLocation location) {
    }
}
