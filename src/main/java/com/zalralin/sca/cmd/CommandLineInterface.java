/*
 * Runs the command-line analyzer end to end: it checks a remote endpoint for a newer release and
 * prints a banner, then parses arguments in two passes so that help and version work without a
 * project path. It validates the formats, uses the project directory directly or unpacks a zip,
 * builds an analysis request with optional severity and category filters, and runs it. It then
 * adds a package-size log for oversized zips, drops logs above the severity filter, and prints
 * channel metadata from the manifest. Finally it writes each requested report and exits with
 * status 1 when a remaining log has a severity listed in the exit option.
 */
package com.zalralin.sca.cmd;

import com.zalralin.commons.utils.Version;
import com.zalralin.commons.zip.ZipFiles;
import com.zalralin.sca.cmd.buildinfo.CmdProperties;
import com.zalralin.sca.cmd.reportmanager.ReportManagerFactory;
import com.zalralin.sca.cmd.reportmanager.ReportManagerFactory.Format;
import com.zalralin.sca.cmd.reportmanager.ReportWriter;
import com.zalralin.sca.cmd.wire.UpdateResponse;
import com.zalralin.sca.library.AnalysisRequest;
import com.zalralin.sca.library.CodeAnalyzer;
import com.zalralin.sca.library.JsonMapper;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.Log.Category;
import com.zalralin.sca.library.Log.Severity;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.wire.Response;
import com.zalralin.sca.library.wire.type.ConsumerType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.lang3.StringUtils;

/**
 * This class contains core static application entrypoint logic.
 */
public class CommandLineInterface {
    private static final DefaultParser parser = new DefaultParser();
    /**
     * Help and version are separate constants so the first, lenient pass can parse them on their
     * own; they are also added to the full option set so the usage text lists them.
     */
    private static final Option helpOption = Option.builder(CmdOption.HELP.getShortName())
        .longOpt(CmdOption.HELP.getLongName())
        .desc("prints this help")
        .build();
    private static final Option versionOption = Option.builder(CmdOption.VERSION.getShortName())
        .longOpt(CmdOption.VERSION.getLongName())
        .desc("print version info.")
        .build();
    /**
     * Option.UNLIMITED_VALUES lets the option take any number of comma-separated values. Each value
     * is later passed to Severity::of.
     */
    private static final Option exitOption = Option.builder(CmdOption.EXIT.getShortName())
        .longOpt(CmdOption.EXIT.getLongName())
        .numberOfArgs(Option.UNLIMITED_VALUES)
        .valueSeparator(',')
        .argName("COMMA_SEPARATED_SEVERITIES_FOR_EXIT")
        .desc("specify unsatisfied severity levels on which exit status is 1. Values: " + Arrays.toString(Severity.values()))
        .build();
    /**
     * Full option set for the strict second pass; the project path is not an option and arrives
     * through getArgList instead.
     */
    private static final Options options = new Options()
        .addOption(Option.builder(CmdOption.SEVERITY.getShortName())
            .longOpt(CmdOption.SEVERITY.getLongName())
            .hasArg()
            .argName("SEVERITY_LEVEL")
            .desc("verbosity level of output logs. "
                + "Values: " + Arrays.toString(Severity.values())
                + ". If not specified, " + CodeAnalyzer.DEFAULT_SEVERITY + " is used")
            .build())
        .addOption(Option.builder(CmdOption.FILTER_CATEGORIES.getShortName())
            .longOpt(CmdOption.FILTER_CATEGORIES.getLongName())
            .numberOfArgs(Option.UNLIMITED_VALUES)
            .valueSeparator(',')
            .argName("COMMA_SEPARATED_CATEGORIES")
            .desc("category filter for output logs. Values: " + Category.ids()
                + ". If not specified, logs are not filtered by categories."
                + " Example: -c deprecated_components,manifest")
            .build())
        .addOption(Option.builder(CmdOption.OUTPUT.getShortName())
            .longOpt(CmdOption.OUTPUT.getLongName())
            .hasArg()
            .argName("REPORT_FILE_PATH")
            .desc("file path for specified file format in -f option. Uses default file name"
                + " if specified empty string. When specified, the given format is output"
                + " into the provided file name. Example: -o \".." + Path.of("reports/report.xml") + '\"')
            .build())
        .addOption(Option.builder(CmdOption.FORMAT.getShortName())
            .longOpt(CmdOption.FORMAT.getLongName())
            .numberOfArgs(Option.UNLIMITED_VALUES)
            .valueSeparator(',')
            .argName("COMMA_SEPARATED_FORMATS")
            .desc("this option specifies the output format for the console. Values: "
                + Arrays.toString(Format.values())
                + ". Only console and one file format at a time are supported. Used 'console' if not specified."
                + " Example: -f console,json")
            .build())
        .addOption(versionOption)
        .addOption(helpOption)
        .addOption(exitOption);
    private static final HelpFormatter helpFormatter = new HelpFormatter();

    /**
     * projectArgumentIndex indexes the single positional argument. width is shared by the help text
     * and the update banner.
     */
    private static final int projectArgumentIndex = 0,
        width = 120;

    static {
        // Set once at class load so the usage text wraps at the same width as the update banner.
        helpFormatter.setWidth(width);
    }

    /**
     * Normal output goes to stdout; report-saving, I/O and exit-code messages go to stderr;
     * argument errors print the message followed by the usage text.
     */
    public static void main(String[] args) {
        try {
            // The update check runs before any argument parsing, so it also happens for help and
            // version; only IOException and IllegalArgumentException are caught here.
            Version latest = JsonMapper.objectMapper.readValue(
                new URL(CmdProperties.INSTANCE.getUpdateCheckUrl()),
                UpdateResponse.class).getVersion();

            if (latest.newerThan(CmdProperties.INSTANCE.getVersion())) {
                // With width 120, each message line is centred in 118 characters and then wrapped
                // with one "*" on each side, so it lines up with the two 120-star borders.
                System.out.println(String.join(System.lineSeparator(),
                    StringUtils.repeat("*", width),
                    StringUtils.wrap(StringUtils.center("New version " + latest + " is available. Download at", width - 2), "*"),
                    StringUtils.wrap(StringUtils.center(CmdProperties.INSTANCE.getLastVersionDownloadUrl(), width - 2), "*"),
                    StringUtils.repeat("*", width)));
            }
        } catch (IOException | IllegalArgumentException e) {
            // A failed update check does not stop the analysis
            System.out.println("Unable to check for updates");
        }

        try {
            // With stopAtNonOption set, the first unrecognized token ends option parsing without
            // an error, so this pass only sees help or version when they come before any other
            // argument.
            CommandLine cmd = parser.parse(new Options()
                .addOption(helpOption)
                .addOption(versionOption), args, true);
            if (cmd.hasOption(CmdOption.HELP.getLongName())) {
                printUsage();
                return;
            }
            if (cmd.hasOption(CmdOption.VERSION.getLongName())) {
                System.out.println("Version: " + CmdProperties.INSTANCE.getVersion());
                return;
            }

            // Strict second pass: unknown options now raise ParseException, which is reported
            // together with the usage text.
            cmd = parser.parse(options, args);
            List<String> argList = cmd.getArgList();
            // Exactly one positional argument is accepted; both zero and two or more end in a
            // ParseException, since MissingArgumentException is a subclass of it.
            if (argList.isEmpty()) {
                throw new MissingArgumentException("Missing required argument: PATH_TO_PROJECT_OR_ZIP");
            }
            if (argList.size() > 1) {
                throw new ParseException("Inappropriate usage: wrong argument is passed");
            }

            // Without -f the list is only CONSOLE, and an unknown name throws
            // IllegalArgumentException, which is handled like a parse error. Duplicates are kept,
            // so "-f console,console" writes the console report twice.
            List<Format> formats = Optional.ofNullable(cmd.getOptionValues(CmdOption.FORMAT.getLongName()))
                .map(v -> Stream.of(v)
                    .map(o -> Format.of(o)
                        .orElseThrow(() -> new IllegalArgumentException("One or more wrong formats are specified."
                            + " Available values: " + Arrays.toString(Format.values()))))
                    .collect(Collectors.toUnmodifiableList()))
                    .orElse(Collections.singletonList(Format.CONSOLE));
            // Every format is written to the same -o path, so at most one file format may be
            // combined with console.
            if (formats.stream().filter(Format::isFileFormat).count() > 1) {
                throw new ParseException("Inappropriate usage: more than one file formats are specified");
            }

            Path projectPath = Path.of(argList.get(projectArgumentIndex));
            // A missing path prints a message and returns normally, so the exit status stays 0.
            if (!Files.exists(projectPath)) {
                System.out.println("Nonexistent PATH_TO_PROJECT_OR_ZIP specified: " + projectPath);
                return;
            }

            // A zip is unpacked before analysis, and the request is then told that the project
            // does not sit in the real file system.
            boolean isZipFile = ZipFiles.isZipFile(projectPath);
            AnalysisRequest analysisRequest = CodeAnalyzer.newRequest()
                .setProjectPath(isZipFile ? ZipFiles.unzip(projectPath) : projectPath)
                .setProjectInRealFileSystem(!isZipFile);

            // The severity is kept in a variable because it is applied to the request here and
            // again to the log set after the size log is added.
            Optional<Severity> severityFilter = Optional.ofNullable(cmd.getOptionValue(CmdOption.SEVERITY.getLongName()))
                .map(Severity::of);
            severityFilter.ifPresent(analysisRequest::setSeverityLevel);

            // Categories are collected into an EnumSet, so repeated values collapse into one
            // entry.
            Optional.ofNullable(cmd.getOptionValues(CmdOption.FILTER_CATEGORIES.getLongName()))
                .map(values -> Stream.of(values)
                    .map(Category::of)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(Category.class))))
                .ifPresent(analysisRequest::setCategoryFilter);
            // Without -e this set is empty, so the exit check at the end never fires.
            Set<Severity> exitCodeSeverity = Optional.ofNullable(cmd.getOptionValues(CmdOption.EXIT.getLongName()))
                .map(values -> Stream.of(values)
                    .map(Severity::of)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(Severity.class))))
                .orElse(EnumSet.noneOf(Severity.class));
            Response response = analysisRequest.setConsumerType(ConsumerType.CMD).build();
            // Later steps add to and remove from this set in place.
            Set<Log> logs = response.getLogs();

            int sizeInMb = Config.getSettings().getPackageSizeLimitMegabytes();
            // Megabytes become bytes through two 10-bit shifts; for example, 50 << 10 << 10 =
            // 52,428,800. The comparison uses the size of the original zip file, not the unpacked
            // tree.
            int sizeInBytes = sizeInMb << 10 << 10;
            if (isZipFile && Files.size(projectPath) > sizeInBytes) {
                logs.add(Log.of(Config.InspectorId.PACKAGE_SIZE_LIMIT, sizeInMb));
            }

            // Removes every log whose severity comes after the chosen one in Severity's
            // declaration order. The chosen level and those before it are kept, and the
            // package-size log added above is filtered in the same way.
            severityFilter.ifPresent(severity -> logs.removeIf(log -> log.getSeverity().compareTo(severity) > 0));

            Map<String, String> manifest = response.getMetadata().getManifest();
            // The title falls back from "title" to "screensaver_title" and then to "undefined".
            // Blank values count as absent, and ofNullable covers a key that is mapped to null.
            System.out.println("Channel title: " + Optional.ofNullable(manifest.getOrDefault("title", ""))
                .filter(StringUtils::isNotBlank)
                .orElseGet(() -> Optional.ofNullable(manifest.getOrDefault("screensaver_title", ""))
                    .filter(StringUtils::isNotBlank)
                    .orElse("undefined")));
            String majorVersion = manifest.getOrDefault("major_version", "");
            String minorVersion = manifest.getOrDefault("minor_version", "");
            String buildVersion = manifest.getOrDefault("build_version", "");
            // The version is printed only when all three parts are non-blank. For example, 1, 2
            // and 3 give "1.2.3", while a blank build part gives "undefined".
            System.out.println("Channel version: "
                + (StringUtils.isNoneBlank(majorVersion, minorVersion, buildVersion)
                    ? String.join(".", majorVersion, minorVersion, buildVersion) : "undefined"));
            System.out.println("Channel locales: " + String.join(", ", response.getMetadata().getLocales()));

            // An empty -o value is treated like no -o at all, so each writer falls back to its
            // default location.
            Optional<Path> output = Optional.ofNullable(cmd.getOptionValue(CmdOption.OUTPUT.getLongName()))
                .filter(StringUtils::isNotEmpty)
                .map(Path::of);

            // A failure to write one report is printed, and the loop goes on to the next format.
            formats.forEach(format -> {
                try {
                    ReportWriter reportWriter = ReportManagerFactory.create(format);
                    if (output.isPresent()) {
                        reportWriter.write(response, output.get());
                    } else {
                        reportWriter.writeDefault(response);
                    }
                } catch (IOException e) {
                    System.err.println("Cannot save a report file: " + e.getMessage());
                }
            });

            // Runs after the reports are written and after severity filtering, so a log removed by
            // -s cannot trigger exit status 1.
            logs.stream()
                .map(Log::getSeverity)
                .filter(exitCodeSeverity::contains)
                .findAny()
                .ifPresent(s -> {
                    System.err.println("Exit code 1. The static analysis result contains logs with listed severity levels: " + exitCodeSeverity);
                    System.exit(1);
                });
        } catch (ParseException | IllegalArgumentException e) {
            // An invalid format name ends up here along with parse errors, followed by the usage
            // text.
            System.out.println(e.getMessage());
            printUsage();
        } catch (IOException | UncheckedIOException e) {
            // Unzip or file-size failures print a message without the usage text, and the exit
            // status stays 0.
            System.err.println("I/O error occurred: " + e.getMessage());
        }
    }

    private static void printUsage() {
        helpFormatter.printHelp("sca-cmd <PATH_TO_PROJECT_OR_ZIP>", options, true);
    }

}
