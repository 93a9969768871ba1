package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Set;

/**
 * An {@code Inspector} is responsible for inspecting channel files and producing {@link Log logs}.
 */
public interface Inspector {

    /**
     * Optional pass over lines. ChannelStoreInspector evaluates its rule matchers here. The
     * default ignores the line. lineLocation is not marked non-null.
     */
    default void onLine(@NonNull final String line, final LineLocation lineLocation) {
    }

    /**
     * ChannelStoreInspector reads onLine results here, and its inspectLine reads what this sets.
     * Callers must keep the order onLine, onStart, inspectLine.
     */
    default void onStart() {
    }

    /**
     * Performs inspection logic for a line of code and possibly stores data within internal state
     * to later be consumed in the {@link #inspect(Set, InspectionData, ConsumerType)} method.
     *
     * @param line A line of code from a channel file being inspected.
     * @param lineLocation The file and line number for the line being inspected.
     */
    void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation);

    /**
     * Similar to {@code inspectLine}, performs inspection logic for the manifest file, except
     * taking the fully parsed {@link ChannelManifest} as input, if processing manifests is desired.
     *
     * @param manifest The parsed {@link ChannelManifest}.
     */
    default void inspectManifest(@NonNull final ChannelManifest manifest) {
    }

    /**
     * Inspects internal data gathered from lines and determines if there are any resulting {@link
     * Log logs} that should be added. Also fills out fields in the {@link InspectionData}.
     *
     * @param logs The accumulating {@link Log logs} being produced by all Inspectors.
     * @param inspectionData The accumulating {@link InspectionData}.
     * @param consumerType The type of package.
     */
    void inspect(@NonNull final Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType);
}
