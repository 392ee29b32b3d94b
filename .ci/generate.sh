#!/bin/bash
# Generates R and target/resources.ap_ with aapt, and unpacks the classes of the AARs
# that Maven copied to target/aar (PhotoView into the main classes, androidx.test monitor
# into the test classes: Robolectric needs it and Maven puts no AAR on a class path).
set -e
base="$1"; target="$2"; framework="$3"
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${assets[@]}" -I "$framework" -F "$target/resources.ap_" \
  -0 mp3
unpack() {
  local aar="$target/aar/$1.aar" out="$2" tmp
  [ -f "$aar" ] || return 0
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp"
  (cd "$out" && unzip -q -o "$tmp/classes.jar" -x 'META-INF/*')
  rm -rf "$tmp"
}
unpack library "$target/classes"
unpack monitor "$target/test-classes"
