// Stand-in for the licence manager library's service factory: makes the borrow service for the licence
// manager library in a folder (<root>/bin/<arch>).
package com.mathworks.services.lmgr;

public class LmgrServiceFactory {
    public static LmgrBorrowService createBorrowService(String libraryFolder) throws JNIException {
        return new LmgrBorrowService(libraryFolder);
    }
}
