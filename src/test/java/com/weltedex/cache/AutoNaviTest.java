/*
 * Checks the AutoNavi lookups for fixed Shanghai inputs. Reverse geocoding yields a flat list of
 * road-name and road-class pairs, nearest first, and the traffic lookup yields groups of geometry,
 * status, speed and road name.
 */
package com.weltedex.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class AutoNaviTest
{
	@Test
	public void reGeocodingListsTheNearestRoadsFirst()
	{
		assertEquals(List.of("蔡伦路", "44000", "哈雷路", "45000"), AutoNavi.invokeReGeocoding("121.5911", "31.1858"));
	}
	
	@Test
	public void trafficInfomationOfOneRoadAndOfSeveral()
	{
		ArrayList one = AutoNavi.invokeTrafficInfomation("310100", "蔡伦路");
		// Element 0 is the road geometry as a nested list, so only the remaining status, speed and
		// name are compared here.
		assertEquals(List.of("2", "25", "蔡伦路"), one.subList(1, one.size()));
		assertEquals("MULTILINESTRING((121.5909 31.18,121.5909 31.195))", GeoMultiLineString.fromArrayList((ArrayList)one.get(0)).toWKT());
		
		ArrayList several = AutoNavi.invokeTrafficInfomation("310000", "路");
		// Twelve entries are three roads of four entries each, so the names fall at indexes 3, 7
		// and 11.
		assertEquals(12, several.size());
		assertEquals(List.of("蔡伦路", "哈雷路", "张江路"), List.of(several.get(3), several.get(7), several.get(11)));
	}
}
