package com.zalralin.sca.library.analysis.inspector.matcher;

import com.zalralin.sca.library.SourceTextUtils;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.model.LineLocation;

import java.util.regex.Pattern;

import lombok.Getter;

/**
 * Remembers the first line that holds an unquoted match of one configured regex.
 */
public final class ApiMatcher {
    private final Pattern pattern;
    /**
     * Null until a line matches.
     */
    @Getter
    private LineLocation location;

    ApiMatcher(String regexId) {
        pattern = Config.getPattern(regexId);
    }

    public void accept(String line, LineLocation lineLocation) {
        if (location == null && SourceTextUtils.containsUnquoted(line, pattern)) {
            location = lineLocation;
        }
    }

    public boolean isFound() {
        return location != null;
    }
}
