#!/usr/bin/env bash
# Run by Maven at generate-sources: fetches the androidx libraries below (each without its dependencies),
# unpacks their classes into target/classes, and compiles the app's and their resources with Debian's
# aapt into target/app.apk and the libraries' R classes.
set -eu
t=target/android c=$PWD/target/classes
rm -rf $t && mkdir -p $t/aar $t/gen $c
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while read -r p g v as; do for a in $as; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$p</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; done <<EOF
aar androidx.activity 1.9.3 activity activity-compose
aar androidx.compose.animation 1.7.6 animation-android animation-core-android
aar androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
aar androidx.compose.material 1.7.6 material-ripple-android
aar androidx.compose.material3 1.3.1 material3-android
aar androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
aar androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-test-android ui-test-junit4-android ui-text-android ui-unit-android ui-util-android
aar androidx.core 1.13.1 core core-ktx
aar androidx.customview 1.0.0 customview-poolingcontainer
aar androidx.emoji2 1.3.0 emoji2
aar androidx.tracing 1.1.0 tracing
aar androidx.savedstate 1.2.1 savedstate
aar androidx.arch.core 2.2.0 core-runtime
aar androidx.lifecycle 2.8.7 lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-compose-android lifecycle-viewmodel-savedstate
aar androidx.navigation 2.8.5 navigation-common navigation-runtime navigation-compose
aar androidx.test 1.5.0 core
aar androidx.test 1.8.0 monitor
aar androidx.test.ext 1.1.5 junit
aar androidx.test.espresso 3.5.0 espresso-core
aar androidx.test.espresso 3.7.0 espresso-idling-resource
jar androidx.annotation 1.8.1 annotation-jvm
jar androidx.arch.core 2.2.0 core-common
jar androidx.collection 1.4.4 collection-jvm
jar androidx.lifecycle 2.8.7 lifecycle-common-jvm
EOF
  echo '</dependencies></project>'; } > $t/pom.xml
mvn -q -f $t/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
res= pkgs=
for f in $t/lib/*.aar; do
  d=$t/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $c; done
  [ -d $d/res ] && res="$res -S $d/res"
  if [ -f $d/res/values/values.xml ]; then
    sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' $d/res/values/values.xml
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    [ $p = androidx.core ] || pkgs=$pkgs:$p
  fi
done
for j in $t/lib/*.jar; do unzip -qo $j -d $c; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J $t/gen \
  --custom-package androidx.core --extra-packages ${pkgs#:}
javac -nowarn -d $c $(find $t/gen -name R.java)
