package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code common}.
 */
final class CommonInspector extends CoreInspector {

    CommonInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "common");
    }
}
