#!/bin/bash
# Stand-in for the Android device paths the app names: its data folder and /system/bin/chmod. Run as root.
set -e
mkdir -p /data/data/com.dallezo.hdvideoeditor
chmod 777 /data/data/com.dallezo.hdvideoeditor
mkdir -p /system/bin
ln -sf "$(command -v chmod)" /system/bin/chmod
# As on a fresh install, the app unpacks its ffmpeg asset again on its first run.
rm -f /data/data/com.dallezo.hdvideoeditor/ffmpeg
