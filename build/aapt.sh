#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied into $1: their classes go into target/classes, and
# Debian's aapt builds R for the app and each library, plus the resource apk that Robolectric reads.
# The AARs that only the tests need ($1-test) give their classes to target/test-classes.
set -euo pipefail
aars=$1 target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar"
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors "${res[@]}" --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
for aar in "$aars"-test/*.aar; do
    [ -f "$aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$target/test.jar" && unzip -qo "$target/test.jar" -x 'META-INF/*' -d "$target/test-classes"
done
