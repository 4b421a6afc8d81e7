#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-kept R.java.

R.java's numeric ids are what the code was compiled against, so aapt must give each packaged
resource exactly that id. Only resources that exist under src/main/res are listed; every id that a
layout declares with @+id is also declared in ids.xml, as aapt v1 asks.
Run from the project's root after adding or removing a resource: python3 tools/public_ids.py
"""
import glob, os, re

RES = "src/main/res"
R_JAVA = "src/main/java/com/rensanix/driverassister/R.java"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array"}

def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"int (\w+) = (\d+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids

def existing():
    have, layout_ids = set(), set()
    for path in glob.glob(RES + "/*/*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.basename(path).split(".")[0]
        text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
        if folder == "values":
            if name in ("public", "ids"):
                continue
            for tag, item in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag in VALUE_TAGS:
                    have.add((VALUE_TAGS[tag], item.replace(".", "_")))
        else:
            have.add((folder, name))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    return have, layout_ids

def main():
    ids = r_ids()
    have, layout_ids = existing()
    declared = sorted(n for n in layout_ids if ("id", n) in ids)
    have.update(("id", n) for n in declared)
    with open(RES + "/values/ids.xml", "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % n for n in declared)
        f.write("</resources>\n")
    with open(RES + "/values/public.xml", "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
            if (kind, name) in have:
                f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        f.write("</resources>\n")

if __name__ == "__main__":
    main()
