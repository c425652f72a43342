#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go onto the class path
# (target/classes), their res/ folders into aapt, which writes R for the app's package, the
# project's own packages and every library package, and the resource table Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r
packages="com.welratec.logytrak:com.welratec.report"
res_args=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd $T/classes && jar xf "$OLDPWD/$jar")
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects three forms found in AAR resources: rewrite them in the unpacked copy
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr )format="[^"]*" (name="android:)/\1\2/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
# R is compiled here, and again only when the resources change, so that the compilers of the
# project's sources read it from the class path.
sum=$(cat $(find $T/generated-sources/r -name R.java | sort) | md5sum | cut -d' ' -f1)
if [ "$(cat $T/r.md5 2>/dev/null)" != "$sum" ] || [ ! -f $T/classes/com/welratec/logytrak/R.class ]; then
  # the project's classes hold the old ids inlined: they are compiled again
  rm -rf $T/classes/com/welratec $T/classes/server $T/kotlin-classes
  javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/generated-sources/r -name R.java)
  echo "$sum" > $T/r.md5
fi
