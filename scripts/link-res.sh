#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied to target/aars (run by `mvn generate-sources`),
# puts their classes where javac and surefire look, patches what Debian's aapt v1 can't read in
# their res, links src/main/res with them into target/resources.ap_ and writes R for the app and
# each library package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_dirs=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    case $name in
        monitor-*|espresso-idling-resource-*) classes=$T/test-classes ;;
        *) classes=$T/classes ;;
    esac
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            rm -rf "$dir"/res/*-v3[0-9]
            find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
                s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/(<declare-styleable.*?<\/declare-styleable>)/ my $s = $1; $s =~ s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
                    $s =~ s{<attr format="[^"]*"\s+(name="android:)}{<attr $1}g; $s /gse;
                s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
            ' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
        fi
        touch "$dir/.done"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ "$classes" = $T/classes ]; then
        [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=by.fentaria.app.filemanager
EOF
