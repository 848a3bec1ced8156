/*
 * A 2D vector giving the dot product, length, unit direction and scaling used in point-to-segment
 * distance math.
 */
package com.weltedex.cache;

public class GeoVector extends GeoObject
{
	public double x = 0;
	public double y = 0;
	public GeoVector(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
	public String toWKT()
	{
		// Vectors have no WKT form, so this returns an empty string.
		return "";
	}
	
	public double dotProduct(GeoVector vector)
	{
		return this.x * vector.x + this.y * vector.y;
	}
	
	public double length()
	{
		return Math.sqrt(this.x * this.x + this.y * this.y);
	}
	
	public GeoVector normal()
	{
		double length = this.length();
		// For a zero vector, both components become NaN, because this divides 0.0 by 0.0.
		return new GeoVector(this.x / length, this.y / length);
	}
	
	public GeoVector product(double length)
	{
		return new GeoVector(this.x * length, this.y * length);
	}
	
	
	public GeoVector subtract(GeoVector vector)
	{
		return new GeoVector(this.x - vector.x, this.y - vector.y);
	}
}
