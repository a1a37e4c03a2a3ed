#!/usr/bin/env bash
# Build step: puts every aar's classes on the class path (the build's classes folder), compiles the
# manifest and resources with Debian's aapt into R classes and a resource apk, hands both to
# Robolectric, and builds the native-library stand-in for this machine.
# Arguments: the build folder, and the JDK's home.
set -euo pipefail
mkdir -p "$1"; out=$(cd "$1" && pwd); jdk=$2; root=$(pwd)
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/native" "$out/test-classes/com/android/tools"
res=(); pkgs=()
IFS=: read -ra aars < "$out/aars.txt" || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar); dir="$out/aars/$name"
  if [ ! -f "$out/classes/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out/classes" && unzip -qo "$jar" -x 'META-INF/*' >/dev/null 2>&1 || true)
    done
    # aapt 10 rejects <id name=".."/> and a format on android: attributes in declare-styleable.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s/[[:space:]]format="[^"]*"//' {} +
    touch "$out/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.rp.audioearbudtest.equalizer.kk
PROPS
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/native-lib.c -o "$out/native/libnative-lib.so"
