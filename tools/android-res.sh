#!/usr/bin/env bash
# Android resources and AAR classes without the Android SDK; Maven runs it at generate-sources.
#   1. unpack every AAR that maven-dependency-plugin copied to <build>/aar-files into <build>/aar/<name>/
#   2. merge each AAR's classes.jar (+ libs/*.jar) into <build>/classes: javac and the tests see them
#   3. Debian's aapt: R.java for the app AND for every AAR's package (--extra-packages, what the
#      Android Gradle plugin does for libraries), and the binary resource apk Robolectric loads
# Needs: apt-get install aapt android-framework-res unzip
# Usage: android-res.sh <project-dir> <build-dir> <framework-res.apk>
set -euo pipefail
shopt -s nullglob
basedir=$1 build=$2 framework=$3

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

classes=$build/classes gen=$build/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=() pkgs=()
for f in "$build"/aar-files/*.aar; do
  d=$build/aar/$(basename "$f" .aar)
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$classes" || [ $? -eq 1 ]   # 1 = warnings only, e.g. an empty jar
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) fixes: (1) the aapt2-only shorthand <id name="x"/> becomes <item type="id" name="x"/>;
    # (2) android:lStar (API 31) is unknown to Debian's framework-res (API 29): declare a local attr
    #     android_lStar instead, which yields the same R field (ColorStateListItem_android_lStar)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
pkgs+=(com.fenvitix.update)   # the update library's com.fenvitix.update.R, from the app's res/
extra=$(printf "%s\n" "${pkgs[@]}" | grep . | sort -u | paste -sd: - || true)

assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

# The first -S wins on conflicts: the app's own res/ comes first.
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$gen" \
  -F "$build/app-resources.ap_" \
  ${extra:+--extra-packages "$extra"}
echo "android-res: ${#pkgs[@]} AARs merged into $classes; R.java for the app + $(echo "$extra" | tr ':' '\n' | grep -c .) AAR packages"
