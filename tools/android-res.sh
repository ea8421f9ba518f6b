#!/usr/bin/env bash
# android-res.sh <basedir> <build dir> <framework-res.apk> <extra app packages, colon-separated>: unzip the AARs that maven-dependency-plugin copied to
# target/aar-files/{main,test}; classes.jar + libs/*.jar -> target/classes (test: target/test-aar-classes);
# app res + every AAR's res -> aapt -> target/resources.ap_ and R.java for the app and each library package.
set -euo pipefail
BASE=$1 OUT=$2 FRAMEWORK=$3 EXTRA=$4
MANIFEST=$BASE/src/main/AndroidManifest.xml GEN=$OUT/generated-sources/aapt
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
unpack() { # <main|test> <unpack dir> <classes dir>
  mkdir -p "$3"
  for aar in "$OUT/aar-files/$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$2/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qq -o "$j" -d "$3"; fi; done
  done
  rm -f "$3"/META-INF/MANIFEST.MF "$3"/META-INF/*.SF "$3"/META-INF/*.RSA "$3"/META-INF/*.DSA
}
unpack main "$OUT/aars" "$OUT/classes"
unpack test "$OUT/test-aars" "$OUT/test-aar-classes"
res=(-S "$BASE/src/main/res") pkgs=(${EXTRA//:/ }) app=$(pkg_of "$MANIFEST")
for d in "$OUT"/aars/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then p=$(pkg_of "$d/AndroidManifest.xml"); [ "$p" != "$app" ] && pkgs+=("$p"); fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"; set -x
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -J "$GEN" -F "$OUT/resources.ap_"
