#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aar/{compile,all}.
#   $1 = project base dir   $2 = build dir (target)   $3 = the android-all jar (for android.R.attr ids)
# It
#  1. unpacks classes.jar (and libs/*.jar) of every AAR: compile/provided-scope ones into
#     target/classes, the others (runtime/test scope, e.g. androidx.test:monitor) into
#     target/test-classes; keeps res/ and AndroidManifest.xml under target/aar/x/<name>/
#  2. runs Debian's aapt over src/main/res plus every AAR's res/ to generate R.java for the app
#     package and for every AAR package (--extra-packages), and the binary resources
#     target/resources.ap_
#     ($4 = the project's own packages, colon-separated, that get an R class too)
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$(cd "$1" && pwd)
out=$(mkdir -p "$2" && cd "$2" && pwd)
manifest="$base/src/main/AndroidManifest.xml"
res="$base/src/main/res"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
android_all=${3:-}
own_extra=${4:-}
framework=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}

# --- tools -------------------------------------------------------------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$framework" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "android.sh: installing Debian packages aapt and android-framework-res" >&2
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res >&2 \
      || { apt-get update -q >&2 && apt-get install -y -q aapt android-framework-res >&2; }
  else
    echo "android.sh: needs Debian packages aapt and android-framework-res" >&2
    exit 1
  fi
fi
extract() { # zip dest [unzip patterns...]: extract (all, or the matching) entries of zip into dest
  local zip=$1 dest=$2 rc=0; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qq -o "$zip" "$@" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      -d "$dest" 2>/dev/null || rc=$?
    # 11: none of the patterns matched (an AAR without res/ or libs/)
    [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { echo "android.sh: unzip $zip failed ($rc)" >&2; exit 1; }
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

# --- 1. AAR classes ----------------------------------------------------------------------
x="$out/aar/x"
stamp="$x/.aars"
wanted=$(cd "$out/aar" && ls -l all compile 2>/dev/null | awk '{print $5, $NF}')
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$wanted" ]; then
  if [ -f "$stamp" ]; then  # the set of AARs changed: drop what earlier runs unpacked
    rm -rf "$out/classes" "$out/test-classes"
  fi
  rm -rf "$x"; mkdir -p "$x"
  n=0
  for aar in "$out"/aar/all/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ -f "$out/aar/compile/$name.aar" ]; then classes="$out/classes"; else classes="$out/test-classes"; fi
    extract "$aar" "$x/$name" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml
    # aapt (v1) predates the <id name="..."/> shorthand that aapt2-built AARs use
    if [ -d "$x/$name/res" ]; then
      find "$x/$name/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
    for jar in "$x/$name"/classes.jar "$x/$name"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
    n=$((n+1))
  done
  printf '%s' "$wanted" > "$stamp"
  echo "android.sh: unpacked the classes of $n AARs"
fi

# --- 2. aapt -----------------------------------------------------------------------------
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
res_args=(-S "$res")
extra=()
[ -z "$own_extra" ] || IFS=: read -r -a extra <<<"$own_extra"
for dir in "$x"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "${dir%/}/res")
  lib_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$lib_pkg" ] && [ "$lib_pkg" != "$pkg" ] && extra+=("$lib_pkg")
done

# Debian's framework-res.apk is API 29. Framework attributes that AARs use but API 29 lacks
# (androidx.core uses android:lStar, API 31) go into a small extra "android" package with their
# real public ids, read from android.R$attr in android-all; aapt gets it first with -I.
include_args=()
used=$(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=")' "$res" "$x"/*/res 2>/dev/null \
       | sed -E 's/^name="android://; s/^android://; s/[="]//g' | sort -u || true)
known=$(aapt dump resources "$framework" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u)
missing=$(comm -23 <(printf '%s\n' "$used") <(printf '%s\n' "$known") | sed '/^$/d')
if [ -n "$missing" ]; then
  [ -f "$android_all" ] || { echo "android.sh: android-all jar not found: $android_all" >&2; exit 1; }
  ids=$(javap -constants -cp "$android_all" 'android.R$attr' | sed -nE 's/.* int ([A-Za-z0-9_]+) = (-?[0-9]+);/\1 \2/p')
  fx="$out/aapt/android-extra"
  rm -rf "$fx"; mkdir -p "$fx/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
  {
    echo '<resources>'
    for name in $missing; do
      id=$(awk -v n="$name" '$1 == n { print $2 }' <<<"$ids")
      [ -n "$id" ] || { echo "android.sh: android:$name is in no framework (not in android.R.attr)" >&2; continue; }
      printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
    done
    echo '</resources>'
  } > "$fx/res/values/attrs.xml"
  aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -F "$fx.apk"
  include_args+=(-I "$fx.apk")
  echo "android.sh: framework attributes added to API 29's:" $missing
fi
include_args+=(-I "$framework")

gen="$out/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra_arg=()
[ ${#extra[@]} -eq 0 ] || extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
set +e
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${assets[@]}" "${include_args[@]}" \
  -J "$gen" "${extra_arg[@]}" -F "$out/resources.ap_" 2>&1 | grep -v '^ResourceType W .*entry'   # noise from the extra package
rc=${PIPESTATUS[0]}
set -e
[ "$rc" -eq 0 ] || { echo "android.sh: aapt failed ($rc)" >&2; exit "$rc"; }
echo "android.sh: aapt made R.java for $pkg and ${#extra[@]} AAR packages, and target/resources.ap_"

# --- 3. Robolectric's build-system properties --------------------------------------------
props="$out/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$props")"
cat > "$props" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
