/*
 * Shows a growing set of buttons, one per recording saved by renaming a file into the working
 * directory under a numbered, size-tagged name, and opens a saved file when its button is pressed.
 * The constructor scans that directory so numbering continues after earlier runs. addSavedFile
 * renames the file, records it in savedFiles and adds a button whose action command is its index
 * there, which actionPerformed uses to launch it. Layout refresh is deferred to
 * SavedFilesRevalidateTask on the Swing event thread.
 */
package jalrodex;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class SavedFilesPanel
extends JPanel implements ActionListener
{
    private static Insets buttonMargin = new Insets(2, 0, 2, 0);

    JPanel buttonPanel = null;
    private ArrayList savedFiles = null;
    private int buttonCount = 0;
    private int nextSaveNumber = 1;

    public SavedFilesPanel()
    {
        setLayout(new MigLayout("insets 0"));

        // The parent of a relative file's absolute path is the current working directory, which is
        // also where saved files are renamed to.
        File directory = new File("dummy").getAbsoluteFile().getParentFile();

        File[] contents = directory.listFiles();
        for (File file: contents)
        {
            if (file.getName().startsWith("jalrodex_save_"))
            {
                String rest = file.getName().substring("jalrodex_save_".length());
                // Only names shaped like "jalrodex_save_0007 (1.234 MiB).flv" are counted; the
                // number is the text before " (".
                if (rest.indexOf(" (") != -1)
                {
                    try
                    {
                        String number = rest.substring(0, rest.indexOf(" ("));
                        int savedNumber = Integer.parseInt(number);
                        // Keeps the highest number seen plus one: "0007 (1.234 MiB).flv" gives 7,
                        // so numbering continues at 8. Names whose number fails to parse are
                        // skipped.
                        if (savedNumber >= nextSaveNumber)
                            nextSaveNumber = savedNumber + 1;
                    }
                    catch (Exception shouldNotHappen) { }
                }
            }
        }
    }

    public final boolean addSavedFile(File file, int videoBytes, int audioBytes, int bitrate)
    {
        // Combined size in MiB rounded to three decimals: 1572864 bytes gives 1.5, shown as "1.5
        // MiB".
        String sizeText = String.valueOf(
            Math.round((videoBytes + audioBytes) / 1024.0 / 1024.0 * 1000.0) / 1000.0) + " MiB";

        StringBuilder numberText = new StringBuilder();
        long number = nextSaveNumber;
        // Zero-pads to four digits, so 7 becomes "0007" and 42 becomes "0042". From 1000 up the
        // number is used as is.
        if (number > 999)
            numberText.append(number);
        else if (number > 99)
            numberText.append("0").append(number);
        else if (number > 9)
            numberText.append("00").append(number);
        else // (number <= 9)
            numberText.append("000").append(number);

        StringBuilder newFlvNameBuilder = new StringBuilder();
        newFlvNameBuilder.append("jalrodex_save_")
            .append(numberText)
            .append(" (")
            .append(sizeText)
            .append(").flv");
        File saveFlvFile = new File(newFlvNameBuilder.toString());
        File flvFile = new File(file.getAbsolutePath());
        boolean renameResult = flvFile.renameTo(saveFlvFile);
        // On a failed rename nothing changes and false is returned, so the same number is tried
        // next time.
        if (renameResult)
        {
            nextSaveNumber += 1;

            // The separator and button area are created only on the first successful save, and the
            // button area wraps after 10 buttons.
            if (buttonPanel == null)
            {
                buttonPanel = new JPanel(new MigLayout("insets 0, fillx, wrap 10"));
                savedFiles = new ArrayList();

                add(new JSeparator(), "width 100%, wrap");
                add(buttonPanel);
            }

            JButton button = new JButton(sizeText);
            button.setMargin(buttonMargin);
            // The command is the button's index in savedFiles. It matches buttonCount because both
            // grow together only here.
            button.setActionCommand(String.valueOf(buttonCount));
            button.addActionListener(this);

            if (bitrate > 0)
                button.setToolTipText(
                    "<html>Open \"" + saveFlvFile.getName() + "\" (launches in external program).<br>" +
                    "Made with bitrate: " + bitrate + " kbps. " +
                    "Video stream: " + (Math.round(videoBytes / 1024.0 / 1024.0 * 1000.0) / 1000.0) + " MiB. " +
                    "Audio stream: " + (Math.round(audioBytes / 1024.0 / 1024.0 * 1000.0) / 1000.0) + " MiB.</html>");
            else
                button.setToolTipText(
                    "<html>Open \"" + saveFlvFile.getName() + "\" (launches in external program).<br>" +
                    "Video stream: " + (Math.round(videoBytes / 1024.0 / 1024.0 * 1000.0) / 1000.0) + " MiB. " +
                    "Audio stream: " + (Math.round(audioBytes / 1024.0 / 1024.0 * 1000.0) / 1000.0) + " MiB.</html>");

            buttonPanel.add(button, "width 75px!");

            savedFiles.add(saveFlvFile);
            buttonCount += 1;

            SwingUtilities.invokeLater(new SavedFilesRevalidateTask(this));

            return true;
        }

        return false;
    }

    public final void actionPerformed(ActionEvent e)
    {
        int index = Integer.parseInt(e.getActionCommand());
        try
        {
            // Passes the quoted path to the Windows command interpreter, which opens it with the
            // program associated with its type. Launch errors are ignored.
            Runtime.getRuntime().exec("cmd /c \"" +
                ((File) savedFiles.get(index)).getAbsolutePath() + "\"");
        }
        catch (IOException shouldNotHappen) { }
    }

    /**
     * Valid only after at least one successful addSavedFile, because before that savedFiles is
     * null.
     */
    public final String getLastFileName()
    {
        return ((File) savedFiles.get(buttonCount - 1)).getName();
    }
}
