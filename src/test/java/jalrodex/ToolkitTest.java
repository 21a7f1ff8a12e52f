/*
 * Runs a ToolkitFrame through its Swing controls in end-to-end tests. Each test makes sample media
 * with Gui.movie, clicks buttons and picks files through the Gui helpers, and waits for the
 * background run to finish. It then checks output file names and status labels, and inspects the
 * media itself with ffprobe, ffmpeg or by decoding a SWF. Many private members of the frame and
 * its panels are reached by name through Gui.field, so renaming one breaks these tests only at run
 * time.
 */
package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieMetaData;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.sound.SoundStreamBlock;
import com.flagstone.transform.video.VideoFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ToolkitTest {

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets a
     * fresh frame.
     */
    private final ToolkitFrame toolkit = new ToolkitFrame();

    @AfterEach
    void close() {
        // Disposing the frame after every test keeps windows from earlier tests out of the later
        // ones.
        toolkit.dispose();
    }

    /**
     * Returns one "codec,bit_rate" line per audio stream, such as "mp3,192000". The option csv=p=0
     * drops the section name, and trim removes the trailing newline.
     */
    private static String audio(File file) throws Exception {
        return Gui.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_name,bit_rate",
                "-of", "csv=p=0", file.getPath()).trim();
    }

    private String extract(String format, File movie) throws Exception {
        // The format radio button is picked by its label text before the extract button opens the
        // file chooser.
        Gui.click(Gui.button(toolkit.extractPanel, JRadioButton.class, format));
        Gui.clickAndChoose(toolkit.extractAudioButton, movie);
        // Waiting only for the button to be enabled could pass before the run starts, so the
        // status must also have left its "Extracting" text.
        Gui.waitFor("extraction", 60, () -> toolkit.extractAudioButton.isEnabled()
                && !toolkit.extractStatusLabel.getText().startsWith("Extracting"));
        // The label is HTML with a non-breaking space. Passing its text as the assertion message
        // shows the real status if the check fails.
        assertTrue(toolkit.extractStatusLabel.getText().startsWith(
                "<html>Audio saved as:&#160; \"<b>" + toolkit.extractedFile.getName()), toolkit.extractStatusLabel.getText());
        return audio(toolkit.extractedFile);
    }

    @Test
    void extractsAudioAsWavAndMp3() throws Exception {
        File movie = Gui.movie("extract.avi", "320x240", 3);
        // For 16-bit PCM, 705600 bits per second equals the sampling rate times the channel count
        // times 16.
        assertEquals("pcm_s16le,705600", extract("WAV", movie));
        // Output names carry a four-digit number.
        assertTrue(toolkit.extractedFile.getName().matches("jalrodex_extracted_audio_\\d{4}\\.wav"));
        assertEquals("mp3,192000", extract("MP3 (192 kbps)", movie));
        assertTrue(toolkit.extractOpenButton.isEnabled());
    }

    private String label(String name) {
        // Reads a private JLabel of the frame by its field name.
        return ((JLabel) Gui.field(toolkit, name)).getText();
    }

    @Test
    void combinesTwoClips() throws Exception {
        File first = Gui.movie("part1.avi", "320x240", 2);
        File second = Gui.movie("part2.avi", "320x240", 3);
        // The order of adding matters only for the sequence; the 2 s and 3 s clips give the 5.0 s
        // total checked below, within 0.2 s.
        Gui.clickAndChoose(Gui.button(toolkit.getContentPane(), JButton.class, "Add..."), first);
        Gui.clickAndChoose(Gui.button(toolkit.getContentPane(), JButton.class, "Add..."), second);
        JButton combine = Gui.button(toolkit.getContentPane(), JButton.class, "Combine");
        Gui.click(combine);
        Gui.waitFor("the combined clip", 60, () -> combine.getText().equals("Combine Again"));
        File combined = (File) Gui.field(toolkit, "combinedFile");
        assertTrue(combined.getName().matches("jalrodex_combined_\\d{4}\\.avi"), combined.getName());
        assertTrue(label("combineStatusLabel").startsWith("<html>Saved as:&#160; \"" + combined.getName() + "\""));
        assertEquals(5.0, Gui.duration(combined), 0.2);

        // An aborted combine leaves the other tabs' runs to finish.
        Gui.onEdt(() -> {
            // Both clicks run in one event-thread task, so the second click aborts the run that
            // the first has just started.
            combine.doClick(0);
            combine.doClick(0);
        });
        // After the abort the button goes back to its finished text rather than staying in a
        // running state.
        assertEquals("Combine Again", combine.getText());
        // A later replace on another tab still completes. Here the second AVI serves as the audio
        // source, and Mute leaves only the video stream.
        assertEquals("video", Gui.streams(replace(first, second, "Mute")));
    }

    @Test
    void buildsSwfFromFlv() throws Exception {
        // The extra ffmpeg arguments make a real FLV with FLV video and MP3 audio at 44100 Hz for
        // the builder to read.
        File flv = Gui.movie("clip.flv", "320x240", 2, "-c:v", "flv", "-b:v", "300k", "-c:a", "libmp3lame", "-ar",
                "44100");
        // Takes the first FlvSwfBuilderPanel found in the content pane.
        FlvSwfBuilderPanel builder = Gui.all(toolkit.getContentPane(), FlvSwfBuilderPanel.class).get(0);
        Gui.clickAndChoose(Gui.button(builder, JButton.class, "Select FLV File..."), flv);
        ((JTextField) Gui.field(builder, "titleField")).setText("Clip title");
        ((JTextField) Gui.field(builder, "sourceTitleField")).setText("Source");
        ((JTextField) Gui.field(builder, "sourceField")).setText("Test pattern");
        JButton build = Gui.button(builder, JButton.class, "Build");
        Gui.click(build);
        JLabel status = (JLabel) Gui.field(builder, "statusLabel");
        // The button also reads "Build" before the run starts, so the status must contain "Done!"
        // as well.
        Gui.waitFor("the SWF", 60, () -> build.getText().equals("Build") && status.getText().contains("Done!"));

        File swf = (File) Gui.field(builder, "outputFile");
        assertTrue(swf.getName().matches("jalrodex_flash_build_\\d{4}\\.swf"), swf.getName());
        Movie movie = new Movie();
        movie.decodeFromFile(swf);
        List<MovieTag> tags = movie.getObjects();
        // Video frames are counted exactly, while sound stream blocks only need to pass a lower
        // bound.
        assertEquals(50, tags.stream().filter(t -> t instanceof VideoFrame).count());
        assertTrue(tags.stream().filter(t -> t instanceof SoundStreamBlock).count() > 40);
        // Without a metadata tag, orElseThrow fails the test.
        String meta = tags.stream().filter(t -> t instanceof MovieMetaData).map(t -> ((MovieMetaData) t).getMetaData())
                .findFirst().orElseThrow();
        assertTrue(meta.contains("<dc:title>Clip title</dc:title><dc:description>Source: Test pattern"), meta);
    }

    /** Replaces the movie's audio with the method given, and returns the result. */
    private File replace(File movie, File audio, String method) throws Exception {
        // The movie is chosen first, then the audio source, then the method by its radio label,
        // and only then is the run started.
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "replaceVideoButton"), movie);
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "replaceAudioButton"), audio);
        Gui.click(Gui.button((JPanel) Gui.field(toolkit, "replaceOptionsPanel"), JRadioButton.class, method));
        JButton replace = (JButton) Gui.field(toolkit, "replaceButton");
        Gui.click(replace);
        // Both the button text and the "Finished" status must hold, since the button reads
        // "Replace" before the run too.
        Gui.waitFor("the replaced audio", 60, () -> replace.getText().equals("Replace")
                && label("replaceStatusLabel").startsWith("<html>Finished"));
        File result = (File) Gui.field(toolkit, "replacedFile");
        // For example, replace.avi gives a name such as jalrodex_replaced_audio_0001_replace.avi.
        assertTrue(result.getName().matches("jalrodex_replaced_audio_\\d{4}_" + movie.getName()), result.getName());
        return result;
    }

    @Test
    void replacesAudioByCopyMp3OrMute() throws Exception {
        File movie = Gui.movie("replace.avi", "320x240", 3);
        // The 16x16 size does not matter because -vn drops the video, leaving a 3 s MP3 at 128
        // kbps.
        File mp3 = Gui.movie("new.mp3", "16x16", 3, "-vn", "-c:a", "libmp3lame", "-b:a", "128k", "-ar", "44100");
        File copied = replace(movie, mp3, "Copy");
        assertEquals("video,audio", Gui.streams(copied));
        // Copy keeps the source bitrate of 128000, while the MP3 option re-encodes at 192000.
        assertEquals("mp3,128000", audio(copied));
        assertEquals("mp3,192000", audio(replace(movie, mp3, "MP3 (192 kbps)")));
        assertEquals("video", Gui.streams(replace(movie, mp3, "Mute")));
    }

    @Test
    void stoppedRunsIgnoreTheirLateFinishAndFailedRunsEnd() throws Exception {
        File movie = Gui.movie("stop.avi", "320x240", 3);
        File notMovie = new File("media", "not a movie.txt");
        java.nio.file.Files.writeString(notMovie.toPath(), "not a movie");
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "replaceVideoButton"), movie);
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "replaceAudioButton"), movie);
        JButton replace = (JButton) Gui.field(toolkit, "replaceButton");
        // Aborted in its first step, whose exit is reported afterwards.
        Gui.onEdt(() -> {
            replace.doClick(0);
            replace.doClick(0);
            // Reports a process finish after the abort. The status must stay "Aborted." and the
            // button must stay "Replace".
            toolkit.onProcessFinished(2000);
        });
        assertEquals("Aborted.", label("replaceStatusLabel"));
        assertEquals("Replace", replace.getText());

        Gui.clickAndChoose((JButton) Gui.field(toolkit, "volumeInputButton"), movie);
        JButton go = Gui.button(toolkit.getContentPane(), JButton.class, "Go!");
        Gui.onEdt(() -> {
            go.doClick(0);
            go.doClick(0);
            // The same late finish report is sent for the volume tab after its abort.
            toolkit.onProcessFinished(3000);
        });
        assertEquals("Aborted.", label("volumeResultLabel"));

        // mencoder exits with 1 on a file it cannot read.
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "replaceVideoButton"), notMovie);
        // Only the video is swapped for the text file; the audio source stays the earlier movie.
        Gui.click(replace);
        Gui.waitFor("the failed replace", 60, () -> replace.getText().equals("Replace")
                && label("replaceStatusLabel").startsWith("Failed"));
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "volumeInputButton"), notMovie);
        Gui.click(go);
        Gui.waitFor("the failed volume change", 60, () -> go.getText().equals("Go!")
                && label("volumeResultLabel").startsWith("Failed"));
    }

    private double meanVolume(File file) throws Exception {
        String out = Gui.run("ffmpeg", "-i", file.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-");
        // (?s) lets .* cross line breaks, so "mean_volume: -20.3 dB" anywhere in the output yields
        // -20.3. If the line is absent, the whole output is parsed and throws
        // NumberFormatException.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    @Test
    void changesVolumeWithTheGainRules() throws Exception {
        File movie = Gui.movie("loud.avi", "320x240", 6);
        Gui.clickAndChoose((JButton) Gui.field(toolkit, "volumeInputButton"), movie);
        JTextField gain = (JTextField) Gui.field(toolkit, "volumeGainField");
        // Each pair is the typed text and the text expected after the field handles it. A comma
        // becomes a dot, values are clamped to -200 and 60, non-numbers fall back to 10.0, and 6
        // becomes 6.0. The last gain, 6, stays in place for the run below.
        for (String[] rule : new String[][] { { "+3,5", "3.5" }, { "-300", "-200.0" }, { "99", "60.0" },
                { "loud", "10.0" }, { "6", "6.0" } }) {
            Gui.onEdt(() -> {
                gain.setText(rule[0]);
                // postActionEvent fires the field's action listeners as Enter would, which
                // triggers the normalizing.
                gain.postActionEvent();
            });
            assertEquals(rule[1], gain.getText());
        }
        JButton go = Gui.button(toolkit.getContentPane(), JButton.class, "Go!");
        Gui.click(go);
        Gui.waitFor("the louder movie", 60, () -> go.getText().equals("Go!")
                && label("volumeResultLabel").startsWith("<html>Finished"));
        File louder = (File) Gui.field(toolkit, "volumeOutputFile");
        assertTrue(louder.getName().matches("jalrodex_changed_volume_\\d{4}_loud\\.avi"), louder.getName());
        // A gain of 6 should raise the mean volume by 6 dB, within 0.5.
        assertEquals(meanVolume(movie) + 6, meanVolume(louder), 0.5);

        Gui.click(Gui.button(toolkit.getContentPane(), JRadioButton.class, "Preview 5 sec"));
        Gui.click(go);
        Gui.waitFor("the preview", 60, () -> go.getText().equals("Go!")
                && label("volumeResultLabel").contains("Listen to the audio in the preview!"));
        // The preview goes to a fixed, unnumbered name and lasts 5 s even though the source runs
        // for 6 s.
        assertEquals(5.0, Gui.duration(new File("jalrodex_changed_volume_preview_temp_loud.avi")), 0.2);
    }
}
