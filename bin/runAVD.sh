#!/usr/bin/env bash
# Plays back an Adaptive Virtual Device from ../avdevices, as responder (-r) or as client.
# Run from bin/ after `mvn -B package`.
here="$(cd "$(dirname "$0")" && pwd)"
exec java -cp "$here/../target/AdaptiveVirtualDevice-1.0.jar:$here/../target/lib/*" com.ca.knowthings.AvdRunner "$@"
