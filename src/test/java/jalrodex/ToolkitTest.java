package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ToolkitTest {

    private final ToolkitFrame toolkit = new ToolkitFrame();

    @AfterEach
    void close() {
        toolkit.dispose();
    }

    private String extract(String format, File movie) throws Exception {
        Gui.click(Gui.button(toolkit.extractPanel, JRadioButton.class, format));
        Gui.clickAndChoose(toolkit.extractAudioButton, movie);
        Gui.waitFor("extraction", 60, () -> toolkit.extractAudioButton.isEnabled()
                && !toolkit.extractStatusLabel.getText().startsWith("Extracting"));
        assertTrue(toolkit.extractStatusLabel.getText().startsWith(
                "<html>Audio saved as:&#160; \"<b>" + toolkit.extractedFile.getName()), toolkit.extractStatusLabel.getText());
        return Gui.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,bit_rate", "-of", "csv=p=0",
                toolkit.extractedFile.getPath()).trim();
    }

    @Test
    void extractsAudioAsWavAndMp3() throws Exception {
        File movie = Gui.movie("extract.avi", "320x240", 3);
        assertEquals("pcm_s16le,705600", extract("WAV", movie));
        assertTrue(toolkit.extractedFile.getName().matches("jalrodex_extracted_audio_\\d{4}\\.wav"));
        assertEquals("mp3,192000", extract("MP3 (192 kbps)", movie));
        assertTrue(toolkit.extractOpenButton.isEnabled());
    }
}
