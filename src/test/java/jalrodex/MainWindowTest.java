/*
 * Checks the main window's input stage through the real Swing components: selecting a movie, the
 * cut fields, creating or discarding the halfway AVI file, raw cut, skip and revert, opening the
 * file, crop and scale, and the remembered folder. The HalfwayPanel's PlusMinusFields are reached
 * by position. Fields 0 to 6 show the input's info, and the later fields are the output settings.
 * The static helpers select, fields, type and status are also used by FlvMakingTest, and each of
 * them works only after a movie has been selected.
 */
package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainWindowTest {

    /**
     * Each test method gets a fresh window, which close disposes of.
     */
    private final HelpFrame window = new HelpFrame("JalroDex");
    private final FileSelectPanel files = Gui.all(window.getContentPane(), FileSelectPanel.class).get(0);

    @AfterEach
    void close() {
        window.dispose();
    }

    /** Selects the movie as the program does and waits for the HalfwayPanel. */
    static HalfwayPanel select(FileSelectPanel files, File movie) throws Exception {
        // Calls selectFile directly rather than through the file dialog, then waits up to 30 s for
        // the movie's info to build a HalfwayPanel.
        files.selectFile(movie);
        Gui.waitFor("the movie's info", 30, () -> !Gui.all(files, HalfwayPanel.class).isEmpty());
        return Gui.all(files, HalfwayPanel.class).get(0);
    }

    static List<PlusMinusField> fields(HalfwayPanel halfway) {
        // The list follows the component tree's order, which is the order the field indexes in
        // these tests rely on.
        return Gui.all(halfway, PlusMinusField.class);
    }

    /** Types text into a field and presses ENTER. */
    static void type(PlusMinusField field, String text) throws Exception {
        // Setting the text and posting the field's action event both run on the event thread, the
        // same as a user typing and pressing ENTER.
        Gui.onEdt(() -> {
            field.setDisplayText(text);
            Gui.all(field, JTextField.class).get(0).postActionEvent();
        });
    }

    /** The status line under the movie's info. */
    static String status(FileSelectPanel files) {
        List<MediaInfoPanel> info = Gui.all(files, MediaInfoPanel.class);
        // Returns "" before any movie info panel exists.
        return info.isEmpty() ? "" : ((JLabel) Gui.field(info.get(0), "statusLabel")).getText();
    }

    @Test
    void createsTheHalfwayAviInTwoPartsAndDiscardsIt() throws Exception {
        HalfwayPanel halfway = select(files, Gui.movie("cut.avi", "320x240", 6));
        List<PlusMinusField> fields = fields(halfway);
        type(fields.get(7), "00:00:01.000");
        type(fields.get(8), "00:00:04.000");
        // From start 1 s to end 4 s at the input's 25 fps: 3 × 25 = 75 frames.
        assertEquals("75", fields.get(11).getDisplayText());
        Gui.click(Gui.button(halfway, JButton.class, "Create the halfway AVI file"));
        // Read right after the click returns, before the background work finishes.
        assertEquals("Creating halfway AVI file (part 1/2)...", status(files));
        Gui.waitFor("the halfway AVI", 60, () -> status(files).startsWith("Done creating halfway AVI file"));
        File halfwayFile = new File("jalrodex_halfway.avi");
        // The halfway file spans the 3 s between start and end, within 0.1 s.
        assertEquals(3.0, Gui.duration(halfwayFile), 0.1);
        // The temporary part file must be gone once the halfway file is done.
        assertTrue(!new File("jalrodex_halfway_temp.avi").exists());
        Gui.waitFor("the preview", 10, () -> !Gui.all(halfway, JalroDexPanel.class).isEmpty());

        Gui.click(Gui.button(halfway, JButton.class, "Discard"));
        Gui.waitFor("the preview to go", 10, () -> Gui.all(halfway, JalroDexPanel.class).isEmpty());
        assertEquals("Discarded halfway AVI file.", status(files));
        // After discarding, the start field can be edited again.
        assertTrue(fields.get(7).isEditable());
    }

    @Test
    void rawCutBecomesTheNewInput() throws Exception {
        HalfwayPanel halfway = select(files, Gui.movie("raw.avi", "320x240", 6));
        type(fields(halfway).get(8), "00:00:02.500");
        Gui.click(Gui.button(halfway, JCheckBox.class, "Raw Cut"));
        Gui.click(Gui.button(halfway, JButton.class, "Create the halfway AVI file"));
        // The raw cut takes the place of the input, and its HalfwayPanel is read again below.
        Gui.waitFor("the raw cut as input", 60, () -> status(files).startsWith("Raw cut created (took "));
        HalfwayPanel rawCut = Gui.all(files, HalfwayPanel.class).get(0);
        // Asserts a 5.5 s raw cut from the 6 s input.
        assertEquals(5.5, Gui.duration(new File("jalrodex_rawcut.avi")), 0.1);
        assertTrue(fields(rawCut).get(1).getDisplayText().startsWith("00:00:05.5"));
        // The Raw Cut box is disabled on the new input.
        assertTrue(!Gui.button(rawCut, JCheckBox.class, "Raw Cut").isEnabled());
    }

    @Test
    void skipUsesTheInputAndRevertGoesBack() throws Exception {
        HalfwayPanel halfway = select(files, Gui.movie("skip.avi", "320x240", 3));
        Gui.click(Gui.button(halfway, JButton.class, "skip"));
        assertEquals("Skipping creation of halfway AVI file.", status(files));
        Gui.waitFor("the preview", 10, () -> !Gui.all(halfway, JalroDexPanel.class).isEmpty());
        // The start field is locked while the preview is shown.
        assertTrue(!fields(halfway).get(7).isEditable());

        Gui.click(Gui.button(halfway, JButton.class, "Revert"));
        Gui.waitFor("the preview to go", 10, () -> Gui.all(halfway, JalroDexPanel.class).isEmpty());
        assertEquals("Reverted back to the halfway AVI file setup/creation stage.", status(files));
        // The look-up throws if the create button is missing, so the call on its own checks that
        // the setup stage is back.
        Gui.button(halfway, JButton.class, "Create the halfway AVI file");
    }

    @Test
    void openRunsTheShellWithTheFile() throws Exception {
        // The space in the name checks that the path reaches the opener as one argument.
        File movie = Gui.movie("open me.avi", "320x240", 2);
        select(files, movie);
        Gui.click(Gui.button(files, JButton.class, "open"));
        Gui.waitOpened(movie);
    }

    @Test
    void outputFieldsFollowTheCutRules() throws Exception {
        HalfwayPanel halfway = select(files, Gui.movie("rules.avi", "320x240", 6));
        List<PlusMinusField> f = fields(halfway);
        // An end past the input is clamped to it; frames follow duration and fps.
        type(f.get(8), "00:09:00");
        assertEquals("00:00:06.000", f.get(8).getDisplayText());
        // 6 s at 10 fps gives 60 frames.
        type(f.get(12), "10");
        assertEquals("60", f.get(11).getDisplayText());
        // Typed frames give the duration and the end.
        type(f.get(11), "25");
        assertEquals("00:00:02.500", f.get(13).getDisplayText());
        assertEquals("00:00:02.500", f.get(8).getDisplayText());
        // A start past the end zeroes frames and duration, and nothing is created.
        type(f.get(7), "00:00:03.000");
        assertEquals("0", f.get(11).getDisplayText());
        assertEquals("00:00:00.000", f.get(13).getDisplayText());
        Gui.click(Gui.button(halfway, JButton.class, "Create the halfway AVI file"));
        // The status is unchanged, which shows the click created nothing.
        assertEquals("Done reading file info.", status(files));
        // An end typed past the start gives the duration back; one before the start zeroes it.
        type(f.get(8), "00:00:04.000");
        // End 4 s minus start 3 s is 1 s, and 1 s × 10 fps gives 10 frames.
        assertEquals("00:00:01.000", f.get(13).getDisplayText());
        assertEquals("10", f.get(11).getDisplayText());
        // An end of 2 s comes before the 3 s start.
        type(f.get(8), "00:00:02.000");
        assertEquals("0", f.get(11).getDisplayText());
        assertEquals("00:00:00.000", f.get(13).getDisplayText());
        // Holding + on the start steps it by one input frame (40 ms) at a time.
        type(f.get(7), "00:00:01.000");
        // The second button inside field 7 is its plus button.
        javax.swing.ButtonModel plus = Gui.all(f.get(7), JButton.class).get(1).getModel();
        Gui.onEdt(() -> {
            // Arming and pressing the model acts as holding the button down.
            plus.setArmed(true);
            plus.setPressed(true);
        });
        Gui.waitFor("a step", 5, () -> !f.get(7).getDisplayText().equals("00:00:01.000"));
        // Released right after the first step is seen.
        Gui.onEdt(() -> plus.setPressed(false));
        // One step is 40 ms, a single frame of the 25 fps input.
        assertEquals("00:00:01.040", f.get(7).getDisplayText());
    }

    @Test
    void cropAndScaleSolveSizesNotDivisibleBy16() throws Exception {
        // Neither 328 nor 248 divides by 16.
        HalfwayPanel halfway = select(files, Gui.movie("odd.avi", "328x248", 2));
        List<PlusMinusField> f = fields(halfway);
        assertEquals("320", f.get(9).getDisplayText());
        // The input width field and the output width field both show a warning for the odd size.
        assertTrue(f.get(2).isWarningShown() && f.get(9).isWarningShown());

        // "scaleButton" is matched by its action command.
        Gui.click(Gui.button(halfway, JButton.class, "scaleButton"));
        assertTrue(status(files).startsWith("Solved output width/height problem by scaling"), status(files));
        assertTrue(!f.get(9).isWarningShown() && !f.get(10).isWarningShown());
        assertEquals(0, Integer.parseInt(f.get(9).getDisplayText()) % 16);

        type(f.get(18), "1.0");
        type(f.get(19), "1.0");
        Gui.click(Gui.button(halfway, JButton.class, "cropButton"));
        // Both zero-valued old margins are reported in the status.
        assertEquals("Solved all width problems by cropping (old values: L=0 R=0). "
                + "Solved all height problems by cropping (old values: T=0 B=0).", status(files));
        // Cropping 4 pixels from each side gives 328 − 8 = 320 and 248 − 8 = 240, both multiples
        // of 16.
        assertEquals(List.of("4", "4", "4", "4", "320", "240"), List.of(f.get(14).getDisplayText(),
                f.get(15).getDisplayText(), f.get(16).getDisplayText(), f.get(17).getDisplayText(),
                f.get(9).getDisplayText(), f.get(10).getDisplayText()));

        type(f.get(16), "0");
        type(f.get(17), "0");
        // With the divisor set to 8, a width of 328 is accepted: 328 % 8 = 0, though 328 % 16 = 8.
        Gui.click(Gui.button(halfway, JRadioButton.class, "8 (maybe decent)"));
        assertEquals("328", f.get(9).getDisplayText());
        assertTrue(!f.get(9).isWarningShown());
    }

    @Test
    void readsMovieInfoAndRemembersTheFolder() throws Exception {
        File movie = Gui.movie("info.avi", "320x240", 6);
        // Goes through the real file dialog, which also stores the chosen folder.
        Gui.clickAndChoose(Gui.button(files, JButton.class, "Select input movie file..."), movie);
        Gui.waitFor("the movie's info", 30, () -> !Gui.all(files, HalfwayPanel.class).isEmpty());
        List<PlusMinusField> fields = fields(Gui.all(files, HalfwayPanel.class).get(0));
        String[] input = new String[7];
        for (int i = 0; i < 7; i++) {
            input[i] = fields.get(i).getDisplayText();
        }
        // Fields 0 to 6 hold the input's info for the 6 s, 25 fps movie of 150 frames.
        assertEquals(List.of("00:00:00.000", "00:00:06.000", "320", "240", "150", "25.0", "00:00:06.000"), List.of(input));
        // selectpath.ini holds the chosen movie's folder.
        assertEquals(movie.getParent(), Files.readString(new File("selectpath.ini").toPath()));
    }
}
