#!/usr/bin/env bash
# Builds the library and runs all its tests against the stand-ins in this folder: installs Debian's
# chromium and chromium-driver when missing, puts a copy of chromedriver beside the launcher
# stubs/chromium/chromium, starts the ZK server stand-in stubs/zk/ZkServer.java on localhost:8765
# (the port of src/test/resources/zktc-testcase.properties), runs the tests, then stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -x /usr/lib/chromium/chromium ] || [ ! -x /usr/lib/chromium/chromedriver ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q chromium chromium-driver
fi
cp /usr/lib/chromium/chromedriver stubs/chromium/chromedriver
java stubs/zk/ZkServer.java 8765 stubs/zk &
server=$!
trap 'kill $server' EXIT
for i in $(seq 1 60); do
  curl -sf -o /dev/null http://localhost:8765/ && break
  sleep 0.5
done
mvn -B test "$@"
