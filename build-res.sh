#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (app) and target/aar-test (tests): their classes
# go onto the class path, their res folders are linked with the app's by Debian's aapt into R and
# target/resources.ap_, the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=com.mobile.fps.cmstrike.com:d.nd_universal_base
for dir in aar aar-test; do
  out=$t/classes; [ $dir = aar-test ] && out=$t/test-classes
  for aar in $t/$dir/*.aar; do
    [ -f "$aar" ] || continue
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out
    [ $dir = aar ] || continue
    [ -d "$x/res" ] && res+=(-S "$x/res")
    # A library whose R.txt lists resources reads them through an R of its own package.
    [ -s "$x/R.txt" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$pkgs" -F $t/resources.ap_
