#!/usr/bin/env bash
# Resources by Debian's aapt: the app's res/ over every AAR's res/ (overlays), R for the libraries that carry an R.txt,
# the resource apk, and the test_config.properties by which Robolectric finds them. The app's own R stays the committed
# R.java (src/main/res/values/public.xml pins its ids), so the generated one is dropped.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
src=$app/../src/main
out=$app/target
libs=$app/../aar/target/res
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r" "$out/robolectric-config/com/android/tools"
overlays=() packages=()
for d in "$libs"/*/; do
    overlays+=(-S "$d/res")
    packages+=("$(cat "$d/package")")
done
# The OCR models, one per script PhotoOcrPolicy names (PhotoCyrillicPolicy: ru → rus; Latin text reads with eng), come
# from Debian's tesseract-ocr-rus, -eng, -chi-sim, -jpn, -kor and -hin, stored uncompressed so that PhotoTesseract can
# check their size through openFd.
mkdir -p "$out/assets/tessdata"
cp /usr/share/tesseract-ocr/5/tessdata/{rus,eng,chi_sim,jpn,kor,hin}.traineddata "$out/assets/tessdata/"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$src/AndroidManifest.xml" -S "$src/res" "${overlays[@]}" -A "$out/assets" -0 traineddata \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
rm -f "$out/generated-sources/r/com/ka1/app/R.java"
cat > "$out/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.ka1.app
PROPS
