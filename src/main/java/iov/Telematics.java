/*
 * Wraps GeoService behind string inputs and JSON-shaped string outputs. Each call parses
 * coordinates or codes into fresh GeoCode and GeoTraffic objects, runs the matching service call,
 * and concatenates a status and the resulting fields. Fields that were never filled print as the
 * text null inside quotes. main exercises all three services in a loop driven by a count read from
 * standard input.
 */
package iov;

import com.weltedex.cache.GeoCode;
import com.weltedex.cache.GeoPoint;
import com.weltedex.cache.GeoService;
import com.weltedex.cache.GeoTraffic;

import java.util.Scanner;

public class Telematics
{
	private String host = "127.0.0.1";
	private String port = "5432";
	private String database = "traffic";
	private String user = "postgres";
	private String password = "<password>";
	private double radius = -1.0;;
	private long expire = 60000;
	private int max_active = 100;
	
	private GeoService service = null;
	
	public Telematics(String host, String port, String database, String user, String password, double radius, long expire, int max_active)
	{	
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
		this.radius = radius;
		this.expire = expire;
		this.max_active = max_active;
		
		// One GeoService is built here and reused by every request, so all calls share its data
		// source.
		service = new GeoService(this.host, this.port, this.database, this.user, this.password, this.radius, this.expire, this.max_active);
	}
	
	/**
	 *	regeocoding服务,输入数据为经纬度,返回该经纬度对应的基础地址数据
	 */
	public String regeocoding(String longitude, String latitude)
	{	
		String result = "";
		// Longitude becomes x and latitude becomes y. A non-numeric string throws
		// NumberFormatException before any lookup.
		GeoPoint location = new GeoPoint(Double.valueOf(longitude), Double.valueOf(latitude));
		GeoCode geocode = new GeoCode();
		
		boolean ret = service.regeocoding(location, geocode);
		// The field list below is written on both success and failure, so a failed lookup still
		// returns every key.
		if (ret)
			result += "{\"status\" : \"succeed\", \"result\" : {";
		else 
			result += "{\"status\" : \"faild\", \"result\" : {";
		
		result += "\"roadName\" : \"" + geocode.roadName + "\",";
		result += "\"roadLevel\" : \"" + geocode.roadLevel + "\",";
		result += "\"areaCode\" : \"" + geocode.areaCode + "\",";
		result += "\"cityCode\" : \"" + geocode.cityCode + "\",";
		result += "\"addressDescript\" : \"" + geocode.addressDescript + "\"";
		
		result += "}}";
		return result;
	}
	
	/**
	 * Traffic服务,输入数据为cityCode、roadName,返回该cityCode、roadName对应的道路状态数据
	 */
	public String trafficInfomation(String code, String name)
	{
		String result = "";
		GeoCode geocode = new GeoCode();
		// Only city code and road name are set here; the service derives the province code from
		// them.
		geocode.cityCode = code;
		geocode.roadName = name;
		GeoTraffic traffic = new GeoTraffic();
		
		boolean ret = service.trafficInfomation(geocode, traffic);
		if (ret)
			result += "{\"status\" : \"succeed\", \"result\" : {";
		else 
			result += "{\"status\" : \"faild\", \"result\" : {";
		
		result += "\"roadStatus\" : \"" + traffic.roadStatus + "\",";
		result += "\"roadSpeed\" : \"" + traffic.roadSpeed + "\"";
		
		result += "}}";
		return result;
	}
	
	/**
	 * map服务,输入数据为经纬度,返回该经纬度对应的地理坐标数据以及道路状态数据
	 * 该服务只做regeocoding服务和trafficInfomation服务的合并
	 */
	public String mapService(String longitude, String latitude)
	{
		String result = "";
		GeoPoint location = new GeoPoint(Double.valueOf(longitude), Double.valueOf(latitude));
		GeoCode geocode = new GeoCode();
		GeoTraffic traffic = new GeoTraffic();
		
		// Traffic fields stay unset when the reverse geocode fails, because the service skips the
		// traffic step in that case.
		boolean ret = service.mapService(location, geocode, traffic);
		if (ret)
			result += "{\"status\" : \"succeed\", \"result\" : {";
		else 
			result += "{\"status\" : \"faild\", \"result\" : {";
		
		result += "\"roadName\" : \"" + geocode.roadName + "\",";
		result += "\"roadLevel\" : \"" + geocode.roadLevel + "\",";
		result += "\"areaCode\" : \"" + geocode.areaCode + "\",";
		result += "\"cityCode\" : \"" + geocode.cityCode + "\",";
		result += "\"addressDescript\" : \"" + geocode.addressDescript + "\",";
		result += "\"roadStatus\" : \"" + traffic.roadStatus + "\",";
		result += "\"roadSpeed\" : \"" + traffic.roadSpeed + "\"";
		
		result += "}}";
		return result;
	}
	
	public static void main(String[] arg)
	{
		String host = "127.0.0.1";
		String port = "5432";
		String database = "traffic";
		String user = "postgres";
		String password = "<password>";
		double radius = 100.0;
		long expire = 60000;
		int max_active = 100;
		
		Telematics telematics = new Telematics(host, port, database, user, password, radius, expire, max_active);
		
		Scanner sc = new Scanner(System.in);
		System.out.println("访问次数:");
		// The number read here sets how many rounds of the three fixed requests below are run.
		int count = sc.nextInt();
		for (int i = 0; i < count; i ++)
		{		
			// Each round prints one combined, one reverse-geocode and one traffic response.
			System.out.println(telematics.mapService("121.586912", "31.188113"));
			System.out.println(telematics.regeocoding("121.586409", "31.189084"));
			System.out.println(telematics.trafficInfomation("310000","蔡伦路"));
		}
	}
}
