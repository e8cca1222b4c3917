#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar (app) and
# target/test-aar (tests) onto the class paths, compiles all resources with Debian's aapt into R classes and
# target/resources.ap_, and points Robolectric at them.
set -e
base=$PWD
cd target
mkdir -p classes test-classes/com/android/tools r
for f in aar/*.aar test-aar/*.aar; do
    d=${f%.aar}
    out=classes
    case $f in test-aar/*) out=test-classes ;; esac
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        if [ -f $j ]; then unzip -qo $j -d $out -x 'META-INF/*'; fi
    done
done
aapt package -f -m --auto-add-overlay -M $base/src/main/AndroidManifest.xml -S $base/src/main/res \
    $(for r in aar/*/res; do echo -S $r; done) -A $base/src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:) \
    -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.melsatro.quoteoftheday\n' \
    $base/src/main/AndroidManifest.xml $PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
