#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt (v1) together with its libraries' res/:
# R.java for the app and every library package, the resource apk, and Robolectric's test_config.properties.
# Usage: aapt.sh <repo root> <android-libs target dir> <app target dir>
set -euo pipefail
root="$1"; libs="$2"; target="$3"
gen="$target/generated-sources/r"; ids="$target/generated-res"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" "$ids"; mkdir -p "$gen" "$ids/values"

dirs=(-S "$root/src/main/res" -S "$ids")
pkgs=()
while read -r pkg res; do
  [ "$pkg" = "com.syvobex.kinderparents" ] && continue
  pkgs+=("$pkg")
  [ "$res" != "-" ] && dirs+=(-S "$libs/aar-res/$res")
done < "$libs/aar-packages.txt"

# Library layouts refer to @id/x declared in other files (material): declare every such id once.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@(\+)?id/[A-Za-z0-9_]+' "$libs/aar-res" | sed -E 's/@\+?id\///' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids/values/ids_libraries.xml"

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  "${dirs[@]}" "${assets[@]}" --extra-packages "$extra" -I "$framework" -F "$target/resources.apk"

mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.syvobex.kinderparents
PROPS
