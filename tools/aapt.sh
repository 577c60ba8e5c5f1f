#!/usr/bin/env bash
# Makes R and the packed resources with Debian's aapt, for the build (see pom.xml):
# unzips each AAR's classes onto the class path, links the app's res/ with every AAR's res/,
# and writes the test config that tells Robolectric where the packed resources are.
set -eu
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
dirs=("$base/res")
packages=""
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt (not aapt2) reads no <id> tag and no format on a framework attr in a styleable
        sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            "$aar"res/values*/*.xml
        dirs+=("$aar/res")
        pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
        packages="$packages${packages:+:}$pkg"
    fi
done
# aapt wants an id declared before a layout names it with @id/: declare every @+id up front
mkdir -p "$target/ids/values"
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "${dirs[@]}" | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > "$target/ids/values/ids.xml"
dirs+=("$target/ids")
res=()
for dir in "${dirs[@]}"; do res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/AndroidManifest.xml" "${res[@]}" -A "$base/assets" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/AndroidManifest.xml
android_merged_assets=$base/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.cytaro.silver
PROPS
