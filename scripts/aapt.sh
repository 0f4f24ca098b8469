#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res for aapt) and makes R and
# target/resources.ap_ with Debian's aapt. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aarx && mkdir -p $T/aarx $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 aar, $2 class folder
  local d=$T/aarx/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" 
  done
  return 0
}
# androidx first, support last: the support copies of shared classes win
for a in $(ls $T/aar/main/*.aar | grep -v '/com.android.support') $(ls $T/aar/main/com.android.support*.aar); do
  unpack "$a" $T/classes
done
for a in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

res=(); pkgs=()
for d in $(ls -d $T/aarx/com.android.support* ) $(ls -d $T/aarx/* | grep -v '/com.android.support'); do
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  case "$d" in
    */androidx.*)
      for f in $(grep -rlE 'attr name="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle|layout_anchorGravity|layout_insetEdge|layout_dodgeInsetEdges)"' "$d/res" || true); do
        perl -0pi -e 's#<attr\b[^>]*?\bname="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle|layout_anchorGravity|layout_insetEdge|layout_dodgeInsetEdges)"[^>]*?(?:/>|>.*?</attr>)#<attr name="$1"/>#gs' "$f"
      done;;
  esac
  res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
