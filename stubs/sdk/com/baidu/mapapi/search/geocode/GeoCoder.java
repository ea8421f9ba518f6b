/*
 * Stand-in for the Baidu search SDK's GeoCoder (not served by Maven Central): there is no geocoding
 * service here. A reverse lookup answers the point asked with the places of a small table (PLACES,
 * which the stand-in backend's place search also looks in) that lie within 1 km of it, nearest
 * first, then an entry named by its coordinates. Its address is made of the coordinates, led by
 * the city whose centre (a second table) lies nearest within 60 km, with that city's Baidu city
 * code (0 and no city when none is that near).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    /** City, Baidu city code, centre latitude and longitude. */
    private static final Object[][] CITIES = {
            {"广东省广州市", 257, 23.1291, 113.2644}, {"广东省深圳市", 340, 22.5431, 114.0579},
            {"广东省佛山市", 138, 23.0215, 113.1214}, {"广东省东莞市", 119, 23.0207, 113.7518},
            {"广东省惠州市", 301, 23.1115, 114.4152}, {"广东省中山市", 187, 22.5176, 113.3926},
            {"广东省江门市", 302, 22.5787, 113.0819}, {"广东省肇庆市", 338, 23.0469, 112.4651},
            {"北京市", 131, 39.9042, 116.4074}, {"上海市", 289, 31.2304, 121.4737}};
    private static final double CITY_RADIUS_METRES = 60000;
    /** The places this map data knows: name, address, latitude, longitude. */
    public static final Object[][] PLACES = {
            {"白马服装市场", "广州市越秀区站南路16号", 23.1496, 113.2614},
            {"广州火车站", "广州市越秀区环市西路159号", 23.1493, 113.2574},
            {"沙河服装城", "广州市天河区沙河大街", 23.1605, 113.3118},
            {"中大布匹市场", "广州市海珠区瑞康路", 23.0981, 113.2932},
            {"广州塔", "广州市海珠区阅江西路222号", 23.1065, 113.3245},
            {"深圳东门市场", "深圳市罗湖区东门中路", 22.5488, 114.1195}};
    private static final double PLACE_RADIUS_METRES = 1000;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** The answer reaches the listener set at that time, on the main looper. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = answer(option.location);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult answer(final LatLng location) {
        List<PoiInfo> pois = new ArrayList<>();
        if (location == null) {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult(null, pois, 0);
            result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        String city = "";
        int cityCode = 0;
        double nearest = CITY_RADIUS_METRES;
        for (Object[] c : CITIES) {
            double d = DistanceUtil.getDistance(location, new LatLng((Double) c[2], (Double) c[3]));
            if (d < nearest) {
                nearest = d;
                city = (String) c[0];
                cityCode = (Integer) c[1];
            }
        }
        for (Object[] p : PLACES) {
            PoiInfo place = new PoiInfo();
            place.name = (String) p[0];
            place.address = (String) p[1];
            place.location = new LatLng((Double) p[2], (Double) p[3]);
            if (DistanceUtil.getDistance(location, place.location) <= PLACE_RADIUS_METRES) pois.add(place);
        }
        Collections.sort(pois, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(location, a.location), DistanceUtil.getDistance(location, b.location));
            }
        });
        String address = city + String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
        PoiInfo poi = new PoiInfo();
        poi.name = address;
        poi.address = address;
        poi.location = location;
        pois.add(poi);
        return new ReverseGeoCodeResult(address, pois, cityCode);
    }
}
