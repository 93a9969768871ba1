package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code channelApi}.
 */
final class ChannelApiInspector extends CoreInspector {

    ChannelApiInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "channelApi");
    }
}
