package jalrodex;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * GUI panel for file selection.
 */
public final class FileSelectPanel
extends JComponent
implements ActionListener {


  /**
   * Button for opening file selector dialog.
   */
  private JButton browseButton = new JButton("Select input movie file...");
  
  
  /**
   * Button for opening the selected file in an external application.
   */
  private JButton openButton = new JButton();
  
  
  /**
   * Dialog for selecting a movie file.
   */
  private JFileChooser fileChooser;
  
  
  /**
   * Currently selected file, or null.
   */
  private File selectedFile = null;
  
  
  /**
   * Panel for buttons at the top.
   */
  private JPanel buttonPanel = new JPanel(new MigLayout("insets 0, fillx"));
  
  
  /**
   * Button for opening the toolkit frame.
   */
  private JButton toolkitButton = new JButton("T");
  
  
  /**
   * File where the selected path string is stored.
   */
  private File selectPathFile = new File("selectpath.ini");
  
  
  /**
   * Information and preview panel for the selected file, or null.
   */
  private MediaInfoPanel infoPanel = null;
  
  
  
  /**
   * Constructor. Creates and initializes the GUI.
   */
  public FileSelectPanel() {

    // Initialize file chooser in last used or current directory
    File startDir = new File(".");
    // An empty or missing file leaves the chooser at the working directory; a stored path that is
    // no longer a directory is ignored too.
    if (selectPathFile.isFile() && (selectPathFile.length() > 0)) {
      try {
        FileInputStream in = new FileInputStream(selectPathFile);
        // The whole file is read in one call, so it is assumed to fit in an int length and to be
        // returned by a single read.
        byte[] bytes = new byte[(int) selectPathFile.length()];
        in.read(bytes);
        in.close();
        File storedPath = new File(new String(bytes, "UTF8"));
        // Any read or decode failure is swallowed, so a broken ini file only falls back to the
        // working directory.
        if (storedPath.isDirectory()) {startDir = storedPath;}
      } catch (Exception e) {}
    }
    this.fileChooser = new JFileChooser(startDir);
    
    // Build layout
    this.setLayout(new MigLayout("fillx"));
    
    // Sub-elements
    this.browseButton.setActionCommand("browse");
    this.browseButton.addActionListener(this);
    openButton.setToolTipText("Open input file (launches in external program).");
    openButton.setActionCommand("open");
    openButton.addActionListener(this);
    this.toolkitButton.setToolTipText("Toolkit.");
    this.toolkitButton.setMargin(new Insets(0, 0, 0, 0));
    this.toolkitButton.setActionCommand("toolkit");
    this.toolkitButton.addActionListener(this);
    
    // Build the layout
    rebuildLayout();
    
  }
  
  
  
  /**
   * Builds the panel layout.
   */
  final void rebuildLayout() {
    
    // Delete layout
    buttonPanel.removeAll();
    // Both the button panel and this panel are cleared, because the two branches below add
    // different children in a different order.
    this.removeAll();
    
    // Add sub-elements again
    if (this.selectedFile == null) {
      buttonPanel.add(browseButton, "height 25!");
      buttonPanel.add(toolkitButton, "width 25!, height 25!, dock east");
      // Empty label that fills the row so the browse-only layout keeps the same height as the
      // file-selected layout.
      buttonPanel.add(new JLabel(), "height 30px!");
      this.add(buttonPanel, "width 100%");
    }
    else {
      buttonPanel.add(browseButton, "height 25!");
      buttonPanel.add(openButton, "width 25!, height 25!");
      // Size is rounded to two decimals, e.g. 5,242,880 bytes gives 5.0 MiB. Spaces become &#160;
      // so the HTML label does not wrap inside names or paths.
      buttonPanel.add(new JLabel(
          "<html>" +
              "(" +
                String.valueOf(
                    Math.round(
                        (this.selectedFile.length() / 1024.0 / 1024.0) * 100.0) / 100.0) +
              " MiB)" +
              "&#160; <b><font color=\"#" +
                (((this.selectedFile.getAbsolutePath().equals(
                        new File("jalrodex_rawcut.avi").getAbsolutePath()))) ?
                      "990099" : "009900") +
              "\">" +
                this.selectedFile.getName().replace(" ", "&#160;") +
              "</font>&#160;" +
              "</b> (" +
              this.selectedFile.getAbsolutePath().replace(" ", "&#160;") +
              ")" +
          "</html>"), "gapleft 4, height 30px!, width 100%");
      buttonPanel.add(toolkitButton, "width 25!, height 25!, dock east");
      this.add(buttonPanel, "width 100%, wrap");
      this.add(new JSeparator(), "span 3, growx, width 100%, gaptop 5, gapbottom 7, wrap");
      // The old info panel is stopped before it is replaced, so its preview does not keep running
      // after it leaves the layout.
      if (infoPanel != null) {infoPanel.cancelEncoder();}
      infoPanel = new MediaInfoPanel(this.selectedFile, this);
      this.add(infoPanel, "span 3, width 100%, height 100%");
    }
    
    // Needed after removeAll and add so the new children are laid out at once.
    this.validate();
    
  }
  
  
  
  /**
   * Implementation from the ActionListener interface.
   * 
   * @param e ActionEvent
   */
  public final void actionPerformed(ActionEvent e) {

    // Browsing is refused while the current info panel reads or encodes, so the running job keeps
    // its input file.
    if (e.getActionCommand().equals("browse") &&
        ((infoPanel == null) || (infoPanel.isBusy() == false))) {
      
      if (this.fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        
        // Store current path to the "selectpath.ini" file
        File currDir = this.fileChooser.getCurrentDirectory();
        // The directory is saved even when the chosen file turns out to be invalid, and write
        // failures are ignored.
        if (currDir.isDirectory() == true) {
          try {
            FileOutputStream out = new FileOutputStream(selectPathFile);
            out.write(currDir.getAbsolutePath().getBytes("UTF8"));
            out.flush(); out.close();
          } catch (Exception e2) {}
        }
        
        // Select the chosen file (if a valid file, not null)
        File chosenFile = this.fileChooser.getSelectedFile();
        // Directories and nonexistent names typed into the chooser are not selected.
        if ((chosenFile != null) && (chosenFile.isFile() == true)) {
          this.selectFile(chosenFile);
        }
        
      }
      
    }
    else if (e.getActionCommand().equals("open") && (this.selectedFile != null)) {
      
      // Open the selected input file with an external program
      try {Runtime.getRuntime().exec("cmd /c \"" + this.selectedFile.getAbsolutePath() + "\"");}
      catch (IOException e2) {}
      
    }
    else if (e.getActionCommand().equals("toolkit") == true) {
      
      // "Toolkit" button pressed
      new ToolkitFrame();
      
    }
    
  }
  
  
  
  /**
   * Selects a file for further processing.
   * 
   * @param file File
   */
  public final void selectFile(File file) {
    
    this.selectedFile = file;
    
    // The rebuild is queued on the event thread, so this method can also be called from worker
    // threads. The field itself is set right away.
    SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        rebuildLayout();
      }
    });
    
  }
  
  

  
}
