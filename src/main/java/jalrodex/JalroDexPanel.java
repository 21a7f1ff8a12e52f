package jalrodex;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.video.VideoFrame;

import it.sauronsoftware.jave.AudioAttributes;
import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.EncodingAttributes;
import it.sauronsoftware.jave.VideoAttributes;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.embed.swing.JFXPanel;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import javax.accessibility.Accessible;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * This panel handles the complete options menu of the FLV maker. It also handles all the FLV creation and loops the creation if needed to
 * get close to the target size. It contains the predefined, two pass and single pass modes.
 * 
 */
public final class JalroDexPanel extends JComponent implements ProcessCallback, ActionListener, FocusListener, PopupMenuListener {

    private JTextArea logArea;
    private JLabel statusLabel;
    private JButton openButton = new JButton();
    private JComboBox modeSelector = new JComboBox(new String[] {
            "Predefined Configuration", "Advanced - Two Passes", // 1
            "Advanced - Single Pass", // 2
    });

    /**
     * Non-null while an external process is running, or while the next step is about to start.
     */
    private ProcessRunner currentTask = null;
    private File inputFile;
    /**
     * This is emptied and filled again for the selected mode each time the dropdown changes.
     */
    JPanel predefPanel = new JPanel(new MigLayout("insets 0")); // This gets rebuilt on change
    JPanel mainPanel = new JPanel(new MigLayout("insets 0")); // All other components go to this panel
    JPanel resultPanel = new JPanel(new MigLayout("insets 0"));

    // Options
    private int bitrate = 1000;
    private double targetSize = 9.9;
    private int threshold = 10;
    private JTextField bitrateField = new JTextField("" + bitrate);
    private JTextField targetSizeField = new JTextField("" + targetSize);
    private JTextField thresholdField = new JTextField("" + threshold);
    private JButton inspectButton = new JButton();

    // MP3 Options
    private JComboBox audioBitrateBox = new JComboBox(new String[] {
            "8 kbps", "16 kbps", "18 kbps", "20 kbps", "24 kbps", "32 kbps", "40 kbps", "48 kbps", "56 kbps", "64 kbps", "80 kbps",
            "96 kbps", "112 kbps", "128 kbps", "160 kbps", "192 kbps", "224 kbps", "256 kbps", "320 kbps", });
    /**
     * These are picked by the audio bitrate index: up to 20 kbps uses 11025, 24 to 40 kbps uses
     * 22050, and 48 kbps and up uses 44100.
     */
    private String[] audioSampleRates = new String[] { "11025", "11025", "11025", "11025", "22050", "22050", "22050", "44100", "44100",
            "44100", "44100", "44100", "44100", "44100", "44100", "44100", "44100", "44100", "44100", };
    /**
     * Up to 80 kbps is mono, and 96 kbps and up is stereo, matched by index with audioBitrateBox.
     */
    private String[] audioChannels = new String[] { "mono", "mono", "mono", "mono", "mono", "mono", "mono", "mono", "mono", "mono",
            "mono", "stereo", "stereo", "stereo", "stereo", "stereo", "stereo", "stereo", "stereo", };
    JPanel mp3Panel = new JPanel(new MigLayout("insets 0"));
    private JButton estimateButton = new JButton("Estimate audio sizes");

    // FLV Creation
    private String makeButtonText = "Make FLV";
    private JButton makeFlvButton = new JButton(makeButtonText);
    /**
     * These are in the order the estimate chain writes them: 160, 128, 112, then 80, 64 and 56 in
     * mono. The play button index points into this array.
     */
    private File[] audioDumpFiles = new File[] { new File("jalrodex_audiodump_160.mp3"), new File("jalrodex_audiodump_128.mp3"),
            new File("jalrodex_audiodump_112.mp3"), new File("jalrodex_audiodump_80mono.mp3"), new File("jalrodex_audiodump_64mono.mp3"),
            new File("jalrodex_audiodump_56mono.mp3"), };
    private MediaPlayer[] mediaPlayers = null;
    private Duration seekStep = null;
    private int playingIndex = -1;
    private long lastPlayClick = 0;
    private File outputFlv = new File("jalrodex_output.flv");
    private File tempSwf = new File("jalrodex_output_temp.swf");
    private File tempMp3 = new File("jalrodex_output_temp.mp3");
    private JCheckBox compressorDataCheck = new JCheckBox("Use compressor data file (.mcf)");
    private File singlePassMcf = new File("jalrodex_singlepass.mcf");
    private File firstPassMcf = new File("jalrodex_firstpass.mcf");
    private File secondPassMcf = new File("jalrodex_secondpass.mcf");

    // FLV saving
    private JButton saveButton = new JButton("--  Save  --");
    SavedFilesPanel flvSaver = new SavedFilesPanel();

    // Last sizes to avoid rechecking again when FLV is made without audio change
    private int audioSize;
    private String audioKey = "";
    private int videoSize;

    // Pass 1 and 2
    private JLabel passInstructionLabel = new JLabel();
    private JCheckBox reuseConfigCheck = new JCheckBox("Reuse previous config");

    // Auto-loop
    private int sameResultCount;
    /**
     * This is the lowest bitrate that gave a FLV over the accepted size, and 0 means none yet.
     */
    private int tooBigBitrate;
    private double toleranceFactor;
    private int savedCount;
    private int closeEnoughCount;
    private int tryCount;
    private long startTime;

    // Other
    private JButton tipButton = new JButton("[ActionScript 3 Tip]");
    /**
     * Each bitrate tried in this auto-loop run. It is cleared when a run starts and used to avoid
     * repeats.
     */
    private ArrayList triedBitrates = new ArrayList();
    private JLabel audioInfoLabel = new JLabel();

    /**
     * Create the panel.
     * 
     * @param inputMovie The file to encode from.
     * @param inputIsOriginal Whether the file is the original input (otherwise it's the halfway AVI).
     * @param log The JtextArea instance to log things to.
     * @param statusLabel A reference to the status text on the bottom.
     */
    public JalroDexPanel(File inputMovie, boolean inputIsOriginal, JTextArea log, JLabel statusLabel) {

        logArea = log;
        this.statusLabel = statusLabel;
        // Remember the file
        inputFile = inputMovie;

        // Open button
        openButton.setToolTipText("Open " + (inputIsOriginal ? "input" : "halfway AVI") + " file (launches in external program).");
        openButton.setActionCommand("open");
        openButton.addActionListener(this);

        // Mode selector
        modeSelector.setSelectedIndex(0);
        modeSelector.setActionCommand("dropdown");
        modeSelector.addActionListener(this);
        modeSelector.setEditable(false);

        // Options
        bitrateField.setToolTipText("<html>The bitrate to encode the visuals at. Higher means prettier but increases the file size.<br><br>Note: Will automatically change during FLV creation unless the target size is set to zero.</html>");
        targetSizeField.setToolTipText("<html>The target size of the video and audio stream put together inside the FLV file.<br><br>The program will automatically recreate the FLV file several times by changing the bitrate until<br>a FLV that is close to your specified size is found. The video bitrate that you specify will be<br>used as starting point and is changed repeatedly.<br><br>Set to 0 to disable this and only make one FLV at your exact specified bitrate.<br><br>Notice that the FLV file itself will probably be larger than the two streams inside it. Checking the<br>FLV file size is not a reliable way of knowing how much space an embedded FLV will take inside a<br>.swf file. Remember that the .swf file itself will also need some bytes in addition to the FLV data.</html>");
        thresholdField.setToolTipText("<html>Will give up creating new FLV files if the differance between the previsouly<br>tried bitrate and the soon-to-be-tried bitrate isn't more than this number.<br><br>Set this to 50 if you don't care if the video stream isn't that close to your<br>specified value, set this to 1 if you want it to be super close.</html>");

        bitrateField.setName("bitrate");
        bitrateField.addActionListener(this);
        bitrateField.addFocusListener(this);
        targetSizeField.setName("targetSize");
        targetSizeField.addActionListener(this);
        targetSizeField.addFocusListener(this);
        thresholdField.setName("threshold");
        thresholdField.addActionListener(this);
        thresholdField.addFocusListener(this);

        audioBitrateBox.addActionListener(this);
        audioBitrateBox.addFocusListener(this);
        audioBitrateBox.addPopupMenuListener(this);

        inspectButton.setActionCommand("inspect");
        inspectButton.addActionListener(this);
        inspectButton
                .setToolTipText("<html>Inspect the VP6 settings that I used to create the predef. It uses two passes.<br><br>The first row are the settings of the first pass. Notice that only 'mode' changes<br>in the second pass. The third 'settings' tab was never touched in either pass.</html>");

        // Build file/input panel
        JPanel buttonRow = new JPanel(new MigLayout("insets 0"));
        buttonRow.add(openButton, "width 25!, height 25!");
        buttonRow.add(new JLabel("<html><b>&#160;<font color=\"#000099\">" + (inputIsOriginal ? "Input" : "Halfway AVI")
                + " file is ready!</font></b>&#160; (" + (Math.round((inputMovie.length() / 1024d / 1024d) * 100d) / 100d)
                + " MiB)</html>"), "wrap");

        // Panel for the inspect button
        JPanel inspectRow = new JPanel(new MigLayout("insets 0"));
        inspectRow.add(inspectButton, "width 12!, height 12!");
        inspectRow.add(modeSelector, "width 100%");

        // Add components to the main panel
        mainPanel.add(buttonRow, "width 250px!, span 2, wrap"); // Open button & input file info
        mainPanel.add(inspectRow, "width 250px!, span 2, wrap"); // Inspect button & mode selector
        mainPanel.add(this.predefPanel, "span 2, width 250px!, wrap"); // Main settings

        // Audio info
        audioBitrateBox
                .setToolTipText("<html>This will determine the quality of the FLV audio. Remember that the fewer bytes you spend<br>on audio the more bytes you can spend on the visuals! My recommendations:<br><br>+ 64 kbps for good audio quality yet also more room for additional visual quality.<br>+ 96 kbps if the audio actually needs stereo. Can you hear the difference between L/R?<br>+ 128 kbps if the audio is more important than the visuals in this video.<br>+ 192 kbps only if you intend to import and embed this .flv into a .fla project.<br><br><i>The final audio quality of a .flv that is imported into a .fla project is set upon export,<br>determined by your project's publish settings. Therefore it's then smart to use high audio<br>bitrate inside the FLV so that quality is not lost when it's re-encoded. However, if you<br>create the .swf using this program (via the Toolkit) the actual mp3 audio stream stored<br>inside the .flv file is used and no re-encoding takes place.</i></html>");
        // Index 11 is 96 kbps in audioBitrateBox.
        audioBitrateBox.setSelectedIndex(11); // 96 kbps default
        JPanel audioInfoPanel = new JPanel(new MigLayout("insets 0"));
        audioInfoPanel.add(audioBitrateBox, "width 80!");
        audioInfoPanel.add(audioInfoLabel);
        mainPanel.add(createRightLabel("Audio CBR:"), "width 70!");
        mainPanel.add(audioInfoPanel, "wrap");

        // MP3 panel
        estimateButton.setActionCommand("estimate");
        estimateButton.addActionListener(this);
        estimateButton
                .setToolTipText("<html>Create six CBR MP3 files of the video's audio at the following kbps: 160, 128, 112, 80, 64, 56.<br><br>The MP3s at 80/64/56 kbps will be in mono because when you have bitrates lower than 112 it<br>sounds better if you have them in mono, especially if the audio contains music (the sample<br>frequency has to be lowered in flash at those bitrates unless mono is used).<br><br>The file sizes of these MP3s will be listed here, giving you a good way to determine what to set as<br>the 'target video size'. You can also listen to them for comparison and maybe discover that you<br>don't need that high bitrate for good sounding audio (meaning more bytes for the visuals).<br><br><i>Don't underestimate the power of mono 64 kbps audio!</i></html>");
        mp3Panel.add(estimateButton, "width 250!");
        mainPanel.add(mp3Panel, "span 2, wrap"); // Holds the estimate button, later replaced by the 6 MP3 rows

        // Make FLV button
        makeFlvButton.setActionCommand("MAKE_FLV");
        makeFlvButton.addActionListener(this);
        mainPanel.add(makeFlvButton, "span 2, width 250!, wrap");

        // Tip button
        tipButton.setActionCommand("tip");
        tipButton.addActionListener(this);
        tipButton
                .setToolTipText("<html>If you plan to embed the .flv file into your .swf file there's<br>a simple ActionScript that will improve visual quality a lot.<br><br>Click to view it.</html>");
        tipButton.setBorderPainted(false);
        tipButton.setFocusPainted(false);
        tipButton.setContentAreaFilled(false);
        mainPanel.add(tipButton, "span 2, width 250!");

        // Add component panels to main panel (sizing done by member component panels)
        setLayout(new MigLayout("insets 0"));
        add(mainPanel, "height 100%");
        add(resultPanel, "height 100%, width 100%");

        // Others
        compressorDataCheck.setSelected(true);
        compressorDataCheck
                .setToolTipText("<html>When using two passes two MCF files containing the VP6 configuration(s) must be<br>generated, however when only using one pass the MCF file is not necessary so<br>you can turn this off if you don't want to generate such a file for some reason.<br><br>The benefit of keeping it on though is that the program that generates the MCF<br>files (vfw2menc.exe) usually remembers your previous configuration.</html>");
        reuseConfigCheck.setSelected(false);
        reuseConfigCheck
                .setToolTipText("<html>Checked: If there are already two MCF files - don't open any VP6 configuration<br>window, just use the two already existing MCF files.</html>");
        reuseConfigCheck.addActionListener(this);
        saveButton.setActionCommand("save");
        saveButton.addActionListener(this);

        rebuildOptions();
    }

    /** Rebuild and revalidate the options panel. */
    private void rebuildOptions() {
        predefPanel.removeAll();

        if (modeSelector.getSelectedIndex() == 0) { // Simple predef
            // width 100% instead of growx in layout for these rows because growx messes up for some reason
            predefPanel.add(createRightLabel("Video bitrate: "), "width 70!");
            predefPanel.add(bitrateField, "width 100%");
            predefPanel.add(new JLabel("kbps"), "wrap");
            predefPanel.add(createRightLabel("Target size: "), "width 70!");
            predefPanel.add(targetSizeField, "width 100%");
            predefPanel.add(new JLabel("MiB"), "wrap");
            predefPanel.add(createRightLabel("Threshold: "), "width 70!");
            predefPanel.add(thresholdField, "width 100%");
            predefPanel.add(new JLabel("kbps"), "wrap");
        } else if (modeSelector.getSelectedIndex() == 1) { // 2-pass
            passInstructionLabel
                    .setText("<html>The VP6 Configuration window will appear twice.<br><br><b>You should select the following modes:</b><br>&#160; &#160; <b1>1)&#160; &#160; Two Pass - First Pass</b1><br>&#160; &#160; <b2>2)&#160; &#160; Two Pass - Second Pass - Best Quality</b2></html>"
                            .replace("<b1>", "").replace("</b1>", "").replace("<b2>", "").replace("</b2>", ""));
            predefPanel.add(passInstructionLabel, "wrap, gapbottom 5");
            predefPanel.add(reuseConfigCheck);
        } else if (modeSelector.getSelectedIndex() == 2) { // 1-pass
            predefPanel
                    .add(new JLabel(
                            "<html>The VP6 Configuration window will appear once.<br><br><b>You should select the following mode:</b><br>&#160; &#160; One Pass - Best Quality</html>"),
                            "wrap, gapbottom 5");
            predefPanel.add(compressorDataCheck);
        }

        // Revalidation is posted to the event queue, so the removed and added components are laid
        // out together afterwards.
        SwingUtilities.invokeLater(new PanelPairRevalidator(this));
    }

    /** Create a right aligned label. */
    private static JLabel createRightLabel(String text) {
        JLabel l = new JLabel(text);
        l.setHorizontalAlignment(SwingConstants.RIGHT);
        return l;
    }

    // //////////////////// General FFmpeg & GUI Stuff \\\\\\\\\\\\\\\\\\\\

    /** Is a ProcessRunner busy? */
    public final boolean hasTask() {
        if (currentTask != null)
            return true;
        return false;
    }

    /**
     * Handle all logic related to different actions triggered by the object's listeners. Reads the settings before it does its thing.
     * 
     * @param e Event information.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Read all settings on every event, better than waiting until they're needed since that can get complicated
        readSettings();
        // focusLost passes null, only to re-read and validate the fields.
        if (e == null) // Don't bother
            return;

        // Different actions
        if (e.getActionCommand().equals("open")) {
            try {
                Runtime.getRuntime().exec("cmd /c \"" + inputFile.getAbsolutePath() + "\"");
            } catch (IOException ex) {}

        } else if (e.getActionCommand().equals("dropdown")) {
            rebuildOptions();

        } else if (e.getActionCommand().equals("inspect")) {
            new PredefFrame();

        } else if (e.getActionCommand().equals("estimate")) {
            // The MP3 chain starts here. Each finish code from 100 to 500 starts the next file,
            // and 600 builds the rows.
            startMp3Encode(1, 160, false, 100);
            ((JButton) (e.getSource())).setEnabled(false);
            // The FLV button stays off until code 600, so the two encodes never share currentTask.
            makeFlvButton.setEnabled(false); // Don't make FLV until they're done
            // Initializes the JavaFX toolkit needed by the MediaPlayers
            new JFXPanel();

        } else if (e.getActionCommand().indexOf("play") == 0) {
            // Make new MediaPlayers if null
            if (mediaPlayers == null)
                mediaPlayers = new MediaPlayer[audioDumpFiles.length];

            // What index does this command refer to?
            int index = Integer.parseInt(e.getActionCommand().replace("play", ""));

            // Players are made lazily, one per MP3 file, on the first click of that file's play
            // button.
            if (mediaPlayers[index] == null) { // Not initialized
                mediaPlayers[index] = new MediaPlayer(new Media(audioDumpFiles[index].toURI().toString()));
                seekStep = new Duration(10000d); // 10 seconds
            }

            // Did we push the same button twice within 200 ms? Then it's stop
            if (playingIndex == index) {
                // A second click on the playing button within 200 ms stops it. A slower second
                // click seeks 10 seconds forward. lastPlayClick is 0 right after play starts, so
                // the first repeat click always seeks.
                if (lastPlayClick != 0 && (System.currentTimeMillis() - lastPlayClick) <= 200) {
                    mediaPlayers[playingIndex].stop();
                    playingIndex = -1;
                    statusLabel.setText("Stopped \"" + audioDumpFiles[index] + "\".");

                } else { // Same button clicked but not double clicked, seek
                    mediaPlayers[index].seek(mediaPlayers[index].currentTimeProperty().getValue().add(seekStep));
                    lastPlayClick = System.currentTimeMillis();
                }

                return;
            }

            // Stop another player
            if (playingIndex != -1)
                mediaPlayers[playingIndex].stop();

            // Start playing
            mediaPlayers[index].play();
            statusLabel.setText("Playing \"" + audioDumpFiles[index] + "\".");
            lastPlayClick = 0;
            playingIndex = index; // Remember for next time

        } else if (e.getActionCommand().equals("MAKE_FLV")) {
            // Abort?
            if (makeFlvButton.getText().equals("Abort")) {
                setRunning(false);
                readSettings();
                // The running process is stopped, so no finish callback for it moves the chain on.
                if (currentTask != null) {
                    currentTask.stopProcess();
                    currentTask = null;
                }
                makeFlvButton.setText(makeButtonText);
                statusLabel.setText("Aborted making the FLV file.");
                return;
            }

            setRunning(true);
            makeFlvButton.setText("Abort");

            // How to encode depends on the mode
            if (modeSelector.getSelectedIndex() == 0) { // Predef
                sameResultCount = 0;
                tooBigBitrate = 0;
                toleranceFactor = 2;
                savedCount = 0;
                closeEnoughCount = 0;
                tryCount = 0;
                startTime = System.currentTimeMillis();
                triedBitrates.clear();

                // Start a try
                startPredefTry();

            } else if (modeSelector.getSelectedIndex() == 1) { // 2-pass
                // If they wanted to use existing files then make sure those exist
                if (reuseConfigCheck.isSelected()) {
                    // Reuse needs both MCF files. If either is missing, this falls back to running
                    // the dialogs.
                    if (!firstPassMcf.isFile() || !secondPassMcf.isFile()) {
                        reuseConfigCheck.setSelected(false); // Reset
                        readSettings(); // Decode everything
                    }
                }

                // Is reuse mode enabled?
                if (reuseConfigCheck.isSelected()) {
                    // Instantly call onProcessFinished to perform the next step correctly
                    onProcessFinished(8010);
                    return;
                }

                // Start pass one
                statusLabel.setText("Making the FLV using two passes (generate first MCF file)...");
                passInstructionLabel
                        .setText("<html>The VP6 Configuration window will appear twice.<br><br><b>You should select the following modes:</b><br>&#160; &#160; <b1>1)&#160; &#160; Two Pass - First Pass</b1><br>&#160; &#160; <b2>2)&#160; &#160; Two Pass - Second Pass - Best Quality</b2></html>"
                                .replace("<b1>", "<b><font color=\"#0066aa\">").replace("</b1>", "</font></b>")
                                .replace("<b2>", "").replace("</b2>", ""));
                // The finish codes pick the next step in onProcessFinished. The 8000 range is the
                // two-pass chain.
                currentTask = new ProcessRunner("Generate MCF file (first pass)", "vfw2menc\t-f\tVP62\t-d\tvp6vfw.dll\t-s\t"
                        + firstPassMcf.getName(), logArea, this, 8000);

            } else if (modeSelector.getSelectedIndex() == 2) { // 1-pass

                // Check if we should generate a MCF file
                if (compressorDataCheck.isSelected()) {
                    // Open configuration panel
                    statusLabel.setText("Making the FLV using a single pass (generate MCF file)...");
                    currentTask = new ProcessRunner("Generate MCF file (single pass)", "vfw2menc\t-f\tVP62\t-d\tvp6vfw.dll\t-s\t"
                            + singlePassMcf.getName(), logArea, this, 9000);

                } else { // Make the FLV without an MCF file
                    // "dialog" asks the codec to show its own configuration instead of reading an
                    // MCF file.
                    startFlvEncode("Making the FLV using a single pass (creation)...", "Make FLV (single pass, no MCF file)", "dialog",
                            9030);
                }
            }

        } else
            // Others that didn't include gui options
            if (e.getActionCommand().equals("save")) {
                saveFlv();

            } else if (e.getActionCommand().equals("tip")) {
                new HelpFrame();
            }
    }

    /** Start an analyze & creation of a predef FLV. */
    private void startPredefTry() {
        tryCount++;
        statusLabel.setText("Making the FLV using predef" + (tryCount > 1 ? (" - try " + tryCount) : "") + " (creating MCF files)...");

        // Read the bitrate & remember what we try
        int kbps = Integer.parseInt(bitrateField.getText());
        // The bitrate is recorded before encoding, so an aborted try still counts as tried.
        triedBitrates.add(kbps);

        // Create the predef MCF files
        PredefFileWriter.writePredefFiles(kbps);
        startFlvEncode("Making the FLV using predef" + (tryCount > 1 ? (" - try " + tryCount) : "") + " (analyzing)...",
                "Make FLV (predef - analyze)", "jalrodex_predef_firstpass.mcf", 7000);
    }

    /** Rename the output FLV and add info to saved files. */
    private void saveFlv() {
        // The predef bitrate is kept with the saved file. The other modes pass 0.
        boolean saved = flvSaver.addSavedFile(outputFlv, videoSize, audioSize, modeSelector.getSelectedIndex() == 0 ? Integer
                .parseInt(bitrateField.getText()) : 0);
        if (saved) {
            saveButton.setEnabled(false);
            SwingUtilities.invokeLater(new MainPanelRevalidator(this));
            statusLabel.setText("FLV saved as \"" + flvSaver.getLastFileName() + "\".");
        } else {
            statusLabel.setText("Failed to rename FLV file! You can manually save this FLV by renaming \"" + outputFlv.getName()
                    + "\" to something else.");
        }
    }

    /**
     * Toggle buttons and fields - locks them while we're busy encoding.
     * 
     * @param running Is things running?
     */
    private void setRunning(boolean running) {
        // When starting, the caller sets the "Abort" text itself.
        if (!running) // Don't set this to true, it's set at the same time as running is set to true
            makeFlvButton.setText(makeButtonText);
        estimateButton.setEnabled(!running);
        modeSelector.setEnabled(!running);
        bitrateField.setEditable(!running);
        targetSizeField.setEditable(!running);
        thresholdField.setEditable(!running);
        audioBitrateBox.setEnabled(!running);
        compressorDataCheck.setEnabled(!running);
    }

    /**
     * Start generating a Mp3.
     * 
     * @param fileIndex The 1-based index in the audioDumpFiles array to write the file to.
     * @param kbps Bitrate.
     * @param mono Force mono?
     * @param doneCode The code to send if successful.
     */
    private void startMp3Encode(int fileIndex, int kbps, boolean mono, int doneCode) {
        statusLabel.setText("Generating MP3 (" + kbps + " kbps CBR" + (mono ? " mono" : "") + ") " + fileIndex + "/6...");
        currentTask = new ProcessRunner("Generating MP3 @ " + kbps + " kbps CBR" + (mono ? " (mono)" : ""), "mencoder\t\""
                + inputFile.getAbsolutePath() + "\"\t-ovc\tframeno\t-oac\tmp3lame\t-lameopts\tcbr:br=" + kbps + (mono ? ":mode=3" : "")
                + "\t-af\tlavcresample=44100\t-of\trawaudio\t-o\t" + "\"" + audioDumpFiles[fileIndex - 1].getAbsolutePath() + "\"",
                logArea, this, doneCode);
    }

    /** Reads and validates the text fields. Note: This will not read the mode! */
    private void readSettings() {
        // Simple predef GUI
        try {
            int i = Integer.parseInt(bitrateField.getText());
            if (i <= 0)
                throw new Exception();
            bitrate = i;
            // The bitrate is capped at 5,000,000. A value that is not positive or not a number
            // puts back the last good value.
            if (bitrate > 5000000) {
                bitrate = 5000000;
                bitrateField.setText("5000000");
            }
        } catch (Exception e) {
            bitrateField.setText("" + bitrate);
        }
        try {
            // A comma is accepted as a decimal mark. The test !(i >= 0) also turns down NaN.
            double i = Double.parseDouble(targetSizeField.getText().replace(",", "."));
            if (!(i >= 0))
                throw new Exception();
            targetSize = i;
            // The threshold only matters with a non-zero target, so it is locked when the target
            // is 0, but only while the fields are not locked for a run.
            if (targetSizeField.isEditable()) {
                if (targetSize == 0)
                    thresholdField.setEditable(false);
                else
                    thresholdField.setEditable(true);
            }
            targetSizeField.setText(String.valueOf(i));
        } catch (Exception e) {
            targetSizeField.setText("" + targetSize);
        }
        try {
            int i = Integer.parseInt(thresholdField.getText());
            // The threshold is kept at 1 or more.
            if (i <= 0) {
                thresholdField.setText("1");
                threshold = 1;
            } else
                threshold = i;
        } catch (Exception e) {
            thresholdField.setText("" + threshold);
        }

        // MP3 panel
        audioInfoLabel.setText(" " + audioSampleRates[audioBitrateBox.getSelectedIndex()] + " Hz, "
                + audioChannels[audioBitrateBox.getSelectedIndex()]);

        // Pass 2
        passInstructionLabel.setEnabled(!reuseConfigCheck.isSelected());
    }

    @Override
    public final void focusGained(FocusEvent e) {
        if (((Component) (e.getSource())).getName() == null)
            return; // Only named fields
        String cName = ((Component) (e.getSource())).getName();

        if (cName.equals("bitrate"))
            bitrateField.select(0, bitrateField.getDocument().getLength());

        else if (cName.equals("targetSize"))
            targetSizeField.select(0, targetSizeField.getDocument().getLength());

        else if (cName.equals("threshold"))
            thresholdField.select(0, thresholdField.getDocument().getLength());
    }

    @Override
    public final void focusLost(FocusEvent e) {
        actionPerformed(null);
    }

    /** This is where all the logic is. */
    @Override
    public final void onProcessFinished(int doneCode) {
        // MP3 encoding (done codes: 100 - 600)
        if (doneCode == 100) {
            startMp3Encode(2, 128, false, 200);

        } else if (doneCode == 200) {
            startMp3Encode(3, 112, false, 300);

        } else if (doneCode == 300) {
            startMp3Encode(4, 80, true, 400);

        } else if (doneCode == 400) {
            startMp3Encode(5, 64, true, 500);

        } else if (doneCode == 500) {
            startMp3Encode(6, 56, true, 600);

        } else if (doneCode == 600) {
            // All finished
            statusLabel.setText("Finished generating MP3s.");

            // Add GUI elements
            mp3Panel.removeAll();
            addMp3Row(160, 0, "");
            addMp3Row(128, 1, "");
            addMp3Row(112, 2, "wrap");
            addMp3Row(80, 3, "");
            addMp3Row(64, 4, "");
            addMp3Row(56, 5, "");

            SwingUtilities.invokeLater(new TextPanelRevalidator(this));
            currentTask = null;
            makeFlvButton.setEnabled(true);
        }

        // Predef (7000 - 7100)
        else if (doneCode >= 7000 && doneCode <= 7100) {
            if (doneCode == 7000) {
                // Use the created MCF for the second pass
                startFlvEncode("Making the FLV using predef" + (tryCount > 1 ? (" - try " + tryCount) : "") + " (creation)...",
                        "Make FLV (predef - creation)", "jalrodex_predef_secondpass.mcf", 7030);

            } else if (doneCode == 7030) {
                // Second pass done, FLV created
                onFlvCreated("Made FLV using predef (" + (tryCount > 1 ? (tryCount + " tries - ") : "") + "took "
                        + (Math.round(((System.currentTimeMillis() - startTime) / 1000d / 60d) * 1000d) / 1000d) + " minutes).");
            }

            // Two passes (8000 - 8100)
        } else if (doneCode >= 8000 && doneCode <= 8100) {
            if (doneCode == 8000) {
                // First MCF done, generate second MCF
                statusLabel.setText("Making the FLV using two passes (generate second MCF file)...");
                passInstructionLabel
                        .setText("<html>The VP6 Configuration window will appear twice.<br><br><b>You should select the following modes:</b><br>&#160; &#160; <b1>1)&#160; &#160; Two Pass - First Pass</b1><br>&#160; &#160; <b2>2)&#160; &#160; Two Pass - Second Pass - Best Quality</b2></html>"
                                .replace("<b1>", "").replace("</b1>", "").replace("<b2>", "<b><font color=\"#0066aa\">").replace(
                                        "</b2>", "</font></b>"));
                currentTask = new ProcessRunner("Generate MCF file (second pass)",
                        "vfw2menc\t-f\tVP62\t-d\tvp6vfw.dll\t-s\t" + secondPassMcf.getName(), logArea, this, 8010);

            } else if (doneCode == 8010) {
                // Second MCF created, create a FLV
                passInstructionLabel
                        .setText("<html>The VP6 Configuration window will appear twice.<br><br><b>You should select the following modes:</b><br>&#160; &#160; <b1>1)&#160; &#160; Two Pass - First Pass</b1><br>&#160; &#160; <b2>2)&#160; &#160; Two Pass - Second Pass - Best Quality</b2></html>"
                                .replace("<b1>", "").replace("</b1>", "").replace("<b2>", "").replace("</b2>", ""));
                startFlvEncode("Making the FLV using two passes (pass 1/2 - analyzing)...", "Make FLV (two passes, 1/2 - analyze)",
                        firstPassMcf.getName(), 8020);

            } else if (doneCode == 8020) {
                startFlvEncode("Making the FLV using two passes (pass 2/2 - creation)...", "Make FLV (two passes, 2/2 - creation)",
                        secondPassMcf.getName(), 8050);

            } else if (doneCode == 8050) {
                onFlvCreated("Made FLV using two passes.");
            }
        }

        // Single pass (9000 - 9100)
        else if (doneCode >= 9000 && doneCode <= 9100) {
            if (doneCode == 9000) {
                // Created MCF file, now use it to make the FLV
                startFlvEncode("Making the FLV using a single pass (creation)...", "Make FLV (single pass, MCF file)", singlePassMcf
                        .getName(), 9030);

            } else if (doneCode == 9030) {
                onFlvCreated("Made FLV using a single pass.");
            }
        }
    }

    /**
     * Start a FLV encode.
     * 
     * @param status A text label to write to the GUI.
     * @param desc Description for the ProcessRunner log.
     * @param compData VP6 configuration file name, or "dialog".
     * @param doneCode The done code to use to tell which FLV was made.
     */
    private void startFlvEncode(String status, String desc, String compData, int doneCode) {
        // The output FLV is overwritten by this encode, so saving stays off until it is measured
        // again.
        saveButton.setEnabled(false); // New FLV, don't let them save it until it's done
        statusLabel.setText(status);
        // Arguments are tab-separated. The audio settings come from the same index tables as the
        // info label.
        currentTask = new ProcessRunner(desc, "mencoder\t\"" + inputFile.getAbsolutePath() + "\"\t-ovc\tvfw\t-xvfwopts\tcodec=vp6vfw.dll:"
                + "compdata=" + compData + "\t-vf\tflip\t-oac\tmp3lame\t-lameopts\tcbr:br="
                + audioBitrateBox.getSelectedItem().toString().replace(" kbps", "")
                + (audioChannels[audioBitrateBox.getSelectedIndex()].equals("mono") ? ":mode=3" : "") + "\t-af\tlavcresample="
                + audioSampleRates[audioBitrateBox.getSelectedIndex()] + "\t-of\tlavf\t-o\t" + "\"" + outputFlv.getAbsolutePath() + "\"",
                logArea, this, doneCode);
    }

    /** Create GUI for the setup for saving files etc. and continue on with loop (if needed). */
    private void onFlvCreated(String statusText) {
        // Only check audio size if we have to (it's changed since last time)
        String newAudioKey = inputFile.getAbsolutePath() + ":::" + inputFile.length() + ":::" + audioBitrateBox.getSelectedItem();
        if (!audioKey.equals(newAudioKey)) {
            statusLabel.setText("Checking audio stream size...");
            audioSize = 0;
            try {
                // Extract the audio stream as MP3
                AudioAttributes audioAttr = new AudioAttributes();
                audioAttr.setCodec("copy");
                EncodingAttributes attr = new EncodingAttributes();
                attr.setFormat("mp3");
                attr.setAudioAttributes(audioAttr);
                Encoder enc = new Encoder();
                enc.encode(outputFlv, tempMp3, attr);
                audioSize = (int) tempMp3.length();
                // The key is updated only after a successful measure, so a failed check is tried
                // again next time.
                audioKey = newAudioKey;
                // Delete
                tempMp3.delete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Calculate video size by exporting an SWF and summing its video frames
        statusLabel.setText("Checking video stream size...");
        videoSize = 0;
        try {
            // Convert to SWF
            VideoAttributes videoAttr = new VideoAttributes();
            videoAttr.setCodec("copy");
            EncodingAttributes attr = new EncodingAttributes();
            attr.setFormat("swf");
            attr.setVideoAttributes(videoAttr);
            Encoder enc = new Encoder();
            enc.encode(outputFlv, tempSwf, attr);

            // Analyze it
            Movie mo = new Movie();
            mo.decodeFromFile(tempSwf);
            Iterator i = mo.getObjects().iterator();
            while (i.hasNext()) {
                MovieTag ob = (MovieTag) (i.next());
                if (ob.toString().startsWith("VideoFrame")) {
                    // This counts each VideoFrame payload plus one byte per frame, which gives the
                    // video size inside an SWF rather than the FLV container size.
                    videoSize += ((VideoFrame) ob).getData().length + 1;
                }
            }
            // Delete
            tempSwf.delete();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If either check failed, its size stays 0. A 0 here also keeps the auto-loop from
        // running.
        int totalFlvSize = audioSize + videoSize;

        // Add GUI info
        statusLabel.setText(statusText);
        saveButton.setEnabled(true);
        JPanel infoPanel = new JPanel(new MigLayout("insets 0"));
        infoPanel.add(saveButton, "gapright20, height 35px, width 70px");
        infoPanel.add(new JLabel("<html><big><b><font color=\"#cc7700\">[FLV file]</font></b> <font color=\"#990000\">"
                + (Math.round(((videoSize + audioSize) / 1024d / 1024d) * 1000d) / 1000d) + " MiB =</font> Video: <font color=\"#000099\">"
                + (Math.round((videoSize / 1024d / 1024d) * 1000d) / 1000d) + " MiB</font>. Audio: <font color=\"#000099\">"
                + (Math.round((audioSize / 1024d / 1024d) * 1000d) / 1000d) + " MiB</font>.</html>"));
        JPanel flvResultPanel = new JPanel(new MigLayout("insets 0, fill"));
        flvResultPanel.add(infoPanel, "north");
        flvResultPanel.add(flvSaver, "south");

        // Replace GUI sections
        resultPanel.removeAll();
        resultPanel.add(new JSeparator(SwingConstants.VERTICAL), "height 100%, gapleft 20, gapright 20");
        resultPanel.add(flvResultPanel, "height 100%, width 100%");
        SwingUtilities.invokeLater(new SinglePanelRevalidator(this));
        // Clearing the task before the loop continues means hasTask is false between tries.
        // startPredefTry then sets a new task.
        currentTask = null;

        // Continue over?
        int newBitrate;
        // The auto-loop runs only in predef mode and only when both size checks gave a non-zero
        // size. If either check failed, this is handled as a single creation.
        if (modeSelector.getSelectedIndex() == 0 && videoSize != 0 && audioSize != 0) {
            // What's the target size?
            int targetBytes = (int) Math.round(Double.parseDouble(targetSizeField.getText()) * 1024 * 1024);
            // A target of 0 turns the loop off, so the one FLV made at the given bitrate is final.
            if (targetBytes == 0) {
                setRunning(false);
                return;
            }

            // We've got both sizes, we can do calculations now
            int prevBitrate = Integer.parseInt(bitrateField.getText());

            // Sizes up to 15% over the target are still saved and counted, and only a size at 80%
            // to 100% of the target counts as close enough. Example: with a 10 MiB target, a 11.2
            // MiB result is saved but not counted as close enough.
            if (totalFlvSize <= targetBytes * 1.15) { // Accept up to 15% too high
                // Save FLV if not over
                saveFlv();

                // Did we get nearly 100% of the target size (80% - 100%?)
                if (totalFlvSize >= targetBytes * 0.8 && totalFlvSize <= targetBytes)
                    closeEnoughCount++;
                savedCount++;
            } else {
                // Remember the lowest bitrate that gave a too big FLV
                if (tooBigBitrate == 0 || prevBitrate < tooBigBitrate)
                    tooBigBitrate = prevBitrate;
            }

            // Calculate new bitrate
            newBitrate = (int) Math.round(prevBitrate * ((double) targetBytes / (double) totalFlvSize));

            // Need to make it too low first?
            if (newBitrate < prevBitrate && closeEnoughCount == 0)
                newBitrate = (int) Math.round(newBitrate * 0.95); // 5% extra

            // Too big?
            if (tooBigBitrate != 0 && newBitrate > (int) Math.round(tooBigBitrate * toleranceFactor))
                newBitrate = (int) Math.round(tooBigBitrate * toleranceFactor);

            // Reduce allowed bitrate too
            if (toleranceFactor > 1)
                toleranceFactor -= 0.1;

            // If we already have this one then keep lowering
            if (prevBitrate == newBitrate)
                newBitrate -= 2;
            // The scan repeats whole passes because a step up can land on a bitrate met earlier in
            // the list. It stops early once it climbs back to the previous bitrate, which then ends
            // the loop at the threshold check below.
            boolean again;
            do {
                again = false;
                for (int i = 0; i < triedBitrates.size(); i++) {
                    if (((Integer) (triedBitrates.get(i))).intValue() == newBitrate) {
                        newBitrate++;
                        again = true;
                    }
                }
            } while (again && newBitrate != prevBitrate);

            // We tried to go higher?
            if (newBitrate > prevBitrate)
                sameResultCount++;
            else
                sameResultCount = 0;

            // End here?
            if (sameResultCount > 3) { // Tried to go higher too many times in a row
                statusLabel
                        .setText("Finished making FLV files: Can't get any closer to the target size than this! FLVs created: "
                                + tryCount
                                + ". FLVs saved: "
                                + savedCount
                                + ". Time taken: "
                                + (Math.round(((System.currentTimeMillis() - startTime) / 1000d / 60d) * 1000d) / 1000d) + " minutes.");
                setRunning(false);
                return;

            } else if (newBitrate > 10000000) { // Safeguard
                statusLabel
                        .setText("Finished making FLV files: Soon-to-be-tried bitrate is over ten million! Can't reach the target size. FLVs created: "
                                + tryCount
                                + ". FLVs saved: "
                                + savedCount
                                + ". Time taken: "
                                + (Math.round(((System.currentTimeMillis() - startTime) / 1000d / 60d) * 1000d) / 1000d) + " minutes.");
                setRunning(false);
                return;

            } else if ((closeEnoughCount > 0 && newBitrate > prevBitrate || newBitrate <= 2 || newBitrate == prevBitrate)
                    && Math.abs(prevBitrate - newBitrate) <= Integer.parseInt(thresholdField.getText())) {
                // Within threshold of the previous try
                statusLabel.setText("Finished making FLV files: Reached threshold! FLVs created: " + tryCount + ". FLVs saved: "
                        + savedCount + ". Time taken: "
                        + (Math.round(((System.currentTimeMillis() - startTime) / 1000d / 60d) * 1000d) / 1000d) + " minutes.");
                setRunning(false);
                return;
            }

            // Continue, make a FLV with the new bitrate
            bitrateField.setText(String.valueOf(newBitrate));
            startPredefTry();

        } else {
            // Single creation
            setRunning(false);
        }
    }

    /** Add an audio line to the mp3 options panel. */
    private void addMp3Row(int kbps, int index, String endCode) {
        // GUI stuff
        JLabel bitrateLabel = new JLabel("<html><u>" + kbps + "</u>:</html>");
        bitrateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JButton playBut = new JButton();
        playBut.setActionCommand("play" + index);
        playBut.addActionListener(this);
        playBut.setToolTipText("<html>Listen to this MP3 (" + kbps + " kbps CBR"
                + ((kbps < 80) ? " **mono**" : "")
                + ").<br><br>Click the button again to seek 10 seconds forwards. Double click to stop.<br><br>Rule of thumb: If you can't hear the difference between two bitrates - pick the lower one!<br>I generally never recommend 160 kbps for a .swf file. <b>128 kbps or lower is the way to go.</b><br><br><i>Mono 64 kbps is usually a great option for good quality at half the size. Sure it's easy to tell<br>that 64 sounds worse than 128 when you have them side-by-side like this, but if you only get<br>to hear 64 kbps mono without anything to compare it to you usually won't think it sounds bad.</i></html>");
        mp3Panel.add(playBut, "width 9!, height 9!");
        mp3Panel.add(bitrateLabel, "growx");
        mp3Panel.add(new JLabel(
                (Math.round((audioDumpFiles[index].length() / 1024d / 1024d) * 100d) / 100d) + " MiB"), endCode);
    }

    /** Stop all active players. */
    public final void stopPlayers() {
        if (mediaPlayers != null) {
            for (int i = 0; i < mediaPlayers.length; i++) {
                if (mediaPlayers[i] != null)
                    mediaPlayers[i].stop();
            }
        }
    }

    /** Do nothing. */
    @Override
    public final void popupMenuCanceled(PopupMenuEvent evt) {}

    /** Do nothing. */
    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {}

    /** Scroll the audio bitrate popup list once it first opens. */
    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // The listener removes itself, so the scroll happens only on the first popup open.
        audioBitrateBox.removePopupMenuListener(this);
        Accessible a = audioBitrateBox.getUI().getAccessibleChild(audioBitrateBox, 0);
        Container c = (Container) a;
        Component c2 = c.getComponent(0);
        if (c2 instanceof JScrollPane) {
            JScrollPane sp = (JScrollPane) c2;
            JScrollBar sb = sp.getVerticalScrollBar();
            // The scroll is posted for later, so it runs after the popup has been laid out.
            SwingUtilities.invokeLater(new ScrollToBottomTask(this, sb));
        }
    }
}
