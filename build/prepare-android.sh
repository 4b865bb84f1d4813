#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every AAR to
# target/aar-files/main (compile/runtime scope) and target/aar-files/test (test scope). It
#  1. unzips each AAR to target/aar/<groupId.artifactId> and its classes.jar (+ libs/*.jar) into target/classes
#     or target/test-classes,
#  2. packages the app + AAR resources with Debian's aapt into target/resources.ap_ and generates R.java for the
#     AAR packages (--extra-packages) into target/generated-sources/aapt,
#  3. checks the hand-written R ids against aapt's and writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
GEN=$OUT/generated-sources/aapt; RES=$OUT/aar-res
rm -rf "$GEN" "$RES" "$OUT/aar" "$OUT/aar-test"; mkdir -p "$GEN" "$RES" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/tmp"

for scope in main test; do
  dest=$OUT/aar; [ $scope = test ] && dest=$OUT/aar-test
  for f in "$OUT"/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    mkdir -p "$dest"; unzip -qo "$f" -d "$dest/$(basename "$f" .aar)"
  done
done
unpack_classes() {  # $1 = dir of unpacked AARs, $2 = class output dir
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for j in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack_classes "$OUT/aar" "$OUT/classes"
unpack_classes "$OUT/aar-test" "$OUT/test-classes"

# resources of the main AARs; aapt 10 only knows framework attrs up to API 29, so drop -v30+ qualifier dirs
# and strip references to newer android: attrs from the base values
SARGS=(); PKGS=()
for aar in "$OUT"/aar/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  if [ -s "$aar/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    mkdir -p "$RES/$name"
    for d in "$aar"res/*/; do
      q=$(basename "$d")
      if [[ "$q" =~ -v([0-9]+)$ ]] && (( ${BASH_REMATCH[1]} > 29 )); then continue; fi
      cp -r "$d" "$RES/$name/$q"
    done
    # aapt 10 does not know aapt2's <id name="x"/> shorthand
    find "$RES/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    SARGS+=(-S "$RES/$name")
  fi
done
# drop references to android: attrs that API-29 framework-res.apk does not have (e.g. android:lStar in core's
# ColorStateListItem styleable): styleable entries, style items and XML attributes
aapt dump resources "$FRAMEWORK" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' \
  | sed 's/.*attr\///' | sort -u > "$OUT/framework-attrs.txt"
python3 - "$OUT/framework-attrs.txt" "$RES" <<'PY'
import os, re, sys
known = set(open(sys.argv[1]).read().split()); dropped = set()
def keep(m):
    if m.group(1) in known: return m.group(0)
    dropped.add(m.group(1)); return ''
for root, _, files in os.walk(sys.argv[2]):
    for f in files:
        if not f.endswith('.xml'): continue
        p = os.path.join(root, f); t = open(p, encoding='utf-8').read()
        n = re.sub(r'<attr name="android:(\w+)"\s*/>', keep, t)
        n = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', keep, n)
        n = re.sub(r'\sandroid:(\w+)="[^"]*"', keep, n)
        if n != t: open(p, 'w', encoding='utf-8').write(n)
print('dropped android attrs unknown to aapt:', ' '.join(sorted(dropped)) or '-')
PY
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=$BASE/src/main/assets; AARGS=(); [ -d "$ASSETS" ] && AARGS=(-A "$ASSETS")
set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${SARGS[@]}" "${AARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
set +x
# the hand-written R files (src/main/java/**/R.java) keep their fixed ids: verify them against aapt's, then
# drop aapt's copy of each such package; the rest (com.melletia.plugin.R, the AARs') come from aapt
python3 - "$BASE/src/main/java" "$OUT/R.txt" "$GEN" <<'PY'
import glob, os, re, sys
sym = {}
for l in open(sys.argv[2]):
    p = l.split()
    if p[0] == 'int': sym[(p[1], p[2])] = int(p[3], 16)
n = bad = 0
for f in glob.glob(sys.argv[1] + '/**/R.java', recursive=True):
    hand = open(f).read()
    for cls, body in re.findall(r'class (\w+)\s*\{(.*?)\}', hand, re.S):
        for name, val in re.findall(r'int (\w+)\s*=\s*(\w+);', body):
            v = int(val, 0); got = sym.get((cls, name)); n += 1
            if got != v: bad += 1; print(f'R MISMATCH {f}: {cls}.{name}: hand-written {v:#x}, aapt {got and hex(got)}', file=sys.stderr)
    gen = os.path.join(sys.argv[3], os.path.relpath(f, sys.argv[1]))
    if os.path.exists(gen): os.remove(gen)
print(f'prepare-android: {n - bad}/{n} hand-written R ids match aapt')
sys.exit(1 if bad else 0)
PY
# Robolectric reads this from the test classpath. android_resource_apk is required (without it: package
# org.robolectric.default, no resources, activities unresolvable); android_merged_manifest is only read together
# with it (without it the binary manifest in the apk is used, but targetSdk came out wrong); the package name
# comes from the manifest, so android_custom_package is not needed.
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/resources.ap_"
  [ -d "$ASSETS" ] && echo "android_merged_assets=$ASSETS"
} > "$OUT/test-classes/com/android/tools/test_config.properties"
echo "prepare-android: $(( ${#SARGS[@]} / 2 )) AAR res dirs, $(tr ':' '\n' <<<"$EXTRA" | wc -l) AAR R packages: $EXTRA"
