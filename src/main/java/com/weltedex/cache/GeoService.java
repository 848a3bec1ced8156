/*
 * Turns a location into an address and road through one GeoDataSource, and looks up traffic for a
 * road. mapService chains the two lookups and fills a single GeoCode and GeoTraffic passed in by
 * the caller. Each step reports failure by returning false.
 */
package com.weltedex.cache;

import java.util.ArrayList;
import java.util.Properties;

public class GeoService
{
	private String host = "127.0.0.1";
	private String port = "5432";
	private String database = "traffic";
	private String user = "postgres";
	private String password =  "<password>";
	private double radius = -1.0;;
	private long expire = 60000;
	private int max_active = 100;
	
    private Properties properties = null;
	private GeoDataSource dataSource = null;
	
	public GeoService(String host, String port, String database, String user, String password, double radius, long expire, int max_active)
	{
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
		this.radius = radius;
		this.expire = expire;
		this.max_active = max_active;
		// The data source is built once here and shared by every call on this instance.
		dataSource = new GeoDataSource(this.host, this.port, this.database, this.user, this.password, this.max_active);
	}
	
	public boolean regeocodingImplement(GeoDataSource dataSource, GeoPoint location, GeoCode geocode)
	{
		ArrayList area = dataSource.getArea(location);
		// A non-empty result must have at least six entries. Indices 0 and 1 are area name and
		// code, 2 and 3 province, and 4 and 5 city.
		if (area.size() == 0)
		{
			return false;
		}
		
		geocode.provinceName = area.get(2).toString();
		geocode.provinceCode = area.get(3).toString();
		geocode.cityName = area.get(4).toString();
		geocode.cityCode = area.get(5).toString();
		geocode.areaName = area.get(0).toString();
		geocode.areaCode = area.get(1).toString();
		// The configured radius bounds the road search. On failure, the area fields already copied
		// into geocode stay set.
		ArrayList road = dataSource.getProvinceRoad(geocode.provinceCode, location, this.radius);
		if (road == null)
		{ 
			return false;
		}
		if (road.size() == 0)
		{			
			return false;
		}
		geocode.roadName = road.get(0).toString();
		geocode.roadLevel = road.get(1).toString();
		geocode.addressDescript = geocode.provinceName + "," + geocode.cityName + "," + geocode.areaName;
		return true;
	}
	
	public boolean regeocoding(GeoPoint location, GeoCode geocode)
	{
		boolean result = regeocodingImplement(this.dataSource, location, geocode);
		return result;
	}
	
	public boolean trafficInfomationImplement(GeoDataSource dataSource, GeoCode geocode, GeoTraffic traffic)
	{	
		// derive the province code from the first two digits of the city code
		if (geocode.provinceCode == null || geocode.cityCode != null)
		{
			// For example, city code "310100" gives "31" plus "0000", which is "310000".
			geocode.provinceCode = geocode.cityCode.substring(0,2)+"0000";
		}
		
		// The expire value is passed through to the lookup. A non-empty result holds status at
		// index 0 and speed at index 1.
		ArrayList info = dataSource.getTrafficInfomation(geocode.provinceCode, geocode.cityCode, geocode.roadName, this.expire);
		if (info.size() == 0)
		{
			return false;
		}
		traffic.roadStatus = info.get(0).toString();
		traffic.roadSpeed = info.get(1).toString();
		return true;
	}
	
	public boolean trafficInfomation(GeoCode geocode, GeoTraffic traffic)
	{
		boolean result = trafficInfomationImplement(this.dataSource, geocode, traffic);
		return result;
	}
	
	public boolean mapService(GeoPoint location, GeoCode geocode, GeoTraffic traffic)
	{
		boolean ret = regeocodingImplement(this.dataSource, location, geocode);
		// Traffic is fetched only after a successful reverse geocode, using the province code,
		// city code and road name it filled in.
		if (ret)
			ret = trafficInfomationImplement(this.dataSource, geocode, traffic);
		return ret;
	}
}
