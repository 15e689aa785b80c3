#!/bin/bash
# Unpacks the copied AARs into <dir>/aar/<name>/, merges every classes.jar and plain jar into
# <dir>/android-libs.jar (the SDK's compile and test classpath) and lists, in <dir>/res-dirs and
# <dir>/packages, the resource folders and the R packages that aapt must generate.
set -euo pipefail
dir=$1
rm -rf "$dir/aar" "$dir/merged" && mkdir -p "$dir/aar" "$dir/merged"
: > "$dir/res-dirs"
: > "$dir/packages"
for a in "$dir"/archives/*; do
  name=$(basename "$a")
  case "$name" in
    *.aar)
      out="$dir/aar/${name%.aar}"
      unzip -q -o "$a" -d "$out"
      [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dir/merged" -x 'META-INF/MANIFEST.MF'
      if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        echo "$out/res" >> "$dir/res-dirs"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1 >> "$dir/packages"
      fi ;;
    *.jar)
      unzip -q -o "$a" -d "$dir/merged" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' ;;
  esac
done
rm -f "$dir/android-libs.jar"
(cd "$dir/merged" && jar cf "$dir/android-libs.jar" .)
