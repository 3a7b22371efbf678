// Stand-in for the engine's coding assistance (CodingUI): asks the engine for the metadata of the code at the
// cursor; the engine stand-in records the request, and its answer (none unless a test plays it) is the metadata.
package com.mathworks.jmi.codingui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class CodingUI {
    public Future<Object> getMetaData(String uri, String code, int cursor) {
        final CompletableFuture<Object> metaData = new CompletableFuture<Object>();
        new com.mathworks.jmi.Matlab().feval("getMetaData", new Object[] {uri, code, cursor},
                new com.mathworks.jmi.CompletionObserver() {
                    public void completed(int status, Object answer) {
                        metaData.complete(answer);
                    }
                });
        return metaData;
    }
}
