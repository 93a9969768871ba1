package com.zalralin.sca.library.model;

import lombok.NonNull;
import lombok.Value;

/**
 * A line of a file, the path relative to the project and the line numbered from 1.
 */
@Value
public class LineLocation {
    @NonNull
    String filePath;
    int lineNumber;
}
