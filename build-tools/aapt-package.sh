#!/usr/bin/env bash
# Compile Android resources with Debian's aapt (v1) for a plain-Maven build.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# (includeTypes=aar, stripVersion) has copied the main AARs into AAR_DIR and the test-only AARs
# (androidx.test:monitor, espresso-idling-resource from Robolectric) into TEST_AAR_DIR.
#
# usage: aapt-package.sh AAPT FRAMEWORK_APK MANIFEST RES_DIR ASSETS_DIR GEN_DIR OUT_APK \
#                        AAR_DIR CLASSES_DIR TEST_AAR_DIR TEST_CLASSES_DIR
#  - R.java for the app package and for every library package that has resources (same ids)
#  - OUT_APK: resources.arsc + binary manifest + compiled res + assets, read by Robolectric
#  - each AAR's classes.jar (+ libs/*.jar) extracted into CLASSES_DIR / TEST_CLASSES_DIR,
#    because Maven never puts type=aar artifacts on a classpath
set -euo pipefail
AAPT=$1 FRAMEWORK=$2 MANIFEST=$3 RES=$4 ASSETS=$5 GEN=$6 OUT=$7
AAR_DIR=$8 CLASSES=$9 TEST_AAR_DIR=${10} TEST_CLASSES=${11}

shopt -s nullglob
res_args=(-S "$RES")          # app res first: first -S wins, later ones are overlays
pkgs=()

# unpack_aars DIR CLASSES_OUT COLLECT_RES(0/1)
unpack_aars() {
  local aar d j pkg
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ "$3" = 1 ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
}
unpack_aars "$AAR_DIR" "$CLASSES" 1
unpack_aars "$TEST_AAR_DIR" "$TEST_CLASSES" 0

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

mkdir -p "$GEN" "$(dirname "$OUT")"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  "${extra[@]}" \
  -F "$OUT"
