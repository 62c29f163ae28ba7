#!/usr/bin/env bash
# The resource step of the build (Maven has no Android plugin here): unpacks each AAR that
# maven-dependency-plugin copied to target/aars, puts its classes into target/classes, and links
# src/main/res with the AARs' res/ through Debian's aapt into the R classes and the resources file
# that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
resdirs=() packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aars/$name.aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd $T/classes && jar xf "../../$jar" && find META-INF -type f ! -name "*.kotlin_module" -delete)
        done
        if [ -d "$dir/res" ]; then
            # aapt 1 reads no <id name=".."/> items, no format= on android: attrs and no forward @id in layouts.
            find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
                's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
                 s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g;
                 s#<attr format="[^"]*"\s+(name="android:)#<attr $1#g' {} +
            find "$dir/res" -name '*.xml' -path '*layout*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
            # Folders for API levels above aapt's framework (v31 and later) can't be linked.
            find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        fi
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' com.velsalor.messages "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velsalor.driver
PROPS
