#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, links the resources with aapt into R classes and
# resources.ap_, and compiles native-lib for this machine.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
unpacked="$target/aar"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

packages=()
res_args=()
for scope in main test; do
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
      done
      if [ -d "$dir/res" ]; then
        # aapt1 does not know <id name=..>, nor formats on android: attributes in styleables
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +

        # ids used before their @+id
        ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#' || true)
        mkdir -p "$dir/res/values"
        printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' "$ids" > "$dir/res/values/generated_ids.xml"
      fi
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
gcc -shared -fPIC -O2 -Wall -o "$target/native/libnative-lib.so" "$base"/src/main/cpp/*.c \
  -I"$java_home/include" -I"$java_home/include/linux" $(pkg-config --cflags --libs libheif libexif stb libwebp) -ljpeg
