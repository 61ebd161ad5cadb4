#!/bin/sh
# Builds the Android resources with aapt2, pinning the ids of the committed R.java.
# Usage: resources.sh PROJECT_DIR TARGET_DIR FRAMEWORK_RES_APK
set -e
base="$1"; target="$2"; framework="$3"
[ -f "$base/src/main/AndroidManifest.xml" ] || exit 0
mkdir -p "$target/aapt-r"
# one stable id per non-styleable constant of R.java
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
       name = $5; id = $7; sub(/;/, "", id); printf "com.lantazo.gos:%s/%s = 0x%08x\n", type, name, id }' \
  "$base/src/main/java/com/lantazo/gos/R.java" > "$target/stable-ids.txt"
rm -f "$target/res.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/res.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  --stable-ids "$target/stable-ids.txt" --java "$target/aapt-r" -o "$target/resources.ap_" "$target/res.zip"
