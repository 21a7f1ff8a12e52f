/*
 * As a Runnable, encodes the audio of inputFile into owner.extractedFile with JAVE's Encoder. It
 * writes 16-bit PCM WAV when wavOutput is set, and otherwise stereo 44.1 kHz MP3 at one of two
 * bitrates. On success it shows the file name and its size in MiB in the owner's extract status
 * label, and the first time it also adds an open button to the extract panel. Any exception is
 * shown in the same label instead. In both cases the extract button and the three format buttons
 * are enabled again at the end.
 */
package jalrodex;

import it.sauronsoftware.jave.AudioAttributes;
import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.EncodingAttributes;

import java.io.File;

import javax.swing.JButton;

/**
 * Converts the input movie's audio to WAV or MP3 in the owner's extracted file on a worker thread,
 * then updates the extract tab and enables its controls again.
 */
final class AudioExtractTask implements Runnable {

    private final File inputFile;
    /**
     * Shared with the owner frame: the task reads extractedFile as the output target and writes
     * the frame's status label, buttons and panel.
     */
    private ToolkitFrame owner;
    private final boolean wavOutput;
    /**
     * Only read on the MP3 path; the WAV path has no bitrate to choose.
     */
    private final boolean highBitrate;

    AudioExtractTask(final ToolkitFrame owner, final boolean wavOutput,
            final File inputFile, final boolean highBitrate) {
        this.owner = owner;
        this.wavOutput = wavOutput;
        this.inputFile = inputFile;
        this.highBitrate = highBitrate;
    }

    @Override
    public final void run() {
        try {
            if (wavOutput) {
                final AudioAttributes audio = new AudioAttributes();
                // Uncompressed 16-bit signed little-endian PCM, so no bitrate is set, and channels
                // and sampling rate are not set here either.
                audio.setCodec("pcm_s16le");

                final EncodingAttributes attrs = new EncodingAttributes();
                attrs.setFormat("wav");
                attrs.setAudioAttributes(audio);

                final Encoder encoder = new Encoder();
                // encode returns only after the whole file is written and throws on failure, so
                // the status text below is reached only after a finished encode.
                encoder.encode(inputFile, owner.extractedFile, attrs);
            } else {
                final AudioAttributes audio = new AudioAttributes();
                audio.setCodec("libmp3lame");
                // Bits per second: 320000 when highBitrate is set, else 192000.
                audio.setBitRate(highBitrate ? 320000 : 192000);
                audio.setChannels(2);
                audio.setSamplingRate(44100);

                final EncodingAttributes attrs = new EncodingAttributes();
                attrs.setFormat("mp3");
                attrs.setAudioAttributes(audio);

                final Encoder encoder = new Encoder();
                encoder.encode(inputFile, owner.extractedFile, attrs);
            }
            // Size in MiB rounded to two decimals, e.g. 1,500,000 bytes / 1048576 = 1.4305, times
            // 100 = 143.05, rounded to 143, divided by 100 = 1.43; &#160; keeps the spaces from
            // collapsing in the HTML label.
            owner.extractStatusLabel.setText(new StringBuilder(
                    "<html>Audio saved as:&#160; \"<b>")
                    .append(owner.extractedFile.getName())
                    .append("</b>\"&#160; (")
                    .append(Math.round(owner.extractedFile.length() / 1024.0
                            / 1024.0 * 100.0) / 100.0).append(" MiB)</html>")
                    .toString());

            // The button is created once and kept on the owner, so later successful runs reuse it
            // instead of adding a second one to the panel.
            if (owner.extractOpenButton == null) {
                owner.extractOpenButton = new JButton("Open audio file");
                owner.extractOpenButton
                        .setToolTipText("Note: Launches in external program.");
                owner.extractOpenButton
                        .setActionCommand("extractAudioTabOpenButton");
                owner.extractOpenButton.addActionListener(owner);
                owner.extractPanel.add(owner.extractOpenButton, "gaptop 10");
                // Lays the panel out again so the newly added button appears.
                owner.revalidateComponent(owner.extractPanel);
            }
            owner.extractOpenButton.setEnabled(true);
        } catch (Exception ex) {
            // getMessage may be null, in which case StringBuilder writes the text "null" into the
            // label.
            ex.printStackTrace();
            owner.extractStatusLabel.setText(new StringBuilder(
                    "<html>Failed to extract audio: \"")
                    .append(ex.getMessage())
                    .append("\" (if you haven't already you can try making a"
                            + " rawcut of the movie first and then extract the"
                            + " audio from that AVI file)</html>").toString());
        }
        // Runs after both the success and failure paths; the array must hold at least three
        // buttons.
        owner.extractAudioButton.setEnabled(true);
        owner.extractFormatButtons[0].setEnabled(true);
        owner.extractFormatButtons[1].setEnabled(true);
        owner.extractFormatButtons[2].setEnabled(true);
    }

}
