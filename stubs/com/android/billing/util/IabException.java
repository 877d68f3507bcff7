/*
 * Only the IabResult constructor exists here; the library's IabException can also be built from a
 * response code and message.
 */
package com.android.billing.util;

/**
 * Stand-in for the Play billing helper library: a failed billing operation and its result.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
