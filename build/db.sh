#!/usr/bin/env bash
# Starts MariaDB on this machine and loads the game's schema (src/main/sql/zanga.sql) with the
# zanga/zanga user that the web server stand-in uses. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
for _ in $(seq 60); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb < src/main/sql/zanga.sql
mariadb -e "CREATE USER IF NOT EXISTS 'zanga'@'localhost' IDENTIFIED BY 'zanga'; GRANT ALL PRIVILEGES ON zanga.* TO 'zanga'@'localhost';"
