package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.SourceTextUtils;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Value;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Line check built from a pattern. Matching is delegated to SourceTextUtils.containsUnquoted. The
 * predicate is left out of the generated getters.
 */
@Value
class RegexInspector {

    @Getter(AccessLevel.NONE)
    Predicate<String> validator;

    RegexInspector(final Pattern regex) {
        validator = str -> SourceTextUtils.containsUnquoted(str, regex);
    }

    public final boolean matches(final String line) {
        return validator.test(line);
    }

    @Override
    public final String toString() {
        return "RegexInspector(validator=" + validator + ")";
    }
}
