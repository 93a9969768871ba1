/*
 * Writes the response as JSON through the shared Jackson mapper, after first creating the target's
 * parent directories. The written response has its log set reduced to public logs, and its other
 * fields are carried over through toBuilder. The absolute file path is then printed.
 */
package com.zalralin.sca.cmd.reportmanager;

import com.zalralin.sca.library.JsonMapper;
import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.wire.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.util.stream.Collectors;

import lombok.NonNull;

public final class JsonReportWriter
extends ReportWriter {
    public JsonReportWriter() {
        super(".json");
    }

    @Override
    public final void write(@NonNull Response response, @NonNull Path filePath) throws IOException {
        if (response == null) {
            throw new NullPointerException("response is marked non-null but is null");
        }
        if (filePath == null) {
            throw new NullPointerException("filePath is marked non-null but is null");
        }
        Path absolutePath = JsonReportWriter.ensureParentDirs(filePath);
        // Logs that are not public are left out of the saved file.
        JsonMapper.objectMapper.writeValue(absolutePath.toFile(), response.toBuilder().setLogs(response.getLogs().stream().filter(Log::isPublic).collect(Collectors.toUnmodifiableSet())).build());
        System.out.println("Saved report file to " + absolutePath);
    }
}
