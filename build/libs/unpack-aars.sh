#!/usr/bin/env bash
# Unpacks each AAR that Maven copied: its classes (and libs/*.jar) into this module's classes, its res/ and
# manifest beside them for aapt. Library res that aapt v1 refuses is rewritten here.
set -euo pipefail
target="$1"
classes="$target/classes"; res="$target/aar-res"
rm -rf "$res"; mkdir -p "$classes" "$res"
: > "$target/aar-packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$target/aar-tmp/$name"; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$classes" -x 'module-info.class'
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'module-info.class'; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mv "$tmp/res" "$res/$name"
    echo "$pkg $name" >> "$target/aar-packages.txt"
  else
    echo "$pkg -" >> "$target/aar-packages.txt"
  fi
done
rm -rf "$target/aar-tmp"
# aapt v1: <id name="x"/> is unknown, format= on android: attrs is refused.
find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
