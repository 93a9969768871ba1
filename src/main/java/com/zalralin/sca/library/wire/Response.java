package com.zalralin.sca.library.wire;

import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.model.InspectionData;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

/**
 * The result of an analysis. The log set is the live one, so callers may still add and remove logs.
 */
@Value
@Builder(toBuilder = true, setterPrefix = "set")
public class Response {
    Set<Log> logs;
    InspectionData metadata;
}
