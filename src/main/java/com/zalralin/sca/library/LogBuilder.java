/*
 * Builds Log values, both in code and through Jackson, which calls the unprefixed methods and
 * annotated fields. Messages pass through MessageFormat, and paths are given a leading separator.
 * build checks that a message is present and that a line number has a path, then fills defaults
 * for the category and the three sets.
 */
package com.zalralin.sca.library;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zalralin.sca.library.model.LineLocation;

import java.io.File;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Optional;
import java.util.SortedSet;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
public class LogBuilder {
    private Log.Severity severity;
    private Log.Category category;
    private String path;
    private Integer lineNumber;
    private SortedSet<String> certRequirements;
    private SortedSet<String> hiddenCertRequirements;
    private SortedSet<Log.Documentation> documentationUrls;
    @JsonProperty
    private String message;
    @JsonProperty
    private String privateMessage;

    // Single quotes are doubled so MessageFormat keeps them literally.
    private static String formatMessage(String messageTemplate, Object ... messageArguments) {
        // For example, "Can't use {0}" with "x" becomes "Can''t use {0}", then "Can't use x", then
        // "Can't use x.". Because quotes are doubled, they cannot be used to escape braces. A null
        // or blank template is returned as given, with no period added. A null arguments array is
        // treated as empty.
        return Optional.ofNullable(messageTemplate).filter(StringUtils::isNotBlank).map(template -> template.replace("'", "''")).map(template -> MessageFormat.format(template, ArrayUtils.nullToEmpty(messageArguments))).map(text -> StringUtils.appendIfMissing(text, ".")).orElse(messageTemplate);
    }

    public final LogBuilder setMessage(String messageTemplate, Object ... messageArguments) {
        this.message = LogBuilder.formatMessage(messageTemplate, messageArguments);
        return this;
    }

    public final LogBuilder setPrivateMessage(String messageTemplate, Object ... messageArguments) {
        this.privateMessage = LogBuilder.formatMessage(messageTemplate, messageArguments);
        return this;
    }

    public final LogBuilder lineLocation(@NonNull LineLocation lineLocation) {
        if (lineLocation == null) {
            throw new NullPointerException("lineLocation is marked non-null but is null");
        }
        // This sets the path and the line number together from one location.
        return this.setPath(lineLocation.getFilePath()).lineNumber(lineLocation.getLineNumber());
    }

    public final LogBuilder setPath(@NonNull Path path) {
        if (path == null) {
            throw new NullPointerException("path is marked non-null but is null");
        }
        return this.setPath(path.toString());
    }

    public final LogBuilder setPath(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException("path is marked non-null but is null");
        }
        // On Unix "app/a.xml" becomes "/app/a.xml", while "/app/a.xml" stays unchanged.
        this.path = StringUtils.prependIfMissing(path, File.separator);
        return this;
    }

    public final Log build() {
        // Either message on its own is enough; only when both are null or blank is the call
        // rejected.
        if (StringUtils.isAllBlank(this.message, this.privateMessage)) {
            throw new IllegalArgumentException("At least one message must be specified");
        }
        // This guarantees that every log with a line number also has a path.
        if (StringUtils.isBlank(this.path) && this.lineNumber != null) {
            throw new IllegalArgumentException("path must be present if lineNumber is specified");
        }
        // The defaults keep the category and the sets non-null. The report writers depend on this,
        // because they wrap the sets in Optional.of.
        if (this.category == null) {
            this.category = Log.Category.UNCATEGORIZED;
        }
        if (this.certRequirements == null) {
            this.certRequirements = Collections.emptySortedSet();
        }
        if (this.hiddenCertRequirements == null) {
            this.hiddenCertRequirements = Collections.emptySortedSet();
        }
        if (this.documentationUrls == null) {
            this.documentationUrls = Collections.emptySortedSet();
        }
        // Severity gets no default and stays null when setSeverity was never called.
        return new Log(this.severity, this.message, this.privateMessage, this.category, this.path, this.lineNumber, this.certRequirements, this.hiddenCertRequirements, this.documentationUrls);
    }

    LogBuilder() {
    }

    public final LogBuilder setSeverity(@NonNull Log.Severity severity) {
        if (severity == null) {
            throw new NullPointerException("severity is marked non-null but is null");
        }
        this.severity = severity;
        return this;
    }

    @JsonProperty
    public LogBuilder category(Log.Category category) {
        this.category = category;
        return this;
    }

    @JsonProperty
    public LogBuilder lineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public final LogBuilder setCertRequirements(SortedSet<String> certRequirements) {
        this.certRequirements = certRequirements;
        return this;
    }

    public final LogBuilder setHiddenCertRequirements(SortedSet<String> hiddenCertRequirements) {
        this.hiddenCertRequirements = hiddenCertRequirements;
        return this;
    }

    public final LogBuilder setDocumentationUrls(SortedSet<Log.Documentation> documentationUrls) {
        this.documentationUrls = documentationUrls;
        return this;
    }

    public String toString() {
        return "Log.LogBuilder(severity=" + this.severity + ", message=" + this.message + ", privateMessage=" + this.privateMessage + ", category=" + this.category + ", path=" + this.path + ", lineNumber=" + this.lineNumber + ", certRequirements=" + this.certRequirements + ", hiddenCertRequirements=" + this.hiddenCertRequirements + ", documentationUrls=" + this.documentationUrls + ")";
    }
}
