"""Unpacks target/aars/*.aar: classes (classes.jar, libs/*.jar) into target/classes, and each
res/ into target/aar-res/<aar>/res with its package name in target/aar-res/packages.txt."""
import io, os, re, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
packages = []
for name in sorted(os.listdir(os.path.join(target, "aars"))):
    with zipfile.ZipFile(os.path.join(target, "aars", name)) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    jar.extractall(classes, [n for n in jar.namelist()
                                             if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
        res = [e for e in aar.namelist() if e.startswith("res/") and not e.endswith("/")]
        package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
        if res:
            aar.extractall(os.path.join(res_root, name[:-4]), res)
            packages.append(f"{package} {os.path.join(res_root, name[:-4], 'res')}")
with open(os.path.join(res_root, "packages.txt"), "w") as f:
    f.write("\n".join(packages) + "\n")
