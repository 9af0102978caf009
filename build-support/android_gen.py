#!/usr/bin/env python3
"""Runs Debian's aapt over the app's res, assets and manifest with the res of every AAR, and writes:
R.java for the app (nested classes left non-final) and, for each library package with an R.txt, a
small R whose nested classes extend the app's; BuildConfig.java; resources.ap_; and the
test_config.properties that Robolectric reads to find them."""
import os, re, subprocess, sys

base, target, build_type = sys.argv[1], sys.argv[2], sys.argv[3]
APP = "com.dranonor.taxislibres"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
gen = os.path.join(target, "generated-sources", "r")
aar_res = os.path.join(target, "aar-res")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
libs = sorted(os.listdir(aar_res)) if os.path.isdir(aar_res) else []

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", manifest,
       "-S", os.path.join(base, "src", "main", "res")]
for lib in libs:
    res = os.path.join(aar_res, lib, "res")
    if os.path.isdir(res):
        cmd += ["-S", res]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", FRAMEWORK, "-F", apk]
os.makedirs(gen, exist_ok=True)
subprocess.run(cmd, check=True)

app_r = os.path.join(gen, *APP.split("."), "R.java")
text = open(app_r, encoding="utf-8").read()
text = text.replace("public static final class", "public static class")
open(app_r, "w", encoding="utf-8").write(text)
kinds = set(re.findall(r"public static class (\w+) \{", text))

for lib in libs:
    r_txt = os.path.join(aar_res, lib, "R.txt")
    lib_manifest = os.path.join(aar_res, lib, "AndroidManifest.xml")
    if not (os.path.isfile(r_txt) and os.path.getsize(r_txt) and os.path.isfile(lib_manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(lib_manifest, encoding="utf-8").read()).group(1)
    used = sorted({line.split()[1] for line in open(r_txt, encoding="utf-8") if line.strip()} & kinds)
    body = "".join(f"  public static class {k} extends {APP}.R.{k} {{}}\n" for k in used)
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")

manifest_text = open(manifest, encoding="utf-8").read()
code = re.search(r'android:versionCode="(\d+)"', manifest_text)
name = re.search(r'android:versionName="([^"]+)"', manifest_text)
with open(os.path.join(gen, *APP.split("."), "BuildConfig.java"), "w", encoding="utf-8") as f:
    f.write(f"""package {APP};

public final class BuildConfig {{
  public static final boolean DEBUG = {str(build_type != "release").lower()};
  public static final String APPLICATION_ID = "{APP}";
  public static final String BUILD_TYPE = "{build_type}";
  public static final int VERSION_CODE = {code.group(1) if code else 1};
  public static final String VERSION_NAME = "{name.group(1) if name else "1.0"}";
}}
""")

config = os.path.join(target, "test-config", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={APP}\n")
