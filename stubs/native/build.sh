#!/bin/sh
# Builds the classifier stand-in (libCube26Mesg) and an empty libpcre for this machine into $1.
# usage: build.sh OUTDIR JAVA_HOME
set -e
out=$1; jdk=$2
mkdir -p "$out"
cd "$(dirname "$0")"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libCube26Mesg.so" cube26mesg.c
echo "" | gcc -shared -fPIC -x c -o "$out/libpcre.so" -
