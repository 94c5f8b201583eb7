#!/usr/bin/env bash
# Creates an Adaptive Virtual Device from a pcap capture. Run from bin/ after `mvn -B package`;
# the device is written to ../avdevices/<name>.
here="$(cd "$(dirname "$0")" && pwd)"
exec java -cp "$here/../target/AdaptiveVirtualDevice-1.0.jar:$here/../target/lib/*" com.ca.knowthings.AvdModeler "$@"
