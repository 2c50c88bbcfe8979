#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars (classes.jar into the class path, res/ aside), then lets Debian's aapt make R for the
# app and the support library, and the resource apk Robolectric reads.
# Arguments: project folder, build folder, framework-res.apk.
set -euo pipefail
base=$1
target=$2
framework=$3

rm -rf "$target/aar-res" "$target/aar-test-classes" "$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/aar-res" "$target/aar-test-classes" "$target/generated-sources/aapt"

res_args=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work="$target/aar-res/$name"
    mkdir -p "$work"
    (cd "$work" && jar xf "$aar")
    case "$name" in
        androidx.test*) out="$target/aar-test-classes" ;;
        *) out="$target/classes" ;;
    esac
    if [ -f "$work/classes.jar" ]; then
        (cd "$out" && jar xf "$work/classes.jar")
    fi
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ] && [[ "$name" == com.android.support* ]]; then
        res_args+=(-S "$work/res")
    fi
done

aapt package -f --auto-add-overlay -m -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" -J "$target/generated-sources/aapt" -F "$target/boletas.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.appcompat
