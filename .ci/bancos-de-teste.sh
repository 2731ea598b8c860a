#!/usr/bin/env bash
# Starts PostgreSQL and MariaDB here and creates the test database "erp_teste" and the user
# "sincronizador" (password "sincronizador") in both. Safe to run again.
set -euo pipefail

pg_ctlcluster 15 main start 2>/dev/null || service postgresql start || true
for i in $(seq 1 30); do pg_isready -q && break; sleep 1; done
su postgres -c "psql -qtc \"SELECT 1 FROM pg_roles WHERE rolname='sincronizador'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE USER sincronizador WITH PASSWORD 'sincronizador' SUPERUSER\""
su postgres -c "psql -qtc \"SELECT 1 FROM pg_database WHERE datname='erp_teste'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE DATABASE erp_teste OWNER sincronizador\""

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mariadbd-safe >/dev/null 2>&1 &))
fi
for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
mariadb -e "CREATE DATABASE IF NOT EXISTS erp_teste;
CREATE USER IF NOT EXISTS 'sincronizador'@'localhost' IDENTIFIED BY 'sincronizador';
CREATE USER IF NOT EXISTS 'sincronizador'@'127.0.0.1' IDENTIFIED BY 'sincronizador';
GRANT ALL ON erp_teste.* TO 'sincronizador'@'localhost';
GRANT ALL ON erp_teste.* TO 'sincronizador'@'127.0.0.1';
FLUSH PRIVILEGES;"
