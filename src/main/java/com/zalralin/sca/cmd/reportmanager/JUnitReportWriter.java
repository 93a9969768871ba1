/*
 * Turns the public logs of a response into a JUnit-style XML report. Each log becomes one test
 * case through a converter looked up by its severity. The test cases are grouped into one suite
 * per category, and error and failure totals are counted both per suite and for the whole report.
 * The report is written with Jackson's XmlMapper to the given path once its parent directories
 * exist.
 */
package com.zalralin.sca.cmd.reportmanager;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.zalralin.sca.cmd.reportmanager.wire.JUnitReport;
import com.zalralin.sca.cmd.reportmanager.wire.TestCaseBuilder;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.wire.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.lang3.ObjectUtils;

public final class JUnitReportWriter
extends ReportWriter {
    /**
     * One mapper is shared by every write call.
     */
    private static final XmlMapper xmlMapper = new XmlMapper();
    /**
     * The static block fills this map with converters for ERROR, WARNING and INFO. A severity
     * without an entry would make get return null, so apply in write would throw
     * NullPointerException.
     */
    private static final Map<Log.Severity, Function<Log, JUnitReport.TestSuite.TestCase>> severityConverters = new EnumMap<>(Log.Severity.class);

    public JUnitReportWriter() {
        super(".xml");
    }

    private static JUnitReport.TestSuite.TestCase toErrorCase(Log log) {
        // ERROR logs become JUnit failures.
        return JUnitReportWriter.testCaseBuilder(log).setFailure(JUnitReportWriter.testCaseMessage(log)).build();
    }

    private static JUnitReport.TestSuite.TestCase toWarningCase(Log log) {
        // WARNING logs become JUnit errors, matching the per-suite and report-level counts in
        // write.
        return JUnitReportWriter.testCaseBuilder(log).setError(JUnitReportWriter.testCaseMessage(log)).build();
    }

    private static JUnitReport.TestSuite.TestCase toInfoCase(Log log) {
        // INFO logs carry their text only as system-out, with no failure or error element.
        return JUnitReportWriter.testCaseBuilder(log).setSystemOut(JUnitReportWriter.messageText(log)).build();
    }

    private static TestCaseBuilder testCaseBuilder(Log log) {
        // The status holds the severity name, and write counts suite failures and errors by
        // comparing it to ERROR and WARNING. Changing this value would zero those counts. The name
        // is the log's path, or "undefined" when there is none, and the category is kept so write
        // can group cases into suites.
        return JUnitReport.TestSuite.TestCase.builder().setStatus(log.getSeverity().toString()).setAssertions(1).setName(log.getPath().orElse("undefined")).category(log.getCategory());
    }

    private static JUnitReport.TestSuite.TestCase.TestCaseMessage testCaseMessage(Log log) {
        return JUnitReport.TestSuite.TestCase.TestCaseMessage.builder().setMessage(JUnitReportWriter.messageText(log)).build();
    }

    private static String messageText(Log log) {
        return Stream.of(log.getMessage(), JUnitReportWriter.pathMessage(log), JUnitReportWriter.lineMessage(log), JUnitReportWriter.certMessage(log), JUnitReportWriter.docMessage(log)).flatMap(Optional::stream).collect(Collectors.joining(" "));
    }

    private static Optional<String> pathMessage(Log l) {
        return l.getPath().map(p -> "Path: " + p + ".");
    }

    private static Optional<String> lineMessage(Log l) {
        return l.getLineNumber().map(ln -> "Line: " + ln + ".");
    }

    private static Optional<String> certMessage(Log l) {
        // Optional.of needs a non-null set; LogBuilder.build supplies empty sets where none were
        // given. Empty sets are filtered out, so no empty bracket is printed.
        return Optional.of(l.getCertRequirements()).filter(ObjectUtils::isNotEmpty).map(cr -> "[Cert Requirements: " + String.join(", ", cr) + "].");
    }

    private static Optional<String> docMessage(Log l) {
        // This yields only the URLs of the documentation entries, joined with commas.
        return Optional.of(l.getDocumentationUrls()).filter(ObjectUtils::isNotEmpty).map(docs -> docs.stream().map(Log.Documentation::getUrl).toList()).map(urls -> "Documentation: " + String.join(", ", urls) + ".");
    }

    @Override
    public final void write(@NonNull Response response, @NonNull Path filePath) throws IOException {
        if (response == null) {
            throw new NullPointerException("response is marked non-null but is null");
        }
        if (filePath == null) {
            throw new NullPointerException("filePath is marked non-null but is null");
        }
        // Collecting into a set merges equal logs, and the report's test count is the size of that
        // merged set.
        Set<Log> logs = response.getLogs().stream().filter(Log::isPublic).collect(Collectors.toUnmodifiableSet());
        // One test suite per log category; warnings are counted as errors, errors as failures.
        JUnitReport report = JUnitReport.builder().setName(filePath.toString()).setTests(logs.size()).setErrors(logs.stream().map(Log::getSeverity).filter(Log.Severity.WARNING::equals).count()).setFailures(logs.stream().map(Log::getSeverity).filter(Log.Severity.ERROR::equals).count()).testSuites(logs.stream().map(log -> severityConverters.get(log.getSeverity()).apply(log)).collect(Collectors.groupingBy(JUnitReport.TestSuite.TestCase::getCategory, () -> new EnumMap<>(Log.Category.class), Collectors.toUnmodifiableSet())).entrySet().stream().map(entry -> JUnitReport.TestSuite.builder().setName(entry.getKey().toString()).testCases(entry.getValue()).setFailures(entry.getValue().stream().filter(tc -> Log.Severity.ERROR.toString().equals(tc.getStatus())).count()).setErrors(entry.getValue().stream().filter(tc -> Log.Severity.WARNING.toString().equals(tc.getStatus())).count()).setTests(entry.getValue().size()).build()).collect(Collectors.toUnmodifiableSet())).build();
        // This creates the missing parent folders and returns the absolute path, which is also the
        // path printed below.
        Path absolutePath = JUnitReportWriter.ensureParentDirs(filePath);
        JUnitReportWriter.xmlMapper.writeValue(absolutePath.toFile(), report);
        System.out.println("Saved report file to " + absolutePath);
    }

    static {
        // Fills the converter map once, when the class loads, before any write can use it.
        JUnitReportWriter.severityConverters.put(Log.Severity.ERROR, JUnitReportWriter::toErrorCase);
        JUnitReportWriter.severityConverters.put(Log.Severity.WARNING, JUnitReportWriter::toWarningCase);
        JUnitReportWriter.severityConverters.put(Log.Severity.INFO, JUnitReportWriter::toInfoCase);
    }
}
