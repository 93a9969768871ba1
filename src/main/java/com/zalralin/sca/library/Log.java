/*
 * Represents one analysis finding as an immutable value, usually filled from a config inspector
 * entry that supplies severity, message templates, category, cert requirements and documentation
 * links. The factory methods resolve an InspectorId through Config, and the nested enums parse
 * their lower-case JSON ids regardless of case.
 */
package com.zalralin.sca.library;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.Config.InspectorId;
import com.zalralin.sca.library.config.Inspector;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * One finding of the analysis. A public log has a message; a private one carries only a private
 * message, which is never written out, nor are the hidden cert requirements.
 */
@Value
public class Log {
    Severity severity;
    String message;
    /**
     * No getter is generated here or for hiddenCertRequirements, so neither field can be read from
     * outside the class.
     */
    @Getter(AccessLevel.NONE)
    String privateMessage;
    Category category;
    String path;
    Integer lineNumber;
    SortedSet<String> certRequirements;
    @Getter(AccessLevel.NONE)
    SortedSet<String> hiddenCertRequirements;
    SortedSet<Documentation> documentationUrls;

    /**
     * Fills a builder from a config entry; the messages are formatted with the given arguments.
     */
    public static LogBuilder builder(@NonNull Inspector inspector, Object... args) {
        // Every setting is copied from the config entry, and both message templates receive the
        // same arguments.
        return new LogBuilder()
            .setSeverity(inspector.getSeverity())
            .setMessage(inspector.getMessage(), args)
            .setPrivateMessage(inspector.getPrivateMessage(), args)
            .category(inspector.getCategory())
            .setCertRequirements(inspector.getCertRequirements())
            .setHiddenCertRequirements(inspector.getHiddenCertRequirements())
            .setDocumentationUrls(inspector.getDocumentationUrls());
    }

    public static LogBuilder builder(InspectorId inspectorId, Object... args) {
        // An id with no entry in the config resolves to null, which the @NonNull check on the
        // other overload rejects with a NullPointerException.
        return builder(Config.resolve(inspectorId), args);
    }

    public static Log of(InspectorId inspectorId, Object... args) {
        return builder(inspectorId, args).build();
    }

    /**
     * Lombok skips its own getter because this method already exists; a null message becomes an
     * empty Optional, as do path and line number below.
     */
    public Optional<String> getMessage() {
        return Optional.ofNullable(message);
    }

    public Optional<String> getPath() {
        return Optional.ofNullable(path);
    }

    public Optional<Integer> getLineNumber() {
        return Optional.ofNullable(lineNumber);
    }

    @JsonIgnore
    public boolean isPublic() {
        // Being public depends only on message being set; privateMessage plays no part.
        return message != null;
    }

    /**
     * Finds the constant whose lower-case name is the given id, ignoring case.
     */
    private static <E extends Enum<E>> E find(E[] values, String id) {
        // Matching goes through toString, which each enum here overrides to the lower-case name,
        // so "Warning" finds WARNING; an unknown id throws with the list of valid ids.
        return Stream.of(values).filter(value -> value.toString().equalsIgnoreCase(id)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown value: " + id + ". Values: " + Arrays.toString(values)));
    }

    /**
     * Ordered from the most to the least severe.
     */
    public enum Severity {
        /**
         * Declaration order drives compareTo, ERROR before WARNING before INFO, which CodeAnalyzer
         * uses to drop logs less severe than the chosen level.
         */
        ERROR,
        WARNING,
        INFO;

        @JsonCreator
        public static Severity of(String id) {
            return find(values(), id);
        }

        @JsonValue
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum Category {
        UNCATEGORIZED,
        MANIFEST,
        DEPRECATED_COMPONENTS,
        BILLING,
        DEEP_LINKING,
        CODE,
        PACKAGE;

        @JsonCreator
        public static Category of(String id) {
            return find(values(), id);
        }

        /**
         * Gives the lower-case ids, such as deep_linking, that of accepts.
         */
        public static List<String> ids() {
            return Stream.of(values()).map(Category::toString).collect(Collectors.toList());
        }

        @JsonValue
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    @Value
    public static class Documentation implements Comparable<Documentation> {
        /**
         * Serialized as the bare url string, and read back from a plain string through the
         * delegating constructor.
         */
        @JsonValue
        String url;

        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public Documentation(String url) {
            this.url = url;
        }

        @Override
        public int compareTo(Documentation other) {
            // Orders by url string, so the SortedSet of documentation links keeps them in String
            // order.
            return url.compareTo(other.url);
        }
    }
}
