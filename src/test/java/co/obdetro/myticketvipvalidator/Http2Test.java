/*
 * Unit tests for the http2 package that need neither Android nor a network. They check Settings'
 * defaults and how set and merge count and overwrite entries. They check that the default push
 * observer accepts everything and throws away pushed bytes, and what message a stream reset
 * exception carries.
 */
package co.obdetro.myticketvipvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import http2.PushObserver;
import http2.Settings;
import http2.StreamResetException;

import java.util.Collections;

import okhttp3.internal.http2.ErrorCode;
import okio.Buffer;

import org.junit.Test;

public class Http2Test {

    @Test
    public void settingsDefaultsSetAndMerge() {
        Settings settings = new Settings();
        assertEquals(-1, settings.getHeaderTableSize());
        assertEquals(Integer.MAX_VALUE, settings.getMaxConcurrentStreams());
        // When the frame size is unset, the getter returns the default it is passed.
        assertEquals(16384, settings.getMaxFrameSize(16384));
        assertEquals(Settings.DEFAULT_INITIAL_WINDOW_SIZE, settings.getInitialWindowSize());
        // Four sets but only two are stored: ids 10 and -1 are ignored, so size is 2. set returns
        // the same Settings, which makes the chain possible.
        settings.set(1, 4096).set(7, 0).set(10, 5).set(-1, 5);
        assertEquals(2, settings.size());
        assertEquals(4096, settings.getHeaderTableSize());
        // A stored 0 is returned as 0, not treated as unset.
        assertEquals(0, settings.getInitialWindowSize());
        // isSet is false for an id never stored, even though its getter returns a default.
        assertFalse(settings.isSet(4));

        Settings other = new Settings().set(4, 100).set(7, 65536);
        // merge copies every id set in other. It overwrites 7 (0 to 65536) and adds 4, while 1
        // keeps 4096, so three ids are set.
        settings.merge(other);
        assertEquals(3, settings.size());
        assertEquals(4096, settings.get(1));
        assertEquals(100, settings.getMaxConcurrentStreams());
        assertEquals(65536, settings.getInitialWindowSize());
    }

    @Test
    public void defaultPushObserverAcceptsAndSkipsData() throws Exception {
        PushObserver observer = PushObserver.DEFAULT;
        assertTrue(observer.onRequest(2, Collections.emptyList()));
        assertTrue(observer.onHeaders(2, Collections.emptyList(), true));
        Buffer source = new Buffer().writeUtf8("frame-next");
        // onData must consume exactly the byte count it is given: "frame-" is 6 bytes, so only
        // "next" remains.
        assertTrue(observer.onData(2, source, 6, false));
        assertEquals("next", source.readUtf8());
    }

    @Test
    public void streamResetCarriesItsCode() {
        StreamResetException reset = new StreamResetException(ErrorCode.CANCEL);
        // The message is built from the error code's name, and the same ErrorCode instance is kept
        // in the public field.
        assertEquals("stream was reset: CANCEL", reset.getMessage());
        assertSame(ErrorCode.CANCEL, reset.errorCode);
    }
}
