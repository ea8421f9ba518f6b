/* Stand-in for the Baidu trace SDK's LocRequest (not served by Maven Central): a real-time position query for a service. */
package com.baidu.trace.api.entity;

public class LocRequest {
    private final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }
}
