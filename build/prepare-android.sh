#!/bin/bash
# Build helper, run by Maven in generate-sources: unpacks the Android libraries (AARs), jetifies the pre-AndroidX
# ones, and runs Debian's aapt once to make target/resources.ap_ and every R class (the app's and the libraries').
# Usage: prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
T="$1"; FRAMEWORK="$2"
AAR="$T/aar"
if [ ! -f "$AAR/.done" ]; then
    rm -rf "$AAR" && mkdir -p "$AAR" "$T/classes"
    for lib in com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library; do
        java -cp "$T/jetifier/*" build/Jetify.java "$T/aars/$lib.aar" "$T/aars/$lib.jetified.aar"
        mv "$T/aars/$lib.jetified.aar" "$T/aars/$lib.aar"
    done
    for f in "$T"/aars/*.aar; do
        d="$AAR/$(basename "$f" .aar)"
        unzip -q -o "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
        done
        if [ -d "$d/res" ]; then
            # Rewrites that Debian's aapt v1 needs for newer library resources.
            find "$d/res" -name '*.xml' -path '*/values*' -exec perl -pi \
                -e 's{(<attr\b[^>]*)}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a}ge;' \
                -e 's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    done
    touch "$AAR/.done"
fi
RES=(-S src/main/res)
PACKAGES=()
for d in "$AAR"/*/; do
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    # androidx.cardview keeps the R class checked in under src/main/java/androidx/cardview.
    if [ -s "$d/R.txt" ] && [ "$(basename "$d")" != androidx.cardview.cardview ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$T/gen"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$T/gen" -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" \
    "${ASSETS[@]}" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$T/resources.ap_"
CONFIG="$T/test-classes/com/android/tools"
mkdir -p "$CONFIG"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=org.calnolin.scan.application\n' \
    "$PWD/src/main/AndroidManifest.xml" "$(cd "$T" && pwd)/resources.ap_" > "$CONFIG/test_config.properties"
