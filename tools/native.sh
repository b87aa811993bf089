#!/usr/bin/env bash
# The native stand-ins: each <src>/<name>.c becomes <out>/lib<name>.so (JNI headers from the JDK that runs Maven).
# Usage: native.sh <src-dir> <out-dir> <java-home>
set -euo pipefail
shopt -s nullglob
src=$1 out=$2 jhome=$3
command -v gcc >/dev/null || { echo "gcc not found: apt-get install gcc" >&2; exit 1; }
mkdir -p "$out"
for c in "$src"/*.c; do
  gcc -shared -fPIC -O1 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done
echo "native: $(ls "$out" | wc -l) libraries in $out"
