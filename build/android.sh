#!/usr/bin/env bash
# Android side of the Maven build (generate-sources): merges every unpacked AAR's classes into
# target/aar-libs/aar-classes.jar (javac -extdirs, surefire class path), compiles src/main/res with
# the AARs' res through Debian's aapt into R.java and target/resources.ap_ (Robolectric's binary
# resources), writes Robolectric's test_config.properties, and builds the native stand-ins.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar

# 1. AAR classes
for a in "$aars"/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
done
rm -rf "$target/aar-libs" "$target/aar-merge"
mkdir -p "$target/aar-libs" "$target/aar-merge"
(cd "$target/aar-merge" && for j in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$j" ] && jar xf "$j"; done; rm -rf META-INF)
jar cf "$target/aar-libs/aar-classes.jar" -C "$target/aar-merge" .
rm -rf "$target/aar-merge"

# 2. Resources: the app's own R packages (besides the manifest's) and every AAR's
packages=com.daldatia:com.ralvovo:com.beltemex:com.quabetra:com.gardavex.whiteboardsdk
resdirs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$root/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 3. Robolectric's view of the same resources
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardavex
PROPS

# 4. The native engine's stand-in (stubs/rtc-jni), for this machine's architecture
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  "$root/stubs/rtc-jni/gardavex_rtc_jni.c" -o "$target/native/libgardavex_rtc_jni.so" -lz
gcc -shared -fPIC -O2 -Wall "$root/stubs/rtc-jni/imgprocess.c" -o "$target/native/libimgprocess.so"

# 5. The stand-in server's certificate for 127.0.0.1 and the names in stubs/server/hosts, and a
#    trust store holding it, which the tests and the start hand to the JVM
ks=$target/stand-in
if [ ! -f "$ks/trust.p12" ]; then
  mkdir -p "$ks"
  san=ip:127.0.0.1$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$root/stubs/server/hosts")
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$ks/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stand-in -keystore "$ks/server.p12" -storepass changeit -file "$ks/server.cer"
  keytool -importcert -noprompt -alias stand-in -file "$ks/server.cer" -keystore "$ks/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi
