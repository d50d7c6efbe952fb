/*
 * Callbacks for streams pushed to the client, keyed by stream id. onRequest and onHeaders receive
 * header lists, onData receives a source holding byteCount bytes, and onReset receives the error
 * code of a reset stream. DEFAULT is a shared instance of the nested Default class, which returns
 * true from every boolean callback and ignores resets.
 */
package http2;

import java.io.IOException;
import java.util.List;
import okio.BufferedSource;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;

public interface PushObserver {
    public static final Companion Companion = new Companion();
    public static final PushObserver DEFAULT = new Companion.Default();

    public static final class Companion {

        /* Accepts every pushed stream and discards its data. */
        private static final class Default implements PushObserver {
            @Override
            public void onReset(int streamId, ErrorCode errorCode) {
            }

            @Override
            public boolean onRequest(int streamId, List<Header> requestHeaders) {
                return true;
            }

            @Override
            public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean last) {
                return true;
            }

            @Override
            public boolean onData(int streamId, BufferedSource source, int byteCount, boolean last) throws IOException {
                // Skipping consumes exactly byteCount bytes, so the data is drained from the
                // source even though it is discarded.
                source.skip(byteCount);
                return true;
            }
        }
    }

    boolean onData(int streamId, BufferedSource source, int byteCount, boolean last) throws IOException;

    boolean onHeaders(int streamId, List<Header> responseHeaders, boolean last);

    boolean onRequest(int streamId, List<Header> requestHeaders);

    void onReset(int streamId, ErrorCode errorCode);
}
