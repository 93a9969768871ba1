package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code code}.
 */
final class CodeInspector extends CoreInspector {

    CodeInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "code");
    }
}
