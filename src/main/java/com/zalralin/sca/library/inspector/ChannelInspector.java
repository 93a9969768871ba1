/*
 * Collects the configured components that screensavers do not support and logs each one found, but
 * only when the manifest marks the package as a screensaver. The constructor builds one matcher
 * per configured entry. inspectLine feeds each line to every matcher, inspectManifest sets the
 * screensaver flag, and inspect combines the two. The flag starts false, so if inspect runs before
 * inspectManifest, nothing is logged.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.ScreensaverUnsupportedComponentInspector;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Logs the components that a screensaver package uses and screensavers do not support.
 */
final class ChannelInspector implements Inspector {

    private final Map<ScreensaverUnsupportedComponentInspector, ApiMatcher> unsupportedComponents;
    private boolean screensaver;

    ChannelInspector(final MatcherLibrary matcherLibrary) {
        // Keyed by the config entry itself, so the entry is what the log is built from; toMap
        // throws IllegalStateException if the list holds two equal entries.
        unsupportedComponents = Config.getScreensaverUnsupportedComponentInspectors().stream()
            .collect(Collectors.toMap(Function.identity(), entry -> matcherLibrary.getMatcher(entry.getRegexId())));
    }

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
        // Lines are matched whether or not the package is a screensaver, because the flag is read
        // only in inspect, so the manifest may arrive before or after the lines.
        unsupportedComponents.values().forEach(matcher -> matcher.accept(line, lineLocation));
    }

    @Override
    public final void inspectManifest(@NonNull final ChannelManifest manifest) {
        screensaver = ChannelConfigInspector.isScreensaver(manifest);
    }

    @Override
    public final void inspect(@NonNull final Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        if(screensaver) {
            unsupportedComponents.forEach((entry, matcher) -> {
                if(matcher.isFound()) {
                    // One log per found component, placed where its matcher recorded it.
                    logs.add(Log.builder(entry).lineLocation(matcher.getLocation()).build());
                }
            });
        }
    }
}
