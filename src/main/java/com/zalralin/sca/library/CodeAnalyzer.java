/*
 * Collects the .brs and .xml files of a project, or takes a single file, splits them into numbered
 * lines keyed by location, and reads the project's manifest and locale folder names. It then
 * creates the inspectors chosen for the mode and project type and drives them in a fixed order:
 * all lines to onLine, onStart, all lines to inspectLine, the manifest, and finally inspect, which
 * adds to one shared log set. The logs are filtered by severity and category and returned with the
 * manifest values and locales as metadata.
 */
package com.zalralin.sca.library;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.inspector.Inspector;
import com.zalralin.sca.library.inspector.InspectorFactory;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.model.ProjectType;
import com.zalralin.sca.library.wire.Response;
import com.zalralin.sca.library.wire.type.ConsumerType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the inspectors over a project, or over one file, and collects their logs.
 */
public final class CodeAnalyzer {
    /**
     * Severity declares ERROR, WARNING, INFO in that order, so INFO as the default keeps logs of
     * every severity.
     */
    public static final Log.Severity DEFAULT_SEVERITY = Log.Severity.INFO;

    public static AnalysisRequest newRequest() {
        return new AnalysisRequest();
    }

    /**
     * A null mode analyses the project. Logs after the severity (default {@link #DEFAULT_SEVERITY})
     * are dropped, and, with a category filter, those of other categories. A project in the real
     * file system is read at its real path, so one reached through a link is read whole.
     */
    static Response analyze(Path projectPath, Log.Severity severityLevel, Set<Log.Category> categoryFilter,
        AnalysisMode analysisMode, Path filePath, ConsumerType consumerType, boolean isProjectInRealFileSystem) throws IOException {
        AnalysisMode mode = Optional.ofNullable(analysisMode).orElse(AnalysisMode.PROJECT);
        boolean project = mode == AnalysisMode.PROJECT;
        if (project && isProjectInRealFileSystem) {
            // toRealPath resolves a linked project folder to its target and throws an IOException
            // if the folder does not exist; Files.walk does not follow links by default, so
            // walking the link itself would stop at it.
            projectPath = projectPath.toRealPath();
        }
        // Locations are relative to this root: in project mode a file keeps its folders, as in
        // components/Main.xml, while in file mode the root is the file's own folder, so the
        // location is just its name.
        Path root = (project ? projectPath : filePath.toAbsolutePath().getParent()).toAbsolutePath();
        List<Path> files;
        if (project) {
            try (Stream<Path> paths = Files.walk(projectPath)) {
                files = paths.filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(".brs") || path.toString().endsWith(".xml"))
                    .sorted()
                    .collect(Collectors.toList());
            }
        } else {
            files = List.of(filePath);
        }

        // Every code line by its location; XML comments are blanked out first, keeping line numbers.
        Map<LineLocation, String> lines = new LinkedHashMap<>();
        for (Path file : files) {
            String text = read(file);
            List<String> fileLines = List.of((file.toString().endsWith(".xml") ? SourceTextUtils.stripXmlComments(text) : text).split("\\R"));
            String location = root.relativize(file.toAbsolutePath()).toString().replace(File.separatorChar, '/');
            for (int i = 0; i < fileLines.size(); i++) {
                lines.put(new LineLocation(location, i + 1), fileLines.get(i));
            }
        }

        // Only a project has a manifest and locales.
        ChannelManifest manifest = new ChannelManifest(project && Files.isRegularFile(projectPath.resolve("manifest"))
            ? List.of(read(projectPath.resolve("manifest")).split("\\R")) : List.of());
        Map<String, String> manifestValues = new LinkedHashMap<>();
        // Only the first entry of a repeated name goes into the metadata values.
        manifest.getAttributes().forEach((name, entries) -> manifestValues.put(name, entries.get(0).getValue()));
        List<String> locales = List.of();
        if (project && Files.isDirectory(projectPath.resolve("locale"))) {
            try (Stream<Path> paths = Files.list(projectPath.resolve("locale"))) {
                locales = paths.filter(Files::isDirectory).map(path -> path.getFileName().toString()).sorted()
                    .collect(Collectors.toList());
            }
        }

        ProjectType projectType = new ProjectType(anyLineHolds(lines, "oldFramework"),
            anyLineHolds(lines, "newFramework"), manifest.getAttribute("sg_component_libs_provided").isPresent());
        Set<Inspector> inspectors = InspectorFactory.createInspectors(mode, projectType);
        // Each inspector receives every line through onLine before any onStart call, and
        // inspectLine then delivers the same lines a second time.
        inspectors.forEach(inspector -> lines.forEach((lineLocation, line) -> inspector.onLine(line, lineLocation)));
        inspectors.forEach(Inspector::onStart);
        inspectors.forEach(inspector -> lines.forEach((lineLocation, line) -> inspector.inspectLine(line, lineLocation)));
        // The manifest is handed over before inspect, which ChannelConfigInspector needs because
        // its inspect reads the manifest stored here.
        inspectors.forEach(inspector -> inspector.inspectManifest(manifest));
        Set<Log> logs = new HashSet<>();
        InspectionData inspectionData = new InspectionData(manifestValues, locales);
        inspectors.forEach(inspector -> inspector.inspect(logs, inspectionData, consumerType));

        Log.Severity severity = Optional.ofNullable(severityLevel).orElse(DEFAULT_SEVERITY);
        // With severity WARNING, an INFO log compares greater and is removed while ERROR and
        // WARNING logs stay; a null filter keeps every category, an empty one removes every log.
        logs.removeIf(log -> log.getSeverity().compareTo(severity) > 0
            || (categoryFilter != null && !categoryFilter.contains(log.getCategory())));
        return Response.builder().setLogs(logs).setMetadata(inspectionData).build();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * True when any line of any file holds an unquoted match; an unknown regex id throws from
     * Config.getPattern.
     */
    private static boolean anyLineHolds(Map<LineLocation, String> lines, String regexId) {
        Pattern pattern = Config.getPattern(regexId);
        return lines.values().stream().anyMatch(line -> SourceTextUtils.containsUnquoted(line, pattern));
    }

    public enum AnalysisMode {
        PROJECT,
        FILE
    }
}
