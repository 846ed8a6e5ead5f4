// Stand-in for the AndroidLame MP3 encoder library's LameBuilder, written for this project.
package com.naman14.androidlame;

public class LameBuilder {

    public enum Mode {
        STEREO
    }

    /**
     * Unset values stay zero here; the library's builder starts with defaults.
     */
    int inSampleRate;
    int outSampleRate;
    int outBitrate;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** Constant bitrate in kbps. */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Stereo, the only mode here, is what build() always uses. */
    public LameBuilder setMode(Mode mode) {
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
