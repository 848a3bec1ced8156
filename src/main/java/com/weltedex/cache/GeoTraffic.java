/*
 * Holds the road status and speed strings filled in by a traffic lookup.
 */
package com.weltedex.cache;

public class GeoTraffic
{
	public String roadStatus;
	public String roadSpeed;
}
