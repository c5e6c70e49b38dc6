#!/usr/bin/env bash
# Starts Debian's myproxy-server on localhost:7512 and standin.SLCSServer on localhost:8443 in the
# background, unless they run; installs what is missing and makes the stand-in CA and the host
# certificate once, in stubs/run, with the logs and pid files.
set -eu
cd "$(dirname "$0")/.."
run=stubs/run
ca_dn="/O=SLCS Stand-in/CN=SLCS Stand-in CA"
up() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }

missing=""
command -v myproxy-server >/dev/null || missing="$missing myproxy-server"
command -v xvfb-run >/dev/null || missing="$missing xvfb xauth"
if [ -n "$missing" ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi

mkdir -p $run/store && chmod 700 $run/store
if [ ! -f $run/host.pem ]; then
	openssl req -quiet -x509 -newkey rsa:2048 -sha256 -nodes -days 3650 -subj "$ca_dn" \
		-keyout $run/ca.key -out $run/ca.pem
	openssl req -quiet -newkey rsa:2048 -sha256 -nodes -subj "/O=SLCS Stand-in/CN=localhost" \
		-keyout $run/host.key -out $run/host.csr
	printf 'keyUsage=digitalSignature,keyEncipherment\nsubjectAltName=DNS:localhost\n' > $run/host.ext
	openssl x509 -req -sha256 -days 3650 -in $run/host.csr -CA $run/ca.pem -CAkey $run/ca.key \
		-CAcreateserial -extfile $run/host.ext -out $run/host.pem
	chmod 600 $run/*.key
	for name in ca host; do
		openssl pkcs12 -export -name $name -in $run/$name.pem -inkey $run/$name.key \
			-passout pass:stand-in -out $run/$name.p12
	done
fi
certs=/etc/grid-security/certificates
mkdir -p $certs
for hash in $(openssl x509 -in $run/ca.pem -noout -subject_hash -subject_hash_old); do
	cp $run/ca.pem $certs/$hash.0
	printf "access_id_CA X509 '%s'\npos_rights globus CA:sign\ncond_subjects globus '\"*\"'\n" \
		"$ca_dn" > $certs/$hash.signing_policy
done

if ! up 7512; then
	printf '%s\n' 'accepted_credentials "*"' 'authorized_retrievers "*"' 'default_retrievers "*"' \
		'authorized_renewers "*"' 'default_renewers "none"' > $run/myproxy-server.config
	X509_USER_CERT=$PWD/$run/host.pem X509_USER_KEY=$PWD/$run/host.key myproxy-server -p 7512 \
		-c $PWD/$run/myproxy-server.config -s $PWD/$run/store -P $PWD/$run/myproxy.pid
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
echo "The stand-ins did not start; see $run/*.log" >&2
exit 1
