package com.mathworks.mde.deploytool.plugin;

/**
 * Evaluates XPath expressions on a document, both compiled once and used many times.
 */
public interface XpathEvaluator<CompiledInputType, CompiledXPathType> {
    CompiledInputType compileInput(String xml);

    CompiledXPathType compileXPath(String xpath);

    /**
     * The value of the expression on the input, as text.
     */
    String evaluate(CompiledInputType input, CompiledXPathType xpath);
}
