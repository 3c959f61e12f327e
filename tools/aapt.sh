#!/bin/sh
# Build step run by pom.xml: Debian's aapt makes com.elradex.player.R and every AAR's R class,
# then the AARs' classes are unpacked onto the class paths and Robolectric is told where the
# compiled resources are.
# Usage: aapt.sh <aar dir> <R source dir> <target dir> <framework-res.apk>
set -e
aar=$1; rsrc=$2; target=$3; fw=$4
res=""; pkgs=""
for d in "$aar"/x/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
mkdir -p "$rsrc" "$target/classes" "$target/test-classes/com/android/tools"
aapt package -f -m -J "$rsrc" -M src/main/AndroidManifest.xml -S src/main/res $res \
  --auto-add-overlay --extra-packages "$pkgs" -I "$fw" -F "$target/player.ap_"
# framework-res of API 29 has no android:lStar; androidx.core reads this styleable index by name.
find "$rsrc" -name R.java | while read -r f; do
  grep -q 'ColorStateListItem_lStar' "$f" && ! grep -q 'ColorStateListItem_android_lStar' "$f" &&
    sed -i 's/^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([^;]*\);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$f"
done
for kind in main test; do
  out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
  for a in "$aar/$kind"/*.aar; do
    [ -e "$a" ] || continue
    [ "$kind" = test ] && [ -e "$aar/main/$(basename "$a")" ] && continue
    d="$aar/x/$(basename "$a" .aar)"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qqo "$j" -d "$out"
    done
  done
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/player.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.elradex.player
PROPS
