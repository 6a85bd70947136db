package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.utils;

/**
 * Unchecked, so it can be thrown from any method without a throws clause and passes through
 * callers that do not catch it.
 */
public class CMFailedException extends RuntimeException {
    /**
     * Serialized instances stay readable only while this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** Constructs a CMFailedException with no detail message. */
    public CMFailedException() {
        super();
    }

    /**
     * Constructs a CMFailedException with the specified detail message.
     * 
     * @param message
     *            the detail message
     */
    public CMFailedException(String message) {
        super(message);
    }

    /**
     * Constructs a new CMFailedException with the specified cause and a detail
     * message of <tt>(cause==null ? null : cause.toString())</tt> (which
     * typically contains the class and detail message of <tt>cause</tt>). This
     * constructor is useful for exceptions that are little more than wrappers
     * for other throwables.
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <tt>null</tt> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public CMFailedException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a CMFailedException with the specified detail message and
     * cause.
     * 
     * @param message
     *            the detail message
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <tt>null</tt> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public CMFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
