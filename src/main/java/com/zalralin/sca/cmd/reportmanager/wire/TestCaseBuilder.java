/*
 * Fills a test case field by field through chained setters, each returning the builder itself, so
 * a second call to the same setter keeps the last value. build hands everything to TestCase's
 * all-argument constructor.
 */
package com.zalralin.sca.cmd.reportmanager.wire;

import com.zalralin.sca.library.Log;

/**
 * Builds a {@link JUnitReport.TestSuite.TestCase}; fields left unset stay null and are not written.
 */
public class TestCaseBuilder {
    private String name;
    private String status;
    private Integer assertions;
    private JUnitReport.TestSuite.TestCase.TestCaseMessage failure;
    private JUnitReport.TestSuite.TestCase.TestCaseMessage error;
    private String systemOut;
    private Log.Category category;

    public final TestCaseBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public final TestCaseBuilder setStatus(String status) {
        this.status = status;
        return this;
    }

    public final TestCaseBuilder setAssertions(Integer assertions) {
        this.assertions = assertions;
        return this;
    }

    public final TestCaseBuilder setFailure(JUnitReport.TestSuite.TestCase.TestCaseMessage failure) {
        this.failure = failure;
        return this;
    }

    public final TestCaseBuilder setError(JUnitReport.TestSuite.TestCase.TestCaseMessage error) {
        this.error = error;
        return this;
    }

    public final TestCaseBuilder setSystemOut(String systemOut) {
        this.systemOut = systemOut;
        return this;
    }

    /**
     * Unlike the other setters, this one has no set prefix and is not final; the value it stores
     * is never serialized.
     */
    public TestCaseBuilder category(Log.Category category) {
        this.category = category;
        return this;
    }

    /**
     * The arguments are positional and must follow TestCase's field order (name, status,
     * assertions, failure, error, systemOut, category); reordering the fields there silently
     * mismatches them here.
     */
    public final JUnitReport.TestSuite.TestCase build() {
        return new JUnitReport.TestSuite.TestCase(this.name, this.status, this.assertions, this.failure, this.error, this.systemOut, this.category);
    }

    /**
     * Package-private, so code outside the wire package starts from TestCase.builder().
     */
    TestCaseBuilder() {
    }
}
