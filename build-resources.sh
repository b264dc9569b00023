#!/usr/bin/env bash
# Called by pom.xml before compiling: unpacks every AAR, puts its classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources, making R.java
# for the app and for each AAR package, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/aars" "$out/generated-sources/r"
res=()
packages=()
for file in "$out"/aar-files/*.aar; do
    aar="$out/aars/$(basename "$file" .aar)/"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"

    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res+=(-S "$aar"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.apk"
# Manifest.java is the app's own source; aapt's copy would clash with it.
rm -f "$out/generated-sources/r/com/brarobex/strike/Manifest.java"
