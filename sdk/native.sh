#!/bin/bash
# Builds the JNI stand-ins (stubs/native) into the native libraries that GalleroSDKInitializer
# loads. The names are read from its System.loadLibrary calls; the last one loaded is the engine
# library and carries the stand-in sources, the others are empty.
# Usage: native.sh <root dir> <java home> <output dir>
set -euo pipefail
root=$(cd "$1" && pwd); jdk=$2; out=$3
mkdir -p "$out"
names=$(grep -oE 'System\.loadLibrary\("[^"]+"\)' "$root/src/main/java/io/gallero/sdk/GalleroSDKInitializer.kt" \
  | sed -E 's/.*\("([^"]+)"\)/\1/')
engine=$(echo "$names" | tail -1)
for name in $names; do
  if [ "$name" = "$engine" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
      -o "$out/lib$name.so" "$root"/stubs/native/*.c -ltiff -ljpeg -lpng
  else
    gcc -shared -fPIC -o "$out/lib$name.so" -x c /dev/null
  fi
done
