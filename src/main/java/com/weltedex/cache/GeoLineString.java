/*
 * Holds a polyline as an ordered list of GeoPoint vertices. It is built from a flat
 * comma-separated number list or from LINESTRING WKT, and written back as WKT. getClosestDistance
 * treats each pair of consecutive vertices as a segment and keeps the smallest distance found, in
 * the same units as the coordinates.
 */
package com.weltedex.cache;

import java.util.ArrayList;

public class GeoLineString extends GeoObject
{
	ArrayList vertexList = new ArrayList();
	
	public static GeoLineString fromString(String value)
	{
		GeoLineString result = new GeoLineString();
		
		// Values alternate x then y, so "1,2,3,4" yields vertices (1,2) and (3,4); an unpaired
		// trailing value is dropped because count rounds down.
		String[] axis = value.split(",");
		int count = axis.length / 2;
		for (int i = 0; i < count; i ++)
		{
			GeoPoint vertex = new GeoPoint(Double.valueOf(axis[2 * i]), Double.valueOf(axis[2 * i + 1]));
			result.addVertex(vertex);
		}
		
		return result;	
	}
	
	public static GeoLineString fromWKT(String value)
	{
		GeoLineString result = new GeoLineString();
		
		// 11 is the length of "LINESTRING(", so this strips that prefix and the closing
		// parenthesis, leaving text like "1 2,3 4".
		String elements = value.substring(11, value.length() - 1);
		String[] axis = elements.split(",");
		int count = axis.length;
		for (int i = 0; i < count; i ++)
		{
			String[] coord = axis[i].split(" ");
			GeoPoint vertex = new GeoPoint(Double.valueOf(coord[0]), Double.valueOf(coord[1]));
			result.addVertex(vertex);
		}
		
		return result;	
	}
	
	public double getClosestDistance(GeoPoint point)
	{
		GeoPoint current = point;
		// 1000000 is returned unchanged when there are fewer than two vertices or every candidate
		// is farther.
		double distance = 1000000;
		int count = vertexList.size();
		for (int i = 0; i < count - 1; i ++)
		{
			GeoPoint start = (GeoPoint)vertexList.get(i);
			GeoPoint end = (GeoPoint)vertexList.get((i + 1));
			GeoVector stoc = current.subtract(start);
			GeoVector stoe = end.subtract(start);
			
			double stocl = stoc.length();
			double stoel = stoe.length();
			GeoVector etoc = current.subtract(end);
			GeoVector etos = start.subtract(end);
			double etocl = etoc.length();
			double stoceDot = stoc.dotProduct(stoe);
			double etocsDot = etoc.dotProduct(etos);
			
			// the point projects onto the segment: use the perpendicular distance
			if (stoceDot - 0.0 > -0.0000001 && etocsDot - 0.0 > -0.0000001)
			{
				// Removes the projection onto the segment direction, leaving the perpendicular
				// offset; for segment (0,0)-(2,0) and point (1,1) this gives (1,1)-(1,0), length
				// 1.
				double temp = stoc.subtract(stoe.normal().product(stoceDot / stoel)).length();
				if (temp - distance < 0.0000001)
					distance = temp;
			}
			
			if (stocl - distance < 0.0000001)
				distance = stocl;
			
			// Each loop already tests its start vertex, so the end vertex is needed only on the
			// last segment, to cover the final vertex.
			if (i == count - 2 && etocl - distance < 0.0000001)
				distance = etocl;
		}
		
		return distance;
	}
	
	public void addVertex(GeoPoint vertex)
	{	
		vertexList.add(vertex);
	}
	
	public int numVertex()
	{
		return vertexList.size();
	}
	
	public GeoPoint getVertex(int idx)
	{
		return (GeoPoint)vertexList.get(idx);
	}
	
	public String toWKT()
	{
		String result = "LINESTRING(";
		int count = vertexList.size();
		for (int i = 0; i < count; i ++)		
		{
			GeoPoint vertex = (GeoPoint)vertexList.get(i);
			if (i != count - 1)
				result += vertex.x + " " + vertex.y + ",";
			else
				result += vertex.x + " " + vertex.y;
		}
		result += ")";
		return  result;
	}
}
