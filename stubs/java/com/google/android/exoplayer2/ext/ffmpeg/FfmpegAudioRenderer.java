// Stand-in for ExoPlayer's FFmpeg extension audio renderer (extension-ffmpeg, which needs the
// native FFmpeg decoders and is not served on Maven Central). A renderer stand-in: it supports no
// format, so the player hands every audio track to the platform renderers after it.
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;

public final class FfmpegAudioRenderer extends BaseRenderer {

    public FfmpegAudioRenderer() {
        super(C.TRACK_TYPE_AUDIO);
    }

    /** The form DefaultRenderersFactory looks up by reflection when extension renderers are on. */
    public FfmpegAudioRenderer(android.os.Handler eventHandler,
            com.google.android.exoplayer2.audio.AudioRendererEventListener eventListener,
            com.google.android.exoplayer2.audio.AudioSink audioSink) {
        this();
    }

    @Override
    public String getName() {
        return "FfmpegAudioRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
