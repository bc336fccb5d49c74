#!/usr/bin/env bash
# Part of the Maven build (generate-sources): puts the unpacked AAR libraries' classes on the class
# path (target/classes), then links src/main/res with the libraries' res by Debian's aapt against
# framework-res.apk, making R.java for the app and each library package and the resource APK that
# Robolectric's binary resource mode reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
top=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/classes/com/android/tools"
res_args=(-S "$top/src/main/res")
packages=(com.dorbevan)
for file in "$target"/aar-files/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then
    mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    # aapt2's <id name=".."/> in values is <item type="id" name=".."/> to Debian's aapt
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar")
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && (cd "$target/classes" && unzip -qo "$lib"); done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# some classes.jar entries carry no permission bits, which the Kotlin compiler skips
chmod -R u+rwX "$target/classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -A "$top/src/main/assets" \
  -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.nortatra.uwanjani
PROPS
