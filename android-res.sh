#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that it copied under $1/aar, puts their classes on
# the main or test class path, has aapt make R and the resources file, and points Robolectric at them.
set -euo pipefail
target=$1
for aar in "$target"/aar/*/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    [[ $aar == */aar/test/* ]] && classes=$target/test-classes
    mkdir -p "$classes"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
done
res=()
for dir in "$target"/aar/main/*/res; do res+=(-S "$dir"); done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages androidx.appcompat:androidx.coordinatorlayout -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garbelor.simplecompass
PROPS
