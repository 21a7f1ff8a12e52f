/*
 * Starts the program through main and opens the FLV panel's helper windows, finding each window by
 * its title among the frames being shown.
 */
package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class StartTest {

    /**
     * Waits up to 10 s for a frame with the title to be showing, then returns the first such
     * frame.
     */
    static JFrame frame(String title) throws Exception {
        Gui.waitFor("window " + title, 10, () -> Arrays.stream(Frame.getFrames())
                .anyMatch(f -> f.isShowing() && title.equals(f.getTitle())));
        return (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && title.equals(f.getTitle())).findFirst().orElseThrow();
    }

    @Test
    void startOpensTheMainWindowAndItsToolkit() throws Exception {
        JalroDex.main(new String[0]);
        JFrame main = frame("JalroDex");
        Gui.button(main.getContentPane(), JButton.class, "Select input movie file...");
        // The "T" button opens the Toolkit window.
        Gui.click(Gui.button(main.getContentPane(), JButton.class, "T"));
        frame("Toolkit").dispose();
        main.dispose();
    }

    @Test
    void inspectAndTipButtonsOpenTheirWindows() throws Exception {
        // The panel is built on its own, outside any window, with a file that does not exist.
        JalroDexPanel panel = new JalroDexPanel(new File("none.avi"), true, new JTextArea(), new JLabel());

        Gui.click(Gui.button(panel, JButton.class, "inspect"));
        JFrame predef = frame("Predef VP6 Configuration");
        JLabel picture = Gui.all(predef.getContentPane(), JLabel.class).get(0);
        // The window is 50 pixels wider than its picture.
        assertEquals(picture.getIcon().getIconWidth() + 50, predef.getWidth());
        predef.dispose();

        Gui.click(Gui.button(panel, JButton.class, "[ActionScript 3 Tip]"));
        JFrame tip = frame("ActionScript 3 Tip");
        String script = Gui.all(tip.getContentPane(), JTextArea.class).get(0).getText();
        // The tip window shows ActionScript that turns on video smoothing.
        assertTrue(script.contains("(disobj as Video).smoothing = true;"), script);
        tip.dispose();
    }
}
