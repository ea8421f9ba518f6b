/*
 * Stand-in for the Baidu trace SDK's LBSTraceClient (not served by Maven Central). The real SDK asks
 * the Yingyan web service; this one asks the stand-in backend named by the app's manifest meta-data
 * "AppHost" (GET api/v3/track/gettrack, the Yingyan query's shape) and answers on the main looper:
 * status 0 with the points, or a non-zero status when the backend can't be reached. Real-time
 * location has no service here: it answers that no position is known.
 */
package com.baidu.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.TraceLocation;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class LBSTraceClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /** Asks the backend for the entity's points in the request's time span (seconds). */
    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HistoryTrackResponse response = fetch(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHistoryTrackCallback(response);
                    }
                });
            }
        }, "trace-query").start();
    }

    private HistoryTrackResponse fetch(HistoryTrackRequest request) {
        List<TrackPoint> points = new ArrayList<>();
        try {
            Object host = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("AppHost");
            URL url = new URL(host + "api/v3/track/gettrack?entity_name="
                    + URLEncoder.encode(String.valueOf(request.getEntityName()), "UTF-8")
                    + "&start_time=" + request.getStartTime() + "&end_time=" + request.getEndTime()
                    + "&page_index=" + request.getPageIndex() + "&page_size=" + request.getPageSize());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONArray list = json.getJSONArray("points");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                points.add(new TrackPoint(new LatLng(p.getDouble("latitude"), p.getDouble("longitude"))));
            }
            return new HistoryTrackResponse(json.getInt("status"), points);
        } catch (Exception e) {
            return new HistoryTrackResponse(1, points);
        }
    }

    /** Answers that no position is known: a non-zero status with its message. */
    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TraceLocation location = new TraceLocation();
                location.setStatus(1);
                location.setMessage("no track service");
                listener.onReceiveLocation(location);
            }
        });
    }
}
