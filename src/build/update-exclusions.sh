#!/usr/bin/env bash
# Recomputes pom.xml's exclusion list: the first-commit files (and added ones) that do not compile
# with the rest. Compiles every source root to a fixpoint, dropping files with errors each round.
# Run from the project root after `mvn -B -q generate-sources` (for the generated roots).
set -euo pipefail
export LC_ALL=C
work=$(mktemp -d)
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$work/cp.txt" -Dmdep.includeScope=compile >/dev/null
roots="src/main/java"
for r in stubs/sdk target/generated-sources/aidl target/generated-sources/protobuf; do [ -d "$r" ] && roots="$roots $r"; done
find $roots -name '*.java' | sort > "$work/all"
cp "$work/all" "$work/inc"
while :; do
  rm -rf "$work/cls"; mkdir "$work/cls"
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$work/cls" -cp "$(cat "$work/cp.txt")" @"$work/inc" > "$work/err" 2>&1 || true
  grep -oE '^[^: ]+\.java' "$work/err" | sort -u > "$work/bad" || true
  [ -s "$work/bad" ] || break
  comm -23 "$work/inc" "$work/bad" > "$work/inc2"; mv "$work/inc2" "$work/inc"
done
comm -13 "$work/inc" "$work/all" | grep '^src/main/java/' | sed 's|^src/main/java/||' > "$work/excluded" || true
python3 - "$work/excluded" <<'PY'
import re, sys
names = [l.strip() for l in open(sys.argv[1]) if l.strip()]
pom = open('pom.xml', encoding='utf-8').read()
block = ''.join('            <exclude>%s</exclude>\n' % n for n in names)
pom = re.sub(r'(<excludes>\n)(.*?)(          </excludes>)', lambda m: m.group(1) + block + m.group(3), pom, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(pom)
readme = open('README.md', encoding='utf-8').read()
listing = ''.join('- `src/main/java/%s`\n' % n for n in names) or '(none)\n'
readme = re.sub(r'(<!-- excluded: start -->\n)(.*?)(<!-- excluded: end -->)', lambda m: m.group(1) + listing + m.group(3), readme, flags=re.S)
open('README.md', 'w', encoding='utf-8').write(readme)
PY
echo "excluded: $(wc -l < "$work/excluded") files"
rm -rf "$work"
