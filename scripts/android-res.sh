#!/usr/bin/env bash
# Turns the AAR libraries that Maven copied into target/aar into what the Kotlin compiler and
# Robolectric need: their classes unpacked into target/classes, and the R classes of the app and of
# every library package, with the resource table that Robolectric reads (aapt, Debian's package).
# Maven runs it in generate-sources; it takes the target folder as its one argument.
set -euo pipefail
target=$1
base=$(dirname "$target")
x="$target/aar-x"
gen="$target/generated-sources/r"
rm -rf "$x" "$gen"
mkdir -p "$x" "$gen" "$target/classes"

packages=()
res_dirs=()
for aar in "$target"/aar/*/*.aar; do
    name=$(basename "$aar" .aar)
    d="$x/$name"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name="x"/> in values XML
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_dirs+=(-S "$d/res")
    fi
done

# The framework's resource table of API 33, repacked as a plain zip: aapt can read neither
# Debian's older framework-res.apk for these libraries nor the zip64 android-all 15 jar.
fw="$target/framework"
rm -rf "$fw" && mkdir -p "$fw"
unzip -q -o "$target"/android-all/android-all-*.jar resources.arsc AndroidManifest.xml -d "$fw"
(cd "$fw" && zip -q -0 ../framework-res.zip resources.arsc AndroidManifest.xml)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay \
    -J "$gen" -F "$target/resources.ap_" -M "$base/src/main/AndroidManifest.xml" \
    -I "$target/framework-res.zip" -S "$base/src/main/res" "${res_dirs[@]}" \
    --extra-packages "$extra"
javac -nowarn -encoding UTF-8 -d "$target/classes" $(find "$gen" -name R.java)

# Robolectric reads the app's resources from here in its default (binary) mode.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
