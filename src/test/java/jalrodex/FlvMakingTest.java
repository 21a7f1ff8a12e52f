/*
 * Drives the FLV panel through the real Swing window. Before each test, a fresh main window loads
 * a three-second 320x240 test movie, the halfway AVI step is skipped, and the test takes the FLV
 * panel that appears. The helpers read private fields by reflection and poll the status line, so
 * each check runs after the background work that a button started. The tests cover MP3 size
 * estimates, the predef loop that aims at a target size, two-pass and single-pass modes, and
 * saving.
 */
package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlvMakingTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own window, and the
     * AfterEach method disposes of it.
     */
    private final HelpFrame window = new HelpFrame("JalroDex");
    /**
     * Takes the first FileSelectPanel found anywhere under the content pane; get(0) throws if
     * there is none.
     */
    private final FileSelectPanel files = Gui.all(window.getContentPane(), FileSelectPanel.class).get(0);
    private JalroDexPanel flv;

    /** The input is used directly (skip), as the program offers. */
    @BeforeEach
    void skipToTheFlvPanel() throws Exception {
        // Waits up to 30 s for the movie's info to produce a HalfwayPanel.
        HalfwayPanel halfway = MainWindowTest.select(files, Gui.movie("flv.avi", "320x240", 3));
        Gui.click(Gui.button(halfway, JButton.class, "skip"));
        // The FLV panel is added inside the halfway panel after the skip, so it must be waited for
        // before it can be looked up.
        Gui.waitFor("the FLV panel", 10, () -> !Gui.all(halfway, JalroDexPanel.class).isEmpty());
        flv = Gui.all(halfway, JalroDexPanel.class).get(0);
    }

    @AfterEach
    void close() {
        window.dispose();
    }

    private String status() {
        return MainWindowTest.status(files);
    }

    /**
     * Waiting on both the button text and the status means a status line left from an earlier run
     * cannot end the wait on its own.
     */
    private void make(String done) throws Exception {
        JButton make = Gui.button(flv, JButton.class, "MAKE_FLV");
        Gui.click(make);
        Gui.waitFor(done, 120, () -> make.getText().equals("Make FLV") && status().startsWith(done));
    }

    private List<JButton> savedButtons() {
        // A null button panel counts as no saved buttons.
        return flv.flvSaver.buttonPanel == null ? List.of() : Gui.all(flv.flvSaver.buttonPanel, JButton.class);
    }

    private String log() {
        return ((javax.swing.JTextArea) Gui.field(flv, "logArea")).getText();
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so the pieces number one more than the
        // matches: count("a--b--", "--") splits into "a", "b" and "" and gives 2. Quoting makes
        // the part a literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private void mode(int index) throws Exception {
        // The combo box is changed on the event thread, and invokeAndWait returns only after the
        // change.
        Gui.onEdt(() -> ((JComboBox<?>) Gui.field(flv, "modeSelector")).setSelectedIndex(index));
    }

    @Test
    void estimatesSixMp3sAndPlaysOne() throws Exception {
        Gui.click(Gui.button(flv, JButton.class, "Estimate audio sizes"));
        JButton make = Gui.button(flv, JButton.class, "MAKE_FLV");
        // The MAKE button must be enabled again as well, or the play buttons may not be ready yet.
        Gui.waitFor("the MP3s", 60, () -> status().equals("Finished generating MP3s.") && make.isEnabled());
        File[] mp3s = (File[]) Gui.field(flv, "audioDumpFiles");
        for (File mp3 : mp3s) {
            assertTrue(mp3.length() > 0, mp3.getName());
        }
        // Expects one size label, ending in " MiB", for each of six MP3s.
        assertEquals(6, Gui.all(flv.mp3Panel, JLabel.class).stream().filter(l -> l.getText().endsWith(" MiB")).count());
        // "play0" is the first play button's action command, and its file is the 160 one named in
        // the status.
        Gui.click(Gui.button(flv.mp3Panel, JButton.class, "play0"));
        assertEquals("Playing \"jalrodex_audiodump_160.mp3\".", status());
    }

    @Test
    void predefLoopAimsAtTheTargetSizeAndSavesFlvs() throws Exception {
        ((JTextField) Gui.field(flv, "targetSizeField")).setText("0.25");
        make("Finished making FLV files");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("FLVs created: (\\d+)\\. FLVs saved: (\\d+)\\.")
                .matcher(status());
        assertTrue(m.find(), status());
        // More than one creation shows that the loop ran several times toward the target.
        assertTrue(Integer.parseInt(m.group(1)) > 1, status());
        assertEquals(Integer.parseInt(m.group(2)), savedButtons().size());
        // The log holds one creation header for each FLV counted in the status.
        assertEquals(Integer.parseInt(m.group(1)), count(log(), "----- Make FLV (predef - creation) "));
        List<File> saved = (List<File>) Gui.field(flv.flvSaver, "savedFiles");
        for (File file : saved) {
            // Pulls the size out of the parentheses: "x (0.24 MiB).flv" gives 0.24, and it is
            // checked against 0.25 × 1.15 = 0.2875.
            double mib = Double.parseDouble(file.getName().replaceAll(".*\\((.*) MiB\\)\\.flv", "$1"));
            assertTrue(file.isFile() && mib <= 0.25 * 1.15, file.getName());
        }
    }

    @Test
    void predefLoopStopsWhenTheScanClimbsBackToTheLastBitrate() throws Exception {
        ((JTextField) Gui.field(flv, "targetSizeField")).setText("0");
        make("Made FLV using predef");
        // Every bitrate below the last try's 1000 was tried before, and the FLV is far too big.
        List<Integer> tried = (List<Integer>) Gui.field(flv, "triedBitrates");
        // Fills in every positive bitrate below 1000.
        for (int kbps = 999; kbps > 0; kbps--) {
            tried.add(kbps);
        }
        ((JTextField) Gui.field(flv, "targetSizeField")).setText("0.01");
        // Calls the panel's finish handler directly with the code 7030, so the loop's next
        // decision runs on the filled list.
        flv.onProcessFinished(7030);
        assertTrue(status().startsWith("Finished making FLV files: Reached threshold! FLVs created: 1."), status());
    }

    @Test
    void audioBitrateListOpensScrolledToTheBottom() throws Exception {
        JComboBox<?> box = (JComboBox<?>) Gui.field(flv, "audioBitrateBox");
        Gui.onEdt(box::showPopup);
        // An empty task flushes the events that showPopup queued, so the list is laid out before
        // the scroll bar is read.
        Gui.onEdt(() -> { });
        // Accessible child 0 of the combo box UI is its popup, and the popup's first component is
        // the scroll pane of the list.
        JScrollBar bar = ((JScrollPane) ((Container) box.getUI().getAccessibleChild(box, 0)).getComponent(0))
                .getVerticalScrollBar();
        // Value plus visible amount equals the maximum only when the bar is scrolled to the end.
        assertEquals(bar.getMaximum(), bar.getValue() + bar.getVisibleAmount());
    }

    @Test
    void twoPassesThenReuseThenSave() throws Exception {
        // Index 1 selects the two-pass mode.
        mode(1);
        make("Made FLV using two passes.");
        assertEquals(2, count(log(), "----- Generate MCF file ("));
        // ffprobe lists each stream's codec name, flv1 for the video and mp3 for the audio.
        String streams = Gui.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                "jalrodex_output.flv");
        assertTrue(streams.contains("flv1") && streams.contains("mp3"), streams);
        assertTrue((int) Gui.field(flv, "videoSize") > 0 && (int) Gui.field(flv, "audioSize") > 0);

        Gui.click(Gui.button(flv, javax.swing.JCheckBox.class, "Reuse previous config"));
        make("Made FLV using two passes.");
        // With reuse on, no new MCF file is generated, but two more two-pass runs are logged, for
        // four in all.
        assertEquals(2, count(log(), "----- Generate MCF file ("));
        assertEquals(4, count(log(), "----- Make FLV (two passes, "));

        Gui.click(Gui.button(flv, JButton.class, "--  Save  --"));
        String name = flv.flvSaver.getLastFileName();
        assertTrue(name.matches("jalrodex_save_\\d{4} \\(.* MiB\\)\\.flv"), name);
        assertEquals("FLV saved as \"" + name + "\".", status());
        // Saving renames the output file to the saved name, so jalrodex_output.flv no longer
        // exists.
        assertTrue(new File(name).isFile() && !new File("jalrodex_output.flv").exists());
        List<JButton> buttons = savedButtons();
        assertEquals(1, buttons.size());
        // The saved file's button hands the file to the fake desktop opener, which logs its path.
        Gui.click(buttons.get(0));
        Gui.waitOpened(new File(name));
    }

    @Test
    void singlePassWithAndWithoutMcf() throws Exception {
        // Index 2 selects the single-pass mode.
        mode(2);
        make("Made FLV using a single pass.");
        assertTrue(log().contains("compdata=jalrodex_singlepass.mcf"));
        // Clicking the checkbox switches the compressor data from the single-pass MCF file to
        // "dialog".
        Gui.click(Gui.button(flv, javax.swing.JCheckBox.class, "Use compressor data file (.mcf)"));
        make("Made FLV using a single pass.");
        assertTrue(log().contains("compdata=dialog"));
    }
}
