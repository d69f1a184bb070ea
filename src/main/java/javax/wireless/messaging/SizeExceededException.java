/*
 * Exception type for an oversized message; its constructor only prints a not-implemented notice to
 * standard output.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException
        extends IOException {

    private static final long serialVersionUID = -1995561838805781257L;

    public SizeExceededException(String message) {
        System.out.println("Not Implemented! javax/wireless/messaging/SizeExceededException :: public  javax/wireless/messaging/SizeExceededException(java.lang.String p0)");

    }

}
