#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied: their classes (classes.jar, libs/*.jar) go into the module's
classes, their res, manifest and R.txt under aar-res/<name>/, with the three aapt2-isms that
Debian's aapt v1 rejects rewritten."""
import os, re, shutil, sys, zipfile, io

aars, classes = sys.argv[1], sys.argv[2]
res_root = os.path.join(classes, "aar-res")
SKIP = re.compile(r"^(META-INF/.*\.(SF|RSA|DSA|MF)|module-info\.class|META-INF/versions/.*module-info\.class)$")


def merge_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or SKIP.match(name):
                continue
            target = os.path.join(classes, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as out:
                out.write(jar.read(name))


def fix(path, text):
    if "/values" in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    if "/layout" in path:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


for aar in sorted(os.listdir(aars)):
    if not aar.endswith(".aar"):
        continue
    name = aar[:-4]
    dest = os.path.join(res_root, name)
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                merge_jar(z.read(entry))
            elif entry.startswith("res/") and not entry.endswith("/") or entry in ("AndroidManifest.xml", "R.txt"):
                target = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = z.read(entry)
                if entry.endswith(".xml") and entry.startswith("res/"):
                    data = fix(entry, data.decode("utf-8")).encode("utf-8")
                with open(target, "wb") as out:
                    out.write(data)
