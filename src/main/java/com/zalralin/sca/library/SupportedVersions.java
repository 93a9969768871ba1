package com.zalralin.sca.library;

import com.zalralin.commons.utils.SortedSets;

import java.util.SortedSet;

/**
 * A sorted set holding the single version string "6.4".
 */
public final class SupportedVersions {
    public static final SortedSet<String> supportedVersions = SortedSets.of("6.4");
}
