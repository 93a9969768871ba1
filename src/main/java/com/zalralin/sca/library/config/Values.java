/*
 * Holds two required settings from JSON, a package size limit in megabytes and a regex group name.
 * Jackson rejects input that lacks either one, and the private creator stores both unchanged.
 */
package com.zalralin.sca.library.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

import lombok.Value;

@Value // final
public class Values {

  @Nonnull
  Integer packageSizeLimitMegabytes;

  @Nonnull
  String regexGroupName;

  /**
   * Private, so Jackson is the only caller.
   */
  @JsonCreator
  private Values(
      @Nonnull @JsonProperty(value = "packageSizeLimitMegabytes", required = true) final Integer packageSizeLimitMegabytes,
      @Nonnull @JsonProperty(value = "regexGroupName", required = true) final String regexGroupName) {
    this.packageSizeLimitMegabytes = packageSizeLimitMegabytes;
    this.regexGroupName = regexGroupName;
  }

  @Override
  public String toString() {
    return "Config.Values(packageSizeLimitMegabytes=" + packageSizeLimitMegabytes + ", regexGroupName="
        + regexGroupName + ")";
  }

}
