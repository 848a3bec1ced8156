/*
 * Groups several GeoLineString objects so they can be parsed together, written as one
 * MULTILINESTRING WKT, and searched for the nearest distance to a point.
 */
package com.weltedex.cache;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoMultiLineString extends GeoObject
{
	ArrayList lineStringList = new ArrayList();
	
	public static GeoMultiLineString fromArrayList(ArrayList value)
	{
		GeoMultiLineString result = new GeoMultiLineString();
		
		int count = value.size();
		for (int i = 0; i < count; i ++)
		{		
			// Each element's toString() must be a flat comma list of alternating x and y values,
			// as GeoLineString.fromString expects.
			GeoLineString lineString = GeoLineString.fromString(value.get(i).toString());
			result.add(lineString);
		}
		
		return result;
	}
	
	public static GeoMultiLineString fromWKT(String value)
	{
		GeoMultiLineString result = new GeoMultiLineString();
		
		// 16 is the length of "MULTILINESTRING(". The non-greedy pattern then picks out each
		// parenthesised group, so "((0 0,1 1),(2 2,3 3))" gives "(0 0,1 1)" and "(2 2,3 3)".
		String elements = value.substring(16, value.length() - 1);
		String regex = "\\(.*?\\)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(elements);
		while (matcher.find())
		{
			// Prefixing "LINESTRING" rebuilds text whose first 11 characters GeoLineString.fromWKT
			// can strip.
			GeoLineString lineString = GeoLineString.fromWKT("LINESTRING" + matcher.group(0));
			result.add(lineString);
		}
		
		return result;	
	}
	
	public void add(GeoLineString lineString)
	{
		lineStringList.add(lineString);
	}
	
	public String toWKT()
	{
		String result = "MULTILINESTRING(";
		
		int lineStringcount = lineStringList.size();
		for (int i = 0; i < lineStringcount; i ++)		
		{
			GeoLineString lineString = (GeoLineString)lineStringList.get(i);
			String subResult = "";
			int vertexCount = lineString.numVertex();				
			// Line strings with no vertices add nothing to the output.
			if (vertexCount > 0)
			{
				subResult = "(";
				for (int j = 0; j < vertexCount; j ++)
				{				
					GeoPoint vertex = lineString.getVertex(j);
					if (j != vertexCount - 1)
						subResult += vertex.x + " " + vertex.y + ",";
					else
						subResult += vertex.x + " " + vertex.y;
				}
				subResult += ")";
				if (i != lineStringcount - 1)
					result += subResult + ",";
				else
					result += subResult;
			}				
		}		
		result += ")";
		
		return  result;
	}
	
	public double getClosestDistance(GeoPoint point)
	{
		// Keeps the minimum over all line strings; with an empty list, 1000000 is returned.
		double distance = 1000000;
		int lineStringcount = lineStringList.size();
		for (int i = 0; i < lineStringcount; i ++)		
		{
			GeoLineString lineString = (GeoLineString)lineStringList.get(i);	
			double temp = lineString.getClosestDistance(point);
			if (temp - distance < 0.0000001)
				distance = temp;
		}
		return distance;
	}
}
