/*
 * Stand-in for JAVE's it.sauronsoftware.jave.AudioAttributes (the served jar fails against
 * today's ffmpeg): only the members JalroDex calls, kept in ws.schild:jave-core's attributes.
 */
package it.sauronsoftware.jave;

public class AudioAttributes {

    final ws.schild.jave.encode.AudioAttributes attributes = new ws.schild.jave.encode.AudioAttributes();

    public void setCodec(String codec) {
        attributes.setCodec(codec);
    }

    public void setBitRate(Integer bitRate) {
        attributes.setBitRate(bitRate);
    }

    public void setChannels(Integer channels) {
        attributes.setChannels(channels);
    }

    public void setSamplingRate(Integer samplingRate) {
        attributes.setSamplingRate(samplingRate);
    }
}
