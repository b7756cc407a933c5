#!/bin/bash
# Maven puts no AAR or apklib on a class path: this puts each AAR's classes (and its libs/*.jar)
# into the output folder, and unpacks the PullToRefresh apklib (sources and res) for the build.
# Arguments: <folder with the copied .aar/.apklib files> <classes folder> <apklib folder> <R folder>
set -e
aars=$1 classes=$2 ptr=$3 gen=$4
mkdir -p "$classes" "$ptr" "$gen"
for aar in "$aars"/*.aar; do
  stamp="$aars/.$(basename "$aar").done"
  [ -f "$stamp" ] && continue
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$aars/classes" || [ $? = 11 ]; }
  done
  rm -rf "$tmp"
  touch "$stamp"
done
cp -rn "$aars/classes/." "$classes/"
for apklib in "$aars"/*.apklib; do
  [ -d "$ptr/src" ] || unzip -q -o "$apklib" -d "$ptr"
done
