#!/bin/sh
# Stand-in host for Mview's tests and tries, run as root (safe to run twice): Debian's real exec
# daemons (in.rexecd, in.rshd) under openbsd-inetd, the host account mview (password mview, its
# ~/.rhosts trusting root at localhost), and the server stand-in installed as mview-server.
set -e
here=$(cd "$(dirname "$0")" && pwd)
if ! dpkg -s rsh-server openbsd-inetd xvfb xauth >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y rsh-server openbsd-inetd xvfb xauth
fi
id mview >/dev/null 2>&1 || useradd -m -s /bin/sh mview
echo mview:mview | chpasswd
echo "localhost root" > /home/mview/.rhosts
chown mview: /home/mview/.rhosts
chmod 600 /home/mview/.rhosts
# The exec daemons' PATH is /usr/bin:/bin.
install -m 755 "$here/mview-server" /usr/bin/mview-server
# IPv4 only, so that ::1 is a host where nothing listens on 512 (a test's connection failure).
if grep -q '^\(exec\|shell\)[[:space:]].*[[:space:]]tcp[[:space:]]' /etc/inetd.conf; then
    sed -i 's/^\(exec\|shell\)\([[:space:]]\+stream[[:space:]]\+\)tcp[[:space:]]/\1\2tcp4 /' /etc/inetd.conf
    pkill -x inetd && sleep 1
fi
pgrep -r S,R -x inetd >/dev/null || inetd /etc/inetd.conf
