#!/bin/bash
# Runs Debian's aapt over the SDK's resources and the libraries' ones: writes R classes for every R
# package the code imports, packs the resource APK, and points Robolectric at it and the manifest.
# Usage: resources.sh <root dir> <android-libs dir> <target dir> [<app manifest>]
# With an app manifest (the example app), the SDK's manifest entries are merged into it first.
set -euo pipefail
root=$(cd "$1" && pwd); libs=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"

manifest="$root/src/main/AndroidManifest.xml"
if [ $# -ge 4 ]; then
  manifest="$target/AndroidManifest.xml"
  # What an app's manifest merger does with a library: the SDK's permissions and components join
  # the app's.
  python3 - "$4" "$root/src/main/AndroidManifest.xml" "$manifest" <<'PY'
import re, sys
app, sdk = open(sys.argv[1]).read(), open(sys.argv[2]).read()
perms = "".join(re.findall(r"\s*<uses-(?:permission|feature)[^>]*/>", sdk))
m = re.search(r"<application[^>]*?(?:/>|>(.*?)</application>)", sdk, re.S)
comps = (m.group(1) or "") if m else ""
app = re.sub(r"(<application)", perms.strip() + "\n\n    \\1", app, count=1)
app = app.replace("</application>", comps.rstrip() + "\n    </application>", 1)
open(sys.argv[3], "w").write(app)
PY
fi
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)

res_args=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
while read -r d; do res_args+=(-S "$d"); done < "$libs/res-dirs"
# Test data: assets that the tests read through the app's AssetManager.
asset_args=()
[ -d "$root/src/test/assets" ] && asset_args+=(-A "$root/src/test/assets")

# The SDK's own R packages, as the sources name them, then the libraries' packages.
packages=$( (echo io.gallero.sdk; grep -rhoE 'io\.gallero(\.[a-z0-9_]+)*\.R\b' "$root/src/main/java" | sed 's/\.R$//'; cat "$libs/packages") \
  | sort -u | grep -vx "$package" | paste -sd: -)

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  --extra-packages "$packages" -I "$framework" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/generated-test-resources/com/android/tools"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$package
PROPS
