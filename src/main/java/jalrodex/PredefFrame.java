/*
 * Opens a window that shows the /predef.png classpath image in a scroll pane, sized to the image
 * plus 50 pixels in each direction. If loading the image throws, the stack trace is printed and
 * the frame keeps its initial 100 by 100 size.
 */
package jalrodex;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A frame showing the predefined VP6 configuration image.
 *
 */
public final class PredefFrame extends JFrame {

    public PredefFrame() {
        this.setTitle("Predef VP6 Configuration");
        setSize(100, 100);

        try {
            final BufferedImage myPicture = ImageIO.read(getClass()
                    .getResourceAsStream("/predef.png"));
            this.getContentPane()
                    .add(new JScrollPane(new JLabel(new ImageIcon(myPicture))));
            setSize(myPicture.getWidth() + 50, myPicture.getHeight() + 50);
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        setLocationRelativeTo(null);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
    }
}
