/*
 * Checks the source text helpers. Matches inside BrightScript string literals are ignored, and XML
 * comments are blanked while the line count is kept. Manifest list values are split into whole
 * entries, and only SGDEX entitlement files pass the SGDEX billing whitelist. The index returned
 * by findUnquotedMatch is where the match, or its configured match group, starts.
 */
package com.zalralin.sca.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.WhitelistingRuleId;

import java.util.List;
import java.util.OptionalInt;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SourceTextUtilsTest {

    @Test
    void matchesInsideStringLiteralsAreSkipped() {
        Pattern store = Config.getPattern("roChannelStore");
        // The doubled quotes are escapes inside one string, so the whole CreateObject call is
        // quoted and does not count.
        assertFalse(SourceTextUtils.containsUnquoted("print \"CreateObject(\"\"roChannelStore\"\")\"", store));
        // The match after the closing quote of "x" counts.
        assertTrue(SourceTextUtils.containsUnquoted("s = \"x\" : store = CreateObject(\"roChannelStore\")", store));
        // A later unquoted match is found after a quoted one
        assertEquals(17, SourceTextUtils.findUnquotedMatch("a = \"stop\" : b = stop", Pattern.compile("stop")));
        // The configured group marks where the match starts
        assertEquals(4, SourceTextUtils.findUnquotedMatch("\"a\".(x)", Pattern.compile("\\.(?<match>\\(x)")));
    }

    @Test
    void xmlCommentsAreBlankedKeepingLineNumbers() {
        String xml = "<a>\n<!-- one\ntwo -->\n<b/>\n<!-- three --><c/>";
        assertEquals("<a>\n\n\n<b/>\n<c/>", SourceTextUtils.stripXmlComments(xml));
    }

    @Test
    void manifestCategoriesAreSplitOnCommasAndBlanks() {
        ChannelManifest manifest = new ChannelManifest(List.of("title=x", "sg_component_libs_required=other_lib , roku_titan"));
        // The second manifest line holds roku_titan once entries are split on commas and trimmed
        // of blanks.
        assertEquals(OptionalInt.of(2), SourceTextUtils.findLineForCategories(manifest, "sg_component_libs_required", "roku_titan"));
        // lib is only part of other_lib, and entries match whole, so nothing is found.
        assertEquals(OptionalInt.empty(), SourceTextUtils.findLineForCategories(manifest, "sg_component_libs_required", "lib"));
    }

    @Test
    void onlySgdexEntitlementFilesAreWhitelisted() {
        // Both the SGDEX/components folder and an Entitlement file name are needed; dropping
        // either one fails the whitelist.
        assertTrue(SourceTextUtils.isWhitelisted("SGDEX/components/EntitlementView.brs", WhitelistingRuleId.SGDEX_BILLING));
        assertFalse(SourceTextUtils.isWhitelisted("SGDEX/components/GridView.brs", WhitelistingRuleId.SGDEX_BILLING));
        assertFalse(SourceTextUtils.isWhitelisted("components/EntitlementView.brs", WhitelistingRuleId.SGDEX_BILLING));
    }
}
