/*
 * Checks how completely a channel integrates in-channel purchasing, either through the store node
 * calls or through the roChannelStore object, and reports missing steps and API usage. Work runs
 * in three passes. onLine feeds the whitelisting-rule matchers for files covered by the billing or
 * upgrade rules. onStart turns their results into two pass flags. inspectLine then feeds the store
 * matchers and the rule checks, using those flags to decide which lines count. Both flags are
 * written only in onStart, so onLine must cover all lines before onStart, and onStart must run
 * before inspectLine; inspect finally reads each matcher's found state and location to choose logs
 * and fill the API and SGDEX usage fields.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.SourceTextUtils;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.config.Config.WhitelistingRuleId;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ChannelStoreInspector implements Inspector {

    /**
     * Single matchers for each store call; names starting with store belong to the node path and
     * names starting with ro to the object path, and inspect reads their found state and location.
     */
    private final ApiMatcher storeNode;
    private final ApiMatcher storeCommand;
    private final ApiMatcher storeDoOrder;
    private final ApiMatcher storeRequestPartnerOrder;
    private final ApiMatcher storeConfirmPartnerOrder;
    private final ApiMatcher storeGetPurchases;
    private final ApiMatcher storePurchasesFieldAccess;
    private final ApiMatcher storeOrderFieldAccess;
    private final ApiMatcher roChannelStore;
    private final ApiMatcher roChannelStoreDoOrder;
    private final ApiMatcher roChannelStoreRequestPartnerOrder;
    private final ApiMatcher roChannelStoreConfirmPartnerOrder;
    private final ApiMatcher roChannelStoreGetPurchases;
    private final ApiMatcher roChannelStoreSetOrder;
    /**
     * The object path counts its purchase events as handled only when getPurchases and every one
     * of these matchers are found.
     */
    private final Set<ApiMatcher> storeEventFunctions;
    private final Set<ApiMatcher> contentNodeFunctions;
    private final Set<ApiMatcher> allStoreMatchers;
    /**
     * The rules sets come from each whitelisting rule's regex ids and are matched in onLine; the
     * ...RuleChecks sets come from the rules' additional regex ids and are matched in inspectLine.
     */
    private final Set<ApiMatcher> billingRules;
    private final Set<ApiMatcher> upgradeRules;
    private final Set<ApiMatcher> billingRuleChecks;
    private final Set<ApiMatcher> upgradeRuleChecks;
    private final Set<ApiMatcher> allRuleChecks;

    // Accumulated results.
    private boolean billingRulesPassed;
    /**
     * Written only in onStart; until then both are false, so no store-matcher skipping happens in
     * inspectLine.
     */
    private boolean upgradeRulesPassed;

    ChannelStoreInspector(MatcherLibrary matcherLibrary) {
        this.storeNode = matcherLibrary.getMatcher("channelStoreNode");
        this.storeCommand = matcherLibrary.getMatcher("channelStoreNodeCommand");
        this.storeDoOrder = matcherLibrary.getMatcher("channelStoreNodeDoOrder");
        this.storeRequestPartnerOrder =
            matcherLibrary.getMatcher("channelStoreNodeRequestPartnerOrder");
        this.storeConfirmPartnerOrder =
            matcherLibrary.getMatcher("channelStoreNodeConfirmPartnerOrder");
        this.storeGetPurchases = matcherLibrary.getMatcher("channelStoreNodeGetPurchases");
        this.storePurchasesFieldAccess =
            matcherLibrary.getMatcher("channelStoreNodePurchasesFieldAccess");
        this.storeOrderFieldAccess = matcherLibrary.getMatcher("channelStoreNodeOrderFieldAccess");
        this.roChannelStore = matcherLibrary.getMatcher("roChannelStore");
        this.roChannelStoreDoOrder = matcherLibrary.getMatcher("roChannelStoreDoOrder");
        roChannelStoreRequestPartnerOrder =
            matcherLibrary.getMatcher("roChannelStoreNodeRequestPartnerOrder");
        roChannelStoreConfirmPartnerOrder =
            matcherLibrary.getMatcher("roChannelStoreNodeConfirmPartnerOrder");
        roChannelStoreGetPurchases = matcherLibrary.getMatcher("roChannelStoreGetPurchases");
        roChannelStoreSetOrder = matcherLibrary.getMatcher("roChannelStoreSetOrder");
        storeEventFunctions =
            matcherLibrary.getMatchers("waitFunction", "typeFunction", "roChannelStoreEvent");
        contentNodeFunctions = matcherLibrary
            .getMatchers("contentNodeActionFieldAccess", "codeField", "qtyField", "upgrade", "downgrade");
        billingRules = matcherLibrary.getMatchers(Config.getWhitelistingRule(WhitelistingRuleId.SGDEX_BILLING).getRegexIds());
        upgradeRules = matcherLibrary.getMatchers(Config.getWhitelistingRule(WhitelistingRuleId.SGDEX_UPGRADE_DOWNGRADE).getRegexIds());
        // Every single store matcher plus the event and content-node sets, merged so inspectLine
        // can feed them in one loop; equal matchers from different groups appear once.
        allStoreMatchers = Stream
            .concat(Stream.of(storeNode, storeCommand, storeDoOrder, storeRequestPartnerOrder,
                    storeConfirmPartnerOrder, storeGetPurchases, storePurchasesFieldAccess, storeOrderFieldAccess,
                    roChannelStore, roChannelStoreDoOrder, roChannelStoreRequestPartnerOrder,
                    roChannelStoreConfirmPartnerOrder, roChannelStoreGetPurchases, roChannelStoreSetOrder),
                Stream.of(storeEventFunctions, contentNodeFunctions).flatMap(Collection::stream))
            .collect(Collectors.toSet());
        upgradeRuleChecks = matcherLibrary.getMatchers(Config.getWhitelistingRule(WhitelistingRuleId.SGDEX_UPGRADE_DOWNGRADE).getAdditionalRegexIds());
        billingRuleChecks = matcherLibrary.getMatchers(Config.getWhitelistingRule(WhitelistingRuleId.SGDEX_BILLING).getAdditionalRegexIds());
        allRuleChecks = Stream.of(billingRuleChecks, upgradeRuleChecks).flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    @Override
    public final void onLine(@NonNull final String line, final LineLocation lineLocation) {
        // A line feeds a rule's matchers only when its file path is whitelisted under that rule,
        // and a file under both rules feeds both sets.
        if(matchesBillingRule(lineLocation)) {
            billingRules.forEach(matcher -> matcher.accept(line, lineLocation));
        }
        if(matchesUpgradeRule(lineLocation)) {
            upgradeRules.forEach(matcher -> matcher.accept(line, lineLocation));
        }
    }

    @Override
    public final void onStart() {
        // allMatch is true on an empty stream, so a rule that yields no matchers counts as passed.
        billingRulesPassed = billingRules.stream().allMatch(ApiMatcher::isFound);
        upgradeRulesPassed = upgradeRules.stream().allMatch(ApiMatcher::isFound);
    }

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
        // Store matchers skip a line when its file is whitelisted by a rule that passed. Example:
        // billingRulesPassed true and the file under SGDEX_BILLING means the line is skipped; the
        // same file with billingRulesPassed false is scanned.
        if(!((billingRulesPassed && matchesBillingRule(lineLocation))
            || (upgradeRulesPassed && matchesUpgradeRule(lineLocation)))) {
            allStoreMatchers.forEach(matcher -> matcher.accept(line, lineLocation));
        }

        // Rule checks run only on files whose path fails the sgdexDirectory predicate.
        if(!Config.toPredicate("sgdexDirectory").test(lineLocation.getFilePath())) {
            allRuleChecks.forEach(matcher -> matcher.accept(line, lineLocation));
        }
    }

    @Override
    public final void inspect(
        @NonNull final Set<Log> logs,
        @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        // Gap reporting runs only when neither path is complete: the node path needs billing ready
        // plus verified purchases, the object path needs roChannelStore ready plus purchase
        // events; if either is complete, one proper-integration log is added instead.
        if(!(isBillingReady() && isPurchaseVerified())
            && !(isRoChannelStoreReady() && isPurchaseEventsReady())) {
            // The node branch needs the node, a command with doOrder or getPurchases, and an
            // object store that is not ready. Example: node, command and doOrder found,
            // getPurchases missing gives order true and flow false, so a missing-getPurchases log
            // is attached at doOrder's location.
            if(storeNode.isFound() && (isOrderReady() || isPurchaseFlowReady())
                && !isRoChannelStoreReady()) {
                boolean order = isOrderReady();
                boolean flow = isPurchaseFlowReady();
                if(order && !flow) {
                    addMissingGetPurchases(logs, storeDoOrder.getLocation());
                } else if(flow) {
                    if(!order) {
                        addMissingDoOrder(logs, storeGetPurchases.getLocation());
                    }

                    if(!isPurchaseVerified()) {
                        addMissingHandling(logs, storeGetPurchases.getLocation());
                    }
                }
            } else if(roChannelStore.isFound()
                && (roChannelStoreDoOrder.isFound() || roChannelStoreGetPurchases.isFound())) {
                boolean roOrder = roChannelStoreDoOrder.isFound();
                boolean roFlow = roChannelStoreGetPurchases.isFound();
                if(roOrder && !roFlow) {
                    addMissingGetPurchases(logs, roChannelStoreDoOrder.getLocation());
                } else if(roFlow) {
                    if(!roOrder) {
                        addMissingDoOrder(logs, roChannelStoreGetPurchases.getLocation());
                    }

                    // Handling counts as present only when getPurchases and every event matcher
                    // are found.
                    if(!isPurchaseEventsReady()) {
                        addMissingHandling(logs, roChannelStoreGetPurchases.getLocation());
                    }
                }
            }
        } else {
            logs.add(Log.of(InspectorId.BILLING_PROPER_INTEGRATION));
        }

        // Usage fields are set on every call, whichever logs were added above.
        inspectionData.getApiUsage().setBillingUsed(isBillingReady() || isRoChannelStoreReady());
        // Partner orders count as used when the node, a command and both request and confirm
        // partner-order calls are found, or the object store with both of its partner-order calls.
        inspectionData.getApiUsage().setPartnerOrderUsed((storeNode.isFound()
            && (storeCommand.isFound() && storeRequestPartnerOrder.isFound())
            && (storeCommand.isFound() && storeConfirmPartnerOrder.isFound()))
            || (roChannelStore.isFound() && roChannelStoreRequestPartnerOrder.isFound()
            && roChannelStoreConfirmPartnerOrder.isFound()));
        // Upgrade/downgrade needs a ready ordering path with its order-setting access (field
        // access for the node, setOrder for the object), and every content-node matcher found.
        inspectionData.getApiUsage().setUpgradeDowngradeUsed(((isBillingReady() && storeOrderFieldAccess.isFound())
            || (isRoChannelStoreReady() && roChannelStoreSetOrder.isFound())) && contentNodeFunctions
            .stream().allMatch(ApiMatcher::isFound));
        inspectionData.getSgdexUsage().setBillingRulesPassed(billingRulesPassed);
        inspectionData.getSgdexUsage().setBillingChecksPassed(allBillingChecksPass());
        inspectionData.getSgdexUsage().setUpgradeRulesPassed(upgradeRulesPassed);
        // Upgrade checks also require the billing checks to pass, so passing upgrade rules with
        // failing billing checks still report false here.
        inspectionData.getSgdexUsage().setUpgradeChecksPassed(
            upgradeRulesPassed && allBillingChecksPass() && upgradeRuleChecks.stream().allMatch(ApiMatcher::isFound));
    }

    /**
     * Node path ready for ordering: node, command and doOrder all found.
     */
    private boolean isBillingReady() {
        return storeNode.isFound() && isOrderReady();
    }

    private boolean isOrderReady() {
        return storeCommand.isFound() && storeDoOrder.isFound();
    }

    private boolean isPurchaseFlowReady() {
        return storeCommand.isFound() && storeGetPurchases.isFound();
    }

    /**
     * Purchases count as verified only when the purchase flow is present and the purchases field
     * is read.
     */
    private boolean isPurchaseVerified() {
        return isPurchaseFlowReady() && storePurchasesFieldAccess.isFound();
    }

    private boolean isRoChannelStoreReady() {
        return roChannelStore.isFound() && roChannelStoreDoOrder.isFound();
    }

    private boolean isPurchaseEventsReady() {
        return roChannelStoreGetPurchases.isFound() && storeEventFunctions.stream().allMatch(ApiMatcher::isFound);
    }

    /**
     * Depends only on the file path, so every line of one file gets the same answer.
     */
    private static boolean matchesBillingRule(LineLocation lineLocation) {
        return SourceTextUtils.isWhitelisted(lineLocation.getFilePath(), WhitelistingRuleId.SGDEX_BILLING);
    }

    private static boolean matchesUpgradeRule(LineLocation lineLocation) {
        return SourceTextUtils.isWhitelisted(lineLocation.getFilePath(), WhitelistingRuleId.SGDEX_UPGRADE_DOWNGRADE);
    }

    /**
     * True only if billing rules passed and every billing check matcher was found.
     */
    private boolean allBillingChecksPass() {
        return billingRulesPassed && billingRuleChecks.stream().allMatch(ApiMatcher::isFound);
    }

    /**
     * The log is attached to location, the line of the call it reports on.
     */
    private static void addMissingGetPurchases(Set<Log> logs, LineLocation location) {
        logs.add(Log.builder(InspectorId.BILLING_DO_ORDER_FOUND_GET_PURCHASES_MISSING).lineLocation(location).build());
    }

    private static void addMissingDoOrder(Set<Log> logs, LineLocation location) {
        logs.add(Log.builder(InspectorId.BILLING_GET_PURCHASES_FOUND_DO_ORDER_MISSING).lineLocation(location).build());
    }

    private static void addMissingHandling(Set<Log> logs, LineLocation location) {
        logs.add(Log.builder(InspectorId.BILLING_GET_PURCHASES_FOUND_HANDLING_MISSING).lineLocation(location).build());
    }
}
