#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar, puts its classes where javac and surefire
# find them, and runs aapt over the app's resources and the AARs' to make R and resources.ap_.
# Usage: build/unpack-aars.sh <aar dir> <R source dir> <classes dir> <test classes dir> <target dir>
set -e
A=$1; R=$2; C=$3; T=$4; OUT=$5
mkdir -p "$R" "$C" "$T"
RES=(); PKGS=''
for f in "$A"/*.aar; do
  n=$(basename "$f" .aar); d=$A/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  case $n in monitor|espresso-idling-resource) out=$T;; *) out=$C;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  case $out in "$T") continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$R" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  "${ASSETS[@]}" --extra-packages "${PKGS#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/resources.ap_"
