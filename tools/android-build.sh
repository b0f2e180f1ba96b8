#!/usr/bin/env bash
# Puts the AAR dependencies on the class paths and makes R with Debian's aapt.
# Runs in Maven's generate-sources phase, after copy-dependencies filled target/aar/{main,test}.
set -euo pipefail
base=$1
target=$base/target
work=$target/aar/unpacked
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$work"

res_dirs=()
packages=()

unpack_jar() { # jar, destination; unzip exits 11 when the jar holds nothing but META-INF
    unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
}

for scope in main test; do
    destination=$target/classes
    [ "$scope" = test ] && destination=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
        dir=$work/$name
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unpack_jar "$jar" "$destination"
        done
        [ "$scope" = test ] && continue
        has_res=false
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=(-S "$dir/res")
            has_res=true
        fi
        if $has_res || { [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; }; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    --custom-package knight.got5 --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
