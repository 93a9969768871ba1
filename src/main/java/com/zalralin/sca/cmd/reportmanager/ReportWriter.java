/*
 * Base for report writers. A subclass implements write and may give a file extension, which
 * writeDefault uses to name a file under a fixed reports folder.
 */
package com.zalralin.sca.cmd.reportmanager;

import com.zalralin.sca.library.wire.Response;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.NonNull;

public abstract class ReportWriter {
    /**
     * This is a relative path, so it resolves against the working directory once ensureParentDirs
     * makes it absolute.
     */
    private static Path reportDirectory = Path.of("reports");
    private String extension;

    public abstract void write(@NonNull Response response, Path path) throws IOException;

    static Path ensureParentDirs(Path filePath) throws IOException {
        Path absolutePath = filePath.toAbsolutePath();
        // createDirectories also succeeds when the folders already exist.
        Files.createDirectories(absolutePath.getParent());
        return absolutePath;
    }

    // Writers without a file extension receive a null path.
    public final void writeDefault(Response response) throws IOException {
        // The extension ".json" gives reports/SCA_Report.json, and ".xml" gives
        // reports/SCA_Report.xml.
        this.write(response, Optional.ofNullable(this.extension).map(ext -> reportDirectory.resolve("SCA_Report" + ext)).orElse(null));
    }

    public ReportWriter(String extension) {
        this.extension = extension;
    }

    public ReportWriter() {
    }
}
