/*
 * Holds the manifest values and locales given at construction, plus two groups of usage flags. The
 * flags start false and are set through the nested classes' setters. The final fields always point
 * to the same two group objects, so the analysis changes only their flags.
 */
package com.zalralin.sca.library.model;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Facts about the project that the analysis reports beside the logs.
 */
@Getter
@RequiredArgsConstructor
public final class InspectionData {
    /**
     * The first value of each manifest attribute.
     */
    private final Map<String, String> manifest;
    private final List<String> locales;
    private final ApiUsage apiUsage = new ApiUsage();
    private final SgdexUsage sgdexUsage = new SgdexUsage();

    @Getter
    @Setter
    public static final class ApiUsage {
        /**
         * Set when the Titan library is used; the Titan test expects it only when the manifest
         * lists the library too.
         */
        private boolean titanUsed;
        private boolean billingUsed;
        private boolean partnerOrderUsed;
        private boolean upgradeDowngradeUsed;
        private boolean deepLinkingSupported;
    }

    @Getter
    @Setter
    public static final class SgdexUsage {
        /**
         * The rules and checks flags are separate: a channel can pass the SGDEX rules and still
         * fail the checks when its own code orders.
         */
        private boolean billingRulesPassed;
        private boolean billingChecksPassed;
        private boolean upgradeRulesPassed;
        private boolean upgradeChecksPassed;
    }
}
