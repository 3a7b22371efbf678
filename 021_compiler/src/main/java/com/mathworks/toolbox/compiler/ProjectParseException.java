/*
 * Checked exception for failures while parsing a project file; the no-argument form supplies a
 * default message, and getMessage returns whichever message was stored.
 */
package com.mathworks.toolbox.compiler;

public class ProjectParseException extends Exception {
  private String message;
  
  public ProjectParseException() {
    this("Unknown error occurred when parsing the project file.");
  }
  
  public ProjectParseException(String message) {
    super(message);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
