#!/usr/bin/env bash
# Starts what the program and its tests need, safe to run again: PostgreSQL 15 with PostGIS 3
# (installed from Debian's packages when missing) holding the database traffic, made anew from
# src/main/resources/schema.sql and stubs/sample.sql, and the AutoNavi stand-in stubs/autonavi.py.
set -e
cd "$(dirname "$0")/.."
PASSWORD='<password>'   # the password that iov.Telematics.main connects with
PROXY_PORT=18080        # autonavi.proxy.port in pom.xml

if [ ! -f /usr/share/postgresql/15/extension/postgis.control ] || ! command -v pg_ctlcluster >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql postgresql-15-postgis-3
fi
pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
if ! pg_lsclusters -h | grep -q '^15 *main .* online'; then
	rm -f /var/run/postgresql/.s.PGSQL.5432.lock   # left by a server that was stopped without cleaning up
	pg_ctlcluster 15 main start
fi

sql() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
for i in $(seq 30); do runuser -u postgres -- pg_isready -q && break; sleep 1; done
sql -c "ALTER ROLE postgres PASSWORD '$PASSWORD'"
sql -c "DROP DATABASE IF EXISTS traffic WITH (FORCE)" -c "CREATE DATABASE traffic"
cat src/main/resources/schema.sql stubs/sample.sql | sql -d traffic

pkill -f 'python3 stubs/autonavi[.]py' || true
setsid nohup python3 stubs/autonavi.py "$PROXY_PORT" >/tmp/autonavi.log 2>&1 < /dev/null &
for i in $(seq 30); do
	(exec 3<>/dev/tcp/127.0.0.1/$PROXY_PORT) 2>/dev/null && pg_isready -q -h 127.0.0.1 && exit 0
	sleep 1
done
echo "PostgreSQL or the AutoNavi stand-in did not start" >&2
exit 1
