/*
 * Builds one of two windows depending on the constructor. The titled constructor hosts a
 * FileSelectPanel, ends the application when closed, and wraps the frame's current focus traversal
 * policy in a ComponentFocusPolicy. The no-argument constructor shows fixed instructions and an
 * ActionScript 3 snippet that turns on smoothing and deblocking for each Video among the children
 * of the stage's first child. That window is only disposed when closed.
 */
package jalrodex;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Frame used as the main application window and as the ActionScript 3 tip
 * window.
 *
 */
public class HelpFrame extends JFrame {

    public HelpFrame(final String title) {
        this.setTitle(title);
        setSize(1150, 660);
        setLocationRelativeTo(null);
        // Closing this window ends the whole JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        getContentPane().add(new FileSelectPanel());

        setVisible(true);

        // The existing policy is handed to ComponentFocusPolicy as its argument, after the panel
        // has been added and the frame shown.
        setFocusTraversalPolicy(new ComponentFocusPolicy(
                getFocusTraversalPolicy()));
    }

    public HelpFrame() {
        this.setTitle("ActionScript 3 Tip");
        setSize(750, 450);
        setLocationRelativeTo(null);
        // Closing this window releases only this frame; the rest of the application keeps running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        final Container rootPane = getContentPane();
        // Top inset 10 and 20 on the other sides; fill lets the scroll pane below take the
        // remaining space.
        rootPane.setLayout(new MigLayout("insets 10 20 20 20, fill"));

        // In HTML ordinary spaces collapse, so &#160; is used to indent each step, and &gt; writes
        // a literal >.
        final JLabel label1 = new JLabel("<html>If you are creating your .swf"
                + " file using a .fla you can use this script to make the"
                + " embedded FLV look better when scaled.<br>Note that this"
                + " isn't needed if you create your .swf using FLV Maker."
                + "<br><br>Inside your .fla project:<br><br>"
                + "&#160; &#160; &#160; + Make sure your 'File' &gt;"
                + " 'Publish Settings...' are using version 3 of ActionScript."
                + "<br>"
                + "&#160; &#160; &#160; + On the main timeline, select the"
                + " keyframe where you have your video embedded on the stage."
                + "<br>"
                + "&#160; &#160; &#160; + Go to 'Window' &gt; 'Actions' and"
                + " paste the script below to attach it to that keyframe."
                + "<br>"
                + "&#160; &#160; &#160; + Export the flash and notice that the"
                + " video now scales much nicer inside the .swf file when you"
                + " resize it."
                + "<br>"
                + "&#160; &#160; &#160; + You can right-click the flash and"
                + " set the quality to low to check how it would look if"
                + " smoothing and deblocking was off.</html>");
        rootPane.add(label1, "wrap,gapbottom 15");

        // Shown in an editable text area so the script can be selected and copied; it sets
        // smoothing to true and deblocking to 5 on every child whose qualified class name is
        // flash.media::Video.
        final JTextArea textArea = new JTextArea(
                "import flash.media.Video;\nimport"
                        + " flash.utils.getQualifiedClassName;\n"
                        + "var frame:DisplayObjectContainer ="
                        + " stage.getChildAt(0) as DisplayObjectContainer;"
                        + "\nfor (var i:int=0; i<frame.numChildren; i++) {"
                        + "\n\tvar disobj:DisplayObject = frame.getChildAt(i);"
                        + "\n\tif"
                        + " (getQualifiedClassName(disobj)==\"flash.media::Video\")"
                        + " {\n\t\t(disobj as Video).smoothing = true;\n"
                        + "\t\t(disobj as Video).deblocking = 5;\n\t}\n}");
        final JScrollPane scrolledTextArea = new JScrollPane(textArea);
        // Together with the layout's fill, the 100% sizes stretch the script area over all space
        // left under the label.
        rootPane.add(scrolledTextArea, "height 100%, width 100%");

        setVisible(true);
    }
}
