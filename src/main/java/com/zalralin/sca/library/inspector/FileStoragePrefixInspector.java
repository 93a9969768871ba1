/*
 * Reports deprecated file-storage path prefixes in manifest values and code lines. Both inputs go
 * through one shared LineInspector, which collects the location of every matching value or line.
 * inspect adds one log per collected location, but only when no roWebSocket use was found;
 * otherwise nothing is reported.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.channel.manifest.ManifestAttribute;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * This class is responsible for scanning the manifest and channel code for deprecated file storage
 * path prefixes.
 */
public final class FileStoragePrefixInspector implements Inspector {

    private final LineInspector prefixInspector = new LineInspector("fileStoragePrefix");
    private final ApiMatcher webSocket;

    FileStoragePrefixInspector(MatcherLibrary matcherLibrary) {
        webSocket = matcherLibrary.getMatcher("roWebSocket");
    }

    @Override
    public final void inspectManifest(@NonNull final ChannelManifest manifest) {

        // Every value of every attribute is checked, including repeated attributes, each tagged
        // with its own manifest line.
        manifest.getAttributes()
            .values().stream()
            .flatMap(Collection::stream)
            .forEach(this::recordStoragePrefix);
    }

    private void recordStoragePrefix(ManifestAttribute attribute) {
        prefixInspector.recordIfMatches(attribute.getValue(),
            new LineLocation("manifest", attribute.getLineNumber()));
    }

    @Override
    public final void inspectLine(@NonNull final String line, final LineLocation lineLocation) {
        prefixInspector.recordIfMatches(line, lineLocation);

        webSocket.accept(line, lineLocation);
    }

    @Override
    public final void inspect(
        final Set<Log> logs,
        final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {

        // Finding a web socket suppresses all prefix logs, whether they came from the manifest or
        // from code.
        if(!webSocket.isFound()) {
            prefixInspector.getFoundDeprecations()
                .forEach(loc -> logs.add(Log.builder(Config.resolve(InspectorId.FILE_STORAGE_PREFIX_DEPRECATION)).
                    lineLocation(loc).build()));
        }
    }

    @Value
    private static class LineInspector {

        @Getter(AccessLevel.NONE)
        Predicate<String> validator;
        /**
         * Backed by ConcurrentHashMap, so concurrent additions are supported; only this field gets
         * a generated getter.
         */
        Set<LineLocation> foundDeprecations;

        public LineInspector(final String regexId) {
            // The pattern is looked up by id on each test, not once at construction.
            this.validator = line -> Config.getPattern(regexId).matcher(line).find();
            this.foundDeprecations = ConcurrentHashMap.newKeySet();
        }

        final void recordIfMatches(final String line, final LineLocation lineLocation) {
            if(validator.test(line)) {
                foundDeprecations.add(lineLocation);
            }
        }
    }
}
