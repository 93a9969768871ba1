/*
 * Reports whether the channel uses the component library by combining a manifest declaration with
 * two code matchers. inspectLine feeds both matchers on every line, inspectManifest records where
 * the manifest declares it, and inspect sets the usage flag only when the declaration and both
 * matchers are found; no logs are added.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.SourceTextUtils;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Set;

/**
 * This class is responsible for detecting use of the Titan component library.
 */
final class ComponentLibInspector implements Inspector {

    private final Set<ApiMatcher> titanMatchers;
    private LineLocation componentLibLocation;

    ComponentLibInspector(final MatcherLibrary matcherLibrary) {
        titanMatchers =
            matcherLibrary.getMatchers("titanLibraryImport", "titanInterfaceInitialization");
    }

    @Override
    public final void inspectLine(final String line, final LineLocation lineLocation) {
        titanMatchers.forEach(matcher -> matcher.accept(line, lineLocation));
    }

    @Override
    public final void inspectManifest(final ChannelManifest manifest) {
        // Only the first match is kept: once a location is stored, later manifests are skipped; a
        // match on any of the three categories counts.
        if(!hasComponentLibs()) {
            SourceTextUtils.findLineForCategories(manifest, "sg_component_libs_required", "roku_grandcentral",
                "roku_titan").ifPresent(loc ->
                componentLibLocation = new LineLocation("manifest", loc));
        }
    }

    @Override
    public final void inspect(@NonNull Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        // Both conditions are required, so code use without the manifest declaration reports
        // false.
        inspectionData.getApiUsage().setTitanUsed(hasComponentLibs() && titanMatchers.stream().allMatch(ApiMatcher::isFound));
    }

    private boolean hasComponentLibs() {
        return componentLibLocation != null;
    }
}
