#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
class path (target/classes; androidx.test's monitor into target/test-classes), makes their
resources readable by Debian's aapt v1, runs aapt once for R of the app, of
com.dorravia.walkquestlib and of every library, and writes the resource table and the
test_config.properties that Robolectric loads.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AAR = os.path.join(TARGET, "aar")
RES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-",)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AAR, name)
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        classes = os.path.join(TARGET, "test-classes" if name.startswith(TEST_ONLY) else "classes")
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return name, out


def fix_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text, macros


def copy_res(name, src):
    """Copies a library's res folder with the fix-ups aapt v1 needs; returns its @macro values."""
    dst = os.path.join(RES, name)
    shutil.rmtree(dst, ignore_errors=True)
    macros, files = {}, []
    for folder in sorted(os.listdir(src)):
        v = re.search(r"-v(\d+)", folder)
        if v and int(v.group(1)) >= 31:
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(dst, folder, f)
            shutil.copy(os.path.join(src, folder, f), path)
            if f.endswith(".xml"):
                files.append((folder, path))
    for folder, path in files:
        text = open(path, encoding="utf-8").read()
        if folder.startswith("values"):
            text, found = fix_values(text)
            macros.update(found)
        elif folder.startswith("layout"):
            text = text.replace('"@id/', '"@+id/')
        open(path, "w", encoding="utf-8").write(text)
    return dst, macros, files


def shrink_r(path, symbols):
    """Rewrites an aapt R.java without comments; a library's R keeps only the names of its R.txt."""
    text = re.sub(r"/\*.*?\*/|//[^\n]*", "", open(path, encoding="utf-8").read(), flags=re.S)
    package = re.search(r"package ([\w.]+);", text).group(1)
    out = ["package %s;\n\npublic final class R {" % package]
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", text, flags=re.S):
        fields = ["        public static final int%s %s = %s;" % (arr, name, " ".join(value.split()))
                  for arr, name, value in re.findall(r"public static final int(\[\])? (\w+)\s*=\s*([^;]*);", body)
                  if symbols is None or (kind, name) in symbols]
        if fields:
            out += ["    public static final class %s {" % kind] + fields + ["    }"]
    open(path, "w", encoding="utf-8").write("\n".join(out) + "\n}\n")


def android_ext():
    """A tiny package that adds android:lStar (API 31), missing from Debian's framework-res."""
    src = os.path.join(TARGET, "android-ext")
    os.makedirs(os.path.join(src, "res", "values"), exist_ok=True)
    open(os.path.join(src, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(src, "res", "values", "attrs.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x0101063b"/></resources>\n')
    apk = os.path.join(TARGET, "android-ext.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(src, "AndroidManifest.xml"),
                    "-S", os.path.join(src, "res"), "-I", FRAMEWORK, "-F", apk],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return apk


def main():
    packages, res_dirs, macros, xml_files = ["com.dorravia.walkquestlib"], [], {}, []
    symbols = {}
    for aar in sorted(glob.glob(os.path.join(AAR, "*.aar"))):
        name, out = unpack(aar)
        if name.startswith(TEST_ONLY):
            continue
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        packages.append(package)
        r_txt = os.path.join(out, "R.txt")
        names = set()
        if os.path.exists(r_txt):
            names = {tuple(l.split()[1:3]) for l in open(r_txt, encoding="utf-8") if l.strip()}
        symbols[package] = symbols.get(package, set()) | names
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            dst, found, files = copy_res(name, os.path.join(out, "res"))
            res_dirs.append(dst)
            macros.update(found)
            xml_files += files
    for _, path in xml_files:
        text = open(path, encoding="utf-8").read()
        if "@macro/" in text:
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            open(path, "w", encoding="utf-8").write(text)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-I", android_ext(), "-J", GEN,
            "--extra-packages", ":".join(sorted(set(packages))),
            "-F", os.path.join(TARGET, "resources.ap_")]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    print("".join(l + "\n" for l in run.stderr.splitlines() if "beyond type entryCount" not in l), end="")
    if run.returncode:
        raise SystemExit("aapt failed")
    for path in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
        package = os.path.relpath(os.path.dirname(path), GEN).replace(os.sep, ".")
        shrink_r(path, symbols.get(package))
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, os.path.join(TARGET, "resources.ap_"), "com.dorravia.walkquestbuilder"))


if __name__ == "__main__":
    main()
