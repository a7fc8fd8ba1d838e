#!/usr/bin/env bash
# Stand-in for the merchant sign-in service: writes to the local Redis the keys that it writes when a
# merchant user signs in to the applet, so that requests with the header `token: TOKEN` pass.
# Usage: stubs/sign-in.sh TOKEN MERCHANT_USER_ID [CODE...]   (codes default to all 910014-910033)
set -euo pipefail
if (($# < 2)); then
    echo "usage: $0 TOKEN MERCHANT_USER_ID [CODE...]" >&2
    exit 2
fi
token=$1
user=$2
shift 2
codes=("$@")
((${#codes[@]})) || codes=($(seq 910014 910033))
components=$(printf '{"code":"%s"},' "${codes[@]}")
redis-cli -h localhost -p 6379 SET "$token" "{\"merchantUserId\":$user}" >/dev/null
redis-cli -h localhost -p 6379 SET "memberValue$token" "{\"merchantUserId\":$user}" >/dev/null
redis-cli -h localhost -p 6379 SET "COMPONENLIST-$token" "[${components%,}]" >/dev/null
redis-cli -h localhost -p 6379 SET "MERCHANT_IS_NEW_APP_$token" 1 >/dev/null
echo "signed in: token $token, merchant user $user"
