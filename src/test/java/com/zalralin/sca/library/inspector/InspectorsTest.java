/*
 * Builds small test channels on disk, runs the analyzer on them and compares the log lines for one
 * category and subcategory with exact expected lists. Each test writes a manifest and
 * source/main.brs through write, passes the result to analyze and filters the Response with logs.
 * Expected strings read "severity /path:line message", and the location is empty when a finding
 * has no line.
 */
package com.zalralin.sca.library.inspector;

import static com.zalralin.sca.library.Channels.MANIFEST;
import static com.zalralin.sca.library.Channels.analyze;
import static com.zalralin.sca.library.Channels.logs;
import static com.zalralin.sca.library.Channels.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralin.sca.library.wire.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectorsTest {
    /**
     * Creates an SDK1 screen component; where it sits in main.brs sets the reported line number.
     */
    private static final String SDK1 = "screen = CreateObject(\"roSpringboardScreen\")\n";
    /**
     * In these tests, adding this line turns the SDK1 finding from a warning into an error.
     */
    private static final String SCENE_GRAPH = "screen = CreateObject(\"roSGScreen\")\n";

    /**
     * JUnit gives each test an empty directory, so tests that analyze several channels use
     * separate subdirectories.
     */
    @TempDir
    Path dir;

    @Test
    void oldFrameworkIsDeprecatedAloneAndAnErrorInSceneGraph() throws IOException {
        assertEquals(List.of("warning /source/main.brs:2 SDK1 screen components are deprecated; build the channel with SceneGraph."),
            logs(analyze(write(dir.resolve("sdk1"), "manifest", MANIFEST, "source/main.brs", "sub main()\n" + SDK1)),
                "deprecated_components", "SDK1"));
        assertEquals(List.of("error /source/main.brs:3 An SDK1 screen component is used in a SceneGraph channel."),
            logs(analyze(write(dir.resolve("sg"), "manifest", MANIFEST, "source/main.brs", "sub main()\n" + SCENE_GRAPH + SDK1)),
                "deprecated_components", "SDK1"));
    }

    @Test
    void manifestIsCheckedAgainstTheConfiguredAttributes() throws IOException {
        String manifest = MANIFEST.replace("title=Test\n", "").replace("major_version=1", "major_version=one")
            + "mm_icon_side_hd=pkg:/side.png\nui_resolutions=sd\n";
        // A missing attribute has no line, so its location prints empty.
        assertEquals(List.of("error /manifest:1 The value one of the manifest attribute major_version is invalid.",
                "error : The manifest attribute title is missing.",
                "warning /manifest:6 The manifest attribute mm_icon_side_hd is deprecated.",
                "warning /manifest:7 The value sd of the manifest attribute ui_resolutions is deprecated."),
            logs(analyze(write(dir, "manifest", manifest, "source/main.brs", "sub main()\n")), "manifest", ""));
    }

    @Test
    void screensaverIsHeldToScreensaverRequirementsAndUnsupportedComponents() throws IOException {
        // This screensaver manifest is expected to lack only build_version among the required
        // attributes.
        Response response = analyze(write(dir, "manifest", "screensaver_title=Saver\nmajor_version=1\nminor_version=0\n",
            "source/main.brs", "sub RunScreenSaver()\nstore = CreateObject(\"roChannelStore\")\n"));
        assertEquals(List.of("error : The manifest attribute build_version is missing."), logs(response, "manifest", ""));
        assertEquals(List.of("error /source/main.brs:2 Screensavers cannot use roChannelStore."), logs(response, "billing", "Screensaver"));
    }

    @Test
    void lineRulesOfEveryScopeFireUnlessTheMissingCallIsPresent() throws IOException {
        // Lines run: 1 sub main, 2 roSGScreen, 3 stop, 4 GetDeviceUniqueId, 5 Eval, 6
        // roUrlTransfer, 7 registry section, 8 Write.
        String code = "sub main()\n" + SCENE_GRAPH + "stop\nid = di.GetDeviceUniqueId()\nx = Eval(\"1\")\n"
            + "http = CreateObject(\"roUrlTransfer\")\nsec = CreateObject(\"roRegistrySection\", \"s\")\nsec.Write(\"k\", \"v\")\n";
        // With no signalBeacon call, the beacon warning is placed on the roSGScreen line.
        assertEquals(List.of("warning /source/main.brs:2 The AppLaunchComplete beacon is never signalled.",
                "warning /source/main.brs:3 A STOP statement is left in the code; it halts the channel.",
                "warning /source/main.brs:6 roUrlTransfer is created, but SetCertificatesFile is never called, so HTTPS requests fail.",
                "warning /source/main.brs:8 A registry section is written, but Flush() is never called, so the data may be lost."),
            logs(analyze(write(dir.resolve("broken"), "manifest", MANIFEST, "source/main.brs", code)), "code", ""));
        assertEquals(List.of("warning /source/main.brs:4 GetDeviceUniqueId() is deprecated; use GetChannelClientId().",
                "warning /source/main.brs:5 Eval() is deprecated."),
            logs(analyze(write(dir.resolve("broken"), "manifest", MANIFEST, "source/main.brs", code)), "deprecated_components", ""));

        String fixed = code + "http.SetCertificatesFile(\"common:/certs/ca-bundle.crt\")\nsec.Flush()\n"
            + "m.top.signalBeacon(\"AppLaunchComplete\")\n";
        assertEquals(List.of("warning /source/main.brs:3 A STOP statement is left in the code; it halts the channel."),
            logs(analyze(write(dir.resolve("fixed"), "manifest", MANIFEST, "source/main.brs", fixed)), "code", ""));
    }
}
