/*
 * Holds four sets read from JSON: regex ids, additional regex ids, file path regex ids and
 * manifest attribute names, each property optional. The constructor converts each set the same
 * way, so all four fields are unmodifiable and never null.
 */
package com.zalralin.sca.library.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Value;

@Value
public class WhitelistingRule {

  @Nonnull
  Set<String> regexIds;

  @Nonnull
  Set<String> additionalRegexIds;

  @Nonnull
  Set<String> filePathRegexIds;

  @Nonnull
  Set<String> manifestAttributeNames;

  /**
   * Public, so rules can be built in code as well as by Jackson; passing null for any argument
   * gives an empty set.
   */
  @JsonCreator
  public WhitelistingRule(
      @Nullable @JsonProperty(value = "regexIds") final Set<String> regexIds,
      @Nullable @JsonProperty(value = "additionalRegexIds") final Set<String> additionalRegexIds,
      @Nullable @JsonProperty(value = "filePathRegexIds") final Set<String> filePathRegexIds,
      @Nullable @JsonProperty(value = "manifestAttributeNames") final Set<String> manifestAttributeNames) {
    // Each set is copied into a new unmodifiable set with no iteration order, and a null element
    // makes toUnmodifiableSet throw NullPointerException.
    this.regexIds =
        Stream.ofNullable(regexIds)
          .flatMap(Collection::stream)
          .collect(Collectors.toUnmodifiableSet());
    this.additionalRegexIds =
        Stream.ofNullable(additionalRegexIds)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());
    this.filePathRegexIds =
        Stream.ofNullable(filePathRegexIds)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());
    this.manifestAttributeNames =
        Stream.ofNullable(manifestAttributeNames)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());
  }

  /**
   * Prints all four sets under the "Config.WhitelistingRule(" prefix; an absent property shows as
   * an empty set.
   */
  @Override
  public String toString() {
    return "Config.WhitelistingRule(regexIds=" + regexIds + ", additionalRegexIds=" + additionalRegexIds
        + ", filePathRegexIds=" + filePathRegexIds + ", manifestAttributeNames=" + manifestAttributeNames + ")";
  }
}
