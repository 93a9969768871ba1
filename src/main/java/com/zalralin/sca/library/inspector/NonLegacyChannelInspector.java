package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code nonLegacyChannel}.
 */
final class NonLegacyChannelInspector extends CoreInspector {

    NonLegacyChannelInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "nonLegacyChannel");
    }
}
