/*
 * Checks the channel manifest against the attribute rules in the config, logging deprecated
 * attributes, deprecated values, values that fail their regex, and required attributes that are
 * missing. Code lines are ignored; inspectManifest must run before inspect, which reads the
 * manifest it stored. Whether an attribute is required depends on whether the package is a
 * screensaver.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.config.ManifestAttribute;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Set;

/**
 * Checks the manifest against the config's manifest attributes: required, deprecated, deprecated
 * values and values that must match a regex.
 */
final class ChannelConfigInspector implements Inspector {

    private ChannelManifest manifest;

    /**
     * A screensaver package has a screensaver title and no channel title.
     */
    static boolean isScreensaver(final ChannelManifest manifest) {
        // A manifest holding both screensaver_title and title counts as a channel.
        return manifest.getAttribute("screensaver_title").isPresent() && manifest.getAttribute("title").isEmpty();
    }

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
    }

    @Override
    public final void inspectManifest(@NonNull final ChannelManifest manifest) {
        this.manifest = manifest;
    }

    @Override
    public final void inspect(@NonNull final Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        boolean screensaver = isScreensaver(manifest);
        for(ManifestAttribute expected : Config.getManifestAttributes()) {
            String name = expected.getName();
            // Only the first entry of a repeated name is checked, and one present attribute can
            // add up to three logs, each pointing at its manifest line.
            manifest.getAttribute(name).ifPresentOrElse(attribute -> {
                LineLocation location = new LineLocation("manifest", attribute.getLineNumber());
                String value = attribute.getValue();
                if(expected.getIsDeprecated()) {
                    logs.add(Log.builder(InspectorId.MANIFEST_ATTRIBUTE_DEPRECATED, name).lineLocation(location).build());
                }
                if(expected.getDeprecatedValues().contains(value)) {
                    logs.add(Log.builder(InspectorId.MANIFEST_VALUE_DEPRECATED, name, value).lineLocation(location).build());
                }
                // Without a regex id no check is made; with one, the value is invalid when the
                // regex is found nowhere in it.
                if(expected.getRegexId().filter(regexId -> !Config.toPredicate(regexId).test(value)).isPresent()) {
                    logs.add(Log.builder(InspectorId.MANIFEST_VALUE_INVALID, name, value).lineLocation(location).build());
                }
            }, () -> {
                if(screensaver ? expected.getIsRequiredForScreensaver() : expected.getIsRequiredForChannel()) {
                    // A missing attribute has no line, so this log carries no location.
                    logs.add(Log.of(InspectorId.MANIFEST_ATTRIBUTE_MISSING, name));
                }
            });
        }
    }
}
