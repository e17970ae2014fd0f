#!/usr/bin/env bash
# The Android part of the Maven build (process-resources), given the AAR libraries as a ':' list:
# unpacks their classes into target/classes, links their resources and the app's with Debian's aapt2
# against framework-res.apk into target/app.apk (assets included), compiles the libraries' R classes,
# and tells Robolectric where the apk and the manifest are (test_config.properties).
# The app's own R stays the given src/main/java/com/jalderix/MakeEasy/R.java: res/values/public.xml pins its ids.
set -euo pipefail
t=$PWD/target
fw=/usr/share/android-framework-res/framework-res.apk
config=$t/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")" "$t/classes"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalderix.MakeEasy\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/app.apk" >"$config"
if [ -f "$t/app.apk" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$0" -newer "$t/app.apk")" ]; then
  exit 0
fi
rm -rf "$t/aar" "$t/gen"
mkdir -p "$t/aar" "$t/gen"
links=()
IFS=: read -ra aars <<<"$1"
for aar in "${aars[@]}"; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt2 10 knows API 29: leave out the folders for API 30 and above, put each <macro> value in place
  # of its @macro/ reference, and drop android:lStar, the one newer framework attribute in use.
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -print0 | xargs -0 perl -e '
    my (%macro, %text);
    for my $f (@ARGV) { open my $h, "<", $f or die; local $/; $text{$f} = <$h>;
      $macro{$1} = $2 while $text{$f} =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs }
    for my $f (@ARGV) { my $s = $text{$f};
      $s =~ s/\s*<macro name="[^"]+">.*?<\/macro>//gs;
      1 while $s =~ s/\@macro\/([\w.]+)/$macro{$1}/g;
      $s =~ s/\s*<attr name="android:lStar"\s*\/>|\s+android:lStar="[^"]*"//g;
      next if $s eq $text{$f};
      open my $h, ">", $f or die; print $h $s }'
  aapt2 compile --dir "$d/res" -o "$d/res.zip"
  links+=(-R "$d/res.zip" --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir src/main/res -o "$t/aar/app.zip"
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml --auto-add-overlay --non-final-ids --java "$t/gen" \
  -A src/main/assets "${links[@]}" -R "$t/aar/app.zip" -o "$t/app.apk.tmp"
rm "$t/gen/com/jalderix/MakeEasy/R.java"
# core reads ColorStateListItem_android_lStar, which the table lacks: the index of lStar serves, as core
# falls back to that attribute.
perl -0pi -e 's/(public static int ColorStateListItem_lStar=(\d+);)/$1 public static int ColorStateListItem_android_lStar=$2;/' \
  "$t/gen/androidx/core/R.java"
find "$t/gen" -name R.java -print0 | xargs -0 javac -J-Xmx4g -nowarn -encoding UTF-8 -d "$t/classes"
mv "$t/app.apk.tmp" "$t/app.apk"
