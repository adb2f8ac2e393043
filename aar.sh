#!/bin/bash -e
# Ivy put the androidx graph in target/lib. Unpack every AAR, put its classes (and the plain jars
# Maven does not bring itself) in target/classes, link all res/ with aapt v1 into R classes and target/res.apk.
cd target; T=$PWD; rm -rf aar r; mkdir -p aar r classes
for f in lib/*.aar; do d=$T/aar/$(basename $f .aar); mkdir $d; (cd $d; jar xf $T/$f); done
for j in aar/*/classes.jar aar/*/libs/*.jar $(ls lib/*.jar | grep -v '~kotlin'); do (cd classes; jar xf $T/$j); done
# aapt v1 knows neither <id name=.../> nor android:lStar (API 31; framework-res here is API 29)
sed -i 's/<id name=/<item type="id" name=/;/android:lStar/d' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M ../src/main/AndroidManifest.xml -J r -F res.apk \
 --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:) $(ls -d aar/*/res | sed 's/^/-S /')
javac -nowarn -d classes $(find r -name '*.java')
