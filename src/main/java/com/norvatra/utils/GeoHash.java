/*
 * Turns a latitude and longitude into a geohash of a chosen length by halving the longitude and
 * latitude ranges in turn, one bit per halving and five bits per base32 character, and keeps the
 * last ranges as the block's edges. getGeoHash uses those edges to step one block height or width
 * away and encodes each neighbour's centre at the same length.
 */
package com.norvatra.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Geohash blocks (base32, bits alternating longitude then latitude). toString() is the hash;
 * the precision is its number of characters.
 */
public class GeoHash {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final String hash;
    private final double minLat, maxLat, minLon, maxLon;

    private GeoHash(String hash, double minLat, double maxLat, double minLon, double maxLon) {
        this.hash = hash;
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLon = minLon;
        this.maxLon = maxLon;
    }

    /**
     * Example at precision 1, lat 50, lon 10: the bits are lon 1 (10 ≥ 0), lat 1 (50 ≥ 0), lon 0
     * (10 < 90), lat 1 (50 ≥ 45), lon 0 (10 < 45), so ch is 11010 = 26, the character 'u', with
     * lat 45..90 and lon 0..45.
     */
    public static GeoHash fromCoordinates(double lat, double lon, int precision) {
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        StringBuilder sb = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        while (sb.length() < precision) {
            // range is the lonRange or latRange array itself, so the halving below narrows the
            // bounds that are kept for the block.
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                sb.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return new GeoHash(sb.toString(), latRange[0], latRange[1], lonRange[0], lonRange[1]);
    }

    /**
     * The block holding (lat, lon) first, then its eight neighbours (N, NE, E, SE, S, SW, W, NW);
     * longitude wraps, and at a pole the missing row is left out.
     */
    public static List<String> getGeoHash(double lat, double lon, int precision) {
        GeoHash center = fromCoordinates(lat, lon, precision);
        double h = center.maxLat - center.minLat;
        double w = center.maxLon - center.minLon;
        double cLat = (center.minLat + center.maxLat) / 2;
        double cLon = (center.minLon + center.maxLon) / 2;
        int[][] steps = {{0, 0}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        Set<String> blocks = new LinkedHashSet<>();
        for (int[] step : steps) {
            // Example: at precision 1 near the north pole cLat is 67.5 and h is 45, so the
            // northern row lands at 112.5 and is skipped.
            double nLat = cLat + step[0] * h;
            if (nLat > 90 || nLat < -90) {
                continue;
            }
            double nLon = cLon + step[1] * w;
            // A single wrap is enough because the centre lies within ±180 and w is at most 360.
            if (nLon > 180) {
                nLon -= 360;
            } else if (nLon < -180) {
                nLon += 360;
            }
            blocks.add(fromCoordinates(nLat, nLon, precision).hash);
        }
        return new ArrayList<>(blocks);
    }

    @Override
    public String toString() {
        return hash;
    }
}
