/*
 * Detects deep-linking support from six code matchers plus a manifest flag. inspectLine feeds the
 * matchers on every line and inspectManifest records the flag's line. inspect logs either support
 * (at the media-type access) or no direct-playback support, unless the consumer type skips deep
 * linking, and always records the usage flag.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Set;

final class DeepLinkingInspector implements Inspector {

    private final ApiMatcher mediaTypeAccess;
    private final Set<ApiMatcher> mediaTypeMatchers;
    private LineLocation inputLaunchLocation;

    DeepLinkingInspector(MatcherLibrary matcherLibrary) {
        mediaTypeAccess = matcherLibrary.getMatcher("mediaTypeFieldAccess");
        mediaTypeMatchers =
            matcherLibrary.getMatchers("mediaTypeFieldAccess", "contentIdFieldAccess", "waitFunction",
                "typeFunction", "roInputEvent", "eventGetInfo");
    }

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
        mediaTypeMatchers.forEach(matcher -> matcher.accept(line, lineLocation));
    }

    @Override
    public final void inspectManifest(@NonNull final ChannelManifest manifest) {
        // The value must equal "1" exactly; any other value leaves the location unset, and a
        // stored location is never replaced.
        if(!hasInputLaunch()) {
            manifest.getAttribute("supports_input_launch")
                .filter(attr -> attr.getValue().equals("1"))
                .ifPresent(attr -> inputLaunchLocation =
                    new LineLocation("manifest", attr.getLineNumber()));
        }
    }

    @Override
    public final void inspect(
        @NonNull final Set<Log> logs,
        @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        if(!consumerType.isDeepLinkingSkipped()) {
            // Exactly one of the two logs is added; the enabled log carries the location of
            // mediaTypeFieldAccess.
            logs.add(isDeepLinkEnabled()
                ? Log.builder(InspectorId.DEEP_LINKING_SUPPORT_ENABLED).lineLocation(mediaTypeAccess.getLocation()).build()
                : Log.of(InspectorId.DEEP_LINKING_DIRECT_PLAYBACK_NOT_SUPPORTED));
        }

        inspectionData.getApiUsage().setDeepLinkingSupported(isDeepLinkEnabled());
    }

    private boolean isDeepLinkEnabled() {
        // Every matcher must be found and the manifest flag present; missing any one makes this
        // false.
        return mediaTypeMatchers.stream().allMatch(ApiMatcher::isFound) && hasInputLaunch();
    }

    private boolean hasInputLaunch() {
        return inputLaunchLocation != null;
    }
}
