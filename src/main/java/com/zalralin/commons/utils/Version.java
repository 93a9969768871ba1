package com.zalralin.commons.utils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A version made of dot-separated non-negative numbers, such as 1.2.0
 */
public final class Version {
    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * @param text dotted version
     * @return the parsed version
     * @throws IllegalArgumentException if the text is not dot-separated non-negative numbers
     */
    @JsonCreator
    public static Version of(String text) {
        if (text == null || !text.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + text);
        }
        return new Version(Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray());
    }

    /**
     * Compares part by part; missing parts count as 0, so 1.2 and 1.2.0 are the same.
     */
    public boolean newerThan(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int difference = Integer.compare(part(i), other.part(i));
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    @Override
    public String toString() {
        return Arrays.stream(parts).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }
}
