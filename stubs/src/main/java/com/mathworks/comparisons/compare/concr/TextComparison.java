// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): two
// sources compared as text, line by line, by the comparison tool's text comparison. Each source gives its text
// (the Text property) and its title.
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyText;
import com.mathworks.comparisons.source.property.CSPropertyTitle;
import com.mathworks.mde.difftool.TextFileComparison;

import java.util.Arrays;
import java.util.List;

public class TextComparison implements SwingDTClientPlugin {
    private final ComparisonData fData;

    public TextComparison(ComparisonData data) {
        fData = data;
    }

    public String getReport() {
        ComparisonSource left = fData.getComparisonSources().get(0);
        ComparisonSource right = fData.getComparisonSources().get(1);
        return TextFileComparison.compareTexts(lines(left), lines(right), left.getPropertyValue(CSPropertyTitle.getInstance()),
                right.getPropertyValue(CSPropertyTitle.getInstance()), Integer.MAX_VALUE);
    }

    private static List<String> lines(ComparisonSource source) {
        return Arrays.asList(source.getPropertyValue(CSPropertyText.getInstance()).split("\r?\n", -1));
    }
}
