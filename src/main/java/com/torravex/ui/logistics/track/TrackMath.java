/*
 * Plane geometry on LatLng points, taking longitude as x and latitude as y: slope, intercept, a
 * small perpendicular offset and a rotation angle. Vertical lines are marked by Double.MAX_VALUE
 * as the slope.
 */
package com.torravex.ui.logistics.track;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;

public class TrackMath {
    static private DecimalFormat decimalFormat = new DecimalFormat("######0.00");

    //判断小数是否为零
    static public boolean isNearZero(final double d) {
        // Absolute tolerance: 0.005 counts as zero, 0.01 does not.
        return Math.abs(d - 0.0) < 0.01;
    }

    //判断两个小数是否都为零
    static public boolean bothNearZero(final double d1, final double d2) {
        return isNearZero(d1) && isNearZero(d2);
    }

    //计算与直线垂直偏移的线的斜率
    static public double perpendicularOffset(double slope) {
        // For slope k this is 0.0001·|k|/√(1+k²); k = 1 gives about 0.0000707, a vertical line
        // gives 0.0001.
        return slope != Double.MAX_VALUE ? Math.abs(0.0001 * slope / Math.sqrt(1 + slope * slope)) : 0.0001;
    }

    //求直线截距
    static public double lineIntercept(double slope, LatLng latLng) {
        return latLng.latitude - latLng.longitude * slope;
    }

    //求直线斜率
    static public double lineSlope(LatLng p1, LatLng p2) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE is returned and checked with
        // == by callers.
        return p2.longitude == p1.longitude ? Double.MAX_VALUE : (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }

    //求p1,p2两点所连直线垂直方向，沿p2方向的角度
    static public double lineAngle(LatLng p1, LatLng p2) {
        double slope = lineSlope(p1, p2);

        double angle = 0;

        if (slope == Double.MAX_VALUE) {
            // Vertical line: 0 when heading north, 180 when heading south.
            angle = p2.latitude > p1.latitude ? 0 : 180;
        } else {
            //重要：注意由于Mercator坐标Y轴向上，图形标准坐标Y轴向下，因此图形翻转，计算角度都是逆时针，必须转换成顺时针
            angle = (p2.latitude - p1.latitude) * slope < 0 ? 180 : 0;
            //重要：角度是逆时针计算的，旋转用的是顺时针，必须转换成顺时针
            angle += Math.atan(slope) / Math.PI * 180;
            //重要：Mercator坐标Y轴向上，图形标准坐标Y轴向下，因此图形翻转，即X轴镜像。角度关于X轴对称,//再逆时针或顺时针旋转90度，即Y轴镜像。角度关于Y轴对称
            angle -= 90;
        }

        // Example: p1 (0,0), p2 at longitude 1 latitude 1 gives slope 1, Δlat·slope ≥ 0 so 0, plus
        // atan 45, minus 90, result −45.
        return angle;
    }
}
