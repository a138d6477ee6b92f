#!/bin/sh
# Wrapper script of the sample self-update run: starts the program with its own name, version and
# download URL, so that the program fetches a newer copy of it from the file server stand-in.
# Run from a copy of 001_com/samples/selfupdate in target/ (see the README).
SCRIPTVERSION=1.0.1
java -Djdk.net.hosts.file=../cluster-standin.hosts -jar ../../001_com/target/deployment-automation.jar \
  -scriptName=run.sh -scriptSource=run.sh -scriptVersion=$SCRIPTVERSION -scriptDownloadPath=https://raw.githubusercontent.com/example-org/example-repo/main/selfupdate/run.sh \
  -installBasePath=./ -automationScript=automation-script.json "$@"
