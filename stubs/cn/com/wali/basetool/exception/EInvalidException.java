/* Stand-in for the basetool library's invalid-argument exception (stubs/, not the real library). */
package cn.com.wali.basetool.exception;

public class EInvalidException extends Exception {
    public EInvalidException(String message) {
        super(message);
    }

    public EInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
