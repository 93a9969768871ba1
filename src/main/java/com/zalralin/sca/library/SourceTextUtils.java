package com.zalralin.sca.library;

import com.zalralin.channel.manifest.ChannelManifest;
import com.zalralin.channel.manifest.ManifestAttribute;
import com.zalralin.sca.library.config.Config;

import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

public final class SourceTextUtils {
    /**
     * Returns the start of the first match that lies outside a string literal, or -1. For a named
     * group, this is the group's start, not the match's.
     */
    public static int findUnquotedMatch(@NonNull String line, @NonNull Pattern pattern) {
        if (line == null) {
            throw new NullPointerException("line is marked non-null but is null");
        }
        if (pattern == null) {
            throw new NullPointerException("pattern is marked non-null but is null");
        }
        Matcher matcher = pattern.matcher(line);
        // Matcher.start(name) throws IllegalArgumentException when the pattern lacks the group,
        // and returns -1 when the group did not take part.
        String groupName = Config.getSettings().getRegexGroupName();
        while (matcher.find()) {
            int end;
            int start;
            // Use the configured named group when it matched, otherwise the whole match.
            try {
                start = matcher.start(groupName);
                // Turns the "group did not take part" case into the same exception, so both cases
                // share the whole-match fallback.
                if (start == -1) {
                    throw new IllegalArgumentException();
                }
                end = matcher.end(groupName);
            }
            catch (IllegalArgumentException e) {
                start = matcher.start();
                end = matcher.end();
            }
            // A match inside quotes does not end the search; the next match is tried.
            if (!SourceTextUtils.isUnquotedRange(line, start, end)) continue;
            return start;
        }
        return -1;
    }

    // An even number of quotes before the match means it lies outside a string literal.
    public static boolean isUnquotedRange(String line, int matchStart, int matchEnd) {
        // A match that starts or ends on the second quote of an empty pair is rejected. The end
        // check is skipped at line end because charAt would go out of range.
        return line.chars().limit(matchStart).filter(character -> character == '"').count() % 2 == 0 && !SourceTextUtils.isEmptyQuotesAt(line, matchStart) && (matchEnd >= line.length() || !SourceTextUtils.isEmptyQuotesAt(line, matchEnd));
    }

    public static boolean containsUnquoted(@NonNull String line, @NonNull Pattern pattern) {
        if (line == null) {
            throw new NullPointerException("line is marked non-null but is null");
        }
        if (pattern == null) {
            throw new NullPointerException("pattern is marked non-null but is null");
        }
        return -1 != SourceTextUtils.findUnquotedMatch(line, pattern);
    }

    // Replaces each comment with its line breaks so that line numbers stay unchanged.
    public static String stripXmlComments(@NonNull String xml) {
        if (xml == null) {
            throw new NullPointerException("xml is marked non-null but is null");
        }
        String xmlStripped = xml;
        Matcher matcher = Config.getPattern("xmlComment").matcher(xmlStripped);
        while (matcher.find()) {
            // A comment spanning three lines holds two newlines and is replaced by two line
            // separators.
            long newlinesInComment = xmlStripped.substring(matcher.start(), matcher.end()).chars().filter(character -> character == '\n').count();
            xmlStripped = matcher.replaceFirst(System.lineSeparator().repeat(Math.toIntExact(newlinesInComment)));
            // The string has changed, so the matcher must restart on the new text before the next
            // find.
            matcher.reset(xmlStripped);
        }
        return xmlStripped;
    }

    public static OptionalInt findLineForCategories(@NonNull ChannelManifest manifest, String attrName, String ... categories) {
        if (manifest == null) {
            throw new NullPointerException("manifest is marked non-null but is null");
        }
        // The value is lower-cased and split on commas and the blanks around them, so the
        // categories must be given in lower case.
        return manifest.getAttribute(attrName).filter(attribute -> !Collections.disjoint(List.of(attribute.getValue().toLowerCase().split("\\s*,\\s*")), List.of(categories))).map(ManifestAttribute::getLineNumber).map(OptionalInt::of).orElse(OptionalInt.empty());
    }

    private static boolean isEmptyQuotesAt(@NonNull String line, int index) {
        if (line == null) {
            throw new NullPointerException("line is marked non-null but is null");
        }
        // Index 0 has no preceding character. Callers must keep index below the line length.
        return index != 0 && '\"' == line.charAt(index - 1) && '\"' == line.charAt(index);
    }

    public static boolean isWhitelisted(@NonNull String path, @NonNull Config.WhitelistingRuleId whitelistingRuleId) {
        if (path == null) {
            throw new NullPointerException("path is marked non-null but is null");
        }
        if (whitelistingRuleId == null) {
            throw new NullPointerException("whitelistingRuleId is marked non-null but is null");
        }
        // A path is whitelisted if any pattern of the rule accepts it.
        return Config.getWhitelistingRule(whitelistingRuleId).getFilePathRegexIds().stream().map(Config::toPredicate).anyMatch(predicate -> predicate.test(path));
    }
}
