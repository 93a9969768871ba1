package com.zalralin.sca.library;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonMapper {
    /**
     * One shared mapper, so any change to its configuration affects every caller, JsonReportWriter
     * included.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();
}
