package jalrodex;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for reading and displaying movie file information. Also contains an embedded
 * HalfwayPanel once the information has been read.
 */
public final class MediaInfoPanel
extends JComponent
implements ProcessCallback {

  
  /**
   * Input movie file.
   */
  private File movieFile;
  
  
  /**
   * Reference to the parent file selection panel.
   */
  private FileSelectPanel owner;
  
  
  /**
   * Text area for displaying movie file information.
   */
  private JTextArea infoArea = new AutoScrollTextArea();
  
  
  /**
   * Label for displaying status.
   */
  private JLabel statusLabel = new JLabel("Reading file...");

  
  /**
   * Panel created after the movie file information has been read, or null.
   */
  HalfwayPanel encoder = null;
  
  
  /**
   * ProcessRunner for getting movie file information, or null.
   */
  private ProcessRunner infoProcess = null;
  
  
  
  /**
   * Constructor. Creates and initializes the contents.
   * 
   * @param movieFile Movie file to read from
   * @param owner Reference to the parent file selection panel
   */
  public MediaInfoPanel(File movieFile, FileSelectPanel owner) {
    
    this.movieFile = movieFile;
    this.owner = owner;
    
    this.setLayout(new MigLayout("insets 0"));
    
    this.add(new JScrollPane(infoArea), "growx, width 100%, height 100px!, wrap");
    this.add(statusLabel, "growx, width 100%, wrap");
    
    // The tab separates the arguments for ProcessRunner, so a path with spaces stays one argument.
    infoProcess = new ProcessRunner(
        "Info",
        "mediainfo\t" + "\"" + this.movieFile.getAbsolutePath() + "\"",
        infoArea, this, 100);
    
  }
  
  
  
  /**
   * Implementation from the ProcessCallback interface.
   * 
   * @param stageNo Identification number of the process run
   */
  public final void onProcessFinished(int stageNo) {
    
    // Cleared first so isBusy is false between stages. A new runner is only started after stage
    // 100.
    infoProcess = null;
    if (stageNo == 100) {
      // First process done
      infoProcess = new ProcessRunner(
          "Detailed Info",
          "mediainfo\t-f\t" + "\"" + this.movieFile.getAbsolutePath() + "\"",
          infoArea, this, 200);
    }
    else if (stageNo == 200) {
      // Second process done
      try {
        
        // Get MediaInfo output
        String strVideoInfo = this.infoArea.getText().substring(
            this.infoArea.getText().lastIndexOf(
                "----- Detailed Info --------------------"));
        // Spaces and blank lines are collapsed repeatedly until none remain, so keys match the
        // single-spaced form "Key : ".
        strVideoInfo = strVideoInfo.replace("\r", "\n");
        while ((strVideoInfo.indexOf("  ") != -1) || (strVideoInfo.indexOf("\n\n") != -1)) {
          strVideoInfo = strVideoInfo.replace("  ", " ").replace("\n\n", "\n");
        }
        
        // Try reading data from Mediainfo console output
        if (strVideoInfo.indexOf("Video\n") == -1) {
          throw new Exception("Missing Video info block.");
        }
        else {
          // Only the text after the Video header and before any Audio header is parsed, which
          // keeps audio fields such as Duration out.
          strVideoInfo = strVideoInfo.substring(strVideoInfo.indexOf("Video\n") + 6);
          if (strVideoInfo.indexOf("Audio\n") != -1) {
            strVideoInfo = strVideoInfo.substring(0, strVideoInfo.indexOf("Audio\n"));
          }
          parseMediaInfo(strVideoInfo);
        }
        
      }
      catch (Exception t) {
        t.printStackTrace();
        this.statusLabel.setText("Failed reading file info: " + t.getMessage());
      }
      
    }
    
  }
  
  
  
  /**
   * Parses the video block of the default Mediainfo console output.
   * Initializes the HalfwayPanel on success.
   * 
   * @param videoInfo String to parse
   * @throws Exception on error
   */
  private void parseMediaInfo(String videoInfo)
  throws Exception {
    
    // Duration
    String strSearch = videoInfo;
    // A duration containing both ":" and "." always wins. A value with ":" alone only counts when
    // nothing better has been found, and ".000" is added to it. Only the time before the first
    // space is kept, e.g. "00:00:06.000 (00:00:06:00)" gives "00:00:06.000".
    String strDataValue, strDuration = null;
    while (strSearch.indexOf("Duration : ") != -1) {
      strSearch = strSearch.substring(strSearch.indexOf("Duration : ") + 11);
      strDataValue = strSearch.substring(0, strSearch.indexOf("\n"));
      if ((strDataValue.indexOf(":") != -1) && (strDataValue.indexOf(".") != -1)) {
        strDuration = strDataValue.split(" ")[0];
      }
      else if ((strDataValue.indexOf(":") != -1) && (strDuration == null)) {
        strDuration = strDataValue + ".000";
      }
    }
    if (strDuration == null) {throw new Exception("Missing correct duration.");}
    
    // Width
    strSearch = videoInfo;
    int vWidth = -1;
    while (strSearch.indexOf("Width : ") != -1) {
      strSearch = strSearch.substring(strSearch.indexOf("Width : ") + 8);
      strDataValue = strSearch.substring(0, strSearch.indexOf("\n"));
      // A bare number always overwrites. A value with "pixels" is only used when nothing has been
      // found yet, for example "1 280 pixels" gives 1280.
      if ((strDataValue.indexOf(" ") == -1) && (strDataValue.indexOf("pixels") == -1)) {
        try {vWidth = Integer.parseInt(strDataValue);}
        catch (Exception e) {}
      }
      else if ((strDataValue.indexOf("pixels") != -1) && (vWidth == -1)) {
        try {vWidth = Integer.parseInt(strDataValue.replace(" ", "").replace("pixels", ""));}
        catch (Exception e) {}
      }
    }
    if (vWidth == -1) {throw new Exception("Missing correct width.");}
    
    // Height
    strSearch = videoInfo;
    int vHeight = -1;
    while (strSearch.indexOf("Height : ") != -1) {
      strSearch = strSearch.substring(strSearch.indexOf("Height : ") + 9);
      strDataValue = strSearch.substring(0, strSearch.indexOf("\n"));
      if ((strDataValue.indexOf(" ") == -1) && (strDataValue.indexOf("pixels") == -1)) {
        try {vHeight = Integer.parseInt(strDataValue);}
        catch (Exception e) {}
      }
      else if ((strDataValue.indexOf("pixels") != -1) && (vHeight == -1)) {
        try {vHeight = Integer.parseInt(strDataValue.replace(" ", "").replace("pixels", ""));}
        catch (Exception e) {}
      }
    }
    if (vHeight == -1) {throw new Exception("Missing correct height.");}
    
    // Frame count
    strSearch = videoInfo;
    int vFrameCount = -1;
    while (strSearch.indexOf("Frame count : ") != -1) {
      strSearch = strSearch.substring(strSearch.indexOf("Frame count : ") + 14);
      strDataValue = strSearch.substring(0, strSearch.indexOf("\n"));
      // The last parsable value wins. Lines that fail to parse are skipped.
      try {vFrameCount = Integer.parseInt(strDataValue);}
      catch (Exception e) {}
    }
    if (vFrameCount == -1) {throw new Exception("Missing correct frame count.");}
    
    // Frame rate
    strSearch = videoInfo;
    double vFps = -1.0;
    while (strSearch.indexOf("Frame rate : ") != -1) {
      strSearch = strSearch.substring(strSearch.indexOf("Frame rate : ") + 13);
      strDataValue = strSearch.substring(0, strSearch.indexOf("\n"));
      // Same rule as width. For example "25.000 fps" gives 25.0 only when no bare number appears.
      if ((strDataValue.indexOf(" ") == -1) && (strDataValue.indexOf("fps") == -1)) {
        try {vFps = Double.parseDouble(strDataValue);}
        catch (Exception e) {}
      }
      else if ((strDataValue.indexOf("fps") != -1) && (vFps == -1)) {
        try {vFps = Double.parseDouble(strDataValue.replace(" ", "").replace("fps", ""));}
        catch (Exception e) {}
      }
    }
    if (vFps < 0.0) {throw new Exception("Missing correct frame rate.");}
    
    // All data read
    cancelEncoder();
    encoder = new HalfwayPanel(
        strDuration, vWidth, vHeight, vFrameCount, vFps, this.infoArea, this.statusLabel,
        this.movieFile, this.owner);
    
    // The elapsed time is in minutes with three decimals, e.g. 90,000 ms gives 1.5.
    if (this.movieFile.getName().equals("jalrodex_rawcut.avi") &&
        (HalfwayPanel.elapsedMillis != 0L)) {
      this.statusLabel.setText("Raw cut created (took " +
          Math.round((HalfwayPanel.elapsedMillis / 1000.0 / 60.0)*1000.0)/1000.0 +
          " minutes)."
      );
    }
    else if (HalfwayPanel.inputIsHalfway == true) {
      this.statusLabel.setText("Input file is a halfway file, using it directly to create the FLV.");
    }
    else {
      this.statusLabel.setText("Done reading file info.");
    }
    
    // The panel is added on the event thread because this method runs on the runner thread.
    SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        add(new JSeparator(), "growx, width 100%, wrap, gaptop 5, gapbottom 5");
        add(encoder, "height 100%, width 100%");
        validate();
      }
    });
    
  }
  
  
  
  /**
   * Returns true if info reading or encoding is in progress. Otherwise false.
   * 
   * @return true if info reading or encoding is in progress
   */
  public final boolean isBusy() {
    // The panel counts as busy during either mediainfo stage or while the embedded panel reports
    // busy.
    if ((infoProcess != null) || ((encoder != null) && (encoder.isBusy() == true))) {
      return(true);
    }
    else {
      return(false);
    }
  }
  
  
  
  /**
   * Stops the embedded HalfwayPanel, if present.
   */
  public final void cancelEncoder() {
    
    if (encoder != null) {encoder.stopPreview();}
    
  }
  
  
  
}
