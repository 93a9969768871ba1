package com.zalralin.channel.manifest;

import lombok.Value;

/**
 * One name=value entry of a manifest and its line number.
 */
@Value
public class ManifestAttribute {
    String name;
    String value;
    int lineNumber;
}
