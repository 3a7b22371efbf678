/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mde.find;

class FindResultsPanel$1 {}
