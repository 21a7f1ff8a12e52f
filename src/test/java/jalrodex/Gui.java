package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helpers: media made with ffmpeg, waits, component look-ups, clicks and file dialogs.
 */
final class Gui {

    /** Where the fake desktop opener (../test-bin/xdg-open, on the tests' PATH) logs its argument. */
    static final File OPENED = new File("opened.txt").getAbsoluteFile();

    static {
        // Runs once, on Gui's first use, so the opener exists before any test can ask for an open.
        try {
            File bin = new File("../test-bin");
            bin.mkdirs();
            File opener = new File(bin, "xdg-open");
            // The absolute path is embedded in single quotes, so the script logs to one file
            // whatever directory it runs from.
            Files.writeString(opener.toPath(), "#!/bin/sh\necho \"$1\" >> '" + OPENED + "'\n");
            // The shell only finds and runs the opener if it is executable.
            opener.setExecutable(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Gui() {
    }

    /** A noisy test movie (H.264 and PCM in AVI, or the given ffmpeg codec arguments). */
    static File movie(String name, String size, int seconds, String... codecs) throws Exception {
        File file = new File("media", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + size + ":rate=25,noise=alls=40:allf=t", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100", "-t", String.valueOf(seconds)));
        // Given codec arguments replace the H.264 and PCM defaults entirely.
        cmd.addAll(codecs.length > 0 ? List.of(codecs)
                : List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "pcm_s16le"));
        cmd.add(file.getPath());
        run(cmd.toArray(new String[0]));
        return file;
    }

    /** Runs a command and returns its standard output; fails the test on a non-zero exit. */
    static String run(String... cmd) throws Exception {
        // stderr is merged in, so the failure message shows the tool's errors, and the returned
        // text includes them too.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read fully before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    /** Stream types of a media file, e.g. "video,audio". */
    static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath())
                .trim().replace("\n", ",");
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getPath()).trim());
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
        // The long multiply keeps large second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is always checked at least once, and only a check made after the
            // deadline fails.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
        // Once the condition holds, pending Swing events finish before the caller asserts.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits until the fake desktop opener has been asked to open the file. */
    static void waitOpened(File file) throws Exception {
        waitFor("the opener on " + file, 10, () -> {
            try {
                return OPENED.isFile() && Files.readAllLines(OPENED.toPath()).contains(file.getAbsolutePath());
            } catch (java.io.IOException e) {
                // A read failure, such as the file being written, counts as not opened yet.
                return false;
            }
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Depth-first in component order, root excluded; tests index the result by position, so the
     * order matters.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The first button whose text or action command is the given one. */
    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        for (T b : all(root, type)) {
            // Matching the action command finds buttons by command, such as "MAKE_FLV" or "play0".
            if (text.equals(b.getText()) || text.equals(b.getActionCommand())) {
                return b;
            }
        }
        throw new AssertionError("No button \"" + text + "\"");
    }

    static void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
    }

    /** Clicks a button that opens a file dialog, and chooses file in that dialog. */
    static void clickAndChoose(AbstractButton button, File file) throws Exception {
        // invokeLater, because doClick blocks inside the modal dialog and invokeAndWait would
        // never return.
        SwingUtilities.invokeLater(button::doClick);
        waitFor("a file dialog", 10, () -> chooser() != null);
        JFileChooser chooser = chooser();
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The rest of the click's handler runs before this.
        onEdt(() -> { });
    }

    /**
     * Searches only showing dialogs; null when none holds a chooser yet.
     */
    private static JFileChooser chooser() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                List<JFileChooser> choosers = all(((JDialog) w).getContentPane(), JFileChooser.class);
                if (!choosers.isEmpty()) {
                    return choosers.get(0);
                }
            }
        }
        return null;
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only the owner's own class, never its superclasses.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
