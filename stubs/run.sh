#!/bin/bash
# Starts the PLC web server stand-in (stubs/PlcServer.java) on a copy of the sample files in
# stubs/plc, and RenvaZa against it; under Xvfb when there is no display. Stops the stand-in when
# RenvaZa ends.
#   stubs/run.sh [port [further RenvaZa arguments: SIZE UPDATETIME USECURRENTVISU ...]]
# The port defaults to 8080. RenvaZa is built with mvn unless target/classes holds it.
cd "$(dirname "$0")/.." || exit 1
ROOT=$(pwd)
PORT=${1:-8080}
[ $# -gt 0 ] && shift
if [ ! -f target/classes/renvaza/RenvaZa.class ]; then
  mvn -B -q package -DskipTests || exit 1
fi
CP="$ROOT/target/classes:${M2_REPO:-$HOME/.m2/repository}/xmlrpc/xmlrpc/1.2-b1/xmlrpc-1.2-b1.jar"

WORK=$(mktemp -d)
cp -r stubs/plc "$WORK/plc"
java -cp "$ROOT/target/classes" stubs/PlcServer.java "$PORT" "$WORK/plc" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; rm -rf "$WORK"' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do
  kill -0 $SERVER 2>/dev/null || exit 1
  sleep 0.2
done

# RenvaZa reads ./webclient_conf.ini when there is one; the empty work directory has none, so the
# arguments apply
cd "$WORK"
XVFB=
[ -z "$DISPLAY" ] && XVFB="xvfb-run -a"
$XVFB java -cp "$CP" renvaza.RenvaZa "http://localhost:$PORT/" PLC_VISU "$@"
