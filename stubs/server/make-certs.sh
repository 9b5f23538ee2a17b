#!/usr/bin/env bash
# Stand-in for the platform's servers: makes the stand-in server's self-signed TLS key (target/stub-server/keystore.p12,
# every host name of stubs/server/hosts as SAN) and the trust store the clients use (target/stub-server/truststore.p12).
# keytool only; does nothing when both exist and are newer than the hosts file. Run from anywhere; the password is STANDIN_PASSWORD (default changeit).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stub-server
pass=${STANDIN_PASSWORD:-changeit}
[ "$out/keystore.p12" -nt stubs/server/hosts ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/standin.crt"
san=$(grep -v '^#' stubs/server/hosts | tr -s ' ' '\n' | grep -v '^127\.' | grep -v '^$' | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=apis.sdkhost.example" \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$out/keystore.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -alias standin -keystore "$out/keystore.p12" -storepass "$pass" -file "$out/standin.crt"
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
rm -f "$out/standin.crt"
