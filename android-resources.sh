#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res and assets
# beside the app's), then links all resources with Debian's aapt into target/resources.ap_ and
# writes R for the app and for each library with resources.
set -e
t=target
rm -rf $t/aar-x $t/assets $t/generated-sources/r
mkdir -p $t/aar-x $t/assets $t/generated-sources/r $t/classes
cp -r src/main/assets/. $t/assets/
res="-S src/main/res"
pkgs=""
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # two forms that Debian's aapt rejects
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $t/assets/; fi
done
extra=$(echo $pkgs | tr ' ' '\n' | sort -u | grep -v -x -e com.selretor.loco2 -e androidx.cardview | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -A $t/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
