-- Stand-in for the vendor's national boundary and road data, which cannot be had here:
-- a few boxes for boundaries (WGS-84) and a few roads around Zhangjiang, Shanghai (GCJ-02),
-- stored in Web Mercator (SRID 3857). Loaded by stubs/start.sh after schema.sql.
INSERT INTO provinces VALUES
	('上海市', '310000', ST_Transform(ST_GeomFromText('POLYGON((121.15 30.7,122 30.7,122 31.9,121.15 31.9,121.15 30.7))', 4326), 3857)),
	('江苏省', '320000', ST_Transform(ST_GeomFromText('POLYGON((120.5 31,121.15 31,121.15 31.6,120.5 31.6,120.5 31))', 4326), 3857));

INSERT INTO cities VALUES
	('上海市', '310100', ST_Transform(ST_GeomFromText('POLYGON((121.15 30.7,122 30.7,122 31.9,121.15 31.9,121.15 30.7))', 4326), 3857)),
	('苏州市', '320500', ST_Transform(ST_GeomFromText('POLYGON((120.5 31,121.15 31,121.15 31.6,120.5 31.6,120.5 31))', 4326), 3857));

INSERT INTO areas VALUES
	('浦东新区', '310115', '上海市', '310000', '上海市', '310100',
		ST_Transform(ST_GeomFromText('POLYGON((121.45 30.85,122 30.85,122 31.4,121.45 31.4,121.45 30.85))', 4326), 3857)),
	('徐汇区', '310104', '上海市', '310000', '上海市', '310100',
		ST_Transform(ST_GeomFromText('POLYGON((121.38 31.1,121.45 31.1,121.45 31.25,121.38 31.25,121.38 31.1))', 4326), 3857)),
	('昆山市', '320583', '江苏省', '320000', '苏州市', '320500',
		ST_Transform(ST_GeomFromText('POLYGON((120.5 31,121.15 31,121.15 31.6,120.5 31.6,120.5 31))', 4326), 3857));

-- status, speed and time_stamp start empty: the first traffic question goes to AutoNavi
-- 蔡伦路 is the nearest road to the points of Telematics.main; 哈雷路 comes first and lies near enough to compete
INSERT INTO r310000 (name_chn, roadclass, geom) VALUES
	('哈雷路', '45000', ST_Transform(ST_GeomFromText('MULTILINESTRING((121.585 31.1862,121.595 31.1862))', 4326), 3857)),
	('蔡伦路', '44000', ST_Transform(ST_GeomFromText('MULTILINESTRING((121.5909 31.18,121.5909 31.195))', 4326), 3857)),
	('张江路', '44000', ST_Transform(ST_GeomFromText('MULTILINESTRING((121.585 31.2,121.6 31.2))', 4326), 3857));
