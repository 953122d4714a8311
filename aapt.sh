#!/usr/bin/env bash
# Unpacks the androidx aars that Maven copied to target/aar (classes into target/classes), then runs
# Debian's aapt on the app's and their resources: R for the app and each library package, and the
# resources apk that Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$1/aar"
for a in *.aar; do rm -rf "${a%.aar}"; mkdir "${a%.aar}"; (cd "${a%.aar}" && jar xf "../$a"); done
sed -i 's/<id name=/<item type="id" name=/' */res/values/values.xml
mkdir -p ../classes ../generated-sources/r ../test-classes/com/android/tools
(cd ../classes && for j in ../aar/*/classes.jar; do jar xf "$j"; done)
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res \
  $(for r in */res; do echo "-S $r"; done) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd: -)" \
  -J ../generated-sources/r -F ../resources.apk
echo "android_resource_apk=$1/resources.apk" > ../test-classes/com/android/tools/test_config.properties
