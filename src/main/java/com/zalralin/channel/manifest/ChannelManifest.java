package com.zalralin.channel.manifest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

/**
 * A channel manifest: name=value lines, blank lines and # comments skipped.
 */
public final class ChannelManifest {
    /**
     * Every entry by name, in file order.
     */
    @Getter
    private final Map<String, List<ManifestAttribute>> attributes = new LinkedHashMap<>();

    /**
     * @param lines the manifest's lines, the first numbered 1
     */
    public ChannelManifest(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            int separator = line.indexOf('=');
            if (!line.startsWith("#") && separator > 0) {
                String name = line.substring(0, separator).trim();
                attributes.computeIfAbsent(name, key -> new ArrayList<>())
                    .add(new ManifestAttribute(name, line.substring(separator + 1).trim(), i + 1));
            }
        }
    }

    /**
     * @return the first entry of that name
     */
    public Optional<ManifestAttribute> getAttribute(String name) {
        return Optional.ofNullable(attributes.get(name)).map(entries -> entries.get(0));
    }
}
