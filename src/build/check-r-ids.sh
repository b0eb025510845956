#!/usr/bin/env bash
# Fails when an id that aapt produced differs from the first commit's R.java (or is not in it).
# Usage: check-r-ids.sh <first-commit R.java> <aapt's -J folder>
set -euo pipefail
export LC_ALL=C
ids() {
  awk '/static final class/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1); next }
       /static final int [A-Za-z0-9_]+ *=/ { line = $0; sub(/.*static final int /, "", line); gsub(/[ ;]/, "", line);
         split(line, kv, "="); v = kv[2]; if (v !~ /^0x/) v = sprintf("0x%08x", v)
         print type "." kv[1], tolower(v) }' "$1" | sort
}
out=$(find "$2" -name R.java | head -1)
ids "$1" > "$2/expected"
ids "$out" > "$2/actual"
bad=$(join -a 2 -o 0,1.2,2.2 -e missing "$2/expected" "$2/actual" | awk '$2 "" != $3 ""')
if [ -n "$bad" ]; then
  echo "Resource ids that differ from R.java (name, R.java, aapt):" >&2
  echo "$bad" >&2
  exit 1
fi
echo "check-r-ids: $(wc -l < "$2/actual") ids match R.java"
