#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources): links the app's resources with the AARs' through
# aapt 1, compiles the libraries' R classes, unpacks the AARs' classes into target/classes and
# points Robolectric at the linked resources.
set -euo pipefail
t=target
rm -rf $t/aar-unpacked $t/r
mkdir -p $t/aar-unpacked $t/r $t/classes $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt 1 knows ids only in the form <item type="id" .../>.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$d/res")
    fi
    packages+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
# --custom-package keeps aapt from writing over the app's own R.java.
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ -J $t/r \
    --custom-package "${packages[0]}" --extra-packages "$extra"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $t/test-classes/com/android/tools/test_config.properties
