#!/bin/sh
# Stand-in for the content server, which can't be had here: makes the stand-in's key pair (a
# self-signed certificate naming every host the app uses), a trust store holding that certificate,
# and a hosts file pointing those names at this machine. The build runs it (pom.xml, stub-keys);
# files already made are kept. Usage: make-keys.sh <folder>
set -eu
dir="$1"
pass=changeit
names="api.player-service.example api.player.example api.signage-app.example api.signage-player.example cdn.example cdn.content-host.example localhost"
mkdir -p "$dir"
# keytool's chatter is shown only when it fails.
kt() { out=$(keytool "$@" 2>&1) || { echo "$out" >&2; exit 1; }; }
if [ ! -f "$dir/keystore.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/server.crt"
  san=""
  for n in $names; do san="${san}dns:$n,"; done
  kt -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.player-service.example" -ext "san=${san}ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass "$pass" -keypass "$pass"
  kt -exportcert -rfc -alias server -keystore "$dir/keystore.p12" -storepass "$pass" \
    -file "$dir/server.crt"
  kt -importcert -noprompt -alias server -file "$dir/server.crt" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
fi
if [ ! -f "$dir/hosts" ]; then
  for n in $names; do echo "127.0.0.1 $n"; done > "$dir/hosts"
fi
