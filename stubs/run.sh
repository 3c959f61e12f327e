#!/bin/sh
# Stand-in for the content server, which can't be had here: builds the test classes (which hold
# it, with its key pair in target/stub) and starts it standalone on ports 443 and 8089 (root can
# bind 443). Stop it with Ctrl-C. The app's JVM then needs the settings of the pom's stub.argLine.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stub/classpath
exec java -cp "target/test-classes:$(cat target/stub/classpath)" contentserver.ContentServer target/stub
