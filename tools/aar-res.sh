#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied: their classes go onto the class path (target/classes,
# or target/test-classes for test-only AARs); one aapt v1 run over app + library res makes R.java for the app,
# for com.dalnoria.funpeti18n and for each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}" "${ANDROID_ALL:?}"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAR_DIR=$BUILD_DIR/aar
EXPLODED=$AAR_DIR/exploded
R_DIR=$BUILD_DIR/generated-sources/r
ASSETS=$BUILD_DIR/merged-assets
AP=$BUILD_DIR/resources.ap_
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || { echo "apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$EXPLODED" "$R_DIR" "$ASSETS"
mkdir -p "$EXPLODED" "$R_DIR" "$ASSETS" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
packages=(com.dalnoria.funpeti18n)
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"
for aar in "$AAR_DIR"/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$AAR_DIR/main/$name.aar" ]; then dest=$BUILD_DIR/classes; main=1; else dest=$BUILD_DIR/test-classes; main=0; fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  [ "$main" = 1 ] || continue
  has_res=0; [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && has_res=1
  # the support library's res clashes with AndroidX's (same attrs, other formats): its R comes from AndroidX's
  case $name in com.android.support.*) ;; *) [ "$has_res" = 1 ] && res_args+=(-S "$dir/res") ;; esac
  # old AARs have no res/ but an R.txt: their classes still use their own package's R
  if [ "$has_res" = 1 ] || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$ASSETS/"
done

rm -f "$BUILD_DIR"/classes/META-INF/MANIFEST.MF "$BUILD_DIR"/test-classes/META-INF/MANIFEST.MF
# aapt v1 predates some aapt2-only syntax in AARs
perl "$BASEDIR/tools/aapt1-compat.pl" "$EXPLODED"/*/res

# framework resources of API 35 missing from Debian's API-29 framework-res.apk, as a 2nd "android" package
SUP=$BUILD_DIR/android-sup
if [ ! -f "$SUP.apk" ]; then
  mkdir -p "$SUP/res/values"
  java -cp "$ANDROID_ALL" "$BASEDIR/tools/GenAndroidSup.java" "$FRAMEWORK_RES" "$SUP/res/values/public.xml"
  aapt package -f -x -M "$BASEDIR/tools/android-sup/AndroidManifest.xml" -S "$SUP/res" -F "$SUP.apk"
fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
if ! aapt package -f -m --auto-add-overlay -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" -I "$SUP.apk" "${res_args[@]}" -A "$ASSETS" -0 mp3 \
  -J "$R_DIR" --extra-packages "$extra" -F "$AP" > "$BUILD_DIR/aapt.log" 2>&1; then
  grep -v -E '^ResourceType W|^warning: Package not found for resource #0101' "$BUILD_DIR/aapt.log" >&2
  exit 1
fi

# each library R.<type> is a thin subclass of the app's, instead of aapt's full copies
app_r=$R_DIR/${APP_PACKAGE//.//}/R.java
sed -i -E 's/^    public static final class ([a-z_]+) \{/    public static class \1 {/' "$app_r"
types=$(sed -n -E 's/^    public static class ([a-z_]+) \{/\1/p' "$app_r")
for pkg in "${packages[@]}"; do
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"; } > "$R_DIR/${pkg//.//}/R.java"
done

mkdir -p "$BUILD_DIR/test-classes/com/android/tools"
cat > "$BUILD_DIR/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_custom_package=$APP_PACKAGE
PROPS
