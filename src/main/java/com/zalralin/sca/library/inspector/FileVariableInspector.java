/*
 * Pairs a RegexInspector with the file path it applies to, exposing only its match test; both
 * fields appear in toString, which is written out by hand.
 */
package com.zalralin.sca.library.inspector;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Value;

@Value
class FileVariableInspector {
    @Getter(AccessLevel.NONE)
    RegexInspector inspector;
    String filePath;

    public final boolean matches(final String line) {
        return inspector.matches(line);
    }

    @Override
    public final String toString() {
        return "FileVariableInspector(inspector=" + inspector
            + ", filePath=" + filePath + ")";
    }
}
