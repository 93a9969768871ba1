package com.zalralin.sca.cmd.wire;

import com.zalralin.commons.utils.Version;

import lombok.Getter;

/**
 * The update server's answer, such as {"version": "1.2.0"}
 */
@Getter
public final class UpdateResponse {
    private Version version;
}
