/*
 * Remembers the location of the first line that matches the configured oldFramework pattern. At
 * inspect, if there was one, it adds a single deprecation log there. firstUse stays null until a
 * match, so a project that never uses the old framework gets no log.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Set;

/**
 * Logs the deprecated old framework once, at its first use.
 */
final class LegacyFrameworkInspector implements Inspector {

    private final RegexInspector oldFramework = new RegexInspector(Config.getPattern("oldFramework"));
    private LineLocation firstUse;

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
        // Checking firstUse first means later lines are no longer tested once a use is found, and
        // the recorded location stays the first one.
        if(firstUse == null && oldFramework.matches(line)) {
            firstUse = lineLocation;
        }
    }

    @Override
    public final void inspect(@NonNull final Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        if(firstUse != null) {
            logs.add(Log.builder(InspectorId.LEGACY_FRAMEWORK_DEPRECATION).lineLocation(firstUse).build());
        }
    }
}
