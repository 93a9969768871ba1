package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;

/**
 * Runs the config's line rules of scope {@code project}.
 */
final class ProjectInspector extends CoreInspector {

    ProjectInspector(final MatcherLibrary matcherLibrary) {
        super(matcherLibrary, "project");
    }
}
