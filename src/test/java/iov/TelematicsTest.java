/*
 * Tests Telematics end to end against the local traffic database and AutoNavi. A second
 * GeoDataSource seeds and reads the r310000 road table directly. Before each test the cached
 * status, speed and time stamp columns are cleared, so a traffic lookup starts with nothing cached
 * unless the test writes a row itself.
 */
package iov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltedex.cache.GeoDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TelematicsTest
{
	private static final long EXPIRE = 60000;
	private static final String FAILD = "{\"status\" : \"faild\"";
	private static final GeoDataSource database = new GeoDataSource("127.0.0.1", "5432", "traffic", "postgres", "<password>", 0);
	private final Telematics telematics = new Telematics("127.0.0.1", "5432", "traffic", "postgres", "<password>", 100.0, EXPIRE, 0);
	
	/**
	 * Returns null for statements without a result set, such as updates. Otherwise it reads only
	 * the first row and joins its first three columns with commas.
	 */
	private static String execute(String sql) throws SQLException
	{
		try (Connection connection = database.getConnection(); Statement s = connection.createStatement())
		{
			if (!s.execute(sql))
				return null;
			ResultSet r = s.getResultSet();
			r.next();
			// A SQL null stamp reads as 0 through getLong, and a null text column appears as the
			// word null.
			return r.getString(1) + "," + r.getString(2) + "," + r.getLong(3);
		}
	}
	
	@BeforeEach
	public void clearTraffic() throws SQLException
	{
		// Clearing every row keeps values written by one test from serving as a cache hit in
		// another.
		execute("update r310000 set status=null, speed=null, time_stamp=null");
	}
	
	@Test
	public void mainPrintsThreeAnswersPerVisit()
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			// Standard input supplies a visit count of 1. The last four printed lines should be
			// the prompt followed by three succeed answers.
			System.setIn(new ByteArrayInputStream("1\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			Telematics.main(new String[0]);
		}
		finally
		{
			// Restoring the streams in finally keeps later tests on the real console even if main
			// throws.
			System.setIn(in);
			System.setOut(out);
		}
		String[] lines = printed.toString(StandardCharsets.UTF_8).split("\n");
		assertEquals("访问次数:", lines[lines.length - 4]);
		for (int i = lines.length - 3; i < lines.length; i ++)
			assertTrue(lines[i].startsWith("{\"status\" : \"succeed\""), lines[i]);
	}
	
	@Test
	public void regeocodingFindsTheNearestRoadOfTheArea()
	{
		assertEquals("{\"status\" : \"succeed\", \"result\" : {\"roadName\" : \"蔡伦路\",\"roadLevel\" : \"44000\",\"areaCode\" : \"310115\","
				+ "\"cityCode\" : \"310100\",\"addressDescript\" : \"上海市,上海市,浦东新区\"}}", telematics.regeocoding("121.586409", "31.189084"));
		// in no area
		assertTrue(telematics.regeocoding("116.4", "39.9").startsWith(FAILD));
		// in 江苏省, which has no road layer
		assertTrue(telematics.regeocoding("120.98", "31.38").startsWith(FAILD));
	}
	
	@Test
	public void trafficIsAnsweredFromTheTableWithinExpireAndRefreshedAfter() throws SQLException
	{
		long now = System.currentTimeMillis();
		// Status 3 and speed 7 differ from the 2 and 25 that AutoNavi gives, so a matching answer
		// proves it came from the table.
		execute("update r310000 set status=3, speed=7, time_stamp=" + now + " where name_chn='蔡伦路'");
		assertEquals("{\"status\" : \"succeed\", \"result\" : {\"roadStatus\" : \"3\",\"roadSpeed\" : \"7\"}}", telematics.trafficInfomation("310000", "蔡伦路"));
		
		// A stamp two expiry periods old must trigger a refresh from AutoNavi, which rewrites the
		// row with a new stamp.
		execute("update r310000 set time_stamp=" + (now - 2 * EXPIRE) + " where name_chn='蔡伦路'");
		assertEquals("{\"status\" : \"succeed\", \"result\" : {\"roadStatus\" : \"2\",\"roadSpeed\" : \"25\"}}", telematics.trafficInfomation("310000", "蔡伦路"));
		String[] row = execute("select status, speed, time_stamp from r310000 where name_chn='蔡伦路'").split(",");
		assertEquals("2,25", row[0] + "," + row[1]);
		assertTrue(Long.parseLong(row[2]) >= now);
		
		// neither the table nor AutoNavi knows the road
		assertTrue(telematics.trafficInfomation("310000", "无名路").startsWith(FAILD));
		// no road table for the province of 苏州市
		assertTrue(telematics.trafficInfomation("320500", "蔡伦路").startsWith(FAILD));
		
		// AutoNavi knows no speed of 张江路: the empty speed is cached as it is
		assertEquals("{\"status\" : \"succeed\", \"result\" : {\"roadStatus\" : \"0\",\"roadSpeed\" : \"\"}}", telematics.trafficInfomation("310000", "张江路"));
		row = execute("select status, speed, time_stamp from r310000 where name_chn='张江路'").split(",");
		// The row reads "0,,stamp", and splitting on commas leaves an empty speed at index 1.
		assertEquals("0,", row[0] + "," + row[1]);
		assertTrue(Long.parseLong(row[2]) >= now);
	}
	
	@Test
	public void mapServiceJoinsRegeocodingAndTraffic()
	{
		assertEquals("{\"status\" : \"succeed\", \"result\" : {\"roadName\" : \"蔡伦路\",\"roadLevel\" : \"44000\",\"areaCode\" : \"310115\","
				+ "\"cityCode\" : \"310100\",\"addressDescript\" : \"上海市,上海市,浦东新区\",\"roadStatus\" : \"2\",\"roadSpeed\" : \"25\"}}",
				telematics.mapService("121.586912", "31.188113"));
	}
}
