#!/bin/sh
# Host driver, not part of the app: starts the program in Robolectric with the content server's
# stand-in beside it (see stubs/java/contentserver/StartPlayer.java). Usage: sh stubs/start.sh [seconds]
# (no seconds: runs until Ctrl-C). Needs root for port 443.
set -eu
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=StartPlayer -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.seconds="${1:-0}" -DtrimStackTrace=false -Dsurefire.timeout=0
