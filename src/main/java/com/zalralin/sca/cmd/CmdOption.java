/*
 * Pairs each command-line option with its one-letter short name and its long name; Lombok
 * generates the getters and a constructor taking short, then long.
 */
package com.zalralin.sca.cmd;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Short and long names of the command-line options
 */
@Getter
@RequiredArgsConstructor
public enum CmdOption {
    HELP("h", "help"),
    VERSION("v", "version"),
    SEVERITY("s", "severity"),
    FILTER_CATEGORIES("c", "categories"),
    OUTPUT("o", "output"),
    FORMAT("f", "format"),
    EXIT("e", "exit");

    private final String shortName;
    private final String longName;
}
