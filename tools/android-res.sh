#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied every AAR dependency into target/aar/.
#  1. unpacks each AAR and its classes.jar (and libs/*.jar) into target/classes, so javac and surefire see them;
#  2. compiles src/main/res + every AAR's res/ with Debian's aapt into target/resources.ap_ and
#     generates R.java for the app package and for every library package that has resources;
#  3. writes the Robolectric build-system config (binary resources) onto the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "need: apt-get install -y unzip" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -n "$(ls -A "$d"res 2>/dev/null)" ]; then
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# Tests and the run reach the server stand-in: they get a copy of the manifest with its local address.
mkdir -p "$T/local-manifest"
sed "s|https://api.sdk.example|http://127.0.0.1:${STUB_SERVER_PORT:-18080}|" src/main/AndroidManifest.xml > "$T/local-manifest/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay \
  -M "$T/local-manifest/AndroidManifest.xml" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/local-manifest/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
