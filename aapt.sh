#!/bin/bash
# Unpacks each AAR's classes onto the class path and makes R.java and the resource APK with Debian's aapt.
set -e
cd target
res="-S ../src/main/res"
packages=com.belbefen.kb.skin.phonexs
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.apk
