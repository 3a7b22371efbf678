// Stand-in for the maker's project framework: calls the engine's project functions, waiting for the answer.
package com.mathworks.mlwidgets.projects;

import com.mathworks.jmi.Matlab;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public final class ProjectUtils {
    private ProjectUtils() {
    }

    /** Calls the engine function with the arguments and waits for its answer (the first of nargout). */
    public static Object fevalAndWait(String function, int nargout, Object[] args) throws IOException {
        CompletableFuture<Object> answer = new CompletableFuture<Object>();
        new Matlab().feval(function, args, nargout, (status, result) -> answer.complete(result));
        try {
            return answer.get();
        } catch (Exception e) {
            throw new IOException(function, e);
        }
    }
}
