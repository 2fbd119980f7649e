#!/bin/sh
# Stand-in for the person's web browser (OAuthSettings' BrowserCommand points here in tests):
# fetches the URL it is given and follows the redirects, as a browser does once the person has
# approved, so the provider's redirect reaches the callback listener. The callback listener's
# self-signed certificate is accepted, as the person would accept it.
exec curl -sSkL -o /dev/null "$1"
