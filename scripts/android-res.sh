#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (run by exec-maven-plugin at generate-sources).
#  - target/aar-files/*.aar (compile-scope AARs): classes.jar and libs/*.jar go into target/classes;
#    res/ goes to aapt as an overlay.
#  - target/aar-files-test/*.aar (all scopes): those not in aar-files have their classes put into
#    target/test-classes.
#  - Debian's aapt compiles src/main/res + every AAR res against framework-res.apk into
#    target/resources.ap_ (loaded by Robolectric, see com/android/tools/test_config.properties) and
#    writes R.java for the app package and each library package to target/generated-sources/r.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

AARS=$T/aars; GEN=$T/generated-sources/r; APK=$T/resources.ap_
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes"

unpack_classes() {  # $1 = unpacked aar dir, $2 = destination class dir
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>&1 | { grep -v 'excluded filename not matched' || true; }
  done
}

RES_ARGS=(-S "$RES"); PKGS=()
for aar in "$T"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$T/classes"
  has_res=; [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && has_res=1
  [ -n "$has_res" ] && RES_ARGS+=(-S "$dir/res")
  # a library needs its own R class when it has res or a non-empty R.txt
  if [ -n "$has_res" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    case " ${PKGS[*]} " in *" $pkg "*) ;; *) PKGS+=("$pkg") ;; esac
  fi
done
for aar in "$T"/aar-files-test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aar-files/$(basename "$aar")" ] && continue
  dir=$AARS/test/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
# -S order = priority (app first); later -S dirs are overlays, hence --auto-add-overlay
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" -J "$GEN" -F "$APK"
echo "android-res: $(ls "$T"/aar-files/*.aar 2>/dev/null | wc -l) AARs, R for $(( ${#PKGS[@]} + 1 )) packages, $APK"
