#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt (v1): unpacks each AAR and its classes.jar onto the class path
# (target/classes), mends what aapt v1 can't read in the AARs' values, generates R.java for the app and for
# every AAR package, and writes the binary resource file and test_config.properties that Robolectric loads.
set -euo pipefail
base="$1"; target="$base/target"; aars="$target/aars"
framework="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
gen="$target/generated-sources/r"; apk="$target/resources.ap_"
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for file in "$aars"/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  if [ -d "$aar/res" ]; then
    # aapt v1 mends: <id name="x"/> tags become <item type="id" .../>; android:lStar attrs are dropped.
    for values in "$aar"/res/values*/*.xml; do
      [ -f "$values" ] || continue
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' "$values"
    done
    res_args+=(-S "$aar/res")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  "${res_args[@]}" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.alvoria.dcyyapk
PROPS
