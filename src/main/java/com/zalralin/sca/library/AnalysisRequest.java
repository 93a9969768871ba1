/*
 * Collects analysis options through chained setters, and build runs CodeAnalyzer.analyze with them
 * and returns its Response. Only projectPath rejects null. analysisMode and filePath have no
 * setter and are always passed as null. The real-file-system flag is false unless it is set.
 */
package com.zalralin.sca.library;

import com.zalralin.sca.library.wire.Response;
import com.zalralin.sca.library.wire.type.ConsumerType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import lombok.NonNull;

public final class AnalysisRequest {
    private Path projectPath;
    private Log.Severity severityLevel;
    private Set<Log.Category> categoryFilter;
    private CodeAnalyzer.AnalysisMode analysisMode;
    private Path filePath;
    private ConsumerType consumerType;
    private boolean isProjectInRealFileSystem;

    public final AnalysisRequest setProjectPath(@NonNull Path projectPath) {
        if (projectPath == null) {
            throw new NullPointerException("projectPath is marked non-null but is null");
        }
        this.projectPath = projectPath;
        return this;
    }

    public final AnalysisRequest setSeverityLevel(Log.Severity severityLevel) {
        this.severityLevel = severityLevel;
        return this;
    }

    public final AnalysisRequest setCategoryFilter(Set<Log.Category> categoryFilter) {
        this.categoryFilter = categoryFilter;
        return this;
    }

    public final AnalysisRequest setConsumerType(ConsumerType consumerType) {
        this.consumerType = consumerType;
        return this;
    }

    public final AnalysisRequest setProjectInRealFileSystem(boolean isProjectInRealFileSystem) {
        this.isProjectInRealFileSystem = isProjectInRealFileSystem;
        return this;
    }

    public final Response build() throws IOException {
        // Each call runs the analysis again with the current field values, and any IOException
        // from the analysis passes through.
        return CodeAnalyzer.analyze(this.projectPath, this.severityLevel, this.categoryFilter, this.analysisMode, this.filePath, this.consumerType, this.isProjectInRealFileSystem);
    }

    public final String toString() {
        // The label printed here names CodeAnalyzer.CodeAnalyzerBuilder rather than this class.
        return "CodeAnalyzer.CodeAnalyzerBuilder(projectPath=" + this.projectPath + ", severityLevel=" + this.severityLevel + ", categoryFilter=" + this.categoryFilter + ", analysisMode=" + this.analysisMode + ", filePath=" + this.filePath + ", consumerType=" + this.consumerType + ", isProjectInRealFileSystem=" + this.isProjectInRealFileSystem + ")";
    }

    AnalysisRequest() {
    }
}
