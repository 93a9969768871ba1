/*
 * Prints the public logs of an analysis response to standard output, grouped by category. Each
 * category is headed by a dashed banner, and the whole output is framed by starred lines. The path
 * argument is never read. No extension is passed to the base class, so writeDefault hands this
 * writer a null path.
 */
package com.zalralin.sca.cmd.reportmanager;

import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.wire.Response;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public final class ConsoleReportWriter
extends ReportWriter {
    // Frames the centred text between two full-width lines of the given character.
    private static String banner(String text, String character) {
        return String.join(System.lineSeparator(), StringUtils.repeat(character, 120), StringUtils.wrap(StringUtils.center(text, 118), character), StringUtils.repeat(character, 120));
    }

    @Override
    public final void write(@NonNull Response response, Path path) {
        if (response == null) {
            throw new NullPointerException("response is marked non-null but is null");
        }
        System.out.println(System.lineSeparator() + ConsoleReportWriter.banner("Channel analysis results", "*"));
        // The EnumMap prints categories in enum declaration order. Each category's logs form an
        // unordered set, which is why the next step sorts them.
        response.getLogs().stream().filter(Log::isPublic).collect(Collectors.groupingBy(Log::getCategory, () -> new EnumMap<>(Log.Category.class), Collectors.toUnmodifiableSet())).forEach((category, logs) -> {
            System.out.println(ConsoleReportWriter.banner(category.toString(), "-"));
            logs.stream().sorted(Comparator.comparing(Log::getSeverity)).forEach(log -> System.out.println(Stream.of(Optional.of("[" + log.getSeverity().toString().toUpperCase() + "]"), log.getMessage(), log.getPath().map(p -> System.lineSeparator() + "Path: " + p + "."), log.getLineNumber().map(l -> "Line: " + l + "."), Optional.of(log.getCertRequirements()).filter(ObjectUtils::isNotEmpty).map(req -> "[Cert Requirements: " + String.join(", ", req) + "]."), Optional.of(log.getDocumentationUrls()).filter(ObjectUtils::isNotEmpty).map(docs -> docs.stream().map(Log.Documentation::getUrl).toList()).map(urls -> "Documentation: " + String.join(", ", urls) + ".")).flatMap(Optional::stream).collect(Collectors.joining(" "))));
        });
        // Closes the report with a plain starred rule of the same 120-column width.
        System.out.println(StringUtils.repeat("*", 120));
    }
}
