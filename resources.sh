#!/usr/bin/env bash
# Build step run by Maven at generate-sources (exec-maven-plugin): unpacks the AAR and apklib
# libraries that target/aar holds, puts their classes on the class path, makes Java from the AIDL
# files and R for the app and every library package with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aidl $T/lib
RES="-S src/main/res"
PKGS="com.jd.o2o.lp"
for aar in $T/aar/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir=$T/lib/$name
	rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "../../../$aar")
	out=$T/classes
	case "$name" in monitor-*) out=$T/test-classes ;; esac
	[ -f "$dir/classes.jar" ] && (cd $out && unzip -qo "../lib/$name/classes.jar")
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		RES="$RES -S $dir/res"
		PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
done
for apklib in $T/aar/*.apklib; do
	[ -e "$apklib" ] || continue
	dir=$T/lib/$(basename "$apklib" .apklib)
	rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "../../../$apklib")
	RES="$RES -S $dir/res"
	PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
for f in $(find src/main/aidl -name '*.aidl' 2>/dev/null); do
	aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	-F $T/resources.ap_ --extra-packages "$PKGS"
