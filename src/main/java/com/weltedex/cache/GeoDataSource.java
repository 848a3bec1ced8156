/*
 * Answers location queries from a PostGIS database. It finds the province, city and area polygons
 * that contain a point, and the road nearest a point in a per-province table named "r" plus the
 * province code. It also returns cached road traffic, refreshed from AutoNavi once older than a
 * given age. Every query borrows a connection from getConnection and closes it in a finally block.
 * getConnection uses a Tomcat JDBC pool when max_active is positive and a new DriverManager
 * connection otherwise. Points pass through GeoEllipsoid.project to match SRID 3857 in the SQL.
 * All public methods are synchronized on the instance, so queries on one object run one at a time.
 */
package com.weltedex.cache;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class GeoDataSource {
   private String host;
   private String port;
   private String database;
   private String user;
   private String password;
   private int max_active;
   /**
    * Stays null when max_active is zero or negative, and getConnection then never touches it.
    */
   private DataSource datasource = null;
   
   /**
    * database connection information
    * @param host 数据库地址
    * @param port 数据库端口 
    * @param database 数据库名称
    * @param user 用户名称
    * @param max_active 最大连接线程个数
    */	
   public GeoDataSource(String host, String port, String database, String user, String password, int max_active) {
	   this.host = host;
	   this.port = port;
	   this.database = database;
	   this.user = user;
	   this.password = password;
	   this.max_active = max_active;
	   // Connections are checked with SELECT 1 when borrowed, at most once per 30 s. An eviction
	   // run every 30 s may drop connections idle for 30 s. Ten connections open at start, and any
	   // held past 1000 s are reclaimed and logged as abandoned.
	   if (this.max_active > 0) {
		   System.out.print("Create database pool ...\n");
		   PoolProperties p = new PoolProperties();
		   p.setUrl("jdbc:postgresql://" + this.host + ":" + this.port + "/" + this.database);
		   p.setDriverClassName("org.postgresql.Driver");
		   p.setUsername(this.user);
		   p.setPassword(this.password);
		   p.setJmxEnabled(true);
		   p.setTestWhileIdle(false);
		   p.setTestOnBorrow(true);
		   p.setValidationQuery("SELECT 1");
		   p.setTestOnReturn(false);
		   p.setValidationInterval(30000);
		   p.setTimeBetweenEvictionRunsMillis(30000);
		   p.setMaxActive(this.max_active);
		   p.setInitialSize(10);
		   p.setMaxWait(-1);
		   p.setRemoveAbandonedTimeout(1000);
		   p.setMinEvictableIdleTimeMillis(30000);
		   p.setMaxIdle(this.max_active);
		   p.setLogAbandoned(true);
		   p.setRemoveAbandoned(true);
		   // StatementFinalizer closes statements still open when a connection is returned;
		   // ConnectionState tracks connection settings across borrows.
		   p.setJdbcInterceptors("org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;" + "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
		   this.datasource = new DataSource();
		   this.datasource.setPoolProperties(p);
	   }
   } 
   
   
   /**
    * 获取当前可以使用的连接
    * @return 数据库连接
    */	
   public synchronized Connection getConnection() {
	   
	   Connection connection = null;
	   if (this.max_active <= 0) {
		   try {
			   // Loading the driver class registers it with DriverManager before the first
			   // connect.
			   Class.forName("org.postgresql.Driver");
		   } 
		   catch (ClassNotFoundException e) {
			   System.out.println("Where is your PostgreSQL JDBC Driver? Include in your library path!");
			   e.printStackTrace();
			   return null;
		   }	 
		   try {
			   connection = DriverManager.getConnection("jdbc:postgresql://" + this.host + ":" + this.port + "/" + this.database,
				                                                      this.user,  this.password);
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
			   return null;
		   }
	   } 
	   else {
		   try {
			   connection = this.datasource.getConnection();
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
			   return null;
		   }
	   }
	   
	   return connection;
   }   
   
   /**
    * 在当前数据库省的表中通过点查到对应的省区域
    * @param point 设备的经纬度
    * @return 省名，省地区编码
    */ 
   public synchronized ArrayList getProvince(GeoPoint point) {		
	   // Each containing polygon adds a name and code pair in row order, so no match gives an
	   // empty list and overlapping polygons give several pairs.
	   GeoPoint projectPoint = GeoEllipsoid.project(point);
	   String sql = "select name_chn, code from provinces where ST_Contains(geom, ST_GeomFromText(";
	   sql += "'" + projectPoint.toWKT() + "', 3857)) = true";
	   ArrayList result = new ArrayList();
	   
	   Connection connection = this.getConnection();	
	   try {
		   Statement s = connection.createStatement();
		   ResultSet r = s.executeQuery(sql);
		   while (r.next()) {
			   result.add(r.getString(1));
			   result.add(r.getString(2));
		   } 
		   r.close();
		   s.close();
		   
	   } 
	   catch (SQLException e) {
		   e.printStackTrace();
	   }
	   finally {
		   try {
			   if (connection != null) {
				   connection.close();
			   }
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }
	   }
		
	   return result;
   }
   
   /**
    * 在当前数据库市的表中通过点查到对应的市区域
    * @param point 设备的经纬度
    * @return 市名，市地区编码
    */ 
   public synchronized ArrayList getCity(GeoPoint point) {	
	   // Same flow and result shape as getProvince, against the cities table.
	   GeoPoint projectPoint = GeoEllipsoid.project(point);
	   String sql = "select name_chn, code from cities where ST_Contains(geom, ST_GeomFromText(";
	   sql += "'" + projectPoint.toWKT() + "', 3857)) = true";
	   ArrayList result = new ArrayList();
	   
	   Connection connection = this.getConnection();
	   try {
		   Statement s = connection.createStatement();
		   ResultSet r = s.executeQuery(sql);
		   while( r.next() ) {
			   result.add(r.getString(1));
			   result.add(r.getString(2));
		   }
		   r.close();
		   s.close();
		   
	   } 
	   catch (SQLException e) {
		   e.printStackTrace();
	   }
	   finally {
		   try {
			   if (connection != null) {
				   connection.close();
			   }
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }
	   }
		
	   return result;
   }
   
   /**
    * 在当前数据库区的表中通过点查到对应的区域
    * 这个函数会被用在逆地址解析中
    * @param point 设备的经纬度
    * @return 区名，区地区编码,所属省份名称，所属省份编码，所属城市名称，城市编码
    */   
   
   public synchronized ArrayList getArea(GeoPoint point) {	
	   // Each matching area adds six strings in select order: area name and code, then its
	   // province name and code, then its city name and code.
	   GeoPoint projectPoint = GeoEllipsoid.project(point);
	   String sql = "select name_chn, code, province_name_chn, province_code, city_name_chn, city_code from areas where ST_Contains(geom, ST_GeomFromText(";
	   sql += "'" + projectPoint.toWKT() + "', 3857)) = true";
	   ArrayList result = new ArrayList();
	   
	   Connection connection = this.getConnection();
	   try {
		   Statement s = connection.createStatement();
		   
		   ResultSet r = s.executeQuery(sql);
		   while (r.next()) {
			   result.add(r.getString(1));
			   result.add(r.getString(2));
			   result.add(r.getString(3));
			   result.add(r.getString(4));
			   result.add(r.getString(5));
			   result.add(r.getString(6));
		   }
		   
		   r.close();
		   s.close();
	   } 
	   catch (SQLException e) {
		   e.printStackTrace();
	   }
	   finally {
		   try {
			   if (connection != null) {
			     connection.close();
			   }
		     } 
		     catch (SQLException e) {
			     e.printStackTrace();
		     }
	     }
		
	     return result;
     }
   
   /**
    * 在当前数据库省的表中通过点查到对应的省道路线
    * @param provinceCode 省的编码
    * @param point 设备的经纬度
    * @return 省道名称，省道等级
    */ 
   public synchronized ArrayList getProvinceRoad(String provinceCode, GeoPoint point, double searchDistance) {
		
	   // Returns an empty list when the province has no road table. Returns null when the table
	   // exists but no row was counted or the query failed. Otherwise returns a name and level
	   // pair.
	   ArrayList result = null;	
	   // The point is shifted by encryptCoord before projection; the province, city and area
	   // lookups project the raw point.
	   GeoPoint encryptCoord = GeoEllipsoid.project(GeoEllipsoid.encryptCoord(point));	
	   if (this.hasRoadLayer(provinceCode)) {
		   GeoPointBuffer buffer = new GeoPointBuffer(encryptCoord, searchDistance);
		   // e.g. provinceCode 110000 queries table r110000 for roads crossing a buffer of
		   // searchDistance around the point.
		   String sql = "select name_chn, roadclass, ST_AsText(geom) from r" + provinceCode + " where ST_Intersects(geom, ST_GeomFromText(";
		   sql += "'" + buffer.toWKT() + "', 3857)) = true";
		   
		   // Any searchDistance below 1e-7, negatives included, replaces the buffer query. The
		   // PostGIS <-> operator takes the 100 roads first in index distance order, ranks them by
		   // exact ST_Distance and keeps one.
		   if (searchDistance - 0.0 < 1.0e-7) { // an closest distance query is needed
			   String wkt = encryptCoord.toWKT();
			   sql = "WITH index_query AS (SELECT ST_Distance(geom, 'SRID=3857;" + wkt + "'::geometry) as dist" + ", name_chn, roadclass, " + "ST_AsText(geom) as shape FROM r" 
			         + provinceCode + " ORDER BY geom <-> 'SRID=3857;" + wkt + "'::geometry LIMIT 100)" + " SELECT name_chn, roadclass, shape FROM index_query ORDER BY dist limit 1";
		   }	   
	   		
		   Connection connection = this.getConnection();
		   try {
			   Statement s = connection.createStatement();
			   ResultSet r = s.executeQuery(sql);
			   String name = "";
			   String level = "";
			   String geom = "";
			   // Start value: only roads whose closest distance is below it, or within 1e-7 above
			   // it, can be chosen.
			   double distance = 1000000;
			   double closestDistance = 0;
			   int count = 0;
			   while(r.next()) {				
				 geom = r.getString(3);
				 GeoMultiLineString multiLineString = GeoMultiLineString.fromWKT(geom);		
				 closestDistance = multiLineString.getClosestDistance(encryptCoord);			 
				 // A later row at an equal distance replaces the earlier one. A closer row with a
				 // null name or class is skipped without being counted.
				 if (closestDistance - distance < 1.0e-7) {	
					 if (r.getString(1) == null || r.getString(2) == null) {
						 continue;
					 }
					 name = r.getString(1);
					 level = r.getString(2);
					 distance = closestDistance;
				 }
				 count++;
			   } 
 
			   // count grows for every row not skipped by the null check, including rows farther
			   // than the current best.
			   if(count > 0) {
				   result = new ArrayList();
				   result.add(name);
				   result.add(level);	 
			   }
			   r.close();
			   s.close();	
			   
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }
		   finally {
			   try {
				   if (connection != null) {
					   connection.close();
				   }
			   } 
			   catch (SQLException e) {
				   e.printStackTrace();
			   }
		   }
	   } 
	   else {
		   result = new ArrayList();
	   }	
	   
	   return result;
   }
   
   
   /**
    * 查看省道表是否存在
    * @param provinceCode 省的编码
    * @return 是否存在
    */
   
   public synchronized boolean hasRoadLayer(String provinceCode) {
	   boolean has = false;
	   int count = 0;	
	   // The table name is bound as a value and matched in pg_tables of the public schema.
	   // count(*) yields one row, and only a count of exactly 1 reports the table.
	   String sql = "select count(*) from pg_tables where schemaname='public' and tablename=?";
	   
	   Connection connection = this.getConnection();
       try {
    	   PreparedStatement s = connection.prepareStatement(sql);
    	   s.setString(1, "r" + provinceCode);
		   ResultSet r = s.executeQuery();
		   while( r.next() ) {
			   count = r.getInt(1);	
			   if (count == 1) {
				   has = true;
			   }
		   }
		   r.close();
		   s.close();	
	   } 
	   catch (SQLException e) {
		   e.printStackTrace();
	   }
       finally {
		   try {
			   if (connection != null) {
				   connection.close();
			   }
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }	
	   }
	   
	   return has;
   }
   
   /**
   * 从高德查询路况信息并且缓存
   * @param provinceCode 省的编码
   * @param cityCode 市的编码
   * @param roadName 道路名称
   */
	
  private synchronized ArrayList cacheAndUpdateRoad(String provinceCode, String cityCode, String roadName) {
	  // Returns an empty list when the service reports nothing. Otherwise returns status and speed
	  // of the first road group, which insertItem took from that group's last item.
	  ArrayList result = new ArrayList();
	  ArrayList traffic = AutoNavi.invokeTrafficInfomation(cityCode, roadName);
	  if (traffic.size() == 0) {
		  return result;	  
	  }
	  
	  // Indices 1 and 2 follow insertItem's layout of coordinates, status, speed and road per
	  // group.
	  String roadStatus = traffic.get(1).toString();
	  String roadSpeed = traffic.get(2).toString();
	  result.add(roadStatus);
	  result.add(roadSpeed);
	  // Epoch milliseconds, the unit getTrafficInfomation compares against expire.
	  long timeStamp = System.currentTimeMillis();
	  
	  Connection connection = this.getConnection();
      try {
		  // Every row with this name_chn is updated, so all rows of one road get the same status,
		  // speed and time.
		  String sql = "update r" + provinceCode + " set status=?, speed=?"
		               + ", time_stamp=" + String.valueOf(timeStamp) + " where name_chn=?";
    	  PreparedStatement s = connection.prepareStatement(sql);
    	  s.setString(1, roadStatus);
    	  s.setString(2, roadSpeed);
    	  s.setString(3, roadName);
		  s.execute();
		  s.close();	
	   } 
	   catch (SQLException e) {
		   e.printStackTrace();
	   }
       finally {
		   try {
			   if (connection !=  null) {
				   connection.close();
			   }
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }	
	   }
	  
	  return result;
  }
   
   /**
    * 在当前数据库中通过省道查到对应的实时路况信息
    * @param provinceCode 省的编码
    * @param cityCode 市的编码
    * @param roadName 道路名称
    * @param expire 高德地图路况信息重新请求时间间隔
    * @return 省道状态，速度
    */ 
	
   public synchronized ArrayList getTrafficInfomation(String provinceCode,  String cityCode, String roadName, long expire) {
	   
	   // Only the first row found for the road name is read.
	   ArrayList result = new ArrayList();
	   String sql = "select status, speed, time_stamp from r" + provinceCode + " where name_chn=?";
	   Connection connection = this.getConnection();
	   try {
		   PreparedStatement s = connection.prepareStatement(sql);
		   s.setString(1, roadName);
		   ResultSet r = s.executeQuery();

		   if (r.next()) {
			   long current = System.currentTimeMillis();			
		       // JDBC getLong returns 0 for SQL NULL, so a row never stamped counts as expired for
		       // any expire below the current time.
		       long timeStamp = r.getLong(3);
		       // expire is in milliseconds. With expire 300000 and a stamp 600000 ms old, 600000 >
		       // 300000, so the road is fetched again and rewritten.
		       if (current - timeStamp > expire) {
		    	   // cacheAndUpdateRoad locks the same instance, which this thread already holds,
		    	   // and borrows a second connection while this one is open.
		    	   result = cacheAndUpdateRoad(provinceCode, cityCode, roadName);
		       }
		       else {
		    	   result = new ArrayList();
				   result.add(r.getString(1));
				   result.add(r.getString(2));	   
		       }
		   }
		   else {
			   // A road missing from the table is fetched but never written, so every such call
			   // asks the service again.
			   ArrayList traffic = AutoNavi.invokeTrafficInfomation(cityCode, roadName);	
			   result = new ArrayList();
			   if (traffic.size() > 0) {
				   String roadStatus = traffic.get(1).toString();
				   String roadSpeed = traffic.get(2).toString();
				   result.add(roadStatus);
				   result.add(roadSpeed);
			   }
		   }
		   
		   r.close();
		   s.close();
	   } 
	   catch (SQLException e) {
		   System.out.println("Request Failed! Check output console");
		   e.printStackTrace();
	   }
	   finally {
		   try {
			   if (connection != null) {
				   connection.close();
			   }
		   } 
		   catch (SQLException e) {
			   e.printStackTrace();
		   }
	   }
		
	   return result;
 }
}
