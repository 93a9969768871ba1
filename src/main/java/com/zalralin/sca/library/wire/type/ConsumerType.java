package com.zalralin.sca.library.wire.type;

/**
 * Who asks for the analysis.
 */
public enum ConsumerType {
    CMD;

    public boolean isDeepLinkingSkipped() {
        return false;
    }
}
