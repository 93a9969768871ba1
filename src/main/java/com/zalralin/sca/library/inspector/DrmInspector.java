/*
 * Flags two deprecated DRM declarations found only in the manifest; code lines are ignored.
 * inspectManifest stores the line of each declaration, and inspect adds one deprecation log per
 * declaration present. The stored locations serve only as presence flags, since the logs carry no
 * line.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.channel.manifest.ManifestAttribute;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * This class is responsible for logging deprecated Verimatrix DRM and Adobe DRM declared in the
 * manifest.
 */
public final class DrmInspector implements Inspector {

    private LineLocation verimatrixLocation;
    private LineLocation aaxsLocation;

    /**
     * Attribute names are tried in argument order, so when both names exist the first name's
     * attribute wins; absent names are skipped via Optional::stream.
     */
    private static Optional<ManifestAttribute> findFirstManifestEntry(ChannelManifest manifest,
        String... attributeNames) {
            return Stream.of(attributeNames)
                .map(manifest::getAttribute)
                .flatMap(Optional::stream)
                .findFirst();
    }

    @Override
    public final void inspectLine(@NonNull final String line, final LineLocation lineLocation) {
    }

    @Override
    public final void inspectManifest(@NonNull ChannelManifest manifest) {
        // A stored location is never replaced, so the first manifest that declares it decides the
        // line.
        if(!hasVerimatrix()) {
            findFirstManifestEntry(manifest, "requires_verimatrix_drm",
                "requires_verimatrix_version")
                .ifPresent(entry -> verimatrixLocation =
                    new LineLocation("manifest", entry.getLineNumber()));
        }

        if(!hasAaxs()) {
            findFirstManifestEntry(manifest, "requires_aaxs_drm",
                "requires_aaxs_version")
                .ifPresent(entry -> aaxsLocation =
                    new LineLocation("manifest", entry.getLineNumber()));
        }
    }

    @Override
    public final void inspect(
        final Set<Log> logs,
        final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
            // The two checks are independent, so a manifest declaring both adds two logs.
            if(hasVerimatrix()) {
                logs.add(Log.of(InspectorId.VERIMATRIX_DRM_DEPRECATION));
            }

            if(hasAaxs()) {
                logs.add(Log.of(InspectorId.ADOBE_DRM_DEPRECATION));
            }
    }

    private boolean hasVerimatrix() {
        return verimatrixLocation != null;
    }
    private boolean hasAaxs() {
        return aaxsLocation != null;
    }
}
