package com.zalralin.sca.library;

import com.zalralin.sca.library.wire.Response;
import com.zalralin.sca.library.wire.type.ConsumerType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes small channels for the tests and analyses them as the command line does.
 */
public final class Channels {
    /**
     * A manifest with every attribute a channel needs.
     */
    public static final String MANIFEST = "title=Test\nmajor_version=1\nminor_version=2\nbuild_version=3\n"
        + "mm_icon_focus_hd=pkg:/images/icon.png\nsplash_screen_hd=pkg:/images/splash.png\n";

    /**
     * @param filesAndContents path relative to the folder, then its content, and so on
     */
    public static Path write(Path folder, String... filesAndContents) throws IOException {
        for (int i = 0; i < filesAndContents.length; i += 2) {
            Path file = folder.resolve(filesAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, filesAndContents[i + 1]);
        }
        return folder;
    }

    public static Response analyze(Path folder) throws IOException {
        return CodeAnalyzer.newRequest().setProjectPath(folder).setConsumerType(ConsumerType.CMD).build();
    }

    /**
     * The logs of one category whose message holds the text, each as "severity path:line message".
     */
    public static List<String> logs(Response response, String category, String text) {
        return response.getLogs().stream()
            .filter(log -> log.getCategory().toString().equals(category) && log.getMessage().orElse("").contains(text))
            .map(log -> log.getSeverity() + " " + log.getPath().orElse("") + ":"
                + log.getLineNumber().map(String::valueOf).orElse("") + " " + log.getMessage().orElse(""))
            .sorted()
            .collect(Collectors.toList());
    }
}
