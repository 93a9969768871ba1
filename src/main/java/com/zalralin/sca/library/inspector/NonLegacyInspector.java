package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code nonLegacy}.
 */
final class NonLegacyInspector extends CoreInspector {

    NonLegacyInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "nonLegacy");
    }
}
