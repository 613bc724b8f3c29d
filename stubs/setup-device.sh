#!/bin/bash
# Stand-in for the Android device paths the app names: its data folder and /system/bin/chmod. Run as root.
set -e
mkdir -p /data/data/com.dallezo.hdvideoeditor
chmod 777 /data/data/com.dallezo.hdvideoeditor
mkdir -p /system/bin
ln -sf "$(command -v chmod)" /system/bin/chmod
