/*
 * Loads build metadata once from the classpath resource cmd.properties into a singleton: the
 * version and the two URLs that the command line uses for its update check and banner.
 */
package com.zalralin.sca.cmd.buildinfo;

import com.zalralin.commons.properties.PropertyUtils;
import com.zalralin.commons.utils.Version;

import java.io.IOException;

import lombok.Getter;
import lombok.SneakyThrows;

@Getter
public final class CmdProperties {
    public static final CmdProperties INSTANCE = new CmdProperties();

    private final Version version;
    private final String updateCheckUrl;
    private final String lastVersionDownloadUrl;

    /**
     * An IOException while reading the resource is rethrown unchecked, so it surfaces while
     * INSTANCE is being initialized.
     */
    @SneakyThrows(IOException.class)
    private CmdProperties() {
        var properties = PropertyUtils.loadProperties("/cmd.properties");

        version = Version.of(properties.getProperty("version"));

        updateCheckUrl = PropertyUtils.getProperty(properties, "update.check.url");
        lastVersionDownloadUrl = PropertyUtils.getProperty(properties, "last.version.download.url");
    }
}
