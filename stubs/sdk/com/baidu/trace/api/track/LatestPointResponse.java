/* Stand-in for the Baidu trace SDK's LatestPointResponse (not served by Maven Central): no latest point is asked here. */
package com.baidu.trace.api.track;

public class LatestPointResponse {
}
