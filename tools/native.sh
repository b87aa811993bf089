#!/usr/bin/env bash
# The native stand-ins: <src>/<name>.c, or every .c in the folder <src>/<name>/, becomes
# <out>/lib<name>.so (JNI headers from the JDK that runs Maven).
# Usage: native.sh <src-dir> <out-dir> <java-home>
set -euo pipefail
shopt -s nullglob
src=$1 out=$2 jhome=$3
command -v gcc >/dev/null || { echo "gcc not found: apt-get install gcc" >&2; exit 1; }
mkdir -p "$out"
for c in "$src"/*.c "$src"/*/; do
  name=$(basename "$c" .c)
  files=("$c")
  [ -d "$c" ] && files=("$c"*.c)
  gcc -shared -fPIC -O1 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$out/lib$name.so" "${files[@]}"
done
echo "native: $(ls "$out" | wc -l) libraries in $out"
