package com.zalralin.commons.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;

/**
 * Reads properties from the classpath
 */
public final class PropertyUtils {

    /**
     * @param resource absolute classpath resource name
     * @return the loaded properties
     * @throws IOException if the resource is missing or cannot be read
     */
    public static Properties loadProperties(String resource) throws IOException {
        try (InputStream in = PropertyUtils.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Resource not found: " + resource);
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        }
    }

    /**
     * @throws NoSuchElementException if the key is missing
     */
    public static String getProperty(Properties properties, String key) {
        return Optional.ofNullable(properties.getProperty(key))
            .orElseThrow(() -> new NoSuchElementException("Missing property: " + key));
    }
}
