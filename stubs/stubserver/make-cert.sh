#!/bin/sh
# Makes the stand-in server's self-signed TLS certificate (server.p12, its PEM server.pem) and a trust store holding
# it (trust.p12), all PKCS12 with password changeit, in <outdir>. Does nothing if they already exist.
set -e
out=${1:?usage: make-cert.sh <outdir>}
[ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out" && rm -f "$out/server.p12" "$out/trust.p12" "$out/server.pem"
keytool -genkeypair -alias s -keyalg RSA -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit \
  -dname CN=tracking-service.example \
  -ext SAN=dns:tracking-service.example,dns:sa.tracking-service.example,dns:api-host.example -validity 3650
keytool -exportcert -rfc -alias s -keystore "$out/server.p12" -storepass changeit -file "$out/server.pem"
keytool -importcert -noprompt -alias s -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit -file "$out/server.pem"
