/*
 * Converts coordinates among WGS-84, GCJ-02 and BD-09. gps84_To_bd09 chains two private steps:
 * WGS-84 to GCJ-02, an offset built from transformLat and transformLon that is skipped outside a
 * bounding box, then GCJ-02 to BD-09. bdToGaoDe undoes only the second step. The public methods
 * keep the argument order their callers use, so gps84_To_bd09 works longitude first and bdToGaoDe
 * latitude first. The only state is the constant fields.
 */
package com.cyremex.weareouting.util;

import java.math.BigDecimal;

/**
 * Coordinate conversions between WGS-84 (GPS), GCJ-02 (Gaode) and BD-09 (Baidu).
 */
public class GPSUtil {

    private static final double pi = 3.1415926535897932384626;
    /**
     * Derived from pi; the BD-09 steps multiply a coordinate by it inside sin and cos for their
     * small radius and angle corrections.
     */
    private static final double x_pi = pi * 3000.0 / 180.0;
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * WGS-84 to BD-09. Takes and returns longitude first, as the callers split "lon,lat".
     */
    public static double[] gps84_To_bd09(double lon, double lat) {
        // gps84_To_Gcj02 and gcj02_To_Bd09 take latitude first, so the arguments are swapped here;
        // bd comes back as {lat, lon} and is swapped again on return.
        double[] gcj = gps84_To_Gcj02(lat, lon);
        double[] bd = gcj02_To_Bd09(gcj[0], gcj[1]);
        return new double[]{bd[1], bd[0]};
    }

    /**
     * BD-09 to GCJ-02 (Gaode). Takes and returns latitude first.
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // The 0.0065 and 0.006 offsets that gcj02_To_Bd09 adds are removed first, then the radius
        // and angle corrections are applied with the opposite sign.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * Rounds to six decimals (half up).
     */
    public static double retain6(double num) {
        // Going through String.valueOf rounds the decimal text of the double rather than its
        // binary expansion, so 1.0000005 rounds half up to 1.000001.
        return new BigDecimal(String.valueOf(num)).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // lat, lon in and out; positions outside China are not shifted
    private static double[] gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // The offsets are computed from the distance to lon 105, lat 35; the next lines turn them
        // into degrees using a, ee and the sine of the latitude.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lon + dLon};
    }

    // lat, lon in and out
    private static double[] gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
