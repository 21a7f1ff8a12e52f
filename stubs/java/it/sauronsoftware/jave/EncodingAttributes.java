/*
 * Stand-in for JAVE's it.sauronsoftware.jave.EncodingAttributes (the served jar fails against
 * today's ffmpeg): only the members JalroDex calls, kept in ws.schild:jave-core's attributes.
 */
package it.sauronsoftware.jave;

public class EncodingAttributes {

    final ws.schild.jave.encode.EncodingAttributes attributes = new ws.schild.jave.encode.EncodingAttributes();

    public void setFormat(String format) {
        attributes.setOutputFormat(format);
    }

    public void setAudioAttributes(AudioAttributes audio) {
        attributes.setAudioAttributes(audio.attributes);
    }

    public void setVideoAttributes(VideoAttributes video) {
        attributes.setVideoAttributes(video.attributes);
    }
}
