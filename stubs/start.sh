#!/usr/bin/env bash
# Starts myproxy-server on localhost:7512 and standin.SLCSServer on localhost:8443 unless they
# run; installs what is missing and makes the stand-in CA once, in stubs/run.
set -eu
cd "$(dirname "$0")/.."
run=$PWD/stubs/run
ca="/O=SLCS Stand-in/CN=SLCS Stand-in CA"
up() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }

if ! command -v myproxy-server >/dev/null || ! command -v xvfb-run >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y myproxy-server xvfb xauth
fi
mkdir -p $run/store && chmod 700 $run/store
if [ ! -f $run/host.p12 ]; then (
	cd $run
	openssl req -x509 -newkey rsa:2048 -sha256 -nodes -days 3650 -subj "$ca" \
		-keyout ca.key -out ca.pem
	openssl req -newkey rsa:2048 -nodes -subj "/O=SLCS Stand-in/CN=localhost" \
		-keyout host.key -out host.csr
	printf 'keyUsage=digitalSignature,keyEncipherment\nsubjectAltName=DNS:localhost\n' > host.ext
	openssl x509 -req -sha256 -days 3650 -in host.csr -CA ca.pem -CAkey ca.key -CAcreateserial \
		-extfile host.ext -out host.pem
	chmod 600 *.key
	for name in ca host; do
		openssl pkcs12 -export -name $name -in $name.pem -inkey $name.key -passout pass:stand-in \
			-out $name.p12
	done
) fi
certs=/etc/grid-security/certificates
mkdir -p $certs
for hash in $(openssl x509 -in $run/ca.pem -noout -subject_hash -subject_hash_old); do
	cp $run/ca.pem $certs/$hash.0
	printf "access_id_CA X509 '%s'\npos_rights globus CA:sign\ncond_subjects globus '\"*\"'\n" \
		"$ca" > $certs/$hash.signing_policy
done

if ! up 7512; then
	printf '%s\n' 'accepted_credentials "*"' 'authorized_retrievers "*"' 'default_retrievers "*"' \
		'authorized_renewers "*"' 'default_renewers "none"' > $run/myproxy.config
	X509_USER_CERT=$run/host.pem X509_USER_KEY=$run/host.key myproxy-server -p 7512 \
		-c $run/myproxy.config -s $run/store -P $run/myproxy.pid
fi
if ! up 8443; then
	mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=$run/classpath
	rm -rf $run/classes && cp -r target/classes $run/classes
	nohup java -cp "$run/classes:$(cat $run/classpath)" standin.SLCSServer $run stubs/users \
		> $run/slcs.log 2>&1 &
	echo $! > $run/slcs.pid
fi
for i in $(seq 60); do
	up 7512 && up 8443 && exit 0
	sleep 1
done
exit 1
