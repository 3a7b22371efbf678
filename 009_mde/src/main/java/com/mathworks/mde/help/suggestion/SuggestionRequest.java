/*
 * Contract for producing a Swing list model of search suggestions.
 */
package com.mathworks.mde.help.suggestion;

import com.mathworks.search.SearchException;

import javax.swing.DefaultListModel;

public interface SuggestionRequest {
  public DefaultListModel getModel() throws SearchException;
}
