/*
 * Analyses small channels written into a temporary folder and compares the sorted log lines of one
 * category, as formatted by Channels.logs, along with metadata flags. The cases cover billing
 * flows through the ChannelStore node and roChannelStore, SGDEX entitlement files, deep linking,
 * deprecated DRM and storage prefixes, Titan detection, and manifest and locale metadata. Cases
 * that analyse more than one channel give each its own subfolder, so no analysis sees another's
 * files.
 */
package com.zalralin.sca.library;

import static com.zalralin.sca.library.Channels.MANIFEST;
import static com.zalralin.sca.library.Channels.analyze;
import static com.zalralin.sca.library.Channels.logs;
import static com.zalralin.sca.library.Channels.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.wire.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeAnalyzerTest {
    /**
     * Together with DO_ORDER and GET_PURCHASES, the pieces each test stacks line by line, which
     * fixes the expected line numbers.
     */
    private static final String NODE = "store = CreateObject(\"roSGNode\", \"ChannelStore\")\n";
    private static final String DO_ORDER = "store.command = \"doOrder\"\n";
    private static final String GET_PURCHASES = "store.command = \"getPurchases\"\n";

    @TempDir
    Path dir;

    @Test
    void channelStoreNodeOrderWithoutGetPurchasesIsLoggedAtTheOrder() throws IOException {
        Response response = analyze(write(dir, "manifest", MANIFEST, "source/main.brs", "sub main()\n" + NODE + DO_ORDER));

        assertEquals(List.of("error /source/main.brs:3 An order is placed, but getPurchases is never called, so purchases cannot be restored."),
            logs(response, "billing", "getPurchases"));
        assertTrue(response.getMetadata().getApiUsage().isBillingUsed());
    }

    /**
     * An info log prints as "info :" because it carries neither path nor line.
     */
    @Test
    void channelStoreBranches() throws IOException {
        // The whole node flow
        assertEquals(List.of("info : Billing is integrated: orders are placed and purchases are restored."),
            logs(analyze(write(dir.resolve("node"), "manifest", MANIFEST, "source/a.brs",
                NODE + DO_ORDER + GET_PURCHASES + "items = store.purchases\n")), "billing", ""));
        // getPurchases alone: the order and the handling are missing, both at getPurchases
        assertEquals(List.of("error /source/a.brs:2 getPurchases is called, but the purchases it returns are never handled.",
                "warning /source/a.brs:2 getPurchases is called, but no order is ever placed with doOrder."),
            logs(analyze(write(dir.resolve("purchases"), "manifest", MANIFEST, "source/a.brs", NODE + GET_PURCHASES)), "billing", ""));
        // The whole roChannelStore flow
        String roStore = "store = CreateObject(\"roChannelStore\")\nstore.DoOrder()\n";
        // The roChannelStore flow counts as complete only with the wait and the
        // roChannelStoreEvent type check that handle the purchases.
        assertEquals(List.of("info : Billing is integrated: orders are placed and purchases are restored."),
            logs(analyze(write(dir.resolve("ro"), "manifest", MANIFEST, "source/a.brs", roStore
                + "store.GetPurchases()\nmsg = wait(0, port)\nif type(msg) = \"roChannelStoreEvent\" then\n")), "billing", ""));
        // roChannelStore ordering alone
        assertEquals(List.of("error /source/a.brs:2 An order is placed, but getPurchases is never called, so purchases cannot be restored."),
            logs(analyze(write(dir.resolve("roOrder"), "manifest", MANIFEST, "source/a.brs", roStore)), "billing", ""));
    }

    @Test
    void sgdexEntitlementStoreCallsNeitherCompleteNorBreakTheChannelFlow() throws IOException {
        // A path that the SGDEX billing whitelist accepts, as SourceTextUtilsTest shows.
        String sgdex = "SGDEX/components/EntitlementHandler.brs";
        String sgdexFlow = NODE + DO_ORDER + GET_PURCHASES;
        Response alone = analyze(write(dir.resolve("alone"), "manifest", MANIFEST, sgdex, sgdexFlow,
            "source/main.brs", "view = CreateObject(\"roSGNode\", \"EntitlementView\")\n"));
        // The whitelisted file's calls produce no billing logs, and both SGDEX flags are set.
        assertEquals(List.of(), logs(alone, "billing", ""));
        assertTrue(alone.getMetadata().getSgdexUsage().isBillingRulesPassed());
        assertTrue(alone.getMetadata().getSgdexUsage().isBillingChecksPassed());

        // The channel's own order is judged alone: the getPurchases in the SGDEX file does not
        // satisfy it.
        Response own = analyze(write(dir.resolve("own"), "manifest", MANIFEST, sgdex, sgdexFlow, "source/main.brs", NODE + DO_ORDER));
        assertEquals(List.of("error /source/main.brs:2 An order is placed, but getPurchases is never called, so purchases cannot be restored."),
            logs(own, "billing", ""));
        // The channel's own incomplete flow clears the checks flag even though the SGDEX file's
        // flow is complete.
        assertFalse(own.getMetadata().getSgdexUsage().isBillingChecksPassed());
    }

    @Test
    void deepLinkingNeedsInputLaunchAndLaunchArguments() throws IOException {
        String code = "sub main(args)\nid = args.contentId\nkind = args.mediaType\nmsg = wait(0, port)\n"
            + "if type(msg) = \"roInputEvent\" then info = msg.GetInfo()\n";
        Response enabled = analyze(write(dir.resolve("on"), "manifest", MANIFEST + "supports_input_launch=1\n", "source/main.brs", code));
        assertEquals(List.of("info /source/main.brs:3 Deep linking is supported."), logs(enabled, "deep_linking", ""));
        assertTrue(enabled.getMetadata().getApiUsage().isDeepLinkingSupported());

        List<String> off = logs(analyze(write(dir.resolve("off"), "manifest", MANIFEST, "source/main.brs", code)), "deep_linking", "");
        assertEquals(1, off.size());
        // Only the start is compared, since the message continues past this text.
        assertTrue(off.get(0).startsWith("warning : Deep linking is not supported"));
    }

    @Test
    void drmDeclarationsAreDeprecated() throws IOException {
        Response response = analyze(write(dir, "manifest", MANIFEST + "requires_verimatrix_drm=1\nrequires_aaxs_drm=1\n",
            "source/main.brs", "sub main()\n"));
        // The lines are sorted, so AAXS comes before Verimatrix.
        assertEquals(List.of("warning : Adobe Access (AAXS) DRM is deprecated.", "warning : Verimatrix DRM is deprecated."),
            logs(response, "deprecated_components", "DRM"));
    }

    @Test
    void fileStoragePrefixIsLoggedAtEachPlaceUnlessWebSocketIsUsed() throws IOException {
        String code = "sub main()\npath = \"ext1:/videos\"\n";
        assertEquals(List.of("warning /manifest:7 The file storage prefix of external devices (ext or usb) is deprecated.",
                "warning /source/main.brs:2 The file storage prefix of external devices (ext or usb) is deprecated."),
            logs(analyze(write(dir.resolve("prefix"), "manifest", MANIFEST + "icon=usb0:/icon.png\n", "source/main.brs", code)),
                "deprecated_components", "prefix"));
        // Using roWebSocket suppresses the prefix warning entirely.
        assertEquals(List.of(), logs(analyze(write(dir.resolve("socket"), "manifest", MANIFEST, "source/main.brs",
            code + "ws = CreateObject(\"roWebSocket\")\n")), "deprecated_components", "prefix"));
    }

    @Test
    void titanNeedsTheManifestLibraryTheImportAndTheInitialization() throws IOException {
        String code = "Library \"roku_titan.brs\"\nsub init()\nTitanInterface.Initialize()\n";
        InspectionData used = analyze(write(dir.resolve("titan"), "manifest",
            MANIFEST + "sg_component_libs_required=roku_grandcentral, roku_titan\n", "source/main.brs", code)).getMetadata();
        assertTrue(used.getApiUsage().isTitanUsed());
        // The same code without roku_titan in the manifest does not count as Titan use.
        assertFalse(analyze(write(dir.resolve("plain"), "manifest", MANIFEST, "source/main.brs", code))
            .getMetadata().getApiUsage().isTitanUsed());
    }

    @Test
    void metadataHoldsTheFirstManifestValuesAndSortedLocales() throws IOException {
        // The comment and blank line are skipped. Of the two titles only the first is kept, and
        // the locales come back sorted even though fr_CA is written first.
        InspectionData data = analyze(write(dir, "manifest", "# comment\n\ntitle=First\ntitle=Second\n",
            "locale/fr_CA/strings.xml", "<x/>", "locale/en_US/strings.xml", "<x/>")).getMetadata();
        assertEquals("First", data.getManifest().get("title"));
        assertEquals(List.of("en_US", "fr_CA"), data.getLocales());
    }
}
