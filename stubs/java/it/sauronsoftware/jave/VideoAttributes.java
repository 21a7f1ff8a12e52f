/*
 * Stand-in for JAVE's it.sauronsoftware.jave.VideoAttributes (the served jar fails against
 * today's ffmpeg): only the member JalroDex calls, kept in ws.schild:jave-core's attributes.
 */
package it.sauronsoftware.jave;

public class VideoAttributes {

    final ws.schild.jave.encode.VideoAttributes attributes = new ws.schild.jave.encode.VideoAttributes();

    public void setCodec(String codec) {
        attributes.setCodec(codec);
    }
}
