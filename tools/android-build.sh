#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the support-library AARs that Maven copied to
# target/aars: their classes go to target/classes, so that they are on the compile and test class
# paths. Debian's aapt links the app's res and assets with the libraries' res into
# target/resources.ap_ and writes the R classes. Last, test_config.properties tells Robolectric
# where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -q -o "$d/classes.jar" -d "$t/classes"
  fi
done
res() { ls -d "$t"/aar/com.android.support.$1-*/res; }
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$(res appcompat-v7)" -S "$(res coordinatorlayout)" -S "$(res support-compat)" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=ar.norvavia.td
PROPS
