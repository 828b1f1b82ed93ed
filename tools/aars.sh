#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes) and runs aapt once
# to make R for the app and every library with resources, and the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target; G=$T/generated-sources/r
rm -rf $T/aar-x $G; mkdir -p $T/aar-x $G $T/classes
res=(); pkgs=()
for f in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$f" .aar); mkdir -p $d; unzip -qo "$f" -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
    v=$d/res/values/values.xml
    # Debian's aapt (API 29) reads neither <id> elements nor the android:lStar attribute.
    [ -f $v ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/"android:lStar"/"android_lStar" format="float"/g' $v
    [ -d $d/res ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -J $G -F $T/resources.apk
