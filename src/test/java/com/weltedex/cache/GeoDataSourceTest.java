/*
 * Runs GeoDataSource against a local PostGIS database named traffic, checking province and city
 * lookup for a Pudong point and nearest-road lookup within a radius. A scratch table r990000
 * copies the columns of r310000 with no rows, then receives two lines so the test can show that an
 * unnamed road is passed over.
 */
package com.weltedex.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

public class GeoDataSourceTest
{
	private static final GeoPoint pudong = new GeoPoint(121.586912, 31.188113);
	
	private static GeoDataSource open(int max_active)
	{
		return new GeoDataSource("127.0.0.1", "5432", "traffic", "postgres", "<password>", max_active);
	}
	
	@Test
	public void provinceAndCityThroughPlainJdbcAndThePool()
	{
		// Each lookup is repeated with a max_active of 0 and of 2, so both ways of obtaining
		// connections must give the same answers.
		for (int max_active : new int[] {0, 2})
		{
			GeoDataSource dataSource = open(max_active);
			assertEquals(List.of("上海市", "310000"), dataSource.getProvince(pudong));
			assertEquals(List.of("上海市", "310100"), dataSource.getCity(pudong));
		}
	}
	
	@Test
	public void nearestProvinceRoadByBufferAndByNearestNeighbour() throws SQLException
	{
		GeoDataSource dataSource = open(0);
		// 哈雷路 lies in the 100 m buffer too, but farther
		assertEquals(List.of("蔡伦路", "44000"), dataSource.getProvinceRoad("310000", pudong, 100.0));
		// Finding no road within the radius gives null, while a province without a road table
		// gives an empty list.
		assertNull(dataSource.getProvinceRoad("310000", pudong, 10.0));
		// radius 0: the nearest road at any distance
		assertEquals(List.of("哈雷路", "45000"), dataSource.getProvinceRoad("310000", new GeoPoint(121.5935, 31.1905), 0.0));
		// an unnamed road closer than the nearest named one does not take its place
		String point = "'SRID=3857;" + GeoEllipsoid.project(GeoEllipsoid.encryptCoord(pudong)).toWKT() + "'::geometry";
		try (Connection connection = dataSource.getConnection(); Statement s = connection.createStatement())
		{
			s.execute("drop table if exists r990000; create table r990000 as select * from r310000 where false");
			// The named road runs 200 m wide, 50 m north of the point; the unnamed one runs 10 m
			// north. The named road must still win.
			s.execute("insert into r990000 (name_chn, roadclass, geom) values ('远路', '44000', ST_Multi(ST_MakeLine(ST_Translate(" + point + ", -100, 50), ST_Translate(" + point
					+ ", 100, 50)))), (null, null, ST_Multi(ST_MakeLine(ST_Translate(" + point + ", -100, 10), ST_Translate(" + point + ", 100, 10))))");
		}
		assertEquals(List.of("远路", "44000"), dataSource.getProvinceRoad("990000", pudong, 100.0));
		// no road layer
		assertEquals(List.of(), dataSource.getProvinceRoad("320000", new GeoPoint(120.98, 31.38), 100.0));
	}
}
