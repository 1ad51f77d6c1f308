#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): puts the classes of the AAR dependencies on the class
# paths, links the resources with Debian's aapt into R classes and a resource table, and tells
# Robolectric where the manifest and the table are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages of the project's own code, beside the manifest's package
OWN_PACKAGES="com.sdk.api com.web.plugin com.unity3d.ads.plugins.debugger arch.talent.permissions org.galrinor.jsonviewer"
# R classes that the first commit holds itself: the generated copies are dropped
KEEP_R="ball/sort/color/puz/game/puzzle/R.java androidx/recyclerview/R.java"

mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
packages="$OWN_PACKAGES"
res_args=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$T/classes"
  [ -f "$T/aar/main/$name.aar" ] || dest="$T/test-classes"
  x="$T/aar-x/$name"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest" -x 'META-INF/*'
    for jar in "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'; done
    if [ -d "$x/res" ]; then
      # forms that aapt v1 does not read
      find "$x/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    touch "$x/.done"
  fi
  [ "$dest" = "$T/classes" ] || continue
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    packages="$packages $pkg"
  fi
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(echo $packages | tr ' ' ':')" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
for r in $KEEP_R; do rm -f "$T/generated-sources/r/$r"; done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ball.sort.color.puz.game.puzzle
PROPS
