/*
 * Plain holder for the names and codes of a resolved place and its road.
 */
package com.weltedex.cache;

public class GeoCode {
   public String provinceName, cityName, areaName, roadName, roadLevel, addressDescript; 
   public String provinceCode, cityCode, areaCode;
}
