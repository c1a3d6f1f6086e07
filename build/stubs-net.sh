#!/usr/bin/env bash
# Points the code's fixed hosts at the stand-in server (stubs/java/stubs/server) on this machine,
# run by pom.xml in generate-test-resources. Writes into $T/stubs-net/:
#  - hosts: every host the code calls -> one loopback address chosen from the build dir's path, so
#    builds in other dirs (parallel test JVMs) get their own address; read through the JVM property
#    jdk.net.hosts.file that surefire's argLine sets;
#  - server.p12 (self-signed key for those hosts, for the HTTPS server) and trust.p12 (its
#    certificate only, the test JVM's javax.net.ssl.trustStore). Password: changeit.
set -euo pipefail
T=$1
D=$T/stubs-net
mkdir -p "$D"
HOSTS="api.example api.camera.example api.filterapp.example filters.example ads.example ops.example
api.service.example imgsize.ph.imagehost.example img.stubs.example nos.upload.example"

h=$(printf '%s' "$(cd "$T" && pwd)" | cksum | cut -d' ' -f1)
ip=127.$(( (h >> 16) % 254 + 1 )).$(( (h >> 8) % 256 )).$(( h % 254 + 1 ))
{
  echo "# made by build/stubs-net.sh for $T"
  echo "127.0.0.1 localhost $(hostname)"
  for n in $HOSTS; do echo "$ip $n"; done
} > "$D/hosts"

if [ ! -f "$D/trust.p12" ]; then
  rm -f "$D/server.p12" "$D/server.crt"
  san=$(for n in $HOSTS; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs.example \
    -ext "SAN=${san%,}" -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stubs -keystore "$D/server.p12" -storepass changeit -rfc -file "$D/server.crt"
  keytool -importcert -noprompt -alias stubs -file "$D/server.crt" -keystore "$D/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi
