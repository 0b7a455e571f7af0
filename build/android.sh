#!/usr/bin/env bash
# The Android part of the Maven build, run by exec-maven-plugin at generate-sources:
# unpacks the AARs that copy-dependencies left in $1/aar-main and $1/aar-test, compiles the
# app's resources with Debian's aapt (R classes into target/classes, resources.ap_ for
# Robolectric), and makes the key pair and hosts file with which tests reach the stub server.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
classes=$top/target/classes
testClasses=$top/target/test-classes
mkdir -p "$classes" "$testClasses/com/android/tools"
rm -rf "$out/aar" "$out/gen"
mkdir -p "$out/aar" "$out/gen"

res=(-S "$top/src/main/res")
pkgs=()
unpack() { # aar, classes dir
  local d=$out/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
for aar in "$out"/aar-main/*.aar; do
  unpack "$aar" "$classes"
  d=$out/aar/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then
    # aapt (API 29) reads neither <id name=".."/> nor android:lStar
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for aar in "$out"/aar-test/*.aar; do
  unpack "$aar" "$testClasses"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$out/gen" -F "$out/resources.ap_"
javac -nowarn -d "$classes" $(find "$out/gen" -name R.java)

cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=dk.mivemex.client
PROPS

# The stub serves HTTPS on loopback under the app's own host name.
echo "127.0.0.1 www.mivemex-dev.dk localhost" > "$out/hosts"
if [ ! -f "$out/stub-trust.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:www.mivemex-dev.dk -storetype PKCS12 \
    -keystore "$out/stub.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$out/stub.p12" -storepass changeit -file "$out/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -storetype PKCS12 \
    -keystore "$out/stub-trust.p12" -storepass changeit
fi
