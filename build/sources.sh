#!/usr/bin/env bash
# Lays out the main sources that the build compiles: target/src-main is src/main/java less the
# files named in the pom's <build.excludes> (one path a line, relative to src/main/java; lines
# starting with # are comments). kotlin-maven-plugin has no exclude parameter, so both kotlinc and
# javac read this copy (hard links, remade on every build).
#   $1 = project base dir   $2 = build dir (target)   $3 = the exclude list
set -euo pipefail
base=$(cd "$1" && pwd)
out="$2/src-main"
rm -rf "$out"; mkdir -p "$2"
cp -al "$base/src/main/java" "$out" 2>/dev/null || cp -a "$base/src/main/java" "$out"
n=0
while read -r path; do
  case "$path" in ''|'#'*) continue ;; esac
  [ -e "$out/$path" ] || { echo "sources.sh: excluded file not found: $path" >&2; exit 1; }
  rm -f "$out/$path"; n=$((n+1))
done <<<"${3:-}"
echo "sources.sh: $n files left out of the build"
