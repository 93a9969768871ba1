/*
 * Holds one inspector's settings as read from JSON by Jackson: a required severity, optional
 * message texts, a category, a call-to-action link and description, and three sorted sets. The
 * constructor normalises its input so the sets are never null and always read-only, and blank
 * call-to-action strings become null. The class is left non-final so LineInspector and
 * ScreensaverUnsupportedComponentInspector can extend it and pass the shared properties up through
 * super.
 */
package com.zalralin.sca.library.config;

import static java.util.Optional.ofNullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalralin.sca.library.Log.Category;
import com.zalralin.sca.library.Log.Documentation;
import com.zalralin.sca.library.Log.Severity;

import java.util.Collections;
import java.util.SortedSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.lang3.StringUtils;

@Value
@NonFinal
public class Inspector {

  @Nonnull
  Severity severity;

  final String message;
  final String privateMessage;
  final Category category;

  final String ctaUrl;
  final String ctaDescription;

  @Nonnull
  final SortedSet<String> certRequirements;
  @Nonnull
  final SortedSet<String> hiddenCertRequirements;

  final SortedSet<Documentation> documentationUrls;

  /**
   * Package-private, so it is called only by Jackson and by subclasses in this package.
   */
  @JsonCreator
  Inspector(
      @Nonnull @JsonProperty(value = "severity", required = true) final Severity severity,
      @Nullable @JsonProperty(value = "message") final String message,
      @Nullable @JsonProperty(value = "privateMessage") final String privateMessage,
      @Nullable @JsonProperty(value = "category") final Category category,
      @Nullable @JsonProperty(value = "ctaUrl") final String ctaUrl,
      @Nullable @JsonProperty(value = "ctaDescription") final String ctaDescription,
      @Nullable @JsonProperty(value = "certRequirements") final SortedSet<String> certRequirements,
      @Nullable @JsonProperty(value = "hiddenCertRequirements") final SortedSet<String> hiddenCertRequirements,
      @Nullable @JsonProperty(value = "documentationUrls") final SortedSet<Documentation> documentationUrls) {
    this.severity = severity;
    this.message = message;
    this.privateMessage = privateMessage;
    this.category = category;
    // ctaUrl and ctaDescription go through trimToNull before storing. The other strings are stored
    // exactly as passed.
    this.ctaUrl = StringUtils.trimToNull(ctaUrl);
    // For example, a description of "  Learn more " is stored as "Learn more", and one made only
    // of spaces is stored as null.
    this.ctaDescription = StringUtils.trimToNull(ctaDescription);
    // A null set becomes the shared empty sorted set; otherwise the passed set is wrapped as a
    // read-only view that keeps its own ordering.
    this.certRequirements =
        ofNullable(certRequirements).map(Collections::unmodifiableSortedSet).orElse(Collections.emptySortedSet());
    this.hiddenCertRequirements =
        ofNullable(hiddenCertRequirements).map(Collections::unmodifiableSortedSet).orElse(Collections.emptySortedSet());
    this.documentationUrls =
        ofNullable(documentationUrls).map(Collections::unmodifiableSortedSet).orElse(Collections.emptySortedSet());
  }

  /**
   * Replaces the Lombok output. The text begins with "Config.Inspector(" and lists every field,
   * with absent strings printed as null.
   */
  @Override
  public String toString() {
    return "Config.Inspector(severity=" + severity + ", message=" + message + ", privateMessage=" + privateMessage
        + ", category=" + category + ", ctaUrl=" + ctaUrl + ", ctaDescription=" + ctaDescription
        + ", certRequirements=" + certRequirements + ", hiddenCertRequirements=" + hiddenCertRequirements
        + ", documentationUrls=" + documentationUrls + ")";
  }
}
