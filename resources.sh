#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and their
# res folders go with the app's own to aapt, which writes R.java and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
framework_res=$1
cd target
rm -rf aar-unpacked
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -I "$framework_res" \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=fenvinor.journey.fenvinor.com.journey_v2
PROPS
