package com.zalralin.commons.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Recognizes and extracts zip archives
 */
public final class ZipFiles {
    private static final byte[] SIGNATURE = {'P', 'K', 3, 4};

    /**
     * @return whether the path is a regular file that starts with the zip signature
     */
    public static boolean isZipFile(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return Arrays.equals(in.readNBytes(SIGNATURE.length), SIGNATURE);
        }
    }

    /**
     * Extracts the archive into a new temporary folder
     *
     * @param zip     archive to extract
     * @param options options for copying each file
     * @return the folder holding the extracted files
     */
    public static Path unzip(Path zip, CopyOption... options) throws IOException {
        Path target = Files.createTempDirectory("sca-");
        try (FileSystem zipFileSystem = FileSystems.newFileSystem(zip); Stream<Path> entries = Files.walk(zipFileSystem.getPath("/"))) {
            for (Iterator<Path> it = entries.iterator(); it.hasNext(); ) {
                Path entry = it.next();
                Path destination = target.resolve(zipFileSystem.getPath("/").relativize(entry).toString());
                if (Files.isDirectory(entry)) {
                    Files.createDirectories(destination);
                } else {
                    Files.copy(entry, destination, options);
                }
            }
        }
        return target;
    }
}
