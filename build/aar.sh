#!/bin/sh
# Unpacks the AARs that Maven copied (target/aar, target/aar-test) onto the class paths and makes R with aapt.
# Usage: sh build/aar.sh <framework-res.apk> [build directory, default target]
set -e
fw=$1
t=${2:-$(pwd)/target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res=""
pkgs=""
for dir in aar aar-test; do
  dest=classes
  [ "$dir" = aar-test ] && dest=test-classes
  for a in "$t/$dir"/*.aar; do
    [ -f "$a" ] || continue
    x="$t/aar-x/$(basename "$a" .aar)"
    rm -rf "$x"
    mkdir -p "$x"
    unzip -qo "$a" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d "$t/$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
    if [ "$dir" = aar ] && [ -d "$x/res" ]; then
      res="$res -S $x/res"
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
      pkgs="$pkgs${pkgs:+:}$p"
    fi
  done
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets $res --extra-packages "$pkgs" -I "$fw" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.qx.gamingroom
P
