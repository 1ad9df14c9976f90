#!/usr/bin/env bash
# Starts the program (or another main class, e.g. form.Sync) with its classes on the system class path,
# against the two local databases: scripts/start.sh [main class]. Build first with scripts/test.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" "${1:-form.MainMDI}"
