#!/usr/bin/env bash
# Builds cysatro and starts it in a real Eclipse 4.26 IDE workbench, or runs its tests there.
#   ./run.sh start [WORKSPACE]   the workbench on $DISPLAY (under Xvfb when there is none)
#   ./run.sh test                the tests inside the workbench under Xvfb; prints "N passed, N failed"
# Installs what is missing from Debian (as root) and Maven Central first. Both start the HeaRT/HQed
# stand-in server (stubs/heroic) on 8090 and 8082 unless something already listens there, and
# preset the Varda directory to stubs/varda. BUILD_DIR moves the build (default target);
# TESTS=Name runs only the test classes whose names contain Name.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
B=${BUILD_DIR:-$ROOT/target}
MODE=${1:-start}
J=/usr/share/java

PACKAGES="libeclipse-ui-ide-application-java libeclipse-ui-editors-java libeclipse-jdt-core-java
	libeclipse-jdt-ui-java libeclipse-wst-sse-ui-java libeclipse-wst-xml-ui-java
	libeclipse-wst-validation-ui-java libeclipse-ui-navigator-resources-java libeclipse-debug-ui-java
	libeclipse-search-java libeclipse-emf-ecore-change-java libequinox-event-java libfelix-scr-java
	libequinox-launcher-java libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni
	libicu4j-java libbatik-java libcommons-jxpath-java libxerces2-java junit4
	openjdk-17-jdk-headless maven xvfb xauth imagemagick graphviz swi-prolog-nox"
missing=$(dpkg-query -W -f='${Package} ${Status}\n' $PACKAGES 2>/dev/null | grep -c " installed$" || true)
if [ "$missing" -ne $(echo $PACKAGES | wc -w) ]; then
	SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
	$SUDO apt-get update -q
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends $PACKAGES
fi

mvn -B -q package -DbuildDir="$B"

# The host: Debian's bundles, the Maven Central ones in $B/host, and SWT under the version
# that org.eclipse.jface.text needs (Debian's jar, loaded through an external class path).
E=$B/eclipse
# Debian's junit4 manifest has a broken version range ("1. 3"): it gets the same treatment.
rm -rf "$E"; mkdir -p "$E/configuration"
wrap() { # $1 = jar, $2 = bundle dir, $3 = sed script for its manifest
	mkdir -p "$2/META-INF"
	unzip -p "$1" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N;$!ba' -e 's/\n //g' \
		| sed -e "$3" -e '/^Class-Path:/d' -e '/^$/d' > "$2/META-INF/MANIFEST.MF"
	printf 'Bundle-ClassPath: external:%s\n\n' "$1" >> "$2/META-INF/MANIFEST.MF"
}
wrap $J/org.eclipse.swt.jar "$E/swt" 's/^Bundle-Version: .*/Bundle-Version: 3.122.0/'
wrap $J/junit4.jar "$E/junit" 's/"1\. 3"/"1.3"/g'
DEBIAN="icu4j jna jna-platform atinject-jsr330-api geronimo-annotation-1.3-spec xz xml-apis-ext
	batik-css batik-i18n batik-util batik-gui-util commons-jxpath xercesImpl xml-resolver equinox-app
	equinox-bidi equinox-preferences equinox-registry equinox-security equinox-p2-artifact-repository
	equinox-p2-core equinox-p2-engine equinox-p2-jarprocessor equinox-p2-metadata
	equinox-p2-metadata-repository equinox-p2-repository eclipse-osgi-services eclipse-compare
	eclipse-compare-core eclipse-core-commands eclipse-core-contenttype eclipse-core-databinding
	eclipse-core-databinding-observable eclipse-core-databinding-property eclipse-core-expressions
	eclipse-core-filebuffers eclipse-core-filesystem eclipse-core-jobs eclipse-core-net
	eclipse-core-resources eclipse-core-variables eclipse-debug-core eclipse-debug-ui
	eclipse-e4-core-commands eclipse-e4-core-contexts eclipse-e4-core-di
	eclipse-e4-core-di-annotations eclipse-e4-core-di-extensions
	eclipse-e4-core-di-extensions-supplier eclipse-e4-core-services eclipse-e4-emf-xpath
	eclipse-e4-ui-bindings eclipse-e4-ui-css-core eclipse-e4-ui-css-swt eclipse-e4-ui-css-swt-theme
	eclipse-e4-ui-di eclipse-e4-ui-dialogs eclipse-e4-ui-ide eclipse-e4-ui-model-workbench
	eclipse-e4-ui-services eclipse-e4-ui-widgets eclipse-e4-ui-workbench
	eclipse-e4-ui-workbench-addons-swt eclipse-e4-ui-workbench-renderers-swt
	eclipse-e4-ui-workbench-swt eclipse-e4-ui-workbench3 eclipse-emf-common eclipse-emf-ecore
	eclipse-emf-ecore-change eclipse-emf-ecore-xmi eclipse-help eclipse-jdt-core eclipse-jface
	eclipse-jface-databinding eclipse-jface-text eclipse-ltk-core-refactoring
	eclipse-ltk-ui-refactoring eclipse-search eclipse-team-core eclipse-team-ui eclipse-text
	eclipse-ui eclipse-ui-console eclipse-ui-editors eclipse-ui-forms eclipse-ui-ide
	eclipse-ui-ide-application eclipse-ui-navigator eclipse-ui-navigator-resources eclipse-ui-views
	eclipse-ui-views-properties-tabbed eclipse-ui-workbench eclipse-ui-workbench-texteditor
	eclipse-urischeme eclipse-wst-common-core eclipse-wst-common-environment
	eclipse-wst-common-frameworks eclipse-wst-common-frameworks-ui
	eclipse-wst-common-project-facet-core eclipse-wst-common-ui eclipse-wst-common-uriresolver
	eclipse-wst-sse-core eclipse-wst-sse-ui eclipse-wst-validation eclipse-wst-validation-ui
	eclipse-wst-xml-core eclipse-wst-xml-ui eclipse-jdt-ui eclipse-jdt-launching eclipse-jdt-debug
	eclipse-jdt-core-manipulation"
bundles="reference:file:$J/org.apache.felix.scr.jar@2:start,reference:file:$J/equinox-common.jar@2:start"
bundles+=",reference:file:$J/equinox-event.jar@2:start,reference:file:$J/eclipse-core-runtime.jar@4:start"
bundles+=",reference:file:$E/swt,reference:file:$B/cysatro.jar@4:start"
for n in $DEBIAN; do bundles+=",reference:file:$J/$n.jar"; done
for f in "$B"/host/*.jar; do bundles+=",reference:file:$f"; done
if [ "$MODE" = test ]; then
	bundles+=",reference:file:$E/junit,reference:file:$J/hamcrest.jar,reference:file:$B/cysatro-tests.jar@4:start"
fi
cat > "$E/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$J/eclipse-osgi.jar
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area.default=$E/workspace
INI
echo "cysatro/vardaPath=$ROOT/stubs/varda" > "$E/customization.ini"

# The HeaRT (8090) and HQed (8082) stand-in, stopped with the workbench.
if ! (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null; then
	java stubs/heroic/HeroicServer.java 8090 8082 > "$B/heroic.log" 2>&1 &
	SERVER=$!
	trap 'kill $SERVER 2>/dev/null || true' EXIT
	for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null && break; sleep 0.2; done
fi

X=(); [ -n "${DISPLAY:-}" ] && [ "$MODE" != test ] || X=(xvfb-run -a -s "-screen 0 1280x900x24")
launch() { # $1 = workspace, then JVM options; $PREFIX (an array) goes before the whole command
	local ws=$1; shift
	"${PREFIX[@]}" "${X[@]}" java "$@" -jar $J/equinox-launcher.jar -configuration "$E/configuration" \
		-data "$ws" -application org.eclipse.ui.ide.workbench -nosplash -consoleLog -clean \
		-pluginCustomization "$E/customization.ini"
}
PREFIX=()
if [ "$MODE" = test ]; then
	R=$B/test-results.txt; rm -rf "$R" "$E/test-workspace"
	PREFIX=(timeout 1200)
	launch "$E/test-workspace" -Dcysatro.tests.results="$R" -Dcysatro.tests.only="${TESTS:-}" \
		-Dcysatro.root="$ROOT" > "$B/test-workbench.log" 2>&1 || true
	if [ ! -s "$R" ]; then
		tail -50 "$B/test-workbench.log"; echo "no test result came back"; echo "0 passed, 1 failed"; exit 1
	fi
	cat "$R"
	tail -1 "$R" | grep -q " 0 failed$"
else
	launch "${2:-$E/workspace}"
fi
