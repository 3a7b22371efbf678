package com.mathworks.mde.functionbrowser;

/**
 * Searches the documentation for functions and puts what it finds into the function table.
 */
interface FunctionSearcher
{
    void search(String functionName);
}
