package com.zalralin.sca.library.model;

/**
 * What the project is built with, and whether it is a component library.
 */
public record ProjectType(boolean usesOldFramework, boolean usesNewFramework, boolean isComponentLibrary) {
}
