#!/bin/bash
# Runs in generate-sources, after dependency:copy-dependencies put every AAR (all scopes) in target/aar/.
# Unzips each AAR's classes into target/classes, links all res with Debian's aapt (API 29 framework),
# compiles the R classes into target/classes and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"; T=$PWD/target; res=(); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt1 lacks aapt2-isms: <id>, re-typed android: attrs, forward @id refs
  sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
    s/"@id\//"@+id\//g' "$d"/res/*/*.xml
  res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$T/r" "$T/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=com.dallatra.rwandadating" > "$T/classes/com/android/tools/test_config.properties"
