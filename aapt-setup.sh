#!/bin/sh
# Installs Debian's aapt, framework-res.apk and unzip when missing (idempotent; the pom runs it).
set -e
command -v aapt >/dev/null && command -v unzip >/dev/null &&
  [ -f /usr/share/android-framework-res/framework-res.apk ] && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq aapt android-framework-res unzip >/dev/null
