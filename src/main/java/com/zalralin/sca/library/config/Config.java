/*
 * Loads config.json from the classpath once, when the class is first used, into a single static
 * instance, and serves its parts through static getters. The JSON holds general values, named
 * regexes, inspector entries keyed by InspectorId, line rules grouped by scope, expected manifest
 * attributes, screensaver component rules and whitelisting rules, and each section is required.
 * Regexes are compiled while loading, so callers fetch ready Patterns by id.
 */
package com.zalralin.sca.library.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalralin.sca.library.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * The analysis configuration, read once from config.json on the classpath.
 */
public final class Config {

  /**
   * Runs during class initialization, so a read or parse failure, a missing section or a bad regex
   * makes the first use of Config fail with an ExceptionInInitializerError.
   */
  private static final Config config = load();

  private final Values values;
  private final Map<String, Pattern> patterns;
  private final Map<InspectorId, Inspector> inspectors;
  private final Map<String, Map<String, LineInspector>> lineInspectors;
  private final List<ManifestAttribute> manifestAttributes;
  private final Map<String, ScreensaverUnsupportedComponentInspector> screensaverUnsupportedComponentInspectors;
  private final Map<WhitelistingRuleId, WhitelistingRule> whitelistingRules;

  /**
   * Regexes are compiled case-insensitive.
   */
  @JsonCreator
  private Config(
      @Nonnull @JsonProperty(value = "values", required = true) final Values values,
      @Nonnull @JsonProperty(value = "regexes", required = true) final Map<String, String> regexes,
      @Nonnull @JsonProperty(value = "inspectors", required = true) final Map<InspectorId, Inspector> inspectors,
      @Nonnull @JsonProperty(value = "lineInspectors", required = true)
      final Map<String, Map<String, LineInspector>> lineInspectors,
      @Nonnull @JsonProperty(value = "manifestAttributes", required = true)
      final List<ManifestAttribute> manifestAttributes,
      @Nonnull @JsonProperty(value = "screensaverUnsupportedComponentInspectors", required = true)
      final Map<String, ScreensaverUnsupportedComponentInspector> screensaverUnsupportedComponentInspectors,
      @Nonnull @JsonProperty(value = "whitelistingRules", required = true)
      final Map<WhitelistingRuleId, WhitelistingRule> whitelistingRules) {
    this.values = values;
    // Compiled once here with CASE_INSENSITIVE, so a regex written in lower case also matches
    // upper-case text; the resulting map cannot be modified.
    this.patterns = regexes.entrySet().stream().collect(Collectors.toUnmodifiableMap(
        Map.Entry::getKey, entry -> Pattern.compile(entry.getValue(), Pattern.CASE_INSENSITIVE)));
    this.inspectors = inspectors;
    this.lineInspectors = lineInspectors;
    this.manifestAttributes = manifestAttributes;
    this.screensaverUnsupportedComponentInspectors = screensaverUnsupportedComponentInspectors;
    this.whitelistingRules = whitelistingRules;
  }

  private static Config load() {
    try (InputStream in = Config.class.getResourceAsStream("/config.json")) {
      return JsonMapper.objectMapper.readValue(in, Config.class);
    } catch (IOException e) {
      // Wrapped as unchecked because the static initializer that calls load cannot throw a checked
      // exception.
      throw new UncheckedIOException(e);
    }
  }

  public static Values getSettings() {
    return config.values;
  }

  /**
   * @throws IllegalArgumentException for an id the config does not hold
   */
  public static Pattern getPattern(final String regexId) {
    return Optional.ofNullable(config.patterns.get(regexId))
        .orElseThrow(() -> new IllegalArgumentException("Unknown regex id: " + regexId));
  }

  /**
   * Tests whether the regex is found anywhere in the text.
   */
  public static Predicate<String> toPredicate(final String regexId) {
    // asPredicate uses find, so a regex without ^ and $ anchors accepts any text that merely
    // contains a match.
    return getPattern(regexId).asPredicate();
  }

  public static WhitelistingRule getWhitelistingRule(final WhitelistingRuleId whitelistingRuleId) {
    // Returns null when the config has no rule for this id, unlike getPattern, which throws;
    // resolve below behaves the same for inspector ids.
    return config.whitelistingRules.get(whitelistingRuleId);
  }

  public static Inspector resolve(final InspectorId inspectorId) {
    return config.inspectors.get(inspectorId);
  }

  /**
   * The line rules of one scope; none for an unknown scope.
   */
  public static Collection<LineInspector> getLineInspectors(final String scope) {
    // An unknown scope yields an empty collection rather than null, so callers can loop without a
    // check.
    return config.lineInspectors.getOrDefault(scope, Map.of()).values();
  }

  public static List<ManifestAttribute> getManifestAttributes() {
    return config.manifestAttributes;
  }

  public static Collection<ScreensaverUnsupportedComponentInspector> getScreensaverUnsupportedComponentInspectors() {
    return config.screensaverUnsupportedComponentInspectors.values();
  }

  public enum WhitelistingRuleId {
    SGDEX_BILLING,
    SGDEX_UPGRADE_DOWNGRADE
  }

  /**
   * The constants name the entries of the config's inspectors section; Log.builder resolves them
   * to their severity, messages and category.
   */
  public enum InspectorId {
    PACKAGE_SIZE_LIMIT,
    BILLING_PROPER_INTEGRATION,
    BILLING_DO_ORDER_FOUND_GET_PURCHASES_MISSING,
    BILLING_GET_PURCHASES_FOUND_DO_ORDER_MISSING,
    BILLING_GET_PURCHASES_FOUND_HANDLING_MISSING,
    DEEP_LINKING_SUPPORT_ENABLED,
    DEEP_LINKING_DIRECT_PLAYBACK_NOT_SUPPORTED,
    VERIMATRIX_DRM_DEPRECATION,
    ADOBE_DRM_DEPRECATION,
    FILE_STORAGE_PREFIX_DEPRECATION,
    LEGACY_FRAMEWORK_DEPRECATION,
    MANIFEST_ATTRIBUTE_MISSING,
    MANIFEST_ATTRIBUTE_DEPRECATED,
    MANIFEST_VALUE_DEPRECATED,
    MANIFEST_VALUE_INVALID
  }
}
