/*
 * Converts longitude and latitude in degrees for the road and region queries. project maps a point
 * to spherical Mercator metres on the semiMajorAxis sphere, matching SRID 3857. encryptCoord
 * shifts points inside a fixed longitude and latitude box by a polynomial and trigonometric
 * offset. distance2degree turns metres into degrees of arc on the same sphere. All methods are
 * static and keep no state.
 */
package com.weltedex.cache;

public class  GeoEllipsoid {
	
	// WGS 84 semi-major axis
	private static double semiMajorAxis     = 6378137;
	
	/**
	 * to see if point lies outside the bounding box of China
	 * @param ptI a point
	 * @return true or false
	 */
	private static boolean outOfChina(GeoPoint ptI) {
		// x is checked against the longitude bounds and y against the latitude bounds, and points
		// exactly on a bound count as inside.
		if (ptI.x < 72.004 || ptI.x > 137.8347) { 
		    return true;
		}
		
		if (ptI.y < 0.8293 || ptI.y > 55.8271) { 
		   return true;
		}
		
		return false;
	}
	
	private static double transformLatitude(GeoPoint ptI) {
		double ret = -100.0 + 2.0 * ptI.y + 3.0 * ptI.x 
				   + 0.2 * ptI.x * ptI.x + 0.1 * ptI.y * ptI.x 
				   + 0.2 * Math.sqrt(ptI.y > 0 ? ptI.y: -ptI.y);
		ret += (20.0 * Math.sin(6.0 * ptI.y * Math.PI) + 20.0 * Math.sin(2.0 * ptI.y * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(ptI.x * Math.PI) + 40.0 * Math.sin(ptI.x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(ptI.x / 12.0 * Math.PI) + 320.0 * Math.sin(ptI.x * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}
	
	private static double transformLongitude(GeoPoint ptI) {
		double ret = 300.0 + ptI.y + 2.0 * ptI.x
				   + 0.1 * ptI.y * ptI.y + 0.1 * ptI.y * ptI.x
				   + 0.1 * Math.sqrt(ptI.y > 0.0 ? ptI.y : -ptI.y);
		ret += (20.0 * Math.sin(6.0 * ptI.y * Math.PI) + 20.0 * Math.sin(2.0 * ptI.y * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(ptI.y * Math.PI) + 40.0 * Math.sin(ptI.y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(ptI.y / 12.0 * Math.PI) + 300.0 * Math.sin(ptI.y / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret; 
	}
	
	private static double e2 = 0.0066943799013;
	
	/**
	 * encrypted
	 * @param ptI a point
	 * @return encryped point
	 */
	public static GeoPoint encryptCoord(GeoPoint ptI) {
		// A point outside the box is returned as the same object.
		GeoPoint ptO = new GeoPoint(0, 0);
		
		if( outOfChina(ptI) ) {
			ptO = ptI;
		}
		else {
			GeoPoint ptT = new GeoPoint(0.0, 0.0);
			// Both offsets come from the input shifted by 35 and 105 degrees. They are then
			// divided by latitude-dependent factors built from semiMajorAxis and e2, turned into
			// degrees and added to the input.
			ptT.y = transformLatitude(new GeoPoint(ptI.y - 35.0, ptI.x - 105.0));
			ptT.x = transformLongitude(new GeoPoint(ptI.y - 35.0, ptI.x - 105.0));
			double dL = ptI.y * Math.PI / 180.0;
			double dM = Math.sin(dL);
			dM = 1- e2 * dM * dM;
			double dSM = Math.sqrt(dM);
			ptT.y = (ptT.y * 180.0) / ((semiMajorAxis * (1 - e2)) / (dM * dSM) * Math.PI);
			ptT.x = (ptT.x * 180.0) / (semiMajorAxis / dSM * Math.cos(dL) * Math.PI);		
			ptO.y = ptI.y + ptT.y;
			ptO.x = ptI.x + ptT.x;
		}
		
		return ptO;
	}
	
	/**
	 * convert distance to degree
	 * @param distance distance
	 * @return degree
	 */
	public static double distance2degree(double distance) {
		// Arc length divided by radius gives radians; e.g. 1000 m gives about 0.00898 degrees.
		return distance / semiMajorAxis * 180 / Math.PI;
	}
	
	
	/**
	 * 由经纬度计算投影坐标
	 * @return a projected point
	 */
	public static GeoPoint project(GeoPoint point) {
		  GeoPoint result = new GeoPoint(0, 0);
	      double width = Math.PI * semiMajorAxis;
	      // Latitude 0 gives y 0, and longitude 180 gives x = π·6378137, about 20037508 m. y grows
	      // without bound toward ±90 degrees.
	      result.y = Math.log(Math.tan((90 + point.y) * Math.PI / 360)) * 180 / Math.PI * width / 180;
	      result.x = point.x * width / 180;
		  return result;
	}
			
}
