/*
 * Turns text into a list of output items by running the shared grammar and walking the top-level
 * nodes. Block nodes become a single-value variable or a numeric matrix opened through the
 * variable manager. Unknown-line nodes become text that is merged into any text item directly
 * before them. A block that throws during conversion falls back to text. Matrix ids are cached per
 * region until clearVariables removes them.
 */
package com.mathworks.mde.embeddedoutputs.parser;

import com.mathworks.mde.embeddedoutputs.OutputDataType;
import com.mathworks.mde.embeddedoutputs.outputhandlers.TextOutputData;
import com.mathworks.mde.embeddedoutputs.outputhandlers.VariableOutputData;
import com.mathworks.mde.embeddedoutputs.variables.VariableManager;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class Parser {

    private Map<Integer, ArrayList<String>> fRegionToMatrixCache = new HashMap<Integer, ArrayList<String>>();
    private static final MATLABOutputPEG fOutputPEG = new MATLABOutputPEG();

    /**
     * Input that produces no top-level nodes but is not empty is returned whole as one text item.
     */
    public List<OutputDataType> parseOutputString(String reportInfo,
                                                  int regionId, VariableManager variableMgr) {
        List<OutputDataType> outputDataTypes = new ArrayList<OutputDataType>();
        ArrayList<ParseTree> parseTreeList = fOutputPEG.parse(reportInfo);
        ArrayList<ParseTree> parseTrees = parseTreeList.get(0).fChildren;
        OutputDataType outputData = null;
        if (parseTrees.size() == 0 && reportInfo.length() > 0) {    // no parse tree
            outputData = new OutputDataType("text",
                                            new TextOutputData(reportInfo));
            outputDataTypes.add(outputData);
            return outputDataTypes;
        }
        for (ParseTree pt : parseTrees) {
            if (pt.fName == 2) {
                try {
                    // Any runtime failure while converting a block, such as an unparsable number,
                    // makes that block plain text.
                    outputData = parseVariableInfo(reportInfo, regionId, pt, variableMgr);
                } catch (RuntimeException error) {
                    outputData = parseTextInfo(outputDataTypes, reportInfo, pt);
                }
            } else if (pt.fName == 1) {
                outputData = parseTextInfo(outputDataTypes, reportInfo, pt);
            }
            // parseTextInfo returns null when it merged the line into the previous text item, so
            // nothing new is added.
            if (outputData != null) {
                outputDataTypes.add(outputData);
            }
        }
        return outputDataTypes;
    }

    /**
     * Null when the region has no cached matrices.
     */
    public ArrayList<String> getRegionToMatrixCache(int regionId) {
        return fRegionToMatrixCache.get(regionId);
    }

    public void clearVariables(int regionId) {
        fRegionToMatrixCache.remove(regionId);
    }

    /**
     * Appends the trimmed line to the previous output when that output is text, and returns null.
     * A new text output is returned when nothing has been emitted yet or the previous output is
     * not text.
     */
    private OutputDataType parseTextInfo(List<OutputDataType> existingOutputs,
                                         String reportInfo, ParseTree pt) {
        OutputDataType outputData = null;
        int start = pt.fStart;
        int end = pt.fEnd;
        String unknownLine = reportInfo.substring(start, end).trim();
        if (existingOutputs.size() > 0) {
            OutputDataType lastOutput = existingOutputs.get(existingOutputs.size() - 1);
            if (lastOutput.getOutputData() instanceof TextOutputData) {
                TextOutputData oldOutputData = (TextOutputData) lastOutput.getOutputData();
                // Mutates the earlier item in place, so consecutive unknown lines collapse into
                // one text block.
                oldOutputData.text = oldOutputData.text + '\n' + unknownLine;
            } else {
                outputData = new OutputDataType("text",
                                                new TextOutputData(unknownLine));
            }
        } else {    // there are no outputs yet, so add unknown line
            outputData = new OutputDataType("text",
                                            new TextOutputData(unknownLine));
        }
        return outputData;
    }

    /**
     * The block's first child spans the variable name and the second holds the contents; an
     * optional leading Header node is trimmed and passed on as headers.
     */
    private OutputDataType parseVariableInfo(String reportInfo,
                                             int regionId, ParseTree pt,
                                             VariableManager variableMgr) {
        OutputDataType outputData;
        String varName = reportInfo.substring(pt.fChildren.get(0).fStart,
                                              pt.fChildren.get(0).fEnd);
        ParseTree contents = pt.fChildren.get(1);
        int startIndex = 0;
        String headers = null;
        if (contents.fChildren.get(0).fName == 5) {
            startIndex = 1;
            headers = reportInfo.substring(contents.fChildren.get(0).fStart,
                                           contents.fChildren.get(0).fEnd).trim();
        }
        ArrayList<ArrayList> elements = convertMatrix(contents, startIndex, reportInfo);
        int row = elements.size();
        // The column count comes from the first row only.
        int column = elements.get(0).size();
        int[] sizes = {row, column};

        // A 1 by 1 result becomes a plain variable output; anything larger is opened as a matrix
        // and its id is cached for the region.
        if (row <= 1 && column <= 1) {
            VariableOutputData variableOutputData =
                    new VariableOutputData(varName, (String) elements.get(0).get(0));
            outputData = new OutputDataType("variable", variableOutputData);
        } else {
            VariableOutputData variableOutputData = getVariableSummary(varName, elements, sizes,
                                                                       variableMgr, headers);
            outputData = new OutputDataType("matrix", variableOutputData);
            addMatrixIdToCache(regionId, variableOutputData);
        }
        return outputData;
    }

    private VariableOutputData getVariableSummary(String varName, ArrayList<ArrayList> elements,
                                                  int[] sizes,
                                                  VariableManager variableMgr,
                                                  String headers) {
        double[][] matrix = convertToDoubles(elements, sizes);
        VariableOutputData variableOutputData =
                variableMgr.openVariable(varName, matrix, headers);

        return variableOutputData;
    }

    /**
     * A row that fails to convert is logged and the error is rethrown to the caller.
     */
    private double[][] convertToDoubles(ArrayList<ArrayList> elements, int[] sizes) {
        int rows = sizes[0];
        int cols = sizes[1];
        // Each row is replaced by an array of that row's own length, so the preallocated column
        // count does not limit it.
        double[][] m = new double[rows][cols];
        try {
            for (int i = 0; i < rows; i++) {
                ArrayList<Double> row = elements.get(i);
                Double[] rowAsArray = row.toArray(new Double[row.size()]);
                m[i] = ArrayUtils.toPrimitive(rowAsArray);
            }
        } catch (RuntimeException error) {
            Log.logException(error);
            throw error;
        }
        return m;
    }

    /**
     * lastRow is threaded through the calls so that later column blocks can extend the rows built
     * by the first block.
     */
    private ArrayList convertMatrix(ParseTree contents, int startIndex, String reportInfo) {
        int lastRow = 0;
        ArrayList<ArrayList> elements = new ArrayList<ArrayList>();
        for (int i = startIndex; i < contents.fChildren.size(); i++) {
            ParseTree pt = contents.fChildren.get(i);
            lastRow = extractMatrixElementsFromString(reportInfo, elements, lastRow, pt.fChildren);
        }
        return elements;
    }

    /**
     * A leading column-header child raises lastRow and shifts the rows to start at index 1. The
     * first block appends new rows, and from the second header on each child i extends the
     * existing row i - 1. Returns the updated header count.
     */
    private int extractMatrixElementsFromString(String reportInfo,
                                                ArrayList<ArrayList> elements,
                                                int lastRow,
                                                ArrayList<ParseTree> children) {
        boolean stringMatrix = false;
        int j = 0;
        if (children.get(0).fName == 8) {
            lastRow++;
            j = 1;
        }
        int start;
        // With a single child, the code follows single-child chains; if none branches, the row is
        // read as one trimmed string instead of numbers.
        if (children.size() == 1) {
            ArrayList<ParseTree> newChildren = children.get(j).fChildren;
            // Look for a "Special" element
            boolean special = true;
            while (newChildren.size() != 0) {
                if (newChildren.size() > 1) {
                    special = false;
                    break;
                }
                newChildren = newChildren.get(0).fChildren;
            }
            if (special) stringMatrix = true;
        }

        ArrayList<ParseTree> rowChildren;
        int i;
        int numHeaders = 0;
        for (i = j; i < children.size(); i++) {
            ArrayList row;
            if (lastRow > 1) {
                row = elements.get(i - 1);
            } else {
                row = new ArrayList();  // new value
            }
            rowChildren = children.get(i).fChildren;
            if (stringMatrix) {
                start = rowChildren.get(numHeaders).fStart;
                int end = rowChildren.get(numHeaders).fEnd;
                row.add(reportInfo.substring(start, end).trim());
            } else {
                for (int k = numHeaders; k < rowChildren.size(); k++) {
                    start = rowChildren.get(k).fStart;
                    int end = rowChildren.get(k).fEnd;
                    String value = reportInfo.substring(start, end).trim();
                    // Double.parseDouble throws NumberFormatException on bad text, and
                    // parseOutputString turns that block into text.
                    row.add(Double.parseDouble(value));
                }
            }
            // Only the first block, or a block without a header, adds rows; later blocks only grow
            // existing rows.
            if (lastRow < 2) {
                elements.add(row);
            }
        }
        return lastRow;
    }

    /**
     * The per-region list is created on first use; ids are appended in output order and duplicates
     * are kept.
     */
    private void addMatrixIdToCache(int regionId, VariableOutputData variableOutputData) {
        ArrayList<String> matrixIds = fRegionToMatrixCache.get(regionId);
        if (matrixIds == null) {
            matrixIds = new ArrayList<String>();
            fRegionToMatrixCache.put(regionId, matrixIds);
        }
        matrixIds.add(variableOutputData.id);
    }
}
