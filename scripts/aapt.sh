#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes, and runs one aapt
# call that makes R.java (app and every library package) and the resource apk that Robolectric loads.
# The view ids of src/main/java/com/lorsator/installertool/R$id.java become fixed id entries (<public type="id">).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}   # the build folder
rm -rf "$T/aar" "$T/generated-sources/r" "$T/res-ids"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/res-ids/values"
packages=()
res_args=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar/$n"
  mkdir -p "$d"
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only <id name="x"/> becomes <item type="id" name="x"/>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
# SmartRefreshLayout 2.x names the old support library: rewrite its classes to androidx (scripts/Jetify.java, ASM)
asm="$HOME/.m2/repository/org/ow2/asm"
v=$(ls "$asm/asm-commons" | sort -V | tail -1)
java -cp "$asm/asm/$v/asm-$v.jar:$asm/asm-commons/$v/asm-commons-$v.jar" scripts/Jetify.java "$T/classes/com/scwang" 2>/dev/null
# R$id.java: each name at its value
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  sed -n -E 's/^ *public static final int ([A-Za-z0-9_]+) = (0x7f0a[0-9a-f]{4});.*/  <item type="id" name="\1"\/>\n  <public type="id" name="\1" id="\2"\/>/p' \
    'src/main/java/com/lorsator/installertool/R$id.java'
  echo '</resources>'
} > "$T/res-ids/values/ids.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$T/res-ids" "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$T/installertool.ap_"
