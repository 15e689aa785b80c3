#!/bin/bash
# Runs Debian's aapt over the SDK's resources and the libraries' ones: writes R classes for every R
# package the code imports, packs the resource APK, and points Robolectric at it and the manifest.
# Usage: resources.sh <root dir> <android-libs dir> <target dir>
set -euo pipefail
root=$(cd "$1" && pwd); libs=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"

res_args=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
while read -r d; do res_args+=(-S "$d"); done < "$libs/res-dirs"

# The SDK's own R packages, as the sources name them, then the libraries' packages.
packages=$( (grep -rhoE 'io\.gallero(\.[a-z0-9_]+)*\.R\b' "$root/src/main/java" | sed 's/\.R$//'; cat "$libs/packages") \
  | sort -u | grep -vx 'io.gallero.sdk' | paste -sd: -)

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$packages" -I "$framework" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/generated-test-resources/com/android/tools"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=io.gallero.sdk
PROPS
