#!/usr/bin/env bash
# Android resource step of the Maven build; exec-maven-plugin runs it in generate-sources:
#   build-res.sh <project basedir> [<dir to create for the test JVM's java.io.tmpdir>]
# In : target/aar/main/<groupId>.<artifactId>.aar  AARs of compile/runtime scope (maven-dependency-plugin copies them)
#      target/aar/test/<groupId>.<artifactId>.aar  AARs of test scope (androidx.test:monitor, ...)
#      src/main/AndroidManifest.xml, src/main/res/, src/main/assets/ (optional)
# Out: target/generated-sources/aapt/**/R.java     R of the app and of every library that has resources
#      target/resources.ap_                        resources.arsc + compiled XML + binary manifest + assets
#      target/classes/, target/test-classes/       classes.jar (and libs/*.jar) of each AAR, unzipped
#      target/test-classes/com/android/tools/test_config.properties   where Robolectric finds the above
set -euo pipefail

cd "${1:-.}"
BASEDIR=$(pwd)
ROBO_TMP=${2:-}
T="$BASEDIR/target"
MANIFEST=src/main/AndroidManifest.xml
GEN="$T/generated-sources/aapt"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29

# 0. Debian's aapt (v1) and framework-res.apk; a new machine has neither: install them when root.
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "${AAPT_AUTO_INSTALL:-1}" = 1 ] && [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "build-res.sh: installing Debian's aapt and android-framework-res" >&2
    { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res; } >&2
  fi
  if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
    echo "build-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2
    exit 1
  fi
fi

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -n1 | cut -d'"' -f2 || true; }

# 1. Unzip each AAR into target/aar/<scope>/<groupId>.<artifactId>/, and its classes into the output dirs
#    that javac and surefire already use (Maven itself cannot put classes inside an .aar on a classpath).
mkdir -p "$T/classes" "$T/test-classes" ${ROBO_TMP:+"$ROBO_TMP"}
for scope in main test; do
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
  for a in "$T/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # aapt2-only shorthand <id name="x"/> -> aapt v1's <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      { grep -rlZ --include='*.xml' '<id ' "$d/res" || true; } |
        xargs -0 -r sed -i -E 's/<id([[:space:]])/<item type="id"\1/g; s#</id>#</item>#g'
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  done
  rm -f "$out/module-info.class"   # would make surefire treat the output dir as a JPMS module
done

# 2. Inputs of aapt. The first -S wins a name clash: the app's res first, then the AARs' (by name).
#    A library whose R.txt is not empty reads <its package>.R at runtime: aapt writes one for it
#    (--extra-packages), with the same ids as the app's R.
RES_ARGS=(-S src/main/res)
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)
EXTRA_PKGS=(com.zennera.geofencing.lib_zennera)   # the app code imports this R too
for d in "$T"/aar/main/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES_ARGS+=(-S "${d}res")
  [ -d "${d}assets" ] && [ -n "$(ls -A "${d}assets")" ] && ASSET_ARGS+=(-A "${d}assets")
  if [ -s "${d}R.txt" ] && [ -f "${d}AndroidManifest.xml" ]; then
    p=$(pkg_of "${d}AndroidManifest.xml")
    [ -n "$p" ] && EXTRA_PKGS+=("$p")
  fi
done
EXTRA_ARGS=()
[ ${#EXTRA_PKGS[@]} -gt 0 ] && EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")")

# 3. Framework attrs newer than API 29 that AARs use (androidx.core >= 1.7 declares android:lStar, API 31).
#    aapt v1 merges a second package named "android" (id 0x01) into the framework one, so this tiny
#    package, which declares just these public attrs with their real ids (android.R.attr in android-all),
#    fills the gap. One line per attr: name format id
FW_EXTRA_ATTRS='
lStar float 0x0101064b
'
FWX="$T/fw-extra"
rm -rf "$FWX" && mkdir -p "$FWX/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
echo "$FW_EXTRA_ATTRS" | awk 'BEGIN {print "<resources>"} NF==3 {printf "  <attr name=\"%s\" format=\"%s\"/>\n", $1, $2} END {print "</resources>"}' > "$FWX/res/values/attrs.xml"
echo "$FW_EXTRA_ATTRS" | awk 'BEGIN {print "<resources>"} NF==3 {printf "  <public type=\"attr\" name=\"%s\" id=\"%s\"/>\n", $1, $3} END {print "</resources>"}' > "$FWX/res/values/public.xml"
aapt package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$FWX/fw-extra.apk"

# 4. Compile the resources: R.java files and the resource package.
rm -rf "$GEN" && mkdir -p "$GEN"
status=0
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -I "$FWX/fw-extra.apk" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" "${EXTRA_ARGS[@]}" --output-text-symbols "$T" \
  -F "$T/resources.ap_" 2> "$T/aapt.log" || status=$?
# (drop the warning aapt prints for each look-up of an attr past the end of the API-29 attr table)
grep -v -E 'entry count inconsistent|is beyond type entryCount' "$T/aapt.log" >&2 || true
[ $status = 0 ] || { echo "build-res.sh: aapt failed ($status)" >&2; exit $status; }

# 5. Tell Robolectric where the manifest and the resource package are.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
EOF
echo "build-res.sh: app + $((${#RES_ARGS[@]} / 2 - 1)) AAR res dirs, R for $(pkg_of "$MANIFEST") + ${#EXTRA_PKGS[@]} library packages -> target/resources.ap_"
