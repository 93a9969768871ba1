package com.zalralin.sca.library;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

/**
 * A single shared Jackson ObjectMapper with the Jdk8Module registered, so Optional values are
 * handled on write and read.
 */
public final class JsonMapper {
    public static final ObjectMapper objectMapper = new ObjectMapper().registerModule(new Jdk8Module());
}
