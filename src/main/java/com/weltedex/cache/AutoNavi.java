/*
 * Calls two HTTP JSON services with plain GET requests and flattens the answers into untyped
 * lists. Reverse geocoding turns a coordinate into pairs of road name and level. Traffic search
 * turns a city code and road name into groups of coordinates, status, speed and road. Each call
 * signs its URL with the shared static key, fetches the URL through getData and parses the reply
 * with org.json. It returns whatever was collected before any failure.
 */
package com.weltedex.cache;

import com.weltedex.common.MD5Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoNavi {
	/**
	 * Only hashed into signatures, after an "@"; channel, by contrast, is sent as a query
	 * parameter.
	 */
	public static String key = "YOUR_AUTONAVI_KEY";
	public static String channel = "YOUR_AUTONAVI_CHANNEL";
	
	/**
	 * get return data from url
	 * @param  url 请求地址
	 * @return 通过HTTP GET得到的数据
	 */	
	public static String getData(String url) {
		String data = ""; 
		String block = "";
        // readLine strips line terminators, so lines are joined with no separator. A failure
        // leaves data as what was read so far, often "". New JSONObject then throws on that text,
        // so the callers end with an empty list.
        try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), "utf-8")) {
			BufferedReader buffer = new BufferedReader(reader);
			while((block = buffer.readLine()) != null) {
				data += block;
			}
		} 
        catch (Exception e) {
        	e.printStackTrace();
		} 
	   return data;
	}
	
	/**
	 * search road info using autonavi restful api
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @return ArrayList
	 */	
	public static ArrayList invokeReGeocoding(String longitude, String latitude) {
		ArrayList result  = new ArrayList();
		// Longitude, latitude, "@" and the key are hashed with no separators; e.g. "116.3" and
		// "39.9" give "116.339.9@" followed by the key.
		String sign = MD5Util.md5(longitude + latitude +  "@" + key);
		String url = "http://telematics.autonavi.com/ws/mapapi/geo/reversecode?longitude=" + longitude + "&latitude=" + latitude + "&output=json" + "&channel=" + channel + "&sign=" + sign;
        try {
        	String data = getData(url);
			JSONObject jsonObject = new JSONObject(data);
	    	JSONObject json = jsonObject.getJSONObject("ats");		
	    	if(json != null) {
	    		// org.json getters throw JSONException for a missing key rather than return null.
	    		// An absent ats, road_list or road therefore lands in the catch below, with the
	    		// list holding alternating name and level strings added so far.
	    		JSONArray jsonArray = json.getJSONObject("road_list").getJSONArray("road");	
	    		int count = jsonArray.length();
	    		for(int i = 0; i < count; i++) {
	    			result.add(jsonArray.getJSONObject(i).getString("name"));
	    			result.add(jsonArray.getJSONObject(i).getString("level"));
	    		}	
	    		
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Appends exactly four entries per road: a list of every item's coors string, then status,
	 * speed and road from the last item, since the loop overwrites them. E.g. three items yield a
	 * three-element list and the third item's values; no items yield an empty list and three empty
	 * strings.
	 */
	private static void insertItem(JSONArray itemArray, ArrayList result) {
		String speed = "";
		String status = "";
		String road = "";
		final  int  countItem = itemArray.length();
		ArrayList multiLineString = new  ArrayList();
		for(int j = 0; j < countItem; j++) {
			multiLineString.add(itemArray.getJSONObject(j).getString("coors"));
			status = itemArray.getJSONObject(j).getString("@status");
			speed = itemArray.getJSONObject(j).getString("@speed");
			road = itemArray.getJSONObject(j).getString("@road");
		}
		result.add(multiLineString);
		result.add(status);
		result.add(speed);
		result.add(road);
	}
	
	/**
	 * search  traffic info using autonavi restful api
	 * @param cityCode city code
	 * @param roadName 道路名
	 * @return ArrayList
	 */	
	public static ArrayList invokeTrafficInfomation(String cityCode, String roadName) {
		
		ArrayList result = new ArrayList();
		String type = "8";
		// The road name is hashed raw but sent URL-encoded, and type is always 8.
		String sign = MD5Util.md5(cityCode + type + roadName + "@" + key);	
		try {
			String url = "http://telematics.autonavi.com/ws/mapapi/trafficinfo/search_lines?city=" + cityCode + "&output=json" + "&type=" + type + "&name=" + URLEncoder.encode(roadName, "utf-8") + "&fuzzy=1&"  + "channel=" + channel + "&sign=" + sign;
			String data = getData(url);
			JSONObject jsonObject = new JSONObject(data);
			boolean ok = jsonObject.getJSONObject("ats").getBoolean("result");
			if (ok) {
				JSONObject json = jsonObject.getJSONObject("ats").getJSONObject("traffic_list");
				if(json != null) {
			    	// trafficinfo is an array when several roads match; getJSONArray throws
			    	// JSONException when it is a single object, and the handler reads that object
			    	// instead.
			    	try { // 有多条路时
			    		
						JSONArray infoArray = json.getJSONArray("trafficinfo");
						int infoCount = infoArray.length();
			    		for(int i = 0; i < infoCount; i++) {
			    			JSONArray itemArray = infoArray.getJSONObject(i).getJSONObject("items").getJSONArray("item");
			    			insertItem(itemArray, result);
			    		}
					} catch (JSONException e) { // 只有一条路
						JSONArray itemArray = json.getJSONObject("trafficinfo").getJSONObject("items").getJSONArray("item");
						insertItem(itemArray, result);
					}
	    		
				}	    	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
   }
}
