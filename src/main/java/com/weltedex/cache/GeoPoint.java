/*
 * A 2D point with public coordinates, printable as POINT WKT and combinable with GeoVector by
 * subtraction and offset.
 */
package com.weltedex.cache;

public class GeoPoint extends GeoObject
{
	public double x = 0;
	public double y = 0;
	public GeoPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
	public String toWKT()
	{
		return "POINT(" + x + " " + y +")";
	}
	
	/**
	 * The result points from the argument to this point.
	 */
	public GeoVector subtract(GeoPoint point)
	{
		return new GeoVector(this.x - point.x, this.y - point.y);
	}
	
	public GeoPoint add(GeoVector vector)
	{
		return new GeoPoint(this.x + vector.x, this.y + vector.y);
	}
}
