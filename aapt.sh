#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and runs Debian's aapt over the app's and their resources.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes gen; : > packages
res=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $d in */monitor-*|*/espresso-*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
  [ $out = classes ] && [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e '/<attr[^>]*name="android:/s/ format="[^"]*"//' \
    -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' {} +
  find "$d"/res/layout* -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} + 2>/dev/null || true
  res+=(-S "$d/res")
  grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2 >> packages
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
r=gen/com/dalvarix/android/R.java
sed -i 's/public static final class/public static class/' $r
classes=$(grep -oE 'public static class \w+' $r | awk '{print $4}')
for p in $(sort -u packages | grep -vx com.dalvarix.android); do
  mkdir -p gen/${p//.//}
  { echo "package $p; public final class R {"
    for c in $classes; do echo " public static class $c extends com.dalvarix.android.R.$c {}"; done
    echo "}"; } > gen/${p//.//}/R.java
done
rm packages
