#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AARs that maven-dependency-plugin copied to
# target/aars on the class path (target/classes), and makes R for the app and each AAR with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aars; classes=target/classes; gen=target/generated-sources/r
mkdir -p "$classes" "$gen"
packages=(); resdirs=()
for aar in "$out"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then resdirs+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt p -f -m --auto-add-overlay --extra-packages "$extra" -J "$gen" -F target/mobiletouch.ap_ \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk
