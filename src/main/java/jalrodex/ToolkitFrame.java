/*
 * Provides a five-tab Swing window that drives mencoder to combine clips, extract audio, replace
 * audio and change volume, and hosts a separate SWF builder panel. Each tab builds a tab-separated
 * mencoder command and hands it to a ProcessRunner along with a numeric tag (1111, 2000, 2100 or
 * 3000). onProcessFinished later receives that tag, or its negation, and routes it to the matching
 * tab. Output files are numbered by scanning the working directory for earlier outputs. Controls
 * beyond the first buttons are created lazily, the first time they are needed. Layout changes are
 * queued through revalidateComponent.
 */
package jalrodex;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A frame that automates some features of mencoder.
 */
public final class ToolkitFrame extends JFrame implements ProcessCallback, ActionListener, FocusListener, WindowListener
{
	/**
	 * Static, so one chooser is shared by every browse button and every frame; it starts in the
	 * working directory.
	 */
	private static JFileChooser fileChooser = new JFileChooser(new File("."));
	/**
	 * True only while showFileChooser's modal dialog is up; each browse branch in actionPerformed
	 * checks it so a second dialog is not opened. Being static, it is shared across frames.
	 */
	private static boolean fileDialogOpen = false;

	/**
	 * Cleared by windowClosing; onProcessFinished does nothing once this is false.
	 */
	private boolean windowOpen = true;



	// ------ Combine Clips tab ------

	private JLabel warningLabel = new JLabel("<html><i>All video files that you add must have the same width, height, framerate and codec as each other or you'll get weird output. Workaround: You can use the main part of the program to make halfway files and then put them together here. Just remember to rename each created halfway file to something else before making the next one or the old one will be overwritten.<i></html>");
	/**
	 * Holds the warning, clipsPanel, and later the Combine button row and the console, stacked top
	 * to bottom.
	 */
	private JPanel combinePanel = new JPanel(new MigLayout("insets 10"));
	/**
	 * Receives one new fileListPanel row per added clip, so the chosen paths list downward with
	 * the Add button in the last row.
	 */
	private JPanel clipsPanel = new JPanel(new MigLayout("insets 0"));
	/**
	 * Always the newest row: it holds the Add button until a file is chosen, then that file's path
	 * label.
	 */
	private JPanel fileListPanel;
	/**
	 * Files in the order they were added, which is the order passed to mencoder. The shown code
	 * only ever adds to it, so Combine Again reuses all earlier clips plus any added since.
	 */
	private ArrayList combineFiles = new ArrayList();
	/**
	 * Created once, when the second file is added.
	 */
	private JPanel combineButtonsPanel;

	private File combinedFile;
	/**
	 * Its text is the tab's state ("Combine", "Abort", "Aborting...", "Combine Again"), and the
	 * combineTabDoCombine branch decides what to do by reading it.
	 */
	private JButton combineButton = new JButton("Combine");
	private AutoScrollTextArea combineConsole;
	private JLabel combineStatusLabel;
	private JButton openCombinedButton;

	/**
	 * Non-null while a combine runs; the abort branch and windowClosing stop it and set it to
	 * null.
	 */
	private ProcessRunner combineProcess = null;
	/**
	 * Set on abort so that the 1111 callback from the stopped run is ignored; reset to false
	 * before each new run.
	 */
	private boolean combineAborted;

	/**
	 * Ensures the warning text is highlighted only the first time a negative exit code is seen.
	 */
	private boolean warningHighlighted = false;



	// ------ Extract Audio tab ------

	JPanel extractPanel = new JPanel(new MigLayout("insets 10"));
	JButton extractAudioButton = new JButton("Extract audio from movie file...");
	JLabel extractStatusLabel = new JLabel();
	/**
	 * Stays null in this class's own code; startAudioExtraction only disables it if it exists.
	 */
	JButton extractOpenButton = null;
	/**
	 * Position matters: startAudioExtraction reads index 0 as WAV and index 1 as MP3 320; index 2
	 * is the case where neither is selected.
	 */
	JRadioButton[] extractFormatButtons = new JRadioButton[]{ new JRadioButton("WAV"), new JRadioButton("MP3 (320 kbps)"), new JRadioButton("MP3 (192 kbps)") };
	/**
	 * Name chosen by startAudioExtraction; the extractAudioTabOpenButton command opens it.
	 */
	File extractedFile;



	// ------ Replace Audio tab ------

	private JPanel replacePanel = new JPanel(new MigLayout("insets 10"));
	private JButton replaceVideoButton = new JButton("Select movie file...");
	private JButton replaceAudioButton = new JButton("Select audio file...");
	private JLabel replaceVideoLabel = new JLabel();
	private JLabel replaceAudioLabel = new JLabel();
	/**
	 * Null until both replace inputs are chosen; updateReplaceControls builds it once and uses the
	 * null check as its "already built" flag.
	 */
	private JPanel replaceOptionsPanel = null;

	private JButton replaceButton;
	/**
	 * Indexed by position everywhere: 0 Copy, 1 PCM, 2 MP3 320, 3 MP3 192, 4 Mute.
	 */
	private JRadioButton[] replaceMethodButtons;
	private JButton replaceOpenResultButton;
	/**
	 * True only after the final replace step succeeds; the open-result action is ignored while it
	 * is false.
	 */
	private boolean replaceFinished = false;
	private String openResultTooltip = "This button will allow you to open the finished result once it has been created.";
	private JLabel replaceStatusLabel;
	private AutoScrollTextArea replaceConsole;
	/**
	 * Non-null while a replace step runs; the 2000/2100 callback branches require it, so setting
	 * it to null makes later callbacks from that run no-ops.
	 */
	private ProcessRunner replaceProcess;
	/**
	 * Video-only intermediate written by step one and read by step two; deleted after step two
	 * succeeds.
	 */
	private File muteTempFile;
	private File replacedFile;



	// ------ Change Volume tab ------

	private JPanel volumePanel = new JPanel(new MigLayout("insets 10"));
	private JButton volumeInputButton = new JButton("Select movie file...");
	private JLabel volumeInputLabel = new JLabel();
	/**
	 * Null until the first volume input is chosen; buildVolumeControls uses this as its "already
	 * built" flag.
	 */
	private JButton volumeGoButton = null;
	private JTextField volumeGainField = null;
	private JPanel volumeResultPanel;
	/**
	 * Index 0 is full length; indexes 1 to 5 are previews of 5, 10, 20, 30 and 60 seconds.
	 */
	private JRadioButton[] volumeDurationButtons;
	/**
	 * Non-null while a volume run is active; the 3000/-3000 callback branches require it.
	 */
	private ProcessRunner volumeProcess;
	private JLabel volumeResultLabel;
	private AutoScrollTextArea volumeConsole = null;

	/**
	 * Either a numbered result file or, for a preview run, the same object as volumePreviewFile;
	 * onProcessFinished compares their paths to tell which.
	 */
	private File volumeOutputFile;
	/**
	 * A single preview name per input; the previous preview is deleted at the start of each run.
	 */
	private File volumePreviewFile = null;
	private AbstractButton volumeOpenResultButton;



	/**
	 * Builds the five tabs and shows the frame. Only the first buttons of each tab exist at this
	 * point; the rest are added by the action handlers.
	 */
	public ToolkitFrame()
	{
		setTitle("Toolkit");
		setSize(750, 500);
		setLocationRelativeTo(null);
		// DISPOSE_ON_CLOSE closes just this frame; windowClosing still runs first and stops a
		// running combine.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		JTabbedPane tabs = new JTabbedPane();


		// -------------------------------
		//      Combine Clips tab
		// -------------------------------

		combinePanel.add(warningLabel, "wrap, gapbottom 5, width 650px");
		combinePanel.add(clipsPanel, "wrap, gaptop 5");
		// Adds the first row, with its Add button.
		addAddButtonRow();

		JScrollPane combineScrollPane = new JScrollPane(combinePanel);
		combineScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tabs.addTab("      Combine Clips      ", combineScrollPane);


		// -------------------------------
		//           Build SWF tab
		// -------------------------------

		tabs.addTab("      Build SWF      ", new FlvSwfBuilderPanel());


		// -------------------------------
		//        Extract Audio tab
		// -------------------------------

		extractAudioButton.setActionCommand("extractAudioTabButton");
		extractAudioButton.addActionListener(this);

		// The group makes the three format buttons mutually exclusive, with WAV selected by
		// default.
		ButtonGroup extractAudioFormatGroup = new ButtonGroup();

		extractAudioFormatGroup.add(extractFormatButtons[0]);
		extractAudioFormatGroup.add(extractFormatButtons[1]);
		extractAudioFormatGroup.add(extractFormatButtons[2]);

		extractFormatButtons[0].setSelected(true);

		extractPanel.add(extractAudioButton);
		extractPanel.add(extractFormatButtons[0], "gapleft 60");
		extractPanel.add(extractFormatButtons[1], "gapleft 15");
		extractPanel.add(extractFormatButtons[2], "gapleft 15, wrap");
		extractPanel.add(extractStatusLabel, "gaptop 10, span 4, wrap");

		tabs.addTab("      Extract Audio      ", extractPanel);


		// -------------------------------
		//        Replace Audio tab
		// -------------------------------

		replaceVideoButton.setActionCommand("replaceAudioTabIn1Button");
		replaceVideoButton.addActionListener(this);

		replaceAudioButton.setActionCommand("replaceAudioTabIn2Button");
		replaceAudioButton.addActionListener(this);

		replacePanel.add(replaceVideoButton, "height 24px!, width 150px!");
		replacePanel.add(replaceVideoLabel, "gapleft 15, wrap");
		replacePanel.add(replaceAudioButton, "gaptop 10, height 24px!, width 150px!");
		replacePanel.add(replaceAudioLabel, "gapleft 15, wrap");

		tabs.addTab("      Replace Audio      ", replacePanel);


		// -------------------------------
		//       Change Volume tab
		// -------------------------------

		volumeInputButton.setActionCommand("changeVolumeTabInputButton");
		volumeInputButton.addActionListener(this);

		volumePanel.add(new JLabel("<html>The new audio will be in PCM format in the output movie. If the container doesn't support it try converting your input to a halfway AVI file.<br>Tip: Listen to a couple of music tracks and watch some other movies to see if the volume in your movie file has landed on the right level.</html>"), "gapbottom 10, span 2, wrap");
		volumePanel.add(volumeInputButton, "height 24px!, width 150px!");
		volumePanel.add(volumeInputLabel, "gapleft 15, wrap");

		tabs.addTab("      Change Volume      ", volumePanel);


		// "fill" together with "grow" lets the tab pane take the whole content area.
		getContentPane().setLayout(new MigLayout("insets 10, fill"));
		getContentPane().add(tabs, "grow");

		setVisible(true);

		// The listener is registered after the frame is shown, so windowOpened is not relied on;
		// only windowClosing does any work.
		addWindowListener(this);
	}

	/**
	 * Appends a fresh row with a new Add button. Earlier rows keep their path labels, so
	 * clipsPanel reads as a list of chosen files.
	 */
	private void addAddButtonRow()
	{
		fileListPanel = new JPanel(new MigLayout("insets 0"));

		addBrowseButton();

		clipsPanel.add(fileListPanel, "wrap, height 25!");

		// The layout update is queued, not run immediately; see revalidateComponent.
		revalidateComponent(clipsPanel);
	}

	private void addBrowseButton()
	{
		JButton browseButton;

		browseButton = new JButton("Add...");
		browseButton.setActionCommand("combineTabBrowse");
		browseButton.addActionListener(this);
		fileListPanel.add(browseButton, "height 20!, width 75!");
	}

	/**
	 * Dispatches on the action command. validateGainField runs first for every event, so the gain
	 * text is normalised before the Go branch reads it. Pressing Enter in the gain field fires
	 * with the field's text as the command, which matches no branch, so that event only validates.
	 */
	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		validateGainField();

		if (evt.getActionCommand().equals("combineTabBrowse") && !fileDialogOpen)
		{
			File chosen = showFileChooser();
			if (chosen != null && chosen.isFile())
			{
				// The current row's Add button is replaced by the chosen path, and addAddButtonRow
				// then puts a new Add button in a row below.
				fileListPanel.removeAll();
				fileListPanel.add(new JLabel(chosen.getAbsolutePath()));
				combineFiles.add(chosen);

				// Runs only when the count reaches exactly two, so the button row and its single
				// action listener are created once. Adding the listener again would make each
				// click fire twice.
				if (combineFiles.size() == 2)
				{
					combineButton.setActionCommand("combineTabDoCombine");
					combineButton.addActionListener(this);

					combineStatusLabel = new JLabel();
					openCombinedButton = new JButton();
					openCombinedButton.setActionCommand("combineTabOpen");
					openCombinedButton.setToolTipText("Open combined file (launches in external program).");
					openCombinedButton.addActionListener(this);
					openCombinedButton.setEnabled(false);
					openCombinedButton.setVisible(false);

					combineButtonsPanel = new JPanel(new MigLayout("insets 0"));
					combineButtonsPanel.add(combineButton, "height 20!, width 150px!");
					combineButtonsPanel.add(openCombinedButton, "height 20!, width 20!");
					combineButtonsPanel.add(new JLabel("<html>&#160;<br>&#160;</html>"));
					combineButtonsPanel.add(combineStatusLabel);
					combinePanel.add(combineButtonsPanel, "wrap");
				}

				// Resets a "Combine Again" label to "Combine" once the file list has changed.
				combineButton.setText("Combine");
				addAddButtonRow();
			}
		}
		else if (evt.getActionCommand().equals("combineTabDoCombine"))
		{
			// While a run is active the button reads "Abort". The running process is stopped and
			// its partial output deleted, with up to four attempts after waits of 250, 300, 350
			// and 400 ms.
			if (combineButton.getText().equals("Abort"))
			{
				combineButton.setText("Aborting...");
				combineAborted = true;

				if (combineProcess != null)
				{
					combineProcess.stopProcess();
					combineProcess = null;

					// delete the output file, retrying after increasingly longer waits

					try { Thread.sleep(250); }
					catch (Exception e) { }

					if (!combinedFile.delete())
					{
						try { Thread.sleep(300); }
						catch (Exception e) { }

						if (!combinedFile.delete())
						{
							try { Thread.sleep(350); }
							catch (Exception e) { }

							if (!combinedFile.delete())
							{
								try { Thread.sleep(400); }
								catch (Exception e) { }
								combinedFile.delete();
							}
						}
					}
				}

				// Whether or not a process was running, the tab returns to a state with an Add
				// button and "Combine Again".
				resetCombineTab();
			}
			else if (combineButton.getText().equals("Combine") || combineButton.getText().equals("Combine Again"))
			{
				openCombinedButton.setEnabled(false);
				openCombinedButton.setVisible(false);

				combineButton.setText("Abort");
				combineStatusLabel.setText("");
				// Removes the Add button for the duration of the run; resetCombineTab puts it back
				// into this same row.
				fileListPanel.removeAll();

				// The console is created on the first run and reused by later runs.
				if (combineConsole == null)
				{
					combineConsole = new AutoScrollTextArea();
					combinePanel.add(new JScrollPane(combineConsole), "width 650!, height 150!, wrap");
				}

				combinedFile = nextOutputFile("combined", ".avi");
				// Arguments are separated by tab characters and paths are wrapped in quotes. For
				// clips a.avi and b.avi this gives: mencoder -oac pcm -ovc copy -idx -o
				// "…jalrodex_combined_0001.avi" "a.avi" "b.avi". Each File contributes its path
				// through toString.
				StringBuilder command = new StringBuilder("mencoder\t-oac\tpcm\t-ovc\tcopy\t-idx\t-o\t\"" + combinedFile.getAbsolutePath() + "\"");

				for (int i = 0; i < combineFiles.size(); i++)
				{
					command.append("\t\"" + combineFiles.get(i) + "\"");
				}

				combineAborted = false;

				// The tag 1111, or its negation, is what routes the completion to the combine
				// branch of onProcessFinished.
				combineProcess = new ProcessRunner("Combine clips", command.toString(), combineConsole, this, 1111);
			}

			revalidateComponent(combinePanel);
		}
		else if (evt.getActionCommand().equals("combineTabOpen"))
		{
			// Passing the quoted path to "cmd /c" opens the file in the program associated with
			// it; any IOException is ignored.
			try
			{
				Runtime.getRuntime().exec("cmd /c \"" + combinedFile.getAbsolutePath() + "\"");
			}
			catch (IOException e)
			{

			}
		}
		else if (evt.getActionCommand().equals("extractAudioTabButton") && !fileDialogOpen)
		{
			File chosen = showFileChooser();
			if (chosen != null && chosen.isFile())
			{
				startAudioExtraction(chosen);
			}
		}
		else if (evt.getActionCommand().equals("replaceAudioTabIn1Button") && !fileDialogOpen)
		{
			File chosen = showFileChooser();
			if (chosen != null && chosen.isFile())
			{
				replaceVideoLabel.setText(chosen.getAbsolutePath());
				// The replace options appear only once both the movie path and the audio path are
				// set.
				updateReplaceControls();
			}
		}
		else if (evt.getActionCommand().equals("replaceAudioTabIn2Button") && !fileDialogOpen)
		{
			File chosen = showFileChooser();
			if (chosen != null && chosen.isFile())
			{
				replaceAudioLabel.setText(chosen.getAbsolutePath());
				updateReplaceControls();
			}
		}
		else if (evt.getActionCommand().equals("replaceAudioTabDoReplace"))
		{
			// When the button reads "Replace", a click starts a run; when it reads "Abort", the
			// click stops the run.
			setReplaceRunning(replaceButton.getText().equals("Replace"));
		}
		else if (evt.getActionCommand().equals("replaceAudioTabOpenResultButton") && replaceFinished)
		{
			try
			{
				Runtime.getRuntime().exec("cmd /c \"" + replacedFile.getAbsolutePath() + "\"");
			}
			catch (IOException e)
			{

			}
		}
		else if (evt.getActionCommand().equals("extractAudioTabOpenButton"))
		{
			try
			{
				Runtime.getRuntime().exec("cmd /c \"" + extractedFile.getAbsolutePath() + "\"");
			}
			catch (IOException e)
			{

			}
		}
		else if (evt.getActionCommand().equals("changeVolumeTabInputButton") && !fileDialogOpen)
		{
			File chosen = showFileChooser();
			if (chosen != null && chosen.isFile())
			{
				volumeInputLabel.setText(chosen.getAbsolutePath());
				buildVolumeControls();
			}
		}
		else if (evt.getActionCommand().equals("changeVolumeTabGoButton"))
		{
			// "Go!" starts a run; "Abort" stops it.
			setVolumeRunning(volumeGoButton.getText().equals("Go!"));
		}
		else if (evt.getActionCommand().equals("changeVolumeTabOpenResultButton"))
		{
			try
			{
				Runtime.getRuntime().exec("cmd /c \"" + volumeOutputFile.getAbsolutePath() + "\"");
			}
			catch (IOException e)
			{

			}
		}
	}

	/**
	 * Locks or unlocks the inputs. On start it builds the console once, picks a numbered output or
	 * the preview file, and launches mencoder tagged 3000. On stop it ends the running process.
	 */
	private void setVolumeRunning(boolean running)
	{
		volumeGainField.setEditable(!running);

		for (int i = 0; i < volumeDurationButtons.length; i++)
		{
			volumeDurationButtons[i].setEnabled(!running);
		}

		volumeInputButton.setEnabled(!running);

		if (running)
		{
			// The console, result label and open button are created together on the first run, so
			// the lines below can assume volumeResultLabel exists.
			if (volumeConsole == null)
			{
				volumeConsole = new AutoScrollTextArea();
				volumePanel.add(new JScrollPane(volumeConsole), "span 2, gaptop 10, height 130px!, width 650px!");
				revalidateComponent(volumePanel);

				volumeResultLabel = new JLabel();
				volumeOpenResultButton = new JButton();
				volumeOpenResultButton.setActionCommand("changeVolumeTabOpenResultButton");
				volumeOpenResultButton.addActionListener(this);
			}

			volumeResultLabel.setText("Working...");
			volumeResultPanel.removeAll();
			volumeResultPanel.add(volumeResultLabel);
			revalidateComponent(volumeResultPanel);

			volumeGoButton.setText("Abort");


			// generate new output file

			File cwd = new File("dummy").getAbsoluteFile().getParentFile();
			int nextNumber = 1;

			File[] files = cwd.listFiles();

			for (File file : files)
			{
				String name = file.getName();

				if (!name.startsWith("jalrodex_changed_volume_"))
				{
					continue;
				}

				// Names look like jalrodex_changed_volume_0003_movie.avi, so the number runs up to
				// the first underscore. The next number is the highest found plus one. Preview
				// files and names that do not parse fail in the try and are skipped.
				String s = file.getName().substring("jalrodex_changed_volume_".length());

				// Only names containing a dot are considered; the number itself is read up to the
				// first underscore.
				if (s.indexOf(".") == -1)
				{
					continue;
				}

				try
				{
					int i = Integer.parseInt(s.substring(0, s.indexOf("_")));

					if (i >= nextNumber)
					{
						nextNumber = i + 1;
					}
				}
				catch (Exception e)
				{

				}
			}

			// The input path comes from the label, which the input button set to an absolute path.
			File inputFile = new File(volumeInputLabel.getText());

			// Deleted before every run, including a full-length one, so at most one preview file
			// is left behind.
			if (volumePreviewFile != null)
			{
				volumePreviewFile.delete();
			}

			// With jalrodex_changed_volume_0003_movie.avi present and movie.avi as input, the
			// output is jalrodex_changed_volume_0004_movie.avi.
			volumeOutputFile = new File("jalrodex_changed_volume_" + padNumber(nextNumber) + "_" + inputFile.getName());
			volumePreviewFile = new File("jalrodex_changed_volume_preview_temp_" + inputFile.getName());


			// Ends with a tab so it slots in just before -oac; it stays empty for a full-length
			// run.
			String endpos = "";

			// Every preview length writes to the preview file. For example, "10 sec" (index 2)
			// adds "-endpos 00:00:10.000".
			if (!volumeDurationButtons[0].isSelected())
			{
				volumeOutputFile = volumePreviewFile;
				if (volumeDurationButtons[1].isSelected())
				{
					endpos = "-endpos\t00:00:05.000\t";
				}
				else if (volumeDurationButtons[2].isSelected())
				{
					endpos = "-endpos\t00:00:10.000\t";
				}
				else if (volumeDurationButtons[3].isSelected())
				{
					endpos = "-endpos\t00:00:20.000\t";
				}
				else if (volumeDurationButtons[4].isSelected())
				{
					endpos = "-endpos\t00:00:30.000\t";
				}
				else
				{
					endpos = "-endpos\t00:01:00.000\t";
				}
			}

			// The normalised gain text goes into "-af volume=<gain>:0", so 10.0 gives
			// volume=10.0:0. Audio is written as PCM and video is copied.
			volumeProcess = new ProcessRunner("Changing volume", "mencoder\t\"" + inputFile.getAbsolutePath() + "\"\t-af\tvolume=" + volumeGainField.getText() + ":0\t" + endpos + "-oac\tpcm\t-ovc\tcopy\t-o\t\"" + volumeOutputFile.getAbsolutePath() + "\"", volumeConsole, this, 3000);
		}
		else
		{
			volumeGoButton.setText("Go!");

			if (volumeProcess != null)
			{
				// The field is set to null before stopping, so a -3000 callback from the stopped
				// process fails the volumeProcess != null check and does not overwrite "Aborted.".
				ProcessRunner process = volumeProcess;
				volumeProcess = null;
				process.stopProcess();
				volumeResultLabel.setText("Aborted.");
			}
		}
	}

	/**
	 * Accepts a comma as the decimal mark and removes every plus sign, then clamps to the range
	 * -200 to 60; anything that does not parse becomes 10.0. Examples: "+3,5" becomes "3.5", "75"
	 * becomes "60.0", "abc" becomes "10.0".
	 */
	private void validateGainField()
	{
		if (volumeGainField != null)
		{
			try
			{
				double d = Double.parseDouble(volumeGainField.getText().replace(",", ".").replace("+", ""));

				if (d < -200)
				{
					volumeGainField.setText("-200.0");
					return;
				}
				else if (d > 60)
				{
					volumeGainField.setText("60.0");
					return;
				}

				volumeGainField.setText(String.valueOf(d));
			}
			catch (Exception e)
			{
				volumeGainField.setText("10.0");
			}
		}
	}

	/**
	 * Builds the gain field, duration buttons, Go button and result panel, once only, after the
	 * first input file is chosen.
	 */
	private void buildVolumeControls()
	{
		if (volumeGoButton == null)
		{
			volumeGainField = new JTextField("10.0");
			volumeGainField.setToolTipText("<html>Lower or raise volume by this amount. Acceptable values: From -200.0 dB to +60.0 dB.<br><br><i>Smallest value equals to mute sound and highest value equals a gain of 1000.</i><br><br>Will hard-clip audio samples that are too high. My advice is to do small increases until<br>you find something that is high volume enough and still sounds good.</html>");
			// Both Enter and focus loss lead to validateGainField, through actionPerformed and
			// focusLost.
			volumeGainField.addActionListener(this);
			volumeGainField.addFocusListener(this);
			volumeGainField.setHorizontalAlignment(JTextField.CENTER);

			volumeDurationButtons = new JRadioButton[] {
				new JRadioButton("Process full length"), new JRadioButton("Preview 5 sec"), new JRadioButton("10 sec"), new JRadioButton("20 sec"), new JRadioButton("30 sec"), new JRadioButton("60 sec")
			};
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < volumeDurationButtons.length; i++)
			{
				group.add(volumeDurationButtons[i]);
			}
			// Full length is the default; the group keeps exactly one duration selected.
			volumeDurationButtons[0].setSelected(true);

			JPanel inputPanel = new JPanel(new MigLayout("insets 0"));
			inputPanel.add(new JLabel("Gain:"));
			inputPanel.add(volumeGainField, "width 75px");
			inputPanel.add(new JLabel("dB"));
			inputPanel.add(volumeDurationButtons[0], "gapleft 40");
			inputPanel.add(volumeDurationButtons[1], "gapleft 40");
			inputPanel.add(volumeDurationButtons[2]);
			inputPanel.add(volumeDurationButtons[3]);
			inputPanel.add(volumeDurationButtons[4]);
			inputPanel.add(volumeDurationButtons[5]);


			volumeGoButton = new JButton("Go!");
			volumeGoButton.setActionCommand("changeVolumeTabGoButton");
			volumeGoButton.addActionListener(this);

			// Switches between a "Working..." label during a run and the open button plus result
			// label afterwards.
			volumeResultPanel = new JPanel(new MigLayout("insets 0"));

			JPanel goPanel = new JPanel(new MigLayout("insets 0"));
			goPanel.add(volumeGoButton, "width 70px!");
			goPanel.add(volumeResultPanel, "gapleft 10");


			volumePanel.add(inputPanel, "gaptop 10, span 2, wrap");
			volumePanel.add(goPanel, "gaptop 10, span 2, wrap");

			revalidateComponent(volumePanel);
		}
	}

	/**
	 * Locks or unlocks the replace inputs and method buttons, then either launches step one of a
	 * replace or stops the running step.
	 */
	private void setReplaceRunning(boolean running)
	{
		replaceVideoButton.setEnabled(!running);
		replaceAudioButton.setEnabled(!running);

		for (int i = 0; i < replaceMethodButtons.length; i++)
		{
			replaceMethodButtons[i].setEnabled(!running);
		}

		if (running)
		{
			// Cleared so clicks on the open button do nothing during a run, and its tooltip is
			// reset to the placeholder text.
			replaceFinished = false;
			replaceOpenResultButton.setToolTipText(openResultTooltip);

			if (replaceConsole == null)
			{
				replaceConsole = new AutoScrollTextArea();
				// "span 7" covers the whole options row: the Replace button, the "Method:" label
				// and the five method buttons.
				replaceOptionsPanel.add(new JScrollPane(replaceConsole), "newline, span 7, gaptop 10, height 130px!, width 650px!");
				revalidateComponent(replaceOptionsPanel);
			}

			replaceButton.setText("Abort");

			// Same numbering scan as the volume tab, using the replaced_audio prefix.
			File cwd = new File("dummy").getAbsoluteFile().getParentFile();
			int nextNumber = 1;

			File[] files = cwd.listFiles();

			for (File file : files)
			{
				String name = file.getName();

				if (!name.startsWith("jalrodex_replaced_audio_"))
				{
					continue;
				}

				// Names look like jalrodex_replaced_audio_0002_movie.avi. The number is read up to
				// the first underscore, and names that do not parse are skipped.
				String s = file.getName().substring("jalrodex_replaced_audio_".length());

				if (s.indexOf(".") == -1)
				{
					continue;
				}

				try
				{
					int i = Integer.parseInt(s.substring(0, s.indexOf("_")));

					if (i >= nextNumber)
					{
						nextNumber = i + 1;
					}
				}
				catch (Exception e)
				{

				}
			}

			File inputFile = new File(replaceVideoLabel.getText());
			// For example, jalrodex_replaced_audio_0001_movie.avi; the temporary name depends only
			// on the input file's name, so it is reused across runs.
			replacedFile = new File("jalrodex_replaced_audio_" + padNumber(nextNumber) + "_" + inputFile.getName());
			muteTempFile = new File("jalrodex_mute_temp_" + inputFile.getName());

			// Mute writes straight to replacedFile in one step, which the status reports as "1/1";
			// any other method writes to muteTempFile first.
			boolean mute = replaceMethodButtons[4].isSelected();
			replaceStatusLabel.setText("Working (" + (mute ? "1/1" : "1/2") + ")...");

			// muting finishes in one step (2100); otherwise 2000 triggers the second step
			replaceProcess = new ProcessRunner("Removing audio from movie file", "mencoder\t-ovc\tcopy\t-nosound\t\"" + inputFile + "\"\t-o\t\"" + (mute ? replacedFile.getAbsolutePath() : muteTempFile.getAbsolutePath()) + "\"", replaceConsole, this, mute ? 2100 : 2000);
		}
		else
		{
			replaceButton.setText("Replace");

			// The field is set to null before stopping, so callbacks from the stopped step are
			// ignored by the replaceProcess != null checks.
			if (replaceProcess != null)
			{
				ProcessRunner process = replaceProcess;
				replaceProcess = null;
				process.stopProcess();

				replaceStatusLabel.setText("Aborted.");
			}
		}
	}

	/**
	 * Does nothing until both paths are set. It builds the options panel once, and each time a
	 * file is picked it preselects a method, replacing any earlier choice.
	 */
	private void updateReplaceControls()
	{
		if (replaceVideoLabel.getText().length() != 0 && replaceAudioLabel.getText().length() != 0)
		{
			if (replaceOptionsPanel == null)
			{
				replaceButton = new JButton("Replace");
				replaceButton.setActionCommand("replaceAudioTabDoReplace");
				replaceButton.addActionListener(this);

				replaceMethodButtons = new JRadioButton[] {
					new JRadioButton("Copy"), new JRadioButton("PCM"), new JRadioButton("MP3 (320 kbps)"), new JRadioButton("MP3 (192 kbps)"), new JRadioButton("Mute")
				};

				replaceOptionsPanel = new JPanel(new MigLayout("insets 0"));
				replaceOptionsPanel.add(replaceButton, "height 24px!, width 150px!");
				replaceOptionsPanel.add(new JLabel("Method:"), "gapleft 15, gapright 15");

				ButtonGroup group = new ButtonGroup();
				for (int i = 0; i < replaceMethodButtons.length; i++)
				{
					group.add(replaceMethodButtons[i]);
					replaceOptionsPanel.add(replaceMethodButtons[i]);
				}
				replaceMethodButtons[0].setToolTipText("<html>Copies the audio stream into the movie file.<br>Recommended if your selected audio file is an mp3.</html>");
				replaceMethodButtons[1].setToolTipText("<html>Stores the audio stream into the movie file as lossless PCM.<br>Good if you plan to work further with the movie file.</html>");
				replaceMethodButtons[2].setToolTipText("Re-encodes the audio stream into the movie as MP3 at 320 kbps (CBR).");
				replaceMethodButtons[3].setToolTipText("<html>Re-encodes the audio stream into the movie as MP3 at 192 kbps (CBR).<br>Recommended if you don't plan to work further with the movie file.</html>");
				replaceMethodButtons[4].setToolTipText("Will ignore the audio file you selected and just produce a silent movie file with no audio stream.");

				replaceOpenResultButton = new JButton();
				replaceOpenResultButton.setToolTipText(openResultTooltip);
				replaceOpenResultButton.setActionCommand("replaceAudioTabOpenResultButton");
				replaceOpenResultButton.addActionListener(this);

				replaceStatusLabel = new JLabel("Ready.");

				JPanel panel = new JPanel(new MigLayout("insets 0"));
				panel.add(replaceOpenResultButton, "width 24px!, height 24px!");
				panel.add(replaceStatusLabel, "gapleft 10");

				replaceOptionsPanel.add(panel, "newline, span 7, gaptop 10");

				replacePanel.add(replaceOptionsPanel, "gaptop 10, span 2");
				revalidateComponent(replacePanel);
			}

			// The comparison ignores case, so "Song.MP3" selects Copy (index 0); any other audio
			// file selects PCM (index 1).
			boolean isMp3 = replaceAudioLabel.getText().toLowerCase().endsWith(".mp3");

			replaceMethodButtons[isMp3 ? 0 : 1].setSelected(true);
		}
	}

	/**
	 * Disables the extract controls, picks the next numbered output name, and runs
	 * AudioExtractTask on a new thread so the event thread is not blocked during extraction.
	 */
	private void startAudioExtraction(File inputFile)
	{
		extractAudioButton.setEnabled(false);
		extractFormatButtons[0].setEnabled(false);
		extractFormatButtons[1].setEnabled(false);
		extractFormatButtons[2].setEnabled(false);

		if (extractOpenButton != null)
		{
			extractOpenButton.setEnabled(false);
		}

		// Two flags are enough: WAV, otherwise MP3 at 320 kbps, otherwise MP3 at 192 kbps.
		boolean wav = extractFormatButtons[0].isSelected();
		boolean mp3At320kbps = extractFormatButtons[1].isSelected();

		File cwd = new File("dummy").getAbsoluteFile().getParentFile();
		int nextNumber = 1;

		File[] files = cwd.listFiles();

		for (File file : files)
		{
			String name = file.getName();

			if (!name.startsWith("jalrodex_extracted_audio_"))
			{
				continue;
			}

			String s = file.getName().substring("jalrodex_extracted_audio_".length());

			if (s.indexOf(".") == -1)
			{
				continue;
			}

			try
			{
				// Extracted names have no underscore after the number, as in
				// jalrodex_extracted_audio_0004.mp3, so the number is read up to the first dot.
				int i = Integer.parseInt(s.substring(0, s.indexOf(".")));

				if (i >= nextNumber)
				{
					nextNumber = i + 1;
				}
			}
			catch (Exception e)
			{

			}
		}

		// The scan ignores the extension, so WAV and MP3 share one sequence: with
		// jalrodex_extracted_audio_0004.mp3 present, a WAV run writes
		// jalrodex_extracted_audio_0005.wav.
		extractedFile = new File("jalrodex_extracted_audio_" + padNumber(nextNumber) + "." + (wav ? "wav" : "mp3"));

		extractStatusLabel.setText("Extracting audio as " + (wav ? "wav" : "mp3") + "...");
		new Thread(new AudioExtractTask(this, wav, inputFile, mp3At320kbps)).start();
	}

	/**
	 * Called after an abort and after each finished run. It puts an Add button back into the row
	 * that was emptied at the start of the run.
	 */
	private void resetCombineTab()
	{
		addBrowseButton();
		combineButton.setText("Combine Again");
		revalidateComponent(combineButtonsPanel);
	}

	/**
	 * Scans the working directory for jalrodex_<prefix>_NNNN<suffix> and returns the next number.
	 * With jalrodex_combined_0003.avi present the result is jalrodex_combined_0004.avi. If that
	 * name already exists, a millisecond timestamp is added to avoid overwriting.
	 */
	private File nextOutputFile(String prefix, String suffix)
	{
		int nextNumber = 1;

		File cwd = new File("dummy").getAbsoluteFile().getParentFile();

		File[] files = cwd.listFiles();

		for (File file : files)
		{
			String name = file.getName();

			if (!name.startsWith("jalrodex_" + prefix + "_"))
			{
				continue;
			}

			String s = file.getName().substring(("jalrodex_" + prefix + "_").length());

			// The number is the text before the first occurrence of the suffix, so a name with
			// extra text before the suffix fails to parse and is skipped.
			if (s.indexOf(suffix) == -1)
			{
				continue;
			}

			try
			{
				int i = Integer.parseInt(s.substring(0, s.indexOf(suffix)));

				if (i >= nextNumber)
				{
					nextNumber = i + 1;
				}
			}
			catch (Exception e)
			{

			}
		}

		File output = new File("jalrodex_" + prefix + "_" + padNumber(nextNumber) + suffix);

		if (output.exists())
		{
			// The fallback adds the current time in milliseconds, e.g.
			// jalrodex_combined_0004_<millis>.avi.
			output = new File("jalrodex_" + prefix + "_" + padNumber(nextNumber) + "_" + System.currentTimeMillis() + suffix);
		}

		return output;
	}

	/**
	 * Left-pads with zeros to four digits: 7 gives "0007", 42 gives "0042", 123 gives "0123", and
	 * 12345 stays "12345".
	 */
	private static String padNumber(long number)
	{
		if (number > 999)
		{
			return String.valueOf(number);
		}

		if (number > 99)
		{
			return "0" + number;
		}

		if (number > 9)
		{
			return "00" + number;
		}

		return "000" + number;
	}

	/**
	 * Queues a RevalidateTask with invokeLater, so the layout is refreshed after the current event
	 * handler returns.
	 */
	void revalidateComponent(Component comp)
	{
		SwingUtilities.invokeLater(new RevalidateTask(this, comp));
	}

	/**
	 * Shows the shared chooser modally. The flag is raised for as long as the dialog is open.
	 * Returns the selected file on approval and null otherwise.
	 */
	private File showFileChooser()
	{
		fileDialogOpen = true;

		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			fileDialogOpen = false;
			return fileChooser.getSelectedFile();
		}

		fileDialogOpen = false;
		return null;
	}

	@Override
	public final void onProcessFinished(int returnCode)
	{
		// Callbacks are ignored once the window is closing, a combine's after its abort, and a
		// replace's or volume change's after its abort cleared its process, so a late finish
		// cannot update a tab that was reset or disposed.
		if (windowOpen)
		{
			// a negated code means mencoder exited with a negative exit code
			if (!combineAborted && (returnCode == 1111 || returnCode == -1111))
			{
				// Success is judged by whether the output file exists, not by the code. A negative
				// code with the file present still shows "Saved as" plus a note.
				if (combinedFile.isFile())
				{
					openCombinedButton.setEnabled(true);
					openCombinedButton.setVisible(true);

					// Size in MiB rounded to two decimals: 1,572,864 bytes gives 1.5, and
					// 5,242,880 gives 5.0.
					combineStatusLabel.setText("<html>Saved as:&#160; \"" + combinedFile.getName() + "\"&#160; (" + ((double) Math.round(((double) combinedFile.length()) / 1024 / 1024 * 100) / 100) + " MiB)." + (returnCode < 0 ? "<br><b>However:</b> A negative exit code was produced by mencoder, check the console." : "") + "</html>");

					// Highlights the matching-format sentence of the warning the first time a
					// negative code appears.
					if (returnCode < 0 && !warningHighlighted)
					{
						warningHighlighted = true;
						warningLabel.setText(warningLabel.getText().replace("must have the same width, height, framerate and codec as each other", "<b><font color=\"#0077bb\">must have the same width, height, framerate and codec as each other</font></b>"));
					}
				}
				else
				{
					combineStatusLabel.setText("Failed to combine files, check the console for details.");
				}

				resetCombineTab();
			}
			else if (returnCode == 2000 && replaceProcess != null)
			{
				replaceStatusLabel.setText("Working (2/2)...");

				String audioCodecArgs;

				if (replaceMethodButtons[0].isSelected())
				{
					audioCodecArgs = "-oac\tcopy";
				}
				else if (replaceMethodButtons[2].isSelected())
				{
					audioCodecArgs = "-oac\tmp3lame\t-lameopts\tcbr:br=320\t-af\tlavcresample=44100";
				}
				else if (replaceMethodButtons[3].isSelected())
				{
					audioCodecArgs = "-oac\tmp3lame\t-lameopts\tcbr:br=192\t-af\tlavcresample=44100";
				}
				else
				{
					audioCodecArgs = "-oac\tpcm";
				}

				// Tagged 2100, so its completion reaches the final branch below.
				replaceProcess = new ProcessRunner("Putting audio into movie file", "mencoder\t-ovc\tcopy\t-audiofile\t\"" + replaceAudioLabel.getText() + "\"\t" + audioCodecArgs + "\t\"" + muteTempFile.getAbsolutePath() + "\"\t-o\t\"" + replacedFile.getAbsolutePath() + "\"", replaceConsole, this, 2100);
			}
			else if (returnCode == 2100 && replaceProcess != null)
			{
				// On the mute path this file was never written, so deleting it has no effect.
				muteTempFile.delete();

				replaceStatusLabel.setText("<html>Finished:&#160; <font color=\"#009900\"><b>" + replacedFile.getName() + "</b></font>&#160; (" + ((double) Math.round(((double) replacedFile.length()) / 1024 / 1024 * 100) / 100) + " MiB)</html>");
				// Set to null before setReplaceRunning(false), so that call neither stops a
				// process nor shows "Aborted.".
				replaceProcess = null;
				replaceOpenResultButton.setToolTipText("Open finished file (launches in external program).");
				replaceFinished = true;

				setReplaceRunning(false);
			}
			else if (returnCode == 3000 && volumeProcess != null)
			{
				// A preview run is recognised by the output path being the same as the preview
				// path.
				if (volumeOutputFile.getAbsolutePath().equals(volumePreviewFile.getAbsolutePath()))
				{
					volumeOpenResultButton.setToolTipText("<html>Open preview file (launches in external program).<br><br>Be prepared to lower your speakers, don't harm your hearing!</html>");
					volumeResultLabel.setText("<html>&lt;----&#160; &#160; <font color=\"#009900\"><b>Listen to the audio in the preview!</b></font></html>");
				}
				else
				{
					volumeOpenResultButton.setToolTipText("<html>Open finished file (launches in external program).<br><br>Be prepared to lower your speakers, don't harm your hearing!</html>");
					volumeResultLabel.setText("<html>Finished:&#160; <font color=\"#009900\"><b>" + volumeOutputFile.getName() + "</b></font>&#160; (" + ((double) Math.round(((double) volumeOutputFile.length()) / 1024 / 1024 * 100) / 100) + " MiB)</html>");
				}

				volumeResultPanel.removeAll();
				volumeResultPanel.add(volumeOpenResultButton, "width 24!, height 24!");
				volumeResultPanel.add(volumeResultLabel, "gapleft 10");
				revalidateComponent(volumeResultPanel);

				// Set to null first, for the same reason as in the replace branch:
				// setVolumeRunning(false) then skips the abort path.
				volumeProcess = null;

				setVolumeRunning(false);
			}
			else if ((returnCode == -2000 || returnCode == -2100) && replaceProcess != null)
			{
				replaceStatusLabel.setText("Failed to replace audio, check the console for details.");
				replaceProcess = null;

				setReplaceRunning(false);
			}
			else if (returnCode == -3000 && volumeProcess != null)
			{
				volumeResultLabel.setText("Failed to change volume, check the console for details.");
				volumeProcess = null;

				setVolumeRunning(false);
			}
		}
	}
	@Override
	public final void windowActivated(WindowEvent evt) { }
	@Override
	public final void windowClosed(WindowEvent evt) { }
	/**
	 * Clears windowOpen so late callbacks are ignored, and stops a running combine.
	 */
	@Override
	public final void windowClosing(WindowEvent evt) {
		windowOpen = false;

		if (combineProcess != null)
		{
			combineProcess.stopProcess();
			combineProcess = null;
		}
	}
	@Override
	public final void windowDeactivated(WindowEvent evt) { }
	@Override
	public final void windowDeiconified(WindowEvent evt) { }
	@Override
	public final void windowIconified(WindowEvent evt) { }
	@Override
	public final void windowOpened(WindowEvent evt) { }
	@Override
	public final void focusGained(FocusEvent evt) { }
	/**
	 * Leaving the gain field normalises or clamps its text right away.
	 */
	@Override
	public final void focusLost(FocusEvent evt) { validateGainField(); }
}
