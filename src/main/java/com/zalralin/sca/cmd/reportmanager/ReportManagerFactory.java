package com.zalralin.sca.cmd.reportmanager;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Creates the report writer of each output format.
 */
public final class ReportManagerFactory {

    public static ReportWriter create(Format format) {
        switch (format) {
            case JSON:
                return new JsonReportWriter();
            case JUNIT:
                return new JUnitReportWriter();
            default:
                return new ConsoleReportWriter();
        }
    }

    public enum Format {
        CONSOLE,
        JSON,
        JUNIT;

        /**
         * Finds the format by its name, ignoring case.
         */
        public static Optional<Format> of(String name) {
            return Stream.of(values()).filter(format -> format.name().equalsIgnoreCase(name)).findFirst();
        }

        /**
         * Every format but the console is written to a file.
         */
        public boolean isFileFormat() {
            return this != CONSOLE;
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}
