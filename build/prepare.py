"""Before the app compiles: mirrors src/main/java less the files listed in build/not-compiled.txt,
and stubs/ less stubs/device, into target/generated-sources/main, runs aapt on the manifest and resources (the app's, then each
library's) to make the R classes and the resource apk, and tells Robolectric where they are."""
import filecmp, os, shutil, subprocess, sys

root, target = sys.argv[1], sys.argv[2]
src = os.path.join(root, "src", "main")
gen = os.path.join(target, "generated-sources")

left_out = set()
with open(os.path.join(root, "build", "not-compiled.txt")) as f:
    for line in f:
        path = line.split("#")[0].strip()
        if path:
            left_out.add(os.path.normpath(path))

mirror = os.path.join(gen, "main")
wanted = set()
# The app's sources and the stand-ins of stubs/ (but stubs/device, which the tests compile).
for tree in (os.path.join(src, "java"), os.path.join(root, "stubs")):
    for folder, _, files in os.walk(tree):
        if os.path.relpath(folder, root).startswith(os.path.join("stubs", "device")):
            continue
        for name in files:
            source = os.path.join(folder, name)
            if os.path.relpath(source, root) in left_out or not name.endswith((".kt", ".java")):
                continue
            copy = os.path.join(mirror, os.path.relpath(source, tree))
            wanted.add(copy)
            if not os.path.exists(copy) or not filecmp.cmp(source, copy, shallow=False):
                os.makedirs(os.path.dirname(copy), exist_ok=True)
                shutil.copy2(source, copy)
for folder, _, files in os.walk(mirror):
    for name in files:
        if os.path.join(folder, name) not in wanted:
            os.remove(os.path.join(folder, name))

libs = os.path.join(root, "build", "android-libs", "target", "aar-res", "packages.txt")
packages, res_dirs = ["nz.co.lanvivio"], []
with open(libs) as f:
    for line in f:
        package, res = line.split()
        packages.append(package)
        res_dirs += ["-S", res]
r_dir = os.path.join(gen, "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
apk = os.path.join(target, "resources.ap_")
assets = os.path.join(src, "assets")
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", os.path.join(src, "AndroidManifest.xml"),
                "-S", os.path.join(src, "res")] + res_dirs +
               ["-A", assets] * os.path.isdir(assets) +
               ["-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", r_dir, "--extra-packages", ":".join(packages), "-F", apk], check=True)

config = os.path.join(target, "classes", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write(f"android_merged_manifest={os.path.join(src, 'AndroidManifest.xml')}\n"
            f"android_merged_resources={os.path.join(src, 'res')}\n"
            f"android_merged_assets={assets}\n"
            f"android_resource_apk={apk}\n"
            "android_custom_package=nz.co.lanvivio.app\n")
