/*
 * Runs the command line in process, with System.out redirected into a buffer, against channels
 * built in a temporary folder. It checks help, version and the update check against a local HTTP
 * server. It also covers folder, zip and link input, severity and category filters, JSON and JUnit
 * reports, exit status, usage errors and the package size limit. run clears the buffer first, so
 * each result holds only its own call's output. Exit status is read from a separate java process
 * started with the same class path.
 */
package com.zalralin.sca.cmd;

import static com.zalralin.sca.library.Channels.MANIFEST;
import static com.zalralin.sca.library.Channels.write;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.zalralin.sca.library.JsonMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class CommandLineInterfaceTest {
    /**
     * Two lines with STOP on the second, which is why the report expects the warning at Line: 2.
     */
    private static final String CODE = "sub main()\nstop\n";
    /**
     * Installed before the command line's class is loaded, since its help formatter keeps the
     * System.out of that moment.
     */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static {
        // Autoflush is on, so each println reaches the buffer before run reads it.
        System.setOut(new PrintStream(console, true, UTF_8));
    }

    @TempDir
    Path dir;

    private static String run(String... args) {
        console.reset();
        CommandLineInterface.main(args);
        return console.toString(UTF_8);
    }

    /**
     * Locales are written en_US first, yet the report must list them as de_DE, en_US, so the
     * output order comes from the analysis.
     */
    private String channel(String manifest) throws IOException {
        return write(dir.resolve("channel"), "manifest", manifest, "locale/en_US/strings.xml", "<x/>",
            "locale/de_DE/strings.xml", "<x/>", "source/main.brs", CODE).toString();
    }

    /**
     * Entry names are relative to the folder, so the channel's files sit at the root of the zip;
     * only regular files get entries, and their paths imply the folders.
     */
    private static Path zip(Path folder, Path zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                out.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
                out.write(Files.readAllBytes(file));
            }
        }
        return zip;
    }

    @Test
    void helpListsEveryOptionAndVersionPrintsTheVersion() {
        String help = run("-h");
        for (CmdOption option : CmdOption.values()) {
            // Each option must appear in help as -short,--long.
            assertTrue(help.contains("-" + option.getShortName() + ",--" + option.getLongName()), option.name());
        }
        // (?s) lets . span lines; the output must end with a three-part numeric version and a line
        // break.
        assertTrue(run("--version").matches("(?s).*Version: \\d+\\.\\d+\\.\\d+\\R"));
    }

    @Test
    void updateCheckAnnouncesOnlyANewerVersion() throws IOException {
        // With nothing listening on port 8089, the check fails and this message comes first.
        assertTrue(run("-v").startsWith("Unable to check for updates"));
        // The handler reads this on each request, so the test can change the reported latest
        // version between runs without restarting the server.
        AtomicReference<String> latest = new AtomicReference<>("9.9.0");
        // Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = ("{\"version\":\"" + latest.get() + "\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String banner = run("-v");
            // A newer version gets a banner that opens with a row of 120 stars, then a line
            // starting with a star.
            assertTrue(banner.startsWith("*".repeat(120) + "\n*"), banner);
            assertTrue(banner.contains(" New version 9.9.0 is available. Download at "), banner);
            // An older latest version prints the plain version line, and an unparsable one is
            // treated like an unreachable server.
            latest.set("0.0.1");
            assertTrue(run("-v").startsWith("Version: "));
            latest.set("not a version");
            assertTrue(run("-v").startsWith("Unable to check for updates"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void analysesAFolderAndItsZip() throws IOException {
        String folder = channel(MANIFEST);
        // The same channel as a folder, a zip and a symbolic link must give the same report.
        for (String path : List.of(folder, zip(Path.of(folder), dir.resolve("channel.zip")).toString(),
            Files.createSymbolicLink(dir.resolve("link"), Path.of(folder)).toString())) {
            String out = run(path);
            assertTrue(out.contains("Channel title: Test\nChannel version: 1.2.3\nChannel locales: de_DE, en_US\n"), out);
            assertTrue(out.contains("[WARNING] A STOP statement is left in the code; it halts the channel. \nPath: /source/main.brs. Line: 2."), out);
        }
    }

    @Test
    void severityAndCategoryOptionsFilterTheReport() throws IOException {
        // This manifest lacks title and has a non-numeric major_version, so it yields manifest
        // errors next to the STOP warning.
        String folder = channel("major_version=x\n");
        String errors = run(folder, "-s", "error");
        assertTrue(errors.contains("[ERROR] The manifest attribute title is missing."));
        assertFalse(errors.contains("[WARNING]"));
        // The category filter keeps the manifest error and drops the code's STOP warning.
        String manifest = run(folder, "-c", "manifest");
        assertTrue(manifest.contains("[ERROR] The value x of the manifest attribute major_version is invalid."));
        assertFalse(manifest.contains("STOP"));
    }

    @Test
    void writesJsonAndJUnitReports() throws Exception {
        String folder = channel("major_version=x\n");
        run(folder, "-f", "console,json");
        // The JSON report goes to reports/SCA_Report.json under the working directory when no
        // output path is given.
        JsonNode json = JsonMapper.objectMapper.readTree(Path.of("reports", "SCA_Report.json").toFile());
        assertEquals("x", json.at("/metadata/manifest/major_version").asText());
        assertTrue(json.at("/logs").findValuesAsText("message").contains("A STOP statement is left in the code; it halts the channel."));

        Path xml = dir.resolve("out/report.xml");
        run(folder, "-f", "junit", "-o", xml.toString());
        Element suites = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile()).getDocumentElement();
        assertEquals("testsuites", suites.getTagName());
        // The JUnit report has one test per log, and its errors count equals the number of logs
        // with severity warning.
        assertEquals(json.at("/logs").size(), Integer.parseInt(suites.getAttribute("tests")));
        assertEquals(json.at("/logs").findValuesAsText("severity").stream().filter("warning"::equals).count(),
            Long.parseLong(suites.getAttribute("errors")));
        Element code = (Element) suites.getElementsByTagName("testsuite").item(0);
        Element testCase = (Element) code.getElementsByTagName("testcase").item(0);
        assertTrue(testCase.hasAttribute("status") && testCase.hasAttribute("name"));
        assertEquals(json.at("/logs").size(), suites.getElementsByTagName("testcase").getLength());

        Path defaultXml = Path.of("reports", "SCA_Report.xml");
        // Deleting first makes the file check prove that this run wrote the file; an empty -o
        // falls back to the default path.
        Files.deleteIfExists(defaultXml);
        assertTrue(run(folder, "-f", "junit", "-o", "").contains("Saved report file to " + defaultXml.toAbsolutePath()));
        assertTrue(Files.isRegularFile(defaultXml));
    }

    @Test
    void exitStatusIsOneWhenALogOfAListedSeverityRemains() throws Exception {
        String folder = channel(MANIFEST);
        // The full manifest leaves only the STOP warning, so listing error alone exits 0, while
        // listing warning as well exits 1.
        assertEquals(0, exitStatus(folder, "-e", "error"));
        assertEquals(1, exitStatus(folder, "-e", "warning,error"));
    }

    private static int exitStatus(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), CommandLineInterface.class.getName()));
        command.addAll(List.of(args));
        // The child's output is merged and discarded, so it never blocks on a full pipe and
        // waitFor returns its exit code.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        return process.waitFor();
    }

    @Test
    void usageErrorsPrintTheirMessage() throws IOException {
        String folder = channel(MANIFEST);
        assertTrue(run().contains("Missing required argument: PATH_TO_PROJECT_OR_ZIP\nusage: sca-cmd"));
        assertTrue(run("a", "b").contains("Inappropriate usage: wrong argument is passed\nusage: sca-cmd"));
        assertTrue(run(folder, "-f", "pdf").contains("One or more wrong formats are specified. Available values: [console, json, junit]\nusage:"));
        assertTrue(run(folder, "-f", "json,junit").contains("more than one file formats are specified\nusage:"));
        assertTrue(run(dir.resolve("nowhere").toString()).endsWith("Nonexistent PATH_TO_PROJECT_OR_ZIP specified: " + dir.resolve("nowhere") + "\n"));
    }

    @Test
    void zipOverTheSizeLimitIsLogged() throws IOException {
        String folder = channel(MANIFEST);
        // 5 << 20 is 5,242,880 bytes of seeded random data. Random bytes barely compress, so the
        // zip stays above the 4 MB limit. The limit is logged for the zip but not for the folder.
        byte[] noise = new byte[5 << 20];
        new Random(1).nextBytes(noise);
        Files.createDirectories(Path.of(folder, "images"));
        Files.write(Path.of(folder, "images", "big.png"), noise);
        assertFalse(run(folder).contains("MB limit"));
        assertTrue(run(zip(Path.of(folder), dir.resolve("big.zip")).toString()).contains("[ERROR] The package is larger than the 4 MB limit."));
    }
}
