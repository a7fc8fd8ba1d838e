#!/usr/bin/env bash
# Starts on this machine what the service runs against, in place of the production services:
# MariaDB (database scenic_applets, user applets), Redis, the OSS stand-in (stubs/OssStub.java), the
# Alipay gateway stand-in (stubs/AlipayGatewayStub.java) and the FastDFS stand-in (stubs/FastdfsStub.java).
# Installs mariadb-server and redis-server with apt-get when missing. Idempotent: what already runs is left as it is.
set -euo pipefail
cd "$(dirname "$0")/.."

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
    for _ in $(seq 1 60); do listening "$1" && return 0; sleep 1; done
    echo "nothing listens on port $1" >&2
    return 1
}

missing=()
command -v mariadbd >/dev/null 2>&1 || command -v mysqld >/dev/null 2>&1 || missing+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || missing+=(redis-server)
if ((${#missing[@]})); then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq "${missing[@]}" >/dev/null
fi

if ! listening 3306; then
    service mariadb start >/dev/null 2>&1 || (nohup mysqld_safe >/dev/null 2>&1 &)
    wait_for 3306
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS scenic_applets DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'applets'@'localhost' IDENTIFIED BY 'applets';
CREATE USER IF NOT EXISTS 'applets'@'127.0.0.1' IDENTIFIED BY 'applets';
GRANT ALL ON scenic_applets.* TO 'applets'@'localhost';
GRANT ALL ON scenic_applets.* TO 'applets'@'127.0.0.1';
SQL

if ! listening 6379; then
    redis-server --daemonize yes --bind 127.0.0.1 --port 6379 >/dev/null
    wait_for 6379
fi

mkdir -p target
if ! listening 18081; then
    nohup java stubs/OssStub.java 18081 > target/oss-stub.log 2>&1 &
fi
if ! listening 18082; then
    nohup java stubs/AlipayGatewayStub.java 18082 stubs/alipay-gateway-key.pem > target/alipay-stub.log 2>&1 &
fi
if ! listening 22122; then
    nohup java stubs/FastdfsStub.java 22122 8888 > target/fastdfs-stub.log 2>&1 &
fi
wait_for 18081
wait_for 18082
wait_for 22122
wait_for 8888
echo "MariaDB, Redis and the stand-ins are running"
