#!/usr/bin/env bash
# Builds on a clean checkout and runs the tests: installs and starts MariaDB where missing, creates and
# loads both databases, installs Xvfb where missing, then runs Maven's build and tests under Xvfb.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
if ! command -v xvfb-run >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb >/dev/null
fi
xvfb-run -a -s "-screen 0 1600x1000x24" mvn -B -ntp verify
