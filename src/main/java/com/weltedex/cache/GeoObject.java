/*
 * Common base for geometry types that can render themselves as WKT text.
 */
package com.weltedex.cache;

public abstract class GeoObject
{
	public abstract String toWKT();
}
