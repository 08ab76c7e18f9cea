#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs onto the class paths, makes R and
# the resource APK with Debian's aapt, writes BuildConfig with the site's Basic credential (the
# second and third arguments), tells Robolectric where they lie, and makes the key of the web
# server stand-in (stubs/) and the trust store that the tests use.
set -euo pipefail
storepass=$1
T=target
mkdir -p $T/aars/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for kind in main test; do
  out=$T/classes
  [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/x/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

literal() { printf '"%s"' "$(printf '%s' "$1" | sed 's/[\\"]/\\&/g')"; }
cat > $T/generated-sources/r/jp/or/dalnedor/mnote/BuildConfig.java <<JAVA
package jp.or.dalnedor.mnote;

/** Settings of this build. */
public final class BuildConfig {
    public static final String SITE_AUTH_USER = $(literal "$2");
    public static final String SITE_AUTH_PASSWORD = $(literal "$3");
}
JAVA

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=jp.or.dalnedor.mnote
PROPS

if [ ! -f $T/stub-truststore.p12 ]; then
  keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.mnote-app.example -ext SAN=dns:www.mnote-app.example \
    -keystore $T/stub-server.p12 -storetype PKCS12 -storepass "$storepass" -keypass "$storepass"
  keytool -exportcert -alias site -keystore $T/stub-server.p12 -storepass "$storepass" -file $T/stub-server.cer
  keytool -importcert -noprompt -alias site -file $T/stub-server.cer \
    -keystore $T/stub-truststore.p12 -storetype PKCS12 -storepass "$storepass"
fi
