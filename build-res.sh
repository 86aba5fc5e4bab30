#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after the AARs are copied to target/aar/<scope>:
# puts each AAR's classes on the class path (test AARs on the test class path only) and compiles
# the app's resources and assets with the libraries' through Debian's aapt into target/app.ap_,
# the package Robolectric reads. The libraries' R classes go to target/generated-sources/r; the
# app's own R class is the committed R.java.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
rm -rf $t/aar-x $gen
mkdir -p $gen $t/aar-x $t/classes $t/test-classes
res=()
packages=()
for aar in $t/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt1 (API 29) knows neither android:lStar (API 31) nor the aapt2 short form <id name="x"/>.
find $t/aar-x -path '*/res/values*' -name '*.xml' \
  -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' {} +
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package "${packages[0]}" --extra-packages "$extra" -J $gen -F $t/app.ap_
# core's code reads the lStar index under its android: name.
find $gen -name R.java -exec sed -i \
  's/\( *public static int \)ColorStateListItem_lStar\( = [0-9]*;\)/&\n\1ColorStateListItem_android_lStar\2/' {} +
