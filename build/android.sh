#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
#  1. takes classes.jar out of each AAR (copied to $T/aars by maven-dependency-plugin) into $T/classes,
#     so that the libraries are on the compile and test class paths;
#  2. aapt2 (aapt1 insists that type 1 is attr, but AnimRes pins anim there): compiles res/ and
#     the AARs' res/, links the resource apk (manifest, res/, assets/) and writes R for the app
#     (com.ezxr.loftercam) and for each library package that has resources;
#  3. com/android/tools/test_config.properties, which tells Robolectric where the apk is.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
MAIN=$ROOT/src/main
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar"
rm -rf "$GEN"; mkdir -p "$GEN"

overlays=()
libpkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    out=$T/classes; case $name in androidx.test.*) out=$T/test-libs;; esac
    mkdir -p "$out"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$out" && jar xf "$j" && rm -rf META-INF); fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    overlays+=(-R "$dir/res.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && libpkgs+=("$pkg")
  fi
done

assets=()
[ -d "$MAIN/assets" ] && assets=(-A "$MAIN/assets")
rm -f "$T/res.zip"
aapt2 compile --dir "$MAIN/res" -o "$T/res.zip"
extra=$(printf '%s\n' "${libpkgs[@]}" | sort -u | paste -sd: -)
# the app's own resources come last, so they win over the libraries'
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$MAIN/AndroidManifest.xml" "${assets[@]}" \
  --auto-add-overlay "${overlays[@]}" -R "$T/res.zip" \
  --java "$GEN" --custom-package com.ezxr.loftercam ${extra:+--extra-packages "$extra"}

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
