/*
 * Chooses the inspector set for a run from the analysis mode and the project's framework and kind.
 * Each returned set is built around one new MatcherLibrary passed to every inspector in it, so the
 * set's inspectors draw their matchers from one library. Single-file analysis gets a fixed small
 * set; otherwise the choice depends on whether the project is a component library and whether it
 * counts as old-framework only.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.CodeAnalyzer.AnalysisMode;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.model.ProjectType;
import lombok.NonNull;

import java.util.Set;

/**
 * This class is responsible for determining the appropriate set of {@link Inspector Inspectors}
 * that should be used.
 */
public final class InspectorFactory {

    /**
     * Makes a determination as to the set of {@link Inspector Inspectors} that are needed.
     *
     * @param analysisMode The {@link AnalysisMode} of the code analyzer.
     * @param projectType The {@link ProjectType} of the channel.
     */
    public static Set<Inspector> createInspectors(@NonNull final AnalysisMode analysisMode,
        @NonNull final ProjectType projectType) {
        // File mode ignores projectType, though it must still be non-null because of @NonNull.
        if(analysisMode == AnalysisMode.FILE) {
            MatcherLibrary matcherLibrary = new MatcherLibrary();
            // Set.of returns an unmodifiable set with no defined iteration order, so listing order
            // here does not fix the order in which the inspectors run.
            return Set.of(new CoreInspector(matcherLibrary),
                new CodeInspector(matcherLibrary),
                new ComponentLibInspector(matcherLibrary),
                new NonLegacyInspector(matcherLibrary),
                new CommonInspector(matcherLibrary));
        }

        // A project using both frameworks is not treated as old-framework; only old-without-new
        // counts.
        final boolean oldFramework = projectType.usesOldFramework() && !projectType.usesNewFramework();

        // Component libraries never get the channel store, deep-linking, DRM or config inspectors.
        if(projectType.isComponentLibrary()) {
            if (oldFramework) {
                MatcherLibrary matcherLibrary = new MatcherLibrary();
                return Set.of(new CoreInspector(matcherLibrary),
                    new ProjectInspector(matcherLibrary),
                    new CommonInspector(matcherLibrary),
                    new LegacyFrameworkInspector(),
                    new FileStoragePrefixInspector(matcherLibrary));
            }
            else {
                MatcherLibrary matcherLibrary = new MatcherLibrary();
                return Set.of(new CoreInspector(matcherLibrary),
                    new ProjectInspector(matcherLibrary),
                    new NonLegacyInspector(matcherLibrary),
                    new CommonInspector(matcherLibrary),
                    new FileStoragePrefixInspector(matcherLibrary));
            }
        } else {
            if (oldFramework) {
                MatcherLibrary matcherLibrary = new MatcherLibrary();
                // The old-framework channel set swaps the non-legacy inspectors for
                // LegacyFrameworkInspector and omits deep linking and DRM.
                return Set.of(new CoreInspector(matcherLibrary),
                    new ChannelInspector(matcherLibrary),
                    new ChannelApiInspector(matcherLibrary),
                    new ChannelStoreInspector(matcherLibrary),
                    new CodeInspector(matcherLibrary),
                    new ComponentLibInspector(matcherLibrary),
                    new ProjectInspector(matcherLibrary),
                    new CommonInspector(matcherLibrary),
                    new LegacyFrameworkInspector(),
                    new ChannelConfigInspector(),
                    new FileStoragePrefixInspector(matcherLibrary));
            }
            else {
                MatcherLibrary matcherLibrary = new MatcherLibrary();
                return Set.of(new CoreInspector(matcherLibrary),
                    new ChannelInspector(matcherLibrary),
                    new ChannelApiInspector(matcherLibrary),
                    new ChannelStoreInspector(matcherLibrary),
                    new DeepLinkingInspector(matcherLibrary),
                    new CodeInspector(matcherLibrary),
                    new ComponentLibInspector(matcherLibrary),
                    new ProjectInspector(matcherLibrary),
                    new NonLegacyInspector(matcherLibrary),
                    new NonLegacyChannelInspector(matcherLibrary),
                    new CommonInspector(matcherLibrary),
                    new DrmInspector(),
                    new ChannelConfigInspector(),
                    new FileStoragePrefixInspector(matcherLibrary));
            }
        }
    }
}
