/*
 * Fluent builder that gathers the fields of a JUnit test suite. build passes all ten fields, in
 * constructor order, to JUnitReport.TestSuite. Only testCases, name, tests, errors and failures
 * have setters, so disabled, skipped, id, time and timestamp stay null. The Jackson annotations
 * lay out test cases as repeated unwrapped "testcase" elements, and the name and the counts as XML
 * attributes.
 */
package com.zalralin.sca.cmd.reportmanager.wire;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.Date;
import java.util.Set;

import lombok.NonNull;

public class TestSuiteBuilder {
    private Set<JUnitReport.TestSuite.TestCase> testCases;
    private String name;
    private Integer tests;
    private Long disabled;
    private Long errors;
    private Long failures;
    private Long skipped;
    private Integer id;
    private Integer time;
    private Date timestamp;

    @JsonProperty("testcases")
    @JacksonXmlProperty(localName = "testcase")
    @JacksonXmlElementWrapper(useWrapping = false)
    public TestSuiteBuilder testCases(@NonNull Set<JUnitReport.TestSuite.TestCase> testCases) {
        // Only testCases and tests reject null; name, errors and failures accept it.
        if (testCases == null) {
            throw new NullPointerException("testCases is marked non-null but is null");
        }
        this.testCases = testCases;
        return this;
    }

    @JacksonXmlProperty(isAttribute = true)
    public final TestSuiteBuilder setName(String name) {
        this.name = name;
        return this;
    }

    @JacksonXmlProperty(isAttribute = true)
    public final TestSuiteBuilder setTests(@NonNull Integer tests) {
        if (tests == null) {
            throw new NullPointerException("tests is marked non-null but is null");
        }
        this.tests = tests;
        return this;
    }

    @JacksonXmlProperty(isAttribute = true)
    public final TestSuiteBuilder setErrors(Long errors) {
        this.errors = errors;
        return this;
    }

    @JacksonXmlProperty(isAttribute = true)
    public final TestSuiteBuilder setFailures(Long failures) {
        this.failures = failures;
        return this;
    }

    public final JUnitReport.TestSuite build() {
        // The argument order must match the TestSuite constructor; fields without setters are
        // passed as null.
        return new JUnitReport.TestSuite(this.testCases, this.name, this.tests, this.disabled, this.errors, this.failures, this.skipped, this.id, this.time, this.timestamp);
    }

    public String toString() {
        return "JUnitReport.TestSuite.TestSuiteBuilder(testCases=" + this.testCases + ", name=" + this.name + ", tests=" + this.tests + ", disabled=" + this.disabled + ", errors=" + this.errors + ", failures=" + this.failures + ", skipped=" + this.skipped + ", id=" + this.id + ", time=" + this.time + ", timestamp=" + this.timestamp + ")";
    }

    /**
     * The constructor is package-private, so instances can only be created inside this package.
     */
    TestSuiteBuilder() {
    }
}
