package com.mathworks.mde.deploytool.model;

import com.mathworks.mde.deploytool.util.StringUtils;

import java.io.File;

/**
 * A wildcard allow or deny rule, matched against a file's name only.
 */
public final class FileSetRule
{
    private final String fExpression;

    private boolean fIsDenyRule;

    /**
     * Construct a rule with given wildcard expression.
     * 
     * @param expression Wildcard expression
     */
    public FileSetRule(String expression, boolean isDenyRule)
    {
        // Must not be null:
        assert expression != null;

        fExpression = expression;
        fIsDenyRule = isDenyRule;
    }

    /**
     * @param file
     * @return True if the file name matches this rule's wildcard expression, otherwise false.
     */
    public boolean appliesTo(File file)
    {
        // Only the last path component is matched, so the folder never affects the result.
        final String name = file.getName();
        return StringUtils.matchesWildcardPattern(name, fExpression);
    }

    public boolean appliesToAllFiles()
    {
        // Only the exact expressions "*.*" and "*" count as matching all files.
        return fExpression.equals("*.*") || fExpression.equals("*");
    }

    public String getExpression()
    {
        return fExpression;
    }

    /** @return True if this rule is a Deny rule, otherwise false */
    public boolean isDenyRule()
    {
        return fIsDenyRule;
    }

    /**
     * @return True if this rule is <strong>not</strong> a deny rule, otherwise false
     */
    public boolean isAllowRule()
    {
        return !fIsDenyRule;
    }

}
