/*
 * Checks how LogBuilder formats messages and what it refuses to build. Placeholders take
 * arguments, apostrophes are kept, and a message ends with exactly one period. A log without a
 * message, or with a line number but no path, throws IllegalArgumentException, and a relative path
 * gains a leading slash.
 */
package com.zalralin.sca.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalralin.sca.library.config.Config.InspectorId;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class LogBuilderTest {

    @Test
    void messagesAreFormattedWithArgumentsApostrophesAndOnePeriod() {
        Log log = new LogBuilder().setSeverity(Log.Severity.INFO).setMessage("Can't use {0}", "x").build();
        // The apostrophe survives formatting, {0} becomes x, and a period is appended.
        assertEquals(Optional.of("Can't use x."), log.getMessage());
        // A message that already ends with a period gets no second one.
        assertEquals(Optional.of("Done."), new LogBuilder().setSeverity(Log.Severity.INFO).setMessage("Done.").build().getMessage());
        // The argument 4 fills the size-limit message, as the command line prints it.
        assertEquals(Optional.of("The package is larger than the 4 MB limit."), Log.of(InspectorId.PACKAGE_SIZE_LIMIT, 4).getMessage());
    }

    @Test
    void privateLogsAndInvalidLogs() {
        // A private message still builds, but the log is not public.
        assertFalse(new LogBuilder().setSeverity(Log.Severity.INFO).setPrivateMessage("internal").build().isPublic());
        assertThrows(IllegalArgumentException.class, () -> new LogBuilder().setSeverity(Log.Severity.INFO).build());
        // A line number without a path is rejected.
        assertThrows(IllegalArgumentException.class,
            () -> new LogBuilder().setSeverity(Log.Severity.INFO).setMessage("m").lineNumber(3).build());
        assertEquals(Optional.of("/a/b.brs"),
            new LogBuilder().setSeverity(Log.Severity.INFO).setMessage("m").setPath("a/b.brs").build().getPath());
    }
}
