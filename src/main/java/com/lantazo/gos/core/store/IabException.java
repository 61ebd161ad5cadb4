package com.lantazo.gos.core.store;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has associated
 * with it the IabResult (return code) which caused it.
 */
public class IabException extends Exception {
    /**
     * Never null once constructed, since every constructor path assigns it.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        // No underlying cause; the message comes from the result.
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IabResult (result code) that this exception signifies.
     */
    public IabResult getResult() { return mResult; }
}
