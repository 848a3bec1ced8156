/*
 * A point with a radius whose WKT output is an axis-aligned square around the point.
 */
package com.weltedex.cache;

public class GeoPointBuffer extends GeoObject
{
	public double x = 0;
	public double y = 0;
	public double radius = 0;
	public GeoPointBuffer(GeoPoint point, double radius)
	{
		this.x = point.x;
		this.y = point.y;
		this.radius = radius;
	}
	
	public String toWKT()	
	{	
		GeoPoint minPoint = new GeoPoint(x - radius, y - radius);
		GeoPoint maxPoint = new GeoPoint(x + radius, y + radius);
		// The ring starts and ends at the min corner; center (10,20) with radius 1 gives corners 9
		// 19, 11 19, 11 21, 9 21.
		return "POLYGON((" + minPoint.x + " " + minPoint.y + "," + maxPoint.x + " " + minPoint.y + "," + maxPoint.x + " " + maxPoint.y + "," + minPoint.x + " " + maxPoint.y + "," + minPoint.x + " " + minPoint.y + "))";
	}
}
