/*
 * Builds ExoPlayer renderers so that an FFmpeg audio renderer is tried before those the default
 * factory adds.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public class FfmpegRenderersFactory extends DefaultRenderersFactory {

    public FfmpegRenderersFactory(Context context) {
        super(context);
        // Mode 2 is DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER, which asks the base
        // class to rank extension renderers ahead of platform decoders.
        setExtensionRendererMode(2);
    }

    @Override
    protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList out) {
        // 把ffmpeg放到第一个就是优先使用软解码
        out.add(new FfmpegAudioRenderer());
        // Runs after the add, so the base renderers follow the FFmpeg one in out.
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);
    }
}
