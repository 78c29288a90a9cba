#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin:copy-dependencies has
# copied every .aar to target/aars/<scope>/*.aar .
#  1. unzips each AAR to target/aars/exploded/<name>/ and puts its classes.jar (+ libs/*.jar) on the
#     classpath by extracting it into target/classes (compile/provided/runtime-scope AARs) or
#     target/test-classes (test-scope AARs, e.g. androidx.test:monitor needed by Robolectric)
#  2. patches aapt2-only syntax out of the AAR resources (see comments below)
#  3. runs aapt v1 over app res + every AAR res dir -> R.java for the app package and for every AAR
#     package that has resources (--extra-packages), and the resource apk Robolectric loads.
# usage: android-res.sh <basedir> <build-dir>     needs: aapt, android-framework-res, unzip
set -euo pipefail
BASE=${1:?basedir}; T=${2:?build dir}
AARS=$T/aars; X=$AARS/exploded; GEN=$T/generated-sources/r; APK=$T/res/resources.ap_
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml; APPRES=$BASE/src/main/res

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install -y android-framework-res)" >&2; exit 1; }

rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$(dirname "$APK")" "$T/classes" "$T/test-classes"
resargs=(); pkgs=()
shopt -s nullglob
for scopedir in "$AARS"/*/; do
  scope=$(basename "$scopedir")
  [ "$scope" = exploded ] && continue
  if [ "$scope" = test ]; then dest=$T/test-classes; else dest=$T/classes; fi
  for f in "$scopedir"*.aar; do
    aar=$X/$(basename "$f" .aar)
    unzip -qo "$f" -d "$aar"
    # classes.jar (+ libs/*.jar) -> class dir. Keeps META-INF/*.kotlin_module, which kotlinc needs
    # to find top-level functions (lifecycleScope, viewModels, ...) in a class directory.
    for j in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    [ "$scope" = test ] && continue                     # test-only AARs need no R class
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    # aapt2-only syntax that aapt v1 rejects:
    #  - <attr name="android:x" format=".."/> inside <declare-styleable> = "Attribute android:x has
    #    already been defined" (constraintlayout 2.x): drop the format (aapt2 ignores it)
    #  - <id name="x"/> shorthand = "Found tag id where item is expected" (savedstate >= 1.1,
    #    lifecycle >= 2.3): write <item type="id" name="x"/>
    #  - <dimen name="x">30%</dimen> = "Fraction types not allowed" (material 1.6): make it
    #    <item type="dimen" format="fraction">
    #  - forward "@id/x" to an id declared later with "@+id/x" = "No resource found" (material 1.4+)
    #    : make every id reference in layouts/xml a declaring "@+id/"
    sed -i -E -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
              -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
              -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
              -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
              "$aar"/res/values*/*.xml
    find "$aar/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resargs+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "[android-res] $(( ${#resargs[@]} / 2 )) AAR res dirs; R.java for the app + ${extra//:/ }"

# -S order = precedence: app res first, then libraries (--auto-add-overlay adds library-only names).
# --max-res-version 29: skip values-v31/color-v31 etc., which reference API-31 framework resources
#   (@android:color/system_*) that the API-29 framework-res.apk does not have (material 1.6).
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
  -M "$MANIFEST" -S "$APPRES" "${resargs[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$APK"
echo "[android-res] wrote $APK and R.java under $GEN"
