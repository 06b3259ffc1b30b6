#!/usr/bin/env bash
# Run by the build (pom.xml, antrun) in target/: unpacks every AAR that copy-dependencies put in
# aars/, puts its classes in classes/, makes R for the app and every library package with one aapt
# run, and writes the resource settings that Robolectric reads from the test class path.
# Usage: build-res.sh <project dir> <framework-res.apk>
set -e
base=$1
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=''
pkgs=''
for aar in $(find aars -name '*.aar'); do
  top=${aar%.aar}
  rm -rf "$top"
  unzip -qo "$aar" -d "$top"
  [ -f "$top/classes.jar" ] || continue
  for jar in "$top"/classes.jar "$top"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
  done
  [ -d "$top/res" ] && res="$res -S $top/res"
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$top/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res -A "$base/src/main/assets" -I "$2" -F resources.ap_ \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.telmeno.iceman
PROPS
