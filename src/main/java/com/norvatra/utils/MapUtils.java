/*
 * Geometry helpers built on AMap types. They cover whether a point lies within a radius of a
 * centre, converting a search-service LatLonPoint to a map LatLng, the straight-line distance
 * between raw coordinates, and a ray-casting test for whether a point lies inside a rectangle
 * given by two opposite corners.
 */
package com.norvatra.utils;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class MapUtils {
	/**
	 * 判断指定点位是否在指定的圆心点半径范围内
	 * 
	 * @param mContext
	 * @param judgeDPoint
	 *            判定的点
	 * @param centerPoint
	 *            中心点
	 * @param aroundRadius
	 *            半径 单位为米
	 * @return 是否在圆形范围内
	 */
	public static boolean isInCircularEnclosure(Context mContext,
			DPoint judgeDPoint, DPoint centerPoint, float aroundRadius) {
		boolean isInCircularEnclosure = false;

		CoordinateConverter converter = new CoordinateConverter(mContext);
		// If either point is null, the method returns false instead of measuring.
		if (judgeDPoint != null && centerPoint != null) {
			float distance = CoordinateConverter.calculateLineDistance(
					judgeDPoint, centerPoint);
			// The comparison is strict, so a point exactly on the radius counts as outside.
			if (distance < aroundRadius) {
				isInCircularEnclosure = true;
			}
		}

		return isInCircularEnclosure;
	}

	/**
	 * 坐标转换方法,注意！！，经纬度的参数一定不能写反了，先写纬度，再写经度
	 * 
	 * @param latLonPoint
	 * @return LatLng
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		// LatLng takes latitude first, so the getters are passed in that order.
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	
	public static float calculateLineDistance(double lat1, double lng1,
			double lat2, double lng2) {
		LatLng latlng1 = new LatLng(lat1,lng1);
		LatLng latlng2 = new LatLng(lat2,lng2);
		return AMapUtils.calculateLineDistance(latlng1, latlng2);
	}
	
	/**
	 * The parameters give longitude before latitude, but each LatLng below is built latitude
	 * first.
	 */
	public static boolean isInPtInPolygon(double nowLng, double nowLat,double longitudeLt,double latitudeLt,double longitudeRd,double latitudeRd) {
		LatLng pointM = new LatLng(nowLat, nowLng);
		// 矩形的四个顶点：左上、右上、右下、左下
		ArrayList<LatLng> APoints = new ArrayList<LatLng>();
		APoints.add(new LatLng(latitudeLt, longitudeLt));
		APoints.add(new LatLng(latitudeLt, longitudeRd));
		APoints.add(new LatLng(latitudeRd, longitudeRd));
		APoints.add(new LatLng(latitudeRd, longitudeLt));

		// The test counts how many rectangle edges cross the point's longitude above the point.
		// For corners lng 0..10 and lat 10..0 with the point at (5,5), the first edge gives x = 10
		// > 5, the bottom edge gives 0, and the two equal-longitude edges are skipped. That makes
		// one crossing, which is odd, so the point is inside.
		int nCross = 0;
		for (int i = 0; i < APoints.size(); i++) {
			LatLng p1 = APoints.get(i);
			LatLng p2 = APoints.get((i + 1) % APoints.size());
			if (p1.longitude == p2.longitude)// 两个点在同一个经度上时直接跳过
				continue;

			if (pointM.longitude < Math.min(p1.longitude, p2.longitude))// 点在多边形的左侧
				continue;

			// Each edge's longitude range is half-open, [min, max), so a point level with a shared
			// corner is counted for only one of its edges.
			if (pointM.longitude >= Math.max(p1.longitude, p2.longitude))// 点在多边形的右侧
				continue;

			// 下面计算在多边形内是否有交点的模型实际上是，
			// 从p点划一条射线至无穷远处，然后判断射线与多边形各边的交点的个数
			// 如果为奇数表示在多边形内，因为多边形可能是一个不规则形状，所以偶数表示在外面，
			double x = (pointM.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;
			if (x > pointM.latitude)
				nCross++;
		}

		// 判断交点与点p的关系
		return (nCross % 2 == 1);
	}
}
