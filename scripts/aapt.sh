#!/usr/bin/env bash
# 构建的一步（pom 在 generate-sources 调用）：解包 AAR 与 apklib，把它们的类放进 target/classes，
# 用 Debian 的 aapt 从 manifest 与各 res 生成 R，并告诉 Robolectric 资源包的位置。
set -euo pipefail
base=$1
target=$2
libs=$target/libs
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$libs"/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
for apklib in "$libs"/*.apklib; do
	rm -rf "$libs/pulltorefresh" && mkdir -p "$libs/pulltorefresh"
	unzip -qo "$apklib" -d "$libs/pulltorefresh"
	res_args+=(-S "$libs/pulltorefresh/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$libs/pulltorefresh/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
	--extra-packages "$extra" -F "$target/app.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$target/app.ap_" "$base/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
