#!/bin/sh
# Stand-in for the content server: makes its sample video, a 2-second 64x64 H.264 clip (test
# pattern, no sound) served as media/sample.mp4. The build runs it (pom.xml, stub-keys); a clip
# already made is kept. Needs ffmpeg. Usage: make-video.sh <folder>
set -eu
out="$1/www/media/sample.mp4"
if [ ! -f "$out" ]; then
  mkdir -p "$(dirname "$out")"
  ffmpeg -nostdin -hide_banner -loglevel error -f lavfi -i testsrc=size=64x64:rate=10:duration=2 \
    -c:v libx264 -profile:v baseline -pix_fmt yuv420p -an -movflags +faststart -y "$out.part.mp4"
  mv "$out.part.mp4" "$out"
fi
