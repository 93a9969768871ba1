/*
 * Inspector variant that adds a required regexId and two optional sets of further regex ids, all
 * bound from the same JSON object as the inherited settings. The private @JsonCreator constructor
 * hands the shared properties to Inspector first, then stores the regex fields, turning missing
 * sets into empty ones. Equality includes the inherited fields because equals and hashCode call
 * the superclass.
 */
package com.zalralin.sca.library.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalralin.sca.library.Log.Category;
import com.zalralin.sca.library.Log.Documentation;
import com.zalralin.sca.library.Log.Severity;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
public class LineInspector extends Inspector {

  @Nonnull
  String regexId;

  @Nonnull
  Set<String> additionalRegexIds;

  @Nonnull
  Set<String> missingRegexIds;

  /**
   * Private, so instances come only from Jackson; regexId and severity are the required
   * properties.
   */
  @JsonCreator
  private LineInspector(
      @Nonnull @JsonProperty(value = "regexId", required = true) final String regexId,
      @Nullable @JsonProperty(value = "additionalRegexIds") final Set<String> additionalRegexIds,
      @Nullable @JsonProperty(value = "missingRegexIds") final Set<String> missingRegexIds,
      @Nonnull @JsonProperty(value = "severity", required = true) final Severity severity,
      @Nullable @JsonProperty(value = "message") final String message,
      @Nullable @JsonProperty(value = "privateMessage") final String privateMessage,
      @Nullable @JsonProperty(value = "category") final Category category,
      @Nullable @JsonProperty(value = "ctaUrl") final String ctaUrl,
      @Nullable @JsonProperty(value = "ctaDescription") final String ctaDescription,
      @Nullable @JsonProperty(value = "certRequirements") final SortedSet<String> certRequirements,
      @Nullable @JsonProperty(value = "hiddenCertRequirements") final SortedSet<String> hiddenCertRequirements,
      @Nullable @JsonProperty(value = "documentationUrls") final SortedSet<Documentation> documentationUrls) {
    super(severity, message, privateMessage, category, ctaUrl, ctaDescription, certRequirements, hiddenCertRequirements, documentationUrls);
    this.regexId = regexId;
    // Stream.ofNullable yields nothing for a null set, so an absent property becomes an empty set.
    // Otherwise the ids are copied into a new unmodifiable set, which throws NullPointerException
    // on a null element and keeps no iteration order.
    this.additionalRegexIds =
        Stream.ofNullable(additionalRegexIds)
        .flatMap(Collection::stream)
        .collect(Collectors.toUnmodifiableSet());
    this.missingRegexIds =
        Stream.ofNullable(missingRegexIds)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());
  }

  /**
   * Prints only the three regex fields; the inherited settings are left out.
   */
  @Override
  public String toString() {
    return "Config.LineInspector(regexId=" + regexId + ", additionalRegexIds=" + additionalRegexIds
        + ", missingRegexIds=" + missingRegexIds + ")";
  }
}
