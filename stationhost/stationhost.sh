#!/usr/bin/env bash
# The station host: Icecast 2 (Debian's icecast2) on 127.0.0.1:8000, with two stations fed by curl.
#   stationhost.sh start                       start Icecast, feed /station1 and /station2
#   stationhost.sh title MOUNT 'Artist - Title' set the StreamTitle that a mount's listeners read
#   stationhost.sh stop                        stop the feeds and Icecast
# The webroot serves station1.pls, station2.m3u, empty.pls and track.mp3 (an audio file to download).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${STATION_HOST_RUN:-/tmp/stationhost}
base=http://127.0.0.1:8000

wait_for() {
	for _ in $(seq 1 100); do
		# A stream never ends: its status code is read, then the transfer is cut.
		if [ "$(curl -s -o /dev/null --max-time 1 -w '%{http_code}' "$1" || true)" = 200 ]; then return 0; fi
		sleep 0.1
	done
	echo "stationhost: $1 does not answer" >&2
	return 1
}

title() {
	curl -sf -o /dev/null -u admin:hackme-admin -G "$base/admin/metadata" \
		--data-urlencode "mount=/$1" --data-urlencode mode=updinfo --data-urlencode "song=$2"
}

start() {
	"$0" stop >/dev/null 2>&1 || true
	rm -rf "$run"
	mkdir -p "$run/log" "$run/webroot"
	cp "$here"/webroot/* "$run/webroot/"
	# Nothing here decodes audio, so the audio file is plain bytes of a fixed size.
	head -c 262144 < <(yes 'radio ecuador ') > "$run/webroot/track.mp3"
	sed "s|@RUN@|$run|g" "$here/icecast.xml" > "$run/icecast.xml"
	chown -R nobody:nogroup "$run"
	icecast2 -b -c "$run/icecast.xml" > "$run/log/icecast.out" 2>&1 < /dev/null
	wait_for "$base/station1.pls"
	for mount in station1 station2; do
		# An endless source: its bytes, paced, sent by HTTP PUT.
		(yes "$mount " | curl -sS -T - -H 'Content-Type: audio/mpeg' --limit-rate 16k \
			-u source:hackme-source "$base/$mount") > "$run/log/$mount.out" 2>&1 < /dev/null &
		echo $! > "$run/$mount.feed.pid"
	done
	wait_for "$base/station1"
	wait_for "$base/station2"
	title station1 'Los Andes - Cumbia del Sol'
	title station2 'Pacifico - Marea Alta'
	echo "stationhost: started on $base"
}

stop() {
	for pidfile in "$run"/*.feed.pid "$run"/icecast.pid; do
		if [ -f "$pidfile" ]; then
			pkill -P "$(cat "$pidfile")" 2>/dev/null || true
			kill "$(cat "$pidfile")" 2>/dev/null || true
		fi
	done
	# Icecast may have left no pid file: it is also found by its configuration's path.
	pkill -f "icecast2 -b -c $run/icecast.xml" 2>/dev/null || true
	for _ in $(seq 1 100); do
		pgrep -f "icecast2 -b -c $run/icecast.xml" >/dev/null || break
		sleep 0.1
	done
	echo "stationhost: stopped"
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	title) title "$2" "$3" ;;
	*) echo "usage: $0 start|stop|title MOUNT 'Artist - Title'" >&2; exit 2 ;;
esac
