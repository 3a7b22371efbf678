/*
 * Adapts FindFunction's static search to the FunctionSearcher interface by binding a fixed
 * function table and observer group, so each search forwards only the name.
 */
package com.mathworks.mde.functionbrowser;

class ClassicDocFunctionSearcher implements FunctionSearcher
{
    private final FunctionTable fFunctionTable;
    private final SearchObserverGroup fObserverGroup;

    ClassicDocFunctionSearcher(FunctionTable functionTable, SearchObserverGroup observerGroup)
    {
        fFunctionTable = functionTable;
        fObserverGroup = observerGroup;
    }

    public void search(String functionName)
    {
        FindFunction.search(functionName, fFunctionTable, fObserverGroup);
    }
}
