/*
 * An IOException that carries the ErrorCode of a reset stream in a public field and in its
 * message.
 */
package http2;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
