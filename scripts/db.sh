#!/usr/bin/env bash
# Installs and starts MariaDB where missing, then creates the branch (PU) and central (WisechoicePU)
# databases afresh and loads the one schema and seed into both.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
    for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
for db in branch central; do
    mysql -e "DROP DATABASE IF EXISTS $db; CREATE DATABASE $db CHARACTER SET utf8mb4;"
    mysql "$db" < src/main/resources/sql/schema.sql
    mysql "$db" < src/main/resources/sql/seed.sql
done
mysql -e "CREATE USER IF NOT EXISTS 'shop'@'localhost' IDENTIFIED BY 'shop';
GRANT ALL ON branch.* TO 'shop'@'localhost'; GRANT ALL ON central.* TO 'shop'@'localhost';"
