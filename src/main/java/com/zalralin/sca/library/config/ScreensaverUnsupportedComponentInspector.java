/*
 * Inspector variant that adds only a required regexId to the inherited settings, read from one
 * JSON object through a private Jackson creator. The shared properties go to the Inspector
 * constructor, which normalises them, before regexId is stored. The equals and hashCode methods
 * include the inherited fields.
 */
package com.zalralin.sca.library.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalralin.sca.library.Log.Category;
import com.zalralin.sca.library.Log.Documentation;
import com.zalralin.sca.library.Log.Severity;

import java.util.SortedSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
public class ScreensaverUnsupportedComponentInspector extends Inspector {

  @Nonnull
  String regexId;

  /**
   * regexId and severity must both be present in the JSON or Jackson fails the read; every other
   * property may be omitted.
   */
  @JsonCreator
  private ScreensaverUnsupportedComponentInspector(
      @Nonnull @JsonProperty(value = "regexId", required = true) final String regexId,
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
  }

  /**
   * Prints regexId alone; severity, messages and the other inherited values do not appear.
   */
  @Override
  public String toString() {
    return "Config.ScreensaverUnsupportedComponentInspector(regexId=" + regexId + ")";
  }

}
