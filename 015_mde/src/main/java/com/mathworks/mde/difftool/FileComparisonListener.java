/*
 * Lets a comparison store data in its report and show results as HTML, text or script output.
 */
package com.mathworks.mde.difftool;

public interface FileComparisonListener {
    public void setComparisonData(Object data);
    public Object getComparisonData(Object token);

    public void showHTML(String result);
    public void showText(String result);
    public String executeScript(String script, boolean buffer);
}
