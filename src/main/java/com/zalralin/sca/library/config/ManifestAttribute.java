/*
 * Describes one manifest attribute as read from JSON: its name, five flags, an optional dimension
 * and regex id, and a set of deprecated values. The constructor turns every flag into a non-null
 * Boolean and a missing set into an empty one, so callers never see a null flag or set. Dimension
 * and regexId may be absent and are exposed through hand-written Optional getters.
 */
package com.zalralin.sca.library.config;

import static java.lang.Boolean.TRUE;
import static java.util.Optional.ofNullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Value;

@Value // final
public class ManifestAttribute {

  String name;

  @Nonnull
  Boolean isRequiredForChannel;

  @Nonnull
  Boolean isRequiredForScreensaver;

  @Nonnull
  Boolean isRequiredForNdk;

  @Nonnull
  Boolean isDeprecated;

  @Nonnull
  Boolean isResourceLink;

  Dimension dimension;

  String regexId;

  @Nonnull
  Set<String> deprecatedValues;


  /**
   * Private, so instances come only from Jackson; name is the one required property.
   */
  @JsonCreator
  private ManifestAttribute(
      @Nonnull @JsonProperty(value = "name", required = true) final String name,
      @Nullable @JsonProperty(value = "isRequiredForChannel") final Boolean isRequiredForChannel,
      @Nullable @JsonProperty(value = "isRequiredForScreensaver") final Boolean isRequiredForScreensaver,
      @Nullable @JsonProperty(value = "isRequiredForNdk") final Boolean isRequiredForNdk,
      @Nullable @JsonProperty(value = "isDeprecated") final Boolean isDeprecated,
      @Nullable @JsonProperty(value = "isResourceLink") final Boolean isResourceLink,
      @Nullable @JsonProperty(value = "dimension") final Dimension dimension,
      @Nullable @JsonProperty(value = "regexId") final String regexId,
      @Nullable @JsonProperty(value = "deprecatedValues") final Set<String> deprecatedValues) {
    this.name = name;
    // TRUE.equals is false for both null and FALSE, so an omitted flag and an explicit false are
    // stored alike.
    this.isRequiredForChannel = TRUE.equals(isRequiredForChannel); /* default to false */
    this.isRequiredForScreensaver = TRUE.equals(isRequiredForScreensaver); /* default to false */
    this.isRequiredForNdk = TRUE.equals(isRequiredForNdk); /* default to false */
    this.isDeprecated = TRUE.equals(isDeprecated); /* default to false */
    this.isResourceLink = TRUE.equals(isResourceLink); /* default to false */
    this.dimension = dimension;
    this.regexId = regexId;
    // A null set becomes an empty unmodifiable set; otherwise its values are copied, and a null
    // element throws NullPointerException.
    this.deprecatedValues =
        Stream.ofNullable(deprecatedValues)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());
  }

  /**
   * Because this method exists, Lombok does not generate its own getDimension; a missing dimension
   * yields Optional.empty.
   */
  public Optional<Dimension> getDimension() {
    return ofNullable(dimension);
  }

  public Optional<String> getRegexId() {
    return ofNullable(regexId);
  }

  /**
   * Dimension and regexId are printed through their Optional getters, so a missing regex id shows
   * as Optional.empty and a present one as Optional[id].
   */
  @Override
  public String toString() {
    return "Config.ManifestAttribute(name=" + name + ", isRequiredForChannel=" + isRequiredForChannel
        + ", isRequiredForScreensaver=" + isRequiredForScreensaver + ", isRequiredForNdk=" + isRequiredForNdk
        + ", isDeprecated=" + isDeprecated + ", isResourceLink=" + isResourceLink + ", dimension=" + getDimension()
        + ", regexId=" + getRegexId() + ", deprecatedValues=" + deprecatedValues + ")";
  }
}
