#!/bin/sh
# Stand-in for the native SMS classifier (libCube26Mesg, libpcre): builds the stand-in for this machine.
# usage: build.sh OUTDIR JAVA_HOME
set -e
out=$1; jdk=$2
mkdir -p "$out"
cd "$(dirname "$0")"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libCube26Mesg.so" cube26mesg.c
echo "" | gcc -shared -fPIC -x c -o "$out/libpcre.so" -
