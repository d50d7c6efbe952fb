/*
 * Holds up to ten integer settings indexed 0 to 9, with a bit mask recording which indices have
 * been set so an unset value can be told apart from a stored zero. The typed getters return the
 * stored value only when its bit is present and a fallback otherwise. merge copies every set entry
 * of another instance over this one.
 */
package http2;

public final class Settings {
    public static final Companion Companion = new Companion();
    public static final int DEFAULT_INITIAL_WINDOW_SIZE = 65535;
    private int presentFlags;
    private final int[] values = new int[10];

    public static final class Companion {
        private Companion() {
        }
    }

    public final int get(int i) {
        return this.values[i];
    }

    public final boolean isSet(int i) {
        return ((1 << i) & this.presentFlags) != 0;
    }

    public final int size() {
        return Integer.bitCount(this.presentFlags);
    }

    /**
     * Indices outside 0 to 9 are ignored; set(4, 100) sets bit 16, after which
     * getMaxConcurrentStreams returns 100 instead of Integer.MAX_VALUE.
     */
    public final Settings set(int i, int value) {
        if (i >= 0) {
            if (i < values.length) {
                this.presentFlags = (1 << i) | this.presentFlags;
                values[i] = value;
            }
        }
        return this;
    }

    public final int getHeaderTableSize() {
        return (this.presentFlags & 2) != 0 ? this.values[1] : -1;
    }

    public final int getMaxConcurrentStreams() {
        return (this.presentFlags & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
    }

    public final int getMaxFrameSize(int defaultValue) {
        return (this.presentFlags & 32) != 0 ? this.values[5] : defaultValue;
    }

    public final int getInitialWindowSize() {
        return (this.presentFlags & 128) != 0 ? this.values[7] : DEFAULT_INITIAL_WINDOW_SIZE;
    }

    public final void merge(Settings settings) {
        for (int i = 0; i < 10; i++) {
            if (settings.isSet(i)) {
                set(i, settings.get(i));
            }
        }
    }
}
