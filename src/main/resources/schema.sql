-- Tables read and written by com.weltedex.cache.GeoDataSource, geometries in Web Mercator (SRID 3857)
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE provinces (name_chn varchar, code varchar, geom geometry(Polygon, 3857));
CREATE TABLE cities (name_chn varchar, code varchar, geom geometry(Polygon, 3857));
CREATE TABLE areas (name_chn varchar, code varchar, province_name_chn varchar, province_code varchar,
	city_name_chn varchar, city_code varchar, geom geometry(Polygon, 3857));

-- one road layer per province, named r + province code; status and speed as AutoNavi answers them,
-- time_stamp in milliseconds
CREATE TABLE r310000 (name_chn varchar, roadclass varchar, status varchar, speed varchar, time_stamp bigint,
	geom geometry(MultiLineString, 3857));
