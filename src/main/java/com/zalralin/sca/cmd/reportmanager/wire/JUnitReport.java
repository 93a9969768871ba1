/*
 * Models a JUnit XML report for Jackson's XML mapper: a report holds suites, and each suite holds
 * test cases that may carry a failure or error message. Builders assemble each level, and a case's
 * category stays in memory for grouping but is never serialized. Every level has value equality
 * and sits in a Set, so entries equal in every field count once.
 */
package com.zalralin.sca.cmd.reportmanager.wire;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.zalralin.sca.library.Log;

import java.util.Date;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

/**
 * JUnit XML report: a testsuites element holding one testsuite element per suite. Null attributes
 * are left out.
 */
@Value
@Builder(setterPrefix = "set")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JacksonXmlRootElement(localName = "testsuites")
public class JUnitReport {
    @JacksonXmlProperty(isAttribute = true)
    String name;
    @JacksonXmlProperty(isAttribute = true)
    Integer tests;
    @JacksonXmlProperty(isAttribute = true)
    Long errors;
    @JacksonXmlProperty(isAttribute = true)
    Long failures;
    /**
     * Without wrapping, each suite is written as a testsuite element directly under testsuites,
     * with no extra container element.
     */
    @JacksonXmlProperty(localName = "testsuite")
    @JacksonXmlElementWrapper(useWrapping = false)
    Set<TestSuite> testSuites;

    /**
     * The set prefix already gives Lombok's builder a setTestSuites method; this adds an
     * unprefixed testSuites that assigns the same field, so either name works.
     */
    public static class JUnitReportBuilder {
        public JUnitReportBuilder testSuites(Set<TestSuite> testSuites) {
            this.testSuites = testSuites;
            return this;
        }
    }

    @Value
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class TestSuite {
        /**
         * In JSON the collection is named testcases; in XML each case is a repeated, unwrapped
         * testcase element inside its testsuite.
         */
        @JsonProperty("testcases")
        @JacksonXmlProperty(localName = "testcase")
        @JacksonXmlElementWrapper(useWrapping = false)
        Set<TestCase> testCases;
        @JacksonXmlProperty(isAttribute = true)
        String name;
        @JacksonXmlProperty(isAttribute = true)
        Integer tests;
        /**
         * Fields without isAttribute, like this one and skipped, id, time and timestamp, are
         * written as child elements of testsuite when set.
         */
        Long disabled;
        @JacksonXmlProperty(isAttribute = true)
        Long errors;
        @JacksonXmlProperty(isAttribute = true)
        Long failures;
        Long skipped;
        Integer id;
        Integer time;
        Date timestamp;

        public static TestSuiteBuilder builder() {
            return new TestSuiteBuilder();
        }

        /**
         * One test case; its category groups it into a suite and is not written.
         */
        @Value
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class TestCase {
            @JacksonXmlProperty(isAttribute = true)
            String name;
            @JacksonXmlProperty(isAttribute = true)
            String status;
            @JacksonXmlProperty(isAttribute = true)
            Integer assertions;
            /**
             * Failure and error become child elements holding a message attribute; when both are
             * null, neither is written.
             */
            TestCaseMessage failure;
            TestCaseMessage error;
            @JacksonXmlProperty(localName = "system-out")
            String systemOut;
            @JsonIgnore
            Log.Category category;

            public static TestCaseBuilder builder() {
                return new TestCaseBuilder();
            }

            @Value
            @Builder(setterPrefix = "set")
            public static class TestCaseMessage {
                @JacksonXmlProperty(isAttribute = true)
                String message;
            }
        }
    }
}
