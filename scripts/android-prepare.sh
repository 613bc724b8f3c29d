#!/usr/bin/env bash
# Run by Maven before compiling: puts the AARs' classes on the class paths, builds the resource apk
# and R with aapt (app res first, then each AAR's), packs the assets (src/main/assets and
# stubs/ffmpeg as the asset `ffmpeg`), and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$target/stub-assets" \
    "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    case "$aar" in */aar/main/*) out="$target/classes" ;; *) out="$target/test-classes" ;; esac
    work="$target/aar-res/$name"
    rm -rf "$work" && mkdir -p "$work"
    unzip -q -o "$aar" -d "$work"
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    [ -d "$work/res" ] && res_args+=(-S "$work/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)
    # grep -c reads the whole stream, so unzip never dies of SIGPIPE under pipefail.
    refs=$( { [ -e "$work/classes.jar" ] && unzip -p "$work/classes.jar" | grep -ac "${package//.//}/R\\$"; } || true)
    if [ -n "$package" ] && [ "${refs:-0}" -gt 0 ]; then
        packages+=("$package")
    fi
done

cp "$base/stubs/ffmpeg" "$target/stub-assets/ffmpeg"
asset_args=(-A "$target/stub-assets")
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets" "${asset_args[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" -J "$target/generated-sources/r" -F "$target/resources.apk" \
    ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.dallezo.hdvideoeditor
PROPS
