#!/bin/bash
# Made the local server's TLS files once (they are committed; run again only to replace them):
# a stand-in CA, the server's key and certificate (server.p12, every name in stubs/hosts), a client
# key (for the app's key stores) and the app's six raw stores in src/main/res/raw:
#   trust stores tclient149, tclientprod, tclient_bbsprod: the CA certificate, alias "ca";
#   key stores   kclient149, kclientprod, kclient_bbsprod: the client key and chain, alias "client".
# The raw stores are PKCS12, the type the app's SSL helper (com.ralsazo.request.VolleySender) reads;
# every password is the code's own SSL_PWD value, "YOUR_SSL_PASSWORD". The chat's prosody takes the
# same key and certificate as PEM files (stubs/prosody/server.key, server.crt).
set -e
cd "$(dirname "$0")"
ROOT=../../..
PW=YOUR_SSL_PASSWORD
T=$(mktemp -d)
SAN=$(grep -v '^#' $ROOT/stubs/hosts | awk '{print "dns:"$2}' | paste -sd, -),ip:127.0.0.1
kt() { keytool -noprompt -storepass $PW -keypass $PW "$@"; }

kt -genkeypair -keystore $T/ca.p12 -storetype PKCS12 -alias ca -keyalg RSA -keysize 2048 -validity 36500 \
   -dname "CN=Local stub CA" -ext bc:c
kt -exportcert -keystore $T/ca.p12 -alias ca -rfc -file $T/ca.pem

rm -f server.p12
kt -genkeypair -keystore server.p12 -storetype PKCS12 -alias server -keyalg RSA -keysize 2048 -validity 36500 \
   -dname "CN=local server"
kt -certreq -keystore server.p12 -alias server -file $T/server.csr
kt -gencert -keystore $T/ca.p12 -alias ca -infile $T/server.csr -outfile $T/server.pem -rfc -validity 36500 \
   -ext "SAN=$SAN" -ext KU=digitalSignature,keyEncipherment -ext EKU=serverAuth
kt -importcert -keystore server.p12 -alias ca -file $T/ca.pem
kt -importcert -keystore server.p12 -alias server -file $T/server.pem
openssl pkcs12 -in server.p12 -passin pass:$PW -nocerts -nodes | openssl pkey -out $ROOT/stubs/prosody/server.key
openssl pkcs12 -in server.p12 -passin pass:$PW -clcerts -nokeys | openssl x509 -out $ROOT/stubs/prosody/server.crt

kt -genkeypair -keystore $T/client.p12 -storetype PKCS12 -alias client -keyalg RSA -keysize 2048 -validity 36500 \
   -dname "CN=app client"
kt -certreq -keystore $T/client.p12 -alias client -file $T/client.csr
kt -gencert -keystore $T/ca.p12 -alias ca -infile $T/client.csr -outfile $T/client.pem -rfc -validity 36500 \
   -ext KU=digitalSignature -ext EKU=clientAuth
kt -importcert -keystore $T/client.p12 -alias ca -file $T/ca.pem
kt -importcert -keystore $T/client.p12 -alias client -file $T/client.pem
kt -delete -keystore $T/client.p12 -alias ca

RAW=$ROOT/src/main/res/raw
mkdir -p $RAW
for s in 149 prod _bbsprod; do
  rm -f $RAW/tclient$s.* $RAW/kclient$s.*
  kt -importcert -keystore $RAW/tclient$s.p12 -storetype PKCS12 -alias ca -file $T/ca.pem
  cp $T/client.p12 $RAW/kclient$s.p12
done
rm -rf $T
