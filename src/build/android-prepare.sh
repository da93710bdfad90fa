#!/bin/sh
set -eu
aapt=$1 framework=$2 manifest=$3 res=$4 target=$5 classes=$6 testclasses=$7
unpack() {  # $1: file listing .aar paths (':'-separated), $2: where their classes go
    mkdir -p "$2"
    for aar in $(tr ':' ' ' < "$1"); do
        d="$target/aars/$(basename "$aar" .aar)"
        mkdir -p "$d" && (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
        done
        rm -rf "$2/META-INF"
        echo "$d"
    done
}
rm -rf "$target/aars"
unpack "$target/aar-test.txt" "$testclasses" > /dev/null
unpack "$target/aar-main.txt" "$classes" > "$target/aar-dirs.txt"
# aapt 1 can't read the <id name="x"/> that newer AARs write
find "$target/aars" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
# app res first (it wins), then AAR res in Maven's resolution order; one R class per AAR package
set -- -S "$res"; pkgs=""
while read -r d; do
    if [ -d "$d/res" ]; then set -- "$@" -S "$d/res"; fi
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
done < "$target/aar-dirs.txt"
mkdir -p "$target/generated-sources/r"
"$aapt" package -f -m --auto-add-overlay -M "$manifest" "$@" -I "$framework" \
    --extra-packages "$pkgs" -J "$target/generated-sources/r" -F "$target/resources.ap_"
