/* Stand-in for the Baidu trace SDK's DistanceResponse (not served by Maven Central): no distance is asked here. */
package com.baidu.trace.api.track;

public class DistanceResponse {
}
