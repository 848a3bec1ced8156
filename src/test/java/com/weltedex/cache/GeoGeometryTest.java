/*
 * Checks the geometry helpers with hand-computed values. These cover the closest distance from a
 * point to lines, WKT parsing and printing, the coordinate shift applied inside China and the Web
 * Mercator projection.
 */
package com.weltedex.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class GeoGeometryTest
{
	@Test
	public void closestDistanceIsThePerpendicularInsideASegmentAndTheNearestVertexOutside()
	{
		GeoLineString line = GeoLineString.fromString("0,0,10,0,10,10");
		// (5,3) projects inside segment (0,0)-(10,0), so the distance is the perpendicular 3.
		assertEquals(3.0, line.getClosestDistance(new GeoPoint(5, 3)), 1e-9);
		// (-3,-4) lies before the first vertex, so the distance is sqrt(9+16)=5 to (0,0), and
		// (13,14) likewise is 5 from (10,10).
		assertEquals(5.0, line.getClosestDistance(new GeoPoint(-3, -4)), 1e-9);
		assertEquals(5.0, line.getClosestDistance(new GeoPoint(13, 14)), 1e-9);
		GeoMultiLineString multi = GeoMultiLineString.fromWKT("MULTILINESTRING((0 0,10 0),(0 5,10 5))");
		// (5,4) is 4 from the first line and 1 from the second, and the smaller value is taken.
		assertEquals(1.0, multi.getClosestDistance(new GeoPoint(5, 4)), 1e-9);
	}
	
	@Test
	public void wktRoundTrip()
	{
		String wkt = "MULTILINESTRING((0.0 0.0,10.5 0.0),(0.0 5.0,10.0 5.25))";
		assertEquals(wkt, GeoMultiLineString.fromWKT(wkt).toWKT());
		assertEquals("LINESTRING(0.0 0.0,10.5 0.0)", GeoLineString.fromWKT("LINESTRING(0.0 0.0,10.5 0.0)").toWKT());
	}
	
	@Test
	public void encryptCoordShiftsPointsInChinaOnly()
	{
		GeoPoint shanghai = GeoEllipsoid.encryptCoord(new GeoPoint(121.586912, 31.188113));
		assertEquals(121.591115, shanghai.x, 1e-5);
		assertEquals(31.185893, shanghai.y, 1e-5);
		GeoPoint paris = GeoEllipsoid.encryptCoord(new GeoPoint(2.35, 48.85));
		// A delta of 0.0 demands the exact input back, since Paris lies outside the shifted
		// region.
		assertEquals(2.35, paris.x, 0.0);
		assertEquals(48.85, paris.y, 0.0);
	}
	
	@Test
	public void projectGivesWebMercator()
	{
		GeoPoint point = GeoEllipsoid.project(new GeoPoint(180, 45));
		// Longitude 180 maps to half the Web Mercator world width, pi times 6378137 m.
		assertEquals(20037508.342789244, point.x, 1e-6);
		assertEquals(5621521.486192066, point.y, 1e-6);
	}
}
