package com.mathworks.mde.deploytool.model;

import java.io.IOException;

/**
 * A callback responsible for responding to an IOException during a Project save operation.
 */
public interface SaveErrorHandler {

    /**
     * Receives the project whose save failed and the exception that was raised.
     */
    void saveFailed(Project project, IOException ioException);

}
