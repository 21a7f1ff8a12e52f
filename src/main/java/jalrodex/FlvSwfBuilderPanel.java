/*
 * Builds a Flash .swf container around a chosen .flv file from a Swing panel. The user picks the
 * input, fills in three rows of text, a scale and two options, then presses Build.
 * onProcessFinished then runs the build as a chain of numbered steps: mediainfo (100), parsing
 * width, height and frame rate, mencoder audio extraction (200), a jave stream copy to a temporary
 * swf (300), reading its VideoFrame tags with transform (400), and FlvMovieBuilder.writeMovie into
 * a numbered output file (500). The steps share inputFile, worker, the video dimensions, two
 * temporary files, videoFrames and outputFile. While a build runs, the Build button reads "Abort"
 * and is the only way to stop it.
 */
package jalrodex;

import com.flagstone.transform.Movie;
import com.flagstone.transform.video.VideoFrame;

import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.EncodingAttributes;
import it.sauronsoftware.jave.VideoAttributes;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * One panel serves as its own action, focus, mouse and process-callback listener, so each handler
 * tells its sources apart by action command, field name or step number.
 */
public final class FlvSwfBuilderPanel extends JPanel implements ProcessCallback, ActionListener, FocusListener, MouseListener
{
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so this table must keep exactly twelve
     * entries in calendar order.
     */
    private static final String[] monthNames = new String[] { "jan","feb","mar","apr","may","jun","jul","aug","sep","okt","nov","dec" };
    
    /**
     * Starts browsing in the process's working directory, which is also where the temporary and
     * output files are written.
     */
    private JFileChooser fileChooser = new JFileChooser(new File("."));
    /**
     * Built once in the constructor. It is used in the tooltips and the intro text, by the title
     * double-click, as the fallback title when every row is blank, and as the date passed to
     * writeMovie.
     */
    private String dateStamp;
    private JPanel controlsPanel;
    private JButton selectButton = new JButton("Select FLV File...");
    /**
     * Has no text. It is shown as a 15 px square next to the file info once a file has been
     * chosen.
     */
    private JButton openInButton = new JButton();
    private JButton openOutButton = new JButton();
    /**
     * Stays null until the first valid file is selected, and that null test decides whether the
     * file-related controls still need to be built.
     */
    private JLabel fileInfoLabel = null;
    private File inputFile = null;
    private JTextField titleField = new JTextField();
    private JTextField sourceField = new JTextField();
    private JTextField sourceTitleField = new JTextField();
    private JTextField bonusField = new JTextField();
    private JTextField bonusTitleField = new JTextField();
    private JCheckBox whiteCheckBox = new JCheckBox("White");
    private JCheckBox compressCheckBox = new JCheckBox("Compress");
    private JTextField scaleField = new JTextField("Auto");
    /**
     * Time of the previous click on each field. Zero means no earlier click, so a first click can
     * never count as a double-click.
     */
    private long lastTitleClickTime = 0, lastSourceClickTime = 0;
    /**
     * Kept as a field so the button can be switched back from "Abort" to exactly this text.
     */
    private String buildLabel = "Build";
    private JButton buildButton = new JButton(buildLabel);
    /**
     * Emptied and refilled with the open button and the file name on each successful build.
     */
    private JPanel outputPanel = new JPanel(new MigLayout("insets 0"));
    private JLabel statusLabel = new JLabel("");
    /**
     * The ProcessRunner instances receive this area. parseVideoInfo reads the mediainfo output
     * back out of its text.
     */
    private JTextArea infoArea = new JTextArea();
    /**
     * Non-null while a process step is in flight. It also blocks choosing a new file and decides
     * whether a negative step is reported as abnormal.
     */
    private ProcessRunner worker = null;
    /**
     * videoWidth, videoHeight and frameRate are written only by parseVideoInfo, and only after all
     * three values have been found.
     */
    private int videoWidth;
    private int videoHeight;
    private float frameRate;
    /**
     * Both temporary files use relative paths, so they land in the working directory and are
     * overwritten by every build.
     */
    private File tempAudioFile = new File("jalrodex_swfaudio_temp.mp3");
    private File tempVideoFile = new File("jalrodex_swfvideo_temp.swf");
    /**
     * Holds byte[] entries, one per VideoFrame tag with a trailing zero byte. Step 300 fills it
     * and step 400 hands it to writeMovie.
     */
    private ArrayList videoFrames = new ArrayList();
    /**
     * Set by prepareOutputFile in step 400. The "openout" command stays inactive while it is null.
     */
    private File outputFile = null;
    /**
     * Captured from the checkbox before any highlight is applied, so un-checking can restore the
     * original look.
     */
    private Color defaultForeground = compressCheckBox.getForeground();
    private Color highlightForeground = new Color(0.10f, 0.50f, 0.20f);
    
    // Constructer.
    public FlvSwfBuilderPanel()
    {
        GregorianCalendar gcal = new GregorianCalendar();
        // Concatenates the day of month, the three-letter name from monthNames and the four-digit
        // year with no separators.
        dateStamp = String.valueOf(gcal.get(Calendar.DATE)) + monthNames[gcal.get(Calendar.MONTH)] + String.valueOf(gcal.get(Calendar.YEAR));
        
        // Setup open buttons.
        openInButton.setToolTipText("Open input file (launches in external program).");
        // actionPerformed routes on these command strings, so each setActionCommand value here
        // must match a branch there.
        openInButton.setActionCommand("openin");
        openInButton.addActionListener(this);
        
        openOutButton.setToolTipText("Open output file (launches in external program).");
        openOutButton.setActionCommand("openout");
        openOutButton.addActionListener(this);
        
        // Setup text input fields.
        titleField.setName("rowA");
        titleField.setToolTipText("<html>The first line (\"flash title\"). White text that can't be selected (meaning you shouldn't put source here).<br>" +
                                  "This is a good place to for example write the file name of the swf if you wish to preserve it and maybe today's date.<br>" +
                                  "Leave blank to skip this row. Note that if all rows are left blank \"" + dateStamp + "\" will be inserted on the title row.<br><br>" +
                                  "Double-click to append today's date to the value of this text field.</html>");
        // mouseClicked treats every source as a JTextField and tells this field apart by its name
        // "rowA", set just above.
        titleField.addMouseListener(this);
        
        sourceTitleField.setName("rowBTitle");
        sourceTitleField.setToolTipText("<html>Sub-title on the second line. White text, can't be selected. Leave this blank if you don't want a sub-title.<br>" +
                                  "Example: \"Source\". Can't contain colons (:) but one will be added at the end of this string.<br><br>" +
                                  "Double-click to set this field's text to \"Source\".</html>");
        // Any mouse-listened field whose name is not "rowA" falls into the sourceTitleField branch
        // of mouseClicked.
        sourceTitleField.addMouseListener(this);
        
        sourceField.setToolTipText("<html>Second line (\"video source\"). Gray text that can be selected (meaning it's good to put the source here).<br>" + 
                                   "Example: \"The Simpsons - S01E03 - Homer's Odyssey\" if your FLV happens to be a clip from that episode.<br><br>" +
                                   "Leave blank to not provide a source (however please do if you know source - your swf might circulate on<br>" +
                                   "the web for over 100 years and unless you write it down inside the flash the source might eventually be<br>" +
                                   "lost forever).</html>");
        
        bonusTitleField.setToolTipText("<html>Sub-title on the third line. White text, can't be selected. Leave this blank if you don't want a sub-title.<br>" +
                                  "Example: \"Created by\". Can't contain colons (:) but one will be added at the end of this string.</html>");
        
        bonusField.setToolTipText("<html>Third line (\"bonus\"). Gray text that can be selected.<br>" +
                                  "You can put whatever else information you think is necessary here.<br>" +
                                  "Or you can leave it blank.<br></html>");
        
        // Setup white text and compression checkboxes.
        whiteCheckBox.setToolTipText("<html>Force all non-title text in the source bar to be white instead of gray.</html>");
        
        compressCheckBox.addActionListener(this); // Will become highlighted later.
        compressCheckBox.setToolTipText("<html>When checked the .swf file will be compressed.<br><br>" +
                                        "Unchecked benefits:<br><br>" +
                                        "+ Less build time (though that's really trivial).<br>" + 
                                        "+ Easier for programs and spiders to read the meta data (or other info).<br>" +
                                        "+ Takes less resources to playback.<br><br>" +
                                        "Checked benefits:<br><br>" + 
                                        "+ Smaller file size.<br><br>" +
                                        "The reason compression is off by default is because we're making a flash<br>" +
                                        "with 99.9% video and audio, two things that are usually already<br>" + 
                                        "compressed and won't compress much more after you stick them into a<br>" +
                                        "swf container.<br><br>" + 
                                        "I recommend you try making both a compressed and uncompressed flash<br>" +
                                        "and compare the file sizes. If the difference in size is very small - go with<br>" +
                                        "a uncompressed swf file (its benefits outweighs those measly few KiB that<br>" +
                                        "compression reduced its size by).<br><br>" + 
                                        "However, if you're lucky the audio and video align in such a way that<br>" +
                                        "compression actually pays off. It's up to you to decide just how many<br>" + 
                                        "saved KiB is needed to make the compressed version worthwhile.</html>");

        // Setup scaling control.
        scaleField.setHorizontalAlignment(JTextField.CENTER); 
        scaleField.setToolTipText("<html>Controls how many pixels wide the source bar is. Can be 0.1 to 100.0 or \"Auto\".<br><br>" +
                                  "Changes the flash file's dimensions. If the FLV is 320x240 and scale is set as 2.0 the swf file will be 640x480.<br><br>" +
                                  "Important: The quality of the embedded movie will stay exactly the same no matter what scale value you set!<br>" + 
                                  "It will also always take up 100% of the space in the flash and cover the whole stage.<br><br>" +
                                  "The purpose of scaling the flash is to give more pixels to the text inside the source bar. Normally if the text is<br>" + 
                                  "really long it will become very small in order to fit inside the flash's dimensions. But having more pixels to<br>" +
                                  "present itself on allows the text to remain normal in size.<br><br>" + 
                                  "<i>\"Auto\" will add 11 px for each character in the longest row of text and adapt the scale to fit the stage to that<br>" + 
                                  "width. After that the scale is further adapted to at least set the stage width to be the width of the FLV, or<br>" +
                                  "500 px (whichever is larger). Then the scale will make sure that the width is not more than 1920 px unless the<br>" + 
                                  "FLV is larger than that. Finally the scale will adapt so that the height of the stage is not larger than 1080 px<br>" +
                                  "unless the FLV is larger than that.</i><br><br>" + 
                                  "I recommend leaving this on \"Auto\". Remember that the video quality isn't affected by this at all! 1.0 = Disable.</html>");
        scaleField.addActionListener(this); // Will reformat the textfield content and highlight state of compressCheckBox.
        scaleField.addFocusListener(this); // Will select all its own text whenever it gets focus.

        // Setup select and build buttons.
        selectButton.setMargin(new Insets(5, 0, 5, 0));
        // "select" is ignored while worker is non-null, so the input cannot change mid-build.
        selectButton.setActionCommand("select");
        selectButton.addActionListener(this);
        
        // The same "begin" command both starts a build and aborts it. The branch checks the
        // button's current text to tell which.
        buildButton.setActionCommand("begin");
        buildButton.addActionListener(this);
        buildButton.setMargin(new Insets(5, 0, 5, 0));

        // Setup main layout.
        controlsPanel = new JPanel(new MigLayout("insets 0"));
        // In MigLayout the trailing "!" fixes the width, so the button cannot stretch or shrink
        // with the window.
        controlsPanel.add(selectButton, "width 125px!");
        
        // Add intro and controls panel.
        this.setLayout(new MigLayout("insets 10"));
        // "wrap" ends the row, which places controlsPanel on the line below the intro text.
        this.add(new JLabel("<html><i>This will create a proper .swf (flash) container for your .flv video. " +
                            "The video will be embedded into the main timeline of the flash and play automatically, streaming as it downloads. The video repeats endlessly. " +
                            "Smoothing and deblocking will be turned on. Background color is black.<br><br>" + 
                            "Simple ActionScript 3 controls will be included: <nobr>Spacebar = Play/Pause.</nobr> " + 
                            "<nobr>Left/Right arrows = Seek backwards/forwards.</nobr> " +
                            "<nobr>Up/Down arrows = Volume up/down.</nobr> " +
                            "If the video is paused seeking is replaced by framestepping.<br><br>" + 
                            "A \"source bar\" will be placed below the visuals of the flash, you can specify three rows of text to be displayed there. " +
                            "<b>Please remember to mention the source of your video!</b> Can be a web URL, show name or episode number for example. " +
                            "To view the source bar the flash has to be resized upon runtime to be made tall and skinny. This can be accomplished by " +
                            "dragging the bottom right corner of the flash player program or browser window if the .swf is played directly in a web browser. " + 
                            "Today's date (" + dateStamp + ") will be included in the flash's meta data.<br><br></i></html>"), "wrap");
        
        this.add(controlsPanel);
    }
    
    // Handles button clicks and field actions; also called with null when the scale field loses focus.
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Sanitize the scaleField.
        try
        {
            // The sanitizing runs on every event, and on focus loss through a null event, so
            // computeScale normally sees either "Auto" or a plain number. A comma is accepted as
            // the decimal mark: "2,5" becomes 2.5 and is written back as "2.5".
            float scale = Float.parseFloat(scaleField.getText().replace(",", "."));
            // Examples: "0.05" becomes "0.1", "99.5" becomes "100.0", and "abc" or "Auto" fail to
            // parse and leave the field reading "Auto".
            if(scale < 0.1f) { scaleField.setText("0.1"); }
            else if(scale > 99.0f) { scaleField.setText("100.0"); }
            else { scaleField.setText(String.valueOf(scale)); }
        }
        catch(Exception e) { scaleField.setText("Auto"); }
        
        // Highlight compressCheckBox if it's enabled.
        if(compressCheckBox.isSelected()) { compressCheckBox.setForeground(highlightForeground); }
        else { compressCheckBox.setForeground(defaultForeground); }
        
        // Rest of the button clicks.
        if(event == null) { return; }
        else if(event.getActionCommand().equals("select") && (worker == null)) // Show file chooser and select the input file.
        {
            // Cancelling the dialog returns without touching the current inputFile.
            if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) { return; }            
            File file = fileChooser.getSelectedFile();
            // isFile rejects directories and paths that do not exist, so a bad choice keeps any
            // earlier selection.
            if((file != null) && (file.isFile()))
            {
                inputFile = file;
                
                // On the first add, add the fileinfo label and the row set up.
                if(fileInfoLabel == null)
                {
                    // Add the fileinfo label.
                    fileInfoLabel = new JLabel();
                    
                    // Create fileRow GUI.
                    JPanel fileRow = new JPanel(new MigLayout("insets 0"));
                    // Fixed widths keep the three row labels aligned in one 75 px column.
                    fileRow.add(createLabel("Title Row:"), "width 75px!");
                    fileRow.add(titleField, "width 450px!, span 2");
                    fileRow.add(createLabel("Scale:"), "width 40px!");
                    
                    // Create sourceRow GUI.
                    JPanel sourceRow = new JPanel(new MigLayout("insets 0"));
                    sourceRow.add(createLabel("Source Row:"), "width 75px!");
                    sourceRow.add(sourceTitleField, "width 120px!");
                    sourceRow.add(sourceField, "width 375px!, span 2");
                    
                    // Create bonusRow GUI.
                    JPanel bonusRow = new JPanel(new MigLayout("insets 0"));
                    bonusRow.add(createLabel("Bonus Row:"), "width 75px!");
                    bonusRow.add(bonusTitleField, "width 120px!");
                    bonusRow.add(bonusField, "width 375px!, span 2");
                    
                    // Create checkbox panel.
                    JPanel checkPanel = new JPanel(new MigLayout("insets 10 10 5 15"));
                    checkPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                    
                    // Compose components.
                    checkPanel.add(fileRow);
                    // The checkbox panel has two columns. Each text row is followed by one control
                    // on its right, and "wrap" ends the line.
                    checkPanel.add(scaleField, "width 70px!, wrap");
                    checkPanel.add(sourceRow);
                    checkPanel.add(whiteCheckBox, "wrap");
                    checkPanel.add(bonusRow);
                    checkPanel.add(compressCheckBox, "wrap");
                    
                    // Add to main panel.
                    controlsPanel.add(openInButton, "width 15px!, height 15px!, gapright 3, gapleft 3");
                    controlsPanel.add(fileInfoLabel, "height 25px!, wrap");
                    // "span 3" lets the options panel cover the three columns of the row above.
                    controlsPanel.add(checkPanel, "gaptop 10, gapbottom 10, span 3, wrap");
                    
                    // Output row with build button and output file label.
                    JPanel buildRow = new JPanel(new MigLayout("insets 0"));
                    buildRow.add(buildButton, "width 125px!");
                    buildRow.add(outputPanel, "height 25px!");
                    controlsPanel.add(buildRow, "width 100%, span 3, wrap");
                    controlsPanel.add(statusLabel, "gaptop 10, width 100%, span 3, wrap");
                }
                
                // Fill out label info.
                fileInfoLabel.setText("<html><b><font color=\"#0077cc\"><nobr>" + file.getName() + "</nobr></font></b><br><nobr>(" + file.getAbsolutePath() + ")</nobr></html>");
            }
        }
        else if(event.getActionCommand().equals("openin") && (inputFile != null))
        {
            // Hands the quoted path to the Windows command shell, which opens the file with its
            // associated program. A launch failure is silently ignored.
            try { Runtime.getRuntime().exec("cmd /c \"" + inputFile.getAbsolutePath() + "\""); } 
            catch(IOException e) { return; }
        }
        else if(event.getActionCommand().equals("begin") && (inputFile != null))
        {
            // The button text is the build state: "Abort" means a build was started and has not
            // reached step 500 or been aborted.
            if(buildButton.getText().equals("Abort"))
            {
                if(worker != null)
                {
                    // worker is cleared before stopProcess is called. If stopping produces a
                    // negative step callback, the final branch of onProcessFinished then sees a
                    // null worker and adds no abnormal-termination message.
                    ProcessRunner tmpWorker = worker;
                    worker = null;
                    tmpWorker.stopProcess();
                }
                
                buildButton.setText(buildLabel);
                statusLabel.setText(statusLabel.getText() + " Aborted.");
                // This is also how the user recovers after a failed step: a failure leaves the
                // button reading "Abort" and the controls locked.
                setControlsLocked(false);
                return;
            }
            
            // Now collect detailed info (100).
            statusLabel.setText("Collecting info...");
            buildButton.setText("Abort");
            this.setControlsLocked(true);
            // The step number 100 here is the value that onProcessFinished branches on to continue
            // the build. Arguments are tab-separated, and the quotes keep a path with spaces as
            // one argument.
            worker = new ProcessRunner("Detailed Info", "mediainfo\t-f\t\"" + inputFile.getAbsolutePath() + "\"", infoArea, this, 100);
        }
        else if(event.getActionCommand().equals("openout") && (outputFile != null))
        {
            try { Runtime.getRuntime().exec("cmd /c \"" + outputFile.getAbsolutePath() + "\""); } 
            catch(IOException e) { return; }
        }
    }
    
    /**
     * Right-aligned so each label sits against the field that follows it in its row.
     */
    private static JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(JLabel.RIGHT);
        return label;
    }
    
    // Mouse listening.
    @Override
    public final void mouseClicked(MouseEvent event)
    {
        // The cast holds because this listener is added only to titleField and sourceTitleField.
        JTextField field = ((JTextField)event.getSource());
        
        // Double click handling.
        if(field.getName().equals("rowA")) // "A row" (topmost one).
        {
            // A second click within 200 ms of the previous one counts as a double-click. A third
            // quick click counts again, appending the date a second time.
            if((lastTitleClickTime != 0) && (System.currentTimeMillis() - lastTitleClickTime < 200)) // Double-click speed < 200 ms.
            {
                // trim keeps an empty field from starting with a space: "" becomes "(" + dateStamp
                // + ")".
                titleField.setText((titleField.getText() + " (" + dateStamp + ")").trim());
            }

            // Every click is recorded, so the next click is always compared against the latest
            // one.
            lastTitleClickTime = System.currentTimeMillis();
        }
        else
        {
            if((lastSourceClickTime != 0) && (System.currentTimeMillis() - lastSourceClickTime < 200)) // Double-click speed < 200 ms.
            {
                // The text is replaced, not appended, so repeated double-clicks leave just
                // "Source".
                sourceTitleField.setText("Source");
            }

            lastSourceClickTime = System.currentTimeMillis();
        }
    }
    /**
     * The other four MouseListener methods are empty because only mouseClicked is needed.
     */
    @Override public final void mouseEntered(MouseEvent event) { }
    @Override public final void mouseExited(MouseEvent event) { }
    @Override public final void mousePressed(MouseEvent event) { }
    @Override public final void mouseReleased(MouseEvent event) { }
    
    // ProcessRunner callback
    @Override
    public final void onProcessFinished(int nextStep)
    {
        // Each branch ends by starting the next ProcessRunner with the following step number, or
        // by calling this method directly for synchronous steps. A failure stops the chain without
        // calling the next step.
        if(nextStep == 100) // Detailed Info (mediainfo).
        {
            // When parsing fails, parseVideoInfo has already written the reason to statusLabel,
            // and the chain stops here.
            if(parseVideoInfo())
            {
                statusLabel.setText(statusLabel.getText() + " Preparing audio...");
                
                // Extract the audio track with mencoder (next step 200).
                String muxAudioParams = "mencoder\t-ovc\tframeno\t-oac\tcopy\t-of\trawaudio\t-o\t\"" + tempAudioFile.getAbsolutePath() + "\"";
                // The input path is added twice to the mencoder arguments; ProcessRunner splits them
                // on tabs, so paths with spaces stay whole.
                muxAudioParams += ("\t\"" + inputFile.getAbsolutePath() + "\"\t\"" + inputFile.getAbsolutePath() + "\""); // The input file is passed twice.
                // The worker is replaced by the mencoder runner, so an Abort from now on stops
                // this process.
                worker = new ProcessRunner("Extending Audio", muxAudioParams, infoArea, this, 200);
            }
        }
        else if(nextStep == 200) // mencoder (audio) finished. On to video (jave).
        {
            statusLabel.setText(statusLabel.getText() + " Preparing video...");
            
            try
            {
                // Prepare transcoding.
                VideoAttributes vida = new VideoAttributes();
                // Codec "copy" asks the underlying encoder to copy the video stream into the swf
                // container unchanged, not to re-encode it.
                vida.setCodec("copy");
                
                EncodingAttributes enca = new EncodingAttributes();
                enca.setFormat("swf");
                enca.setVideoAttributes(vida);
                
                Encoder encoder = new Encoder();
                // encode blocks until it finishes, and step 300 is then called directly on the
                // same thread with no ProcessRunner in between.
                encoder.encode(inputFile, tempVideoFile, enca);
                onProcessFinished(300);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                statusLabel.setText(statusLabel.getText() + " Failed preparing video: " + e.getMessage());
            }
        }
        else if(nextStep == 300) // Format conversion (jave) finished. Read it back (transform).
        {
            statusLabel.setText(statusLabel.getText() + " Reading video chunks...");
            
            try
            {
                // Load in video SWF from disk into Movie instance.
                Movie movie = new Movie();
                // tempVideoFile is the swf written by jave in step 200, so this step depends on
                // that step having succeeded.
                movie.decodeFromFile(tempVideoFile);

                // Get the chunks from the Movie instance and append a null byte to each.
                videoFrames.clear();            
                for(Object tag : movie.getObjects())
                {
                    // Only tags whose string form starts with "VideoFrame" are collected. The cast
                    // on the next line relies on that match.
                    if(tag.toString().startsWith("VideoFrame")) // Tags are matched by their string form.
                    {
                        VideoFrame frame = (VideoFrame)tag;
                        byte[] frameData = frame.getData();
                        // A 1000-byte frame, for example, becomes a 1001-byte array ending in
                        // 0x00.
                        byte[] frameAppended = new byte[frameData.length + 1]; // Room for the appended null byte.

                        for(int i = 0; i < frameData.length; i++) { frameAppended[i] = frameData[i]; }

                        frameAppended[frameAppended.length - 1] = 0x00; // Null byte.
                        videoFrames.add(frameAppended);
                    }
                }
                
                // At least one video frame is required.
                if(videoFrames.size() == 0) { throw new Exception("No VideoFrame tag in FLV!"); }
                
                // Step 400 is reached only when at least one frame was collected.
                onProcessFinished(400);
            }
            catch(Exception e) { e.printStackTrace(); statusLabel.setText(statusLabel.getText() + " Failed reading video chunks: " + e.getMessage()); }
            
            // Runs after the try/catch, so the temporary video swf is removed whether reading
            // succeeded or failed.
            tempVideoFile.delete();
        }
        else if(nextStep == 400) // Video chunks read. Build the SWF file.
        {
            statusLabel.setText(statusLabel.getText() + " Building...");
            
            // Prepare the output file.
            prepareOutputFile();
            
            // Write the final SWF file.
            try
            {
                // The raw field texts are prefixed with their subtitles and colons below before
                // being passed on.
                String title = titleField.getText();
                String source = sourceField.getText();
                String bonus = bonusField.getText();
                
                // Append colons to subtitles?
                if(title.indexOf(":") == 0) { title = ":" + title; }
                // With a subtitle, its colons are removed and ": " is inserted: "Sou:rce" and
                // "S01" give "Source: S01". Without one, any colon in the text gets a leading
                // colon: "a:b" becomes ":a:b". The title gets a leading colon only when it already
                // starts with one: ":x" becomes "::x".
                if(sourceTitleField.getText().trim().length() > 0) { source = sourceTitleField.getText().replace(":", "") + ": " + source; } else if(source.contains(":")) { source = ":" + source; }
                if(bonusTitleField.getText().trim().length() > 0) { bonus = bonusTitleField.getText().replace(":", "") + ": " + bonus; } else if(bonus.contains(":")) { bonus = ":" + bonus; }
                
                // Replace empty title with date.
                String allText = title + source + bonus;
                // Only spaces are stripped for this test, so any subtitle, which brings along ":
                // ", keeps the title as typed.
                if(allText.replace(" ", "").length() == 0) { title = dateStamp; }
                                
                // Scaling is worked out from the final row strings, so subtitle prefixes count
                // toward the longest row.
                float scale = this.computeScale(title, source, bonus, videoWidth, videoHeight);
                
                // The text colour is chosen here: "#ffffff" when the White box is checked,
                // otherwise "#999999".
                FlvMovieBuilder.writeMovie(videoWidth, videoHeight, frameRate, scale, outputFile, title, source, bonus, tempAudioFile, videoFrames, 
                                         whiteCheckBox.isSelected() ? "#ffffff" : "#999999", dateStamp, compressCheckBox.isSelected());
                
                onProcessFinished(500); // Finished!
            }
            catch(Exception e) { e.printStackTrace(); statusLabel.setText(statusLabel.getText() + " Failed building SWF file: " + e.getMessage()); }
            
            // Like the video temp file, the extracted audio is deleted whether the build succeeded
            // or failed.
            tempAudioFile.delete();
        }
        else if(nextStep == 500) // Everything complete! Enable the button again and inform the user it's finished.
        {
            // Clearing first keeps only one open button and label after repeated builds.
            outputPanel.removeAll();
            outputPanel.add(openOutButton, "width 15px!, height 15px!, gapright 3, gapleft 3");
            outputPanel.add(new JLabel("<html><nobr><b><font color=\"#7700cc\">" + outputFile.getName() + "</font></b></nobr><br><nobr>(" + outputFile.getAbsolutePath() + ")</nobr></html>"), "height 25px!");
            
            // Bytes are converted to MiB and rounded to two decimals: 1,500,000 bytes is 1.4305
            // MiB, times 100 rounds to 143, shown as 1.43.
            statusLabel.setText(statusLabel.getText() + " Done!                                       [ Size: " + (Math.round((outputFile.length() / 1024.0 / 1024.0) * 100) / 100.0) + " MiB ]");
            
            buildButton.setText(this.buildLabel);
            setControlsLocked(false);
            // worker is cleared only after the whole chain succeeds. After a failed step it still
            // holds the last runner.
            worker = null;
        }
        else if((worker != null) && (nextStep < 0)) { statusLabel.setText(statusLabel.getText() + " Abnormal process termination (" + nextStep + ")."); }
    }
    
    /**
     * The parameters shadow the fields of the same names. Step 400 passes in the field values
     * parsed from mediainfo.
     */
    private float computeScale(String title, String source, String bonus, int videoWidth, int videoHeight)
    {
        try
        {
            // Autoscale?
            if(scaleField.getText().equals("Auto"))
            {
                String biggestString = title; // Start with title...
                if(source.length() > biggestString.length()) { biggestString = source; } // Longer than title?
                if(bonus.length() > biggestString.length()) { biggestString = bonus; } // Longer than that?

                // Use 11 pixels for each letter in the longest string.
                int autoStageWidth = 11*biggestString.length();
                if(autoStageWidth < 500) { autoStageWidth = 500; } // Minimum 500 px wide.
                if((autoStageWidth > 1920) && (videoWidth <= 1920)) { autoStageWidth = 1920; } // Standard 1080p width.

                // Example: a 60-character longest row gives 660 px, and a 320x240 video gives a
                // scale of 660/320 = 2.0625 and a height of 495. A 200-character row gives 2200,
                // capped at 1920, so a 640-wide video gets a scale of 3.0.
                float theScale = autoStageWidth / (float)videoWidth; // Set scale to make stage that wide.

                // Keep the stage at most 1080 px tall unless the video is taller.
                if(videoHeight <= 1080) // Standard 1080p height.
                {            
                    float scaledHeight = theScale * videoHeight;
                    // Example: a 640x480 video with the width capped at 1920 would get a scale of
                    // 3.0 and a height of 1440, so the scale drops to 1080/480 = 2.25.
                    if(scaledHeight > 1080) { theScale = 1080 / (float)videoHeight; }
                }

                // Example: a 1280x720 video with short rows gives 500/1280, about 0.39, which is
                // raised to 1.0 so the stage is never smaller than the video.
                if(theScale < 1.0f) { theScale = 1.0f; } // Don't shrink the stage.

                return theScale;
            }

            // Otherwise use the configured scale, unaltered.
            return Float.parseFloat(scaleField.getText());
        }
        catch(Exception e) { return 1.0f; }
    }
    
    private void setControlsLocked(boolean locked)
    {
        // buildButton is left enabled on purpose, because it serves as the Abort button while a
        // build runs.
        boolean enabled = !locked; // Controls are disabled while a build is running.
        
        selectButton.setEnabled(enabled);
        titleField.setEnabled(enabled);
        sourceField.setEnabled(enabled);
        sourceTitleField.setEnabled(enabled);
        bonusField.setEnabled(enabled);
        bonusTitleField.setEnabled(enabled);
        whiteCheckBox.setEnabled(enabled);
        compressCheckBox.setEnabled(enabled);
        // Disabling the scale field also keeps its value fixed between starting the build and
        // reading it in step 400.
        scaleField.setEnabled(enabled);
    }
    
    // Decides where to put the SWF file (based on number of other SWF files generated by jalrodex in the current directory).
    private void prepareOutputFile()
    {
        // Resolve the current directory through a placeholder file. "dummy" is just a placeholder filename.
        File fileInstance = new File("dummy");
        // Making the path absolute gives it a parent, which is the working directory where the
        // output file will be created.
        fileInstance = fileInstance.getAbsoluteFile();

        // Parent folder absolute path found. Find the next free build number.
        File[] fileList = fileInstance.getParentFile().listFiles();
        // Starts at 1 and ends one above the highest number found, so gaps in the numbering are
        // not reused.
        int fileNumber = 1;

        for(File file : fileList)
        {
            if(file.getName().startsWith("jalrodex_flash_build_"))
            {
                // 21 is the length of "jalrodex_flash_build_". The number is the text up to the
                // first dot. Names that cannot be parsed are skipped.
                String fileNumberString = file.getName().substring(21);
                int dotPos = fileNumberString.indexOf(".");
                // A name with no dot is skipped, as is one whose text before the dot is not an
                // integer, such as "abc.swf".
                if(dotPos != -1) // Needs to contain a dot.
                {
                    try 
                    { 
                        int tempInt = Integer.parseInt(fileNumberString.substring(0, fileNumberString.indexOf(".")));
                        if(tempInt >= fileNumber) { fileNumber = tempInt + 1; }
                    }
                    catch(Exception e) { }
                }
            }
        }

        String fileNumberString;
        long longFileNumber = fileNumber;
        // The number is zero-padded to four digits: 8 becomes "0008" and 123 becomes "0123". From
        // 1000 up it is used as is.
        if(longFileNumber > 999) { fileNumberString = String.valueOf(longFileNumber); }
        else if(longFileNumber > 99) { fileNumberString = "0" + String.valueOf(longFileNumber); }
        else if(longFileNumber > 9) { fileNumberString = "00" + String.valueOf(longFileNumber); }
        else { fileNumberString = "000" + String.valueOf(longFileNumber); }
        // The path is relative, so the file is created in the same working directory that was
        // scanned.
        outputFile = new File("jalrodex_flash_build_" + fileNumberString + ".swf");
    }
    
    /**
     * Returns true only after width, height and frame rate have all been parsed. Otherwise it adds
     * the failure reason to statusLabel and returns false, leaving the fields unchanged.
     */
    private boolean parseVideoInfo()
    {
        try
        {
            // Trim the mediainfo detailed info window content.
            String theMediaInfo = infoArea.getText().substring(infoArea.getText().lastIndexOf("----- Detailed Info --------------------")).replace("\r", "\n");
            
            // Reduce multiple spaces and newlines to one character.
            while((theMediaInfo.indexOf("  ") != -1) || (theMediaInfo.indexOf("\n\n") != -1))
            { 
                // A single pass would leave four spaces as two, so the loop repeats until no
                // double space or blank line remains.
                theMediaInfo = theMediaInfo.replace("  ", " ");
                theMediaInfo = theMediaInfo.replace("\n\n", "\n");
            }
 
            // Get the Video: section of the trimmmed textarea content. 
            if(theMediaInfo.indexOf("Video\n") != -1)
            {
                // Skips past "Video\n", which is 6 characters. The block then ends before the
                // following "Audio\n" section, if there is one.
                theMediaInfo = theMediaInfo.substring(theMediaInfo.indexOf("Video\n") + 6);
                if(theMediaInfo.indexOf("Audio\n") != -1) { theMediaInfo = theMediaInfo.substring(0, theMediaInfo.indexOf("Audio\n")); }
            }
            else { throw new Exception("Missing Video info block."); }            
            
            // Each of the three searches below restarts from this saved block, because each one
            // consumes its copy as it scans.
            String videoInfoBlock = theMediaInfo;
            
            // Get width.
            int vWidth = -1;
            theMediaInfo = videoInfoBlock;
            // Every "Width : " line in the block is examined. A plain number always replaces the
            // current value, while a value containing "pixels" is used only when nothing was found
            // yet. So "640" and "640 pixels" together yield 640.
            while(theMediaInfo.indexOf("Width : ") != -1)
            {
                String tempString = theMediaInfo.substring(theMediaInfo.indexOf("Width : ") + 8);
                tempString = tempString.substring(0, tempString.indexOf("\n"));
                
                if((tempString.indexOf(" ") == -1) && (tempString.indexOf("pixels") == -1)) // Normal straight number?
                {
                    try { vWidth = Integer.parseInt(tempString); }
                    catch(Exception e) { }
                }
                else if((tempString.indexOf("pixels") != -1) && (vWidth == -1)) // "[number] pixels" detected?
                {
                    // Spaces are removed before parsing, so "1 280 pixels" becomes 1280.
                    try { vWidth = Integer.parseInt(tempString.replace(" ", "").replace("pixels", "")); }
                    catch(Exception e) { }
                }
                
                // Moves past the current label so the next loop pass finds the following "Width :
                // " line.
                theMediaInfo = theMediaInfo.substring(theMediaInfo.indexOf("Width : ") + 8);
            }
            
            // Did it find a correct width?
            if(vWidth == -1) { throw new Exception("Missing correct width."); }
            
            // Get height.
            int vHeight = -1;
            theMediaInfo = videoInfoBlock;
            // Follows the same rules as the width search: plain numbers win, and "pixels" values
            // are only a fallback.
            while(theMediaInfo.indexOf("Height : ") != -1)
            {
                String tempString = theMediaInfo.substring(theMediaInfo.indexOf("Height : ") + 9);
                tempString = tempString.substring(0, tempString.indexOf("\n"));
                
                if((tempString.indexOf(" ") == -1) && (tempString.indexOf("pixels") == -1)) // Normal straight number?
                {
                    try { vHeight = Integer.parseInt(tempString); }
                    catch(Exception e) { }
                }
                else if((tempString.indexOf("pixels") != -1) && (vHeight == -1)) // "[number] pixels" detected?
                {
                    try { vHeight = Integer.parseInt(tempString.replace(" ", "").replace("pixels", "")); }
                    catch(Exception e) { }
                }
                
                theMediaInfo = theMediaInfo.substring(theMediaInfo.indexOf("Height : ") + 9);
            }
            
            // Did it find a correct height?
            if(vHeight == -1) { throw new Exception("Missing correct height."); }
            
            // Get framerate.
            float vFramerate = -1;
            theMediaInfo = videoInfoBlock;
            // Follows the same pattern with "fps": "29.970" parses directly, and "25 fps" is read
            // as 25.0 only when no plain value was seen.
            while(theMediaInfo.indexOf("Frame rate : ") != -1)
            {
                String tempString = theMediaInfo.substring(theMediaInfo.indexOf("Frame rate : ") + 13);
                tempString = tempString.substring(0, tempString.indexOf("\n"));
                
                if((tempString.indexOf(" ") == -1) && (tempString.indexOf("fps") == -1)) // Normal straight number?
                {
                    try { vFramerate = Float.parseFloat(tempString); }
                    catch(Exception e) { }
                }
                else if((tempString.indexOf("fps") != -1) && (vFramerate == -1.0f)) // "[number] fps" detected?
                {
                    try { vFramerate = Float.parseFloat(tempString.replace(" ", "").replace("fps", "")); }
                    catch(Exception e) { }
                }
                
                theMediaInfo = theMediaInfo.substring(theMediaInfo.indexOf("Frame rate : ") + 13);
            }
            
            // Did it find a correct framerate?
            if(vFramerate < 0.0f) { throw new Exception("Missing correct frame rate."); }
            
            // Yey! It found everything!
            videoWidth = vWidth;
            videoHeight = vHeight;
            frameRate = vFramerate;
            
            return true;
        }
        catch(Exception e) { e.printStackTrace(); statusLabel.setText(statusLabel.getText() + " Failed reading FLV file info: " + e.getMessage()); }
        
        return false;
    }
    
    // Fix so that the text is always selected in the scaleField.
    @Override public final void focusGained(FocusEvent event) { scaleField.select(0, scaleField.getDocument().getLength()); }
    /**
     * The focus listener is only on scaleField, so this re-sanitizes its text and the checkbox
     * colour. The null event then makes actionPerformed return before any command handling.
     */
    @Override public final void focusLost(FocusEvent event) { this.actionPerformed(null); }
}
