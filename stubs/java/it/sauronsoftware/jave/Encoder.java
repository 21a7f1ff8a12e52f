/*
 * Stand-in for JAVE's it.sauronsoftware.jave.Encoder (the served jar fails against today's
 * ffmpeg): hands the work to ws.schild:jave-core running the system's ffmpeg.
 */
package it.sauronsoftware.jave;

import java.io.File;

import ws.schild.jave.EncoderException;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.process.ProcessLocator;

public class Encoder {

    /**
     * Runs ffmpeg from PATH, not JAVE's bundled binary.
     */
    private final ProcessLocator ffmpeg = () -> "ffmpeg";

    public void encode(File source, File target, EncodingAttributes attributes) throws EncoderException {
        MultimediaObject input = new MultimediaObject(source, ffmpeg);
        // Today's ffmpeg will not copy a video into the swf format without an output frame rate.
        ws.schild.jave.encode.EncodingAttributes work = attributes.attributes;
        if ("swf".equals(work.getOutputFormat().orElse(null)) && work.getVideoAttributes().isPresent()) {
            work.getVideoAttributes().get().setFrameRate(Math.round(input.getInfo().getVideo().getFrameRate()));
        }
        new ws.schild.jave.Encoder(ffmpeg).encode(input, target, work);
    }
}
