#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put
# in target/aars, adds their classes to target/classes, makes R with aapt and writes Robolectric's
# test_config.properties. The assets that Robolectric serves are src/main/assets with the test
# pages of src/test/assets and, when given as the first argument, the folder of pages to start
# with laid over them under www/. A second argument names a res folder whose values (such as
# settings.xml) take the place of the app's own.
set -e
pages=$1
settings=$2
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/assets"
cp -r src/main/assets "$t/assets"
[ -d src/test/assets ] && cp -r src/test/assets/. "$t/assets"
[ -n "$pages" ] && cp -r "$pages"/. "$t/assets/www"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    # support-v4 28's classes.jar is empty, and unzip then exits 11
    unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? = 11 ]
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        # com.google.android.gms.ads keeps the R.java of src/main/java
        [ "$package" = com.google.android.gms.ads ] || packages+=("$package")
    fi
done
first=()
# aapt takes a resource from the first folder that has it
[ -n "$settings" ] && first=(-S "$settings")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${first[@]}" -S src/main/res "${res[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# The names of the outside hosts that the app calls, all answered by the stand-in server here
echo "127.0.0.1 localhost www.googleapis.com vimeo.com api.soundcloud.com api.worldweatheronline.com" \
    "graph.facebook.com api.twitter.com accounts.google.com foursquare.com api.foursquare.com api.instagram.com" > "$t/hosts"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=rs.wm.appbuilder.library
PROPS
