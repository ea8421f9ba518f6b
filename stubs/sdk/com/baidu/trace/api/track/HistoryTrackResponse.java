/* Stand-in for the Baidu trace SDK's HistoryTrackResponse (not served by Maven Central): the status and points the stand-in backend's track query answered. */
package com.baidu.trace.api.track;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrackResponse {
    private final int status;
    private final List<TrackPoint> trackPoints = new ArrayList<>();

    public HistoryTrackResponse(int status, List<TrackPoint> points) {
        this.status = status;
        trackPoints.addAll(points);
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return trackPoints.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
