#!/usr/bin/env bash
# Merges the copied AARs' classes (and the plain jars) into target/androidx.jar and keeps each AAR's res/ and R.txt
# under target/res/<name>/ for app/aapt.sh. Two fixes on the way in, for Debian's aapt (API 29 framework):
# `<id name="x"/>` becomes `<item type="id" name="x"/>`, and androidx.core's `android:lStar` attr (API 31) is dropped.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf classes res unpacked && mkdir -p classes res unpacked
for f in libs/*; do
    name=$(basename "$f"); name=${name%.*}
    case "$f" in
        *.jar) unzip -qo "$f" -d classes ;;
        *.aar)
            unzip -qo "$f" -d "unpacked/$name"
            [ -f "unpacked/$name/classes.jar" ] && unzip -qo "unpacked/$name/classes.jar" -d classes
            for j in "unpacked/$name"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
            if [ -d "unpacked/$name/res" ] && [ -s "unpacked/$name/R.txt" ]; then
                mkdir -p "res/$name"
                cp -r "unpacked/$name/res" "res/$name/res"
                cp "unpacked/$name/R.txt" "res/$name/"
                sed -n 's/.*package="\([^"]*\)".*/\1/p' "unpacked/$name/AndroidManifest.xml" | head -1 > "res/$name/package"
                find "res/$name/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e '/<attr name="android:lStar"\/>/d' {} +
            fi ;;
    esac
done
rm -rf classes/META-INF/MANIFEST.MF classes/META-INF/versions classes/META-INF/*.SF classes/META-INF/*.RSA classes/module-info.class androidx.jar
(cd classes && jar cf ../androidx.jar .)
