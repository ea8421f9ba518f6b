/* Stand-in for the Baidu trace SDK's OnTrackListener (not served by Maven Central): each answer does nothing unless overridden. */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onDistanceCallback(DistanceResponse response) {
    }

    public void onLatestPointCallback(LatestPointResponse response) {
    }

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
