#!/usr/bin/env bash
# Starts the stand-in web and download server (Python's http.server on
# 127.0.0.1:8765, serving stubs/site) and the stand-in browser on the page,
# building first if needed. Options are handed to the browser's JVM, e.g.
#   bash stubs/start.sh -Dos.name="Mac OS X"
set -e
cd "$(dirname "$0")/.."
[ -f target/test-classes/StandInBrowser.class ] && [ -d target/lib ] || mvn -q -B -DskipTests package
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/site >/dev/null 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
java --limit-modules java.se "$@" -cp "target/classes:target/test-classes:target/lib/*" StandInBrowser http://127.0.0.1:8765/page.html
