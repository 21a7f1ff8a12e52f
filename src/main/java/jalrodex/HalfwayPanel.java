/*
 * Collects trimming, frame-rate, crop and scale settings for one input video, then runs mencoder
 * to write a lossless intermediate ("halfway") AVI and previews the result. Every edit, focus loss
 * and step funnels into actionPerformed(null). That call checks each output field against its last
 * accepted value in outputTexts, reverts or clamps it, and recomputes the dependent time fields.
 * Crop and scale values are checked the same way, with inputTexts holding the accepted copies, and
 * then updateDivisibleSizes derives the final width and height. The "go" command turns those
 * values into a tab-separated command and starts ProcessRunner task 100; onProcessFinished either
 * selects the raw cut, runs a copy pass (task 200) or finishes straight away. The text on
 * actionButton records which stage the panel is in, so the label strings must stay in step with
 * the comparisons in actionPerformed.
 */
package jalrodex;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class HalfwayPanel extends JComponent implements ProcessCallback, ActionListener, FocusListener {
	/**
	 * Background for the two scale fields while their width and height scales differ.
	 */
	private static final Color BLUE_HIGHLIGHT = new Color(.7f, .8f, 1f);
	/**
	 * Background for the start field while the start is at or after the end.
	 */
	private static final Color RED_HIGHLIGHT = new Color(1f, .8f, .8f);

	/**
	 * Indexed as START, END, WIDTH, HEIGHT, FRAMES, FPS, DURATION, matching the column headers;
	 * the input row is read-only and gives the upper limits for the output row.
	 */
	private PlusMinusField inputFields[] = new PlusMinusField[7];
	/**
	 * Last accepted text of each output field; revertOutputField copies it back when an edit is
	 * rejected, and the recalculations read these values rather than the live field text.
	 */
	private JTextField outputTexts[] = new JTextField[7];
	/**
	 * Editable output row; indexes 2 and 3 are always read-only because updateDivisibleSizes
	 * derives them.
	 */
	private PlusMinusField outputFields[] = new PlusMinusField[7];

	/**
	 * Last accepted crop (top, bottom, left, right) and scale (width, height) values, starting at
	 * "0" and "1.0"; the clamping code reads the opposite side's crop from here rather than from
	 * the field being edited.
	 */
	private JTextField inputTexts[] = new JTextField[6];
	/**
	 * Same index order as inputTexts; 0 to 3 are pixel crops, 4 and 5 are scale factors no larger
	 * than 1.0.
	 */
	private PlusMinusField cropScaleFields[] = new PlusMinusField[6];

	private JCheckBox rawCutBox = new JCheckBox("Raw Cut"), softBox = new JCheckBox(
			"Soft");
	/**
	 * Divisor choices 16, 8 and 4, in that order, as read by updateDivisibleSizes.
	 */
	private JRadioButton divisorButtons[] = new JRadioButton[3];
	private String createLabel = "Create the halfway AVI file";
	private JButton skipButton = new JButton(), actionButton = new JButton(
			createLabel);

	/**
	 * Command and value of the previous crop/scale Enter, used by isRepeatedCommand to spot a
	 * second Enter with the value unchanged; both are reset to empty by any call that carries no
	 * qualifying event.
	 */
	private String lastCommand = "", lastValue = "";

	private JTextArea logArea;
	private JLabel statusLabel;
	private File inputFile;
	private FileSelectPanel fileSelectPanel;

	/**
	 * Non-null only while a mencoder pass runs, which is what marks the panel busy and turns the
	 * next "go" into an abort.
	 */
	private ProcessRunner encodeTask = null;

	/**
	 * Set when the first pass starts, so the reported time covers both passes.
	 */
	private long startTime;

	/**
	 * Relative paths, so they resolve against the process working directory; the temp file holds
	 * the full first pass when a later start point needs a second copy pass.
	 */
	private File tempHalfwayFile = new File("jalrodex_halfway_temp.avi"),
			halfwayFile = new File("jalrodex_halfway.avi");
	private File rawCutFile = new File("jalrodex_rawcut.avi");

	/**
	 * Static and public, so it is shared by every instance; it is set when a raw cut finishes,
	 * just before the raw cut file is selected.
	 */
	public static long elapsedMillis = 0;
	/**
	 * Static flag set by the constructor when the chosen input is one of the halfway files; it is
	 * never cleared in this class.
	 */
	public static boolean inputIsHalfway = false;

	/**
	 * Created by startPreview; stays null until the skip command, a finished encode or a halfway
	 * input starts one.
	 */
	JalroDexPanel preview = null;
	JPanel previewPanel = new JPanel();

	/**
	 * Builds the info row, the crop/scale row and the action row in order, then calls
	 * actionPerformed(null) once. Because each output field starts empty, that call reverts it to
	 * the input value and derives the initial width and height. If the input path matches either
	 * halfway file, creation is disabled, the inputs are locked and the input itself is previewed.
	 */
	public HalfwayPanel(String duration, int width, int height, int frames,
			double rate, JTextArea logArea, JLabel statusLabel,
			File inputVideoFile, FileSelectPanel fileSelectPanel) {
		this.logArea = logArea;
		this.statusLabel = statusLabel;
		this.inputFile = inputVideoFile;
		this.fileSelectPanel = fileSelectPanel;
		setLayout(new MigLayout("insets 0"));

		add(buildInfoPanel(duration, width, height, frames, rate),
				"width 100%, wrap");

		add(buildCropScalePanel(), "width 100%, wrap, gaptop 5, gapbottom 5");

		// The narrow button beside the main button; its "skip" command locks the settings and
		// previews the input file directly.
		skipButton.setActionCommand("skip");
		skipButton.addActionListener(this);
		skipButton
				.setToolTipText("Skip creating a halfway file - try making the FLV using the input file.");

		actionButton.setActionCommand("go");
		actionButton.addActionListener(this);
		actionButton.setMargin(new Insets(0, 0, 0, 0));

		JPanel split = new JPanel();
		split.setLayout(new MigLayout("insets 0"));
		split.add(actionButton, "height 24px!, width 180px!, gapright 0");
		split.add(skipButton, "height 24px!, width 12px!, gapleft 0, gapright 10");

		split.add(
				new JLabel(
						"<html>"
								+ "<i>"
								+ "The .flv must have the same framerate as the .swf when embedded "
								+ "into its timeline or the audio won't sync perfectly. If you plan "
								+ "to create the .swf using a .fla project remember that the final "
								+ "audio quality of the embedded video is determined by the "
								+ ".fla project's publish settings and not by the audio stored "
								+ "inside the .flv (it's re-encoded upon export)."
								+ "</i>"
								+ "</html>"));
		add(split, "width 100%, wrap");

		add(previewPanel, "width 100%");
		// Fills the empty output fields from outputTexts and computes the divisible sizes; without
		// it the output row would stay blank until the first edit.
		actionPerformed(null);

		// Paths are compared as absolute strings, so the same file reached through a link or a
		// different spelling would not match.
		if (halfwayFile.getAbsolutePath().equals(
				inputVideoFile.getAbsolutePath())
				|| tempHalfwayFile.getAbsolutePath().equals(
						inputVideoFile.getAbsolutePath())) {
			actionButton.setText("Input is the halfway AVI file");
			actionButton.setEnabled(false);
			actionButton
					.setToolTipText("<html>"
							+ "You are using a halfway file as input file. The program isn't"
							+ "<br>"
							+ "designed to write to the same file that it is reading from."
							+ "<br><br>"
							+ "To enable cropping, scaling and seeking:"
							+ "<br>"
							+ "&#160; &#160; &#160; &#160; + Rename the input file and select it again."
							+ "</html>");
			setInputsLocked(true);
			startPreview(true);
			inputIsHalfway = true;
		}
	}

	/**
	 * Creates the crop and scale fields, which start at "0" and "1.0", and the divisor radio group
	 * defaulting to 16. Each field gets an action command that the double-Enter copy logic in
	 * actionPerformed relies on. The raw cut box is disabled when the input already is the raw cut
	 * file.
	 */
	private JComponent buildCropScalePanel() {
		JPanel p = new JPanel();
		p.setLayout(new MigLayout("insets 0"));

		int i;

		for (i = 0; i < cropScaleFields.length; i++) {
			inputTexts[i] = new JTextField("0");
			// Both the ENTER and focus-loss listeners added below route back into actionPerformed,
			// which validates and clamps the value.
			cropScaleFields[i] = new PlusMinusField("0", 100, null, i + 2000);

			cropScaleFields[i].addActionListener(this);
			cropScaleFields[i].addFocusListener(this);
		}

		// The two scale fields step as decimals (step code 300 in adjustByStep), while the crop
		// fields keep the integer default.
		cropScaleFields[4].setStepMode(300);
		cropScaleFields[5].setStepMode(300);
		inputTexts[4].setText("1.0");
		inputTexts[5].setText("1.0");
		cropScaleFields[4].setDisplayText("1.0");
		cropScaleFields[5].setDisplayText("1.0");

		cropScaleFields[0].setActionCommand("cropTop");
		cropScaleFields[0]
				.setToolTipText("Press ENTER twice to transfer value to the bottom crop field.");

		cropScaleFields[1].setActionCommand("cropBottom");
		cropScaleFields[1]
				.setToolTipText("Press ENTER twice to transfer value to the top crop field.");

		cropScaleFields[2].setActionCommand("cropLeft");
		cropScaleFields[2]
				.setToolTipText("Press ENTER twice to transfer value to the right crop field.");

		cropScaleFields[3].setActionCommand("cropRight");
		cropScaleFields[3]
				.setToolTipText("Press ENTER twice to transfer value to the left crop field.");

		cropScaleFields[4].setActionCommand("scaleWidth");
		cropScaleFields[4]
				.setToolTipText("Press ENTER twice to transfer value to the height scale field.");

		cropScaleFields[5].setActionCommand("scaleHeight");
		cropScaleFields[5]
				.setToolTipText("Press ENTER twice to transfer value to the width scale field.");

		cropButton = new JButton("<html><b><u>CROP</u></b></html>");
		cropButton.setBorderPainted(false);
		cropButton.setFocusPainted(false);
		cropButton.setContentAreaFilled(false);
		cropButton.setMargin(new Insets(0, 0, 0, 0));
		cropButton.setActionCommand("cropButton");
		cropButton.addActionListener(this);
		cropButton
				.setToolTipText("<html>Click here to try to auto-solve all width/height problems using cropping."
						+ "<br>"
						+ "Doing this with both scale values set to 1.0 might be a good idea.</html>");

		scaleButton = new JButton("<html><b><u>SCALE</u></b></html>");
		scaleButton.setBorderPainted(false);
		scaleButton.setFocusPainted(false);
		scaleButton.setContentAreaFilled(false);
		scaleButton.setMargin(new Insets(0, 0, 0, 0));
		scaleButton.setActionCommand("scaleButton");
		scaleButton.addActionListener(this);
		scaleButton
				.setToolTipText("<html>Click here to try to auto-solve any output width/height problem using scaling."
						+ "<br>"
						+ "Will look for the closest valid scale, preserving your current output aspect ratio.</html>");

		p.add(cropButton, "width 40!, gapright 10");
		p.add(new JLabel("top"));
		p.add(cropScaleFields[0], "width 35px");
		p.add(new JLabel("bottom"));
		p.add(cropScaleFields[1], "width 35px");
		p.add(new JLabel("left"));
		p.add(cropScaleFields[2], "width 35px");
		p.add(new JLabel("right"));
		p.add(cropScaleFields[3], "width 35px");
		p.add(scaleButton, "width 45!, gapleft 29, gapright 10");
		p.add(new JLabel("width"));
		p.add(cropScaleFields[4], "width 70px");
		p.add(new JLabel("height"));
		p.add(cropScaleFields[5], "width 70px");

		softBox.setToolTipText("<html>"
				+ "Checked: Resized video will look less aliased upon movement but will have softer edges."
				+ "<br><br>"
				+ "Unchecked: Resized video will have sharper edges but will look more aliased upon movement."
				+ "</html>");
		softBox.setSelected(true);
		p.add(softBox);

		p.add(new JLabel("<html>" + "<nobr>" + "<b>" + "DIVISIBLE&#160;BY"
				+ "</b>" + "</nobr>" + "</html>"), "gapleft 20, gapright 10");
		divisorButtons[0] = new JRadioButton("16 (best)");
		divisorButtons[0].setSelected(true);
		divisorButtons[0]
				.setToolTipText("Ensures the best visual quality. Color calculations during scaling will be correct and encoding will take less time.");
		divisorButtons[1] = new JRadioButton("8 (maybe decent)");
		divisorButtons[1]
				.setToolTipText("If you're lucky you might not notice anything looking too bad.");
		divisorButtons[2] = new JRadioButton("4 (bad)");
		divisorButtons[2].setToolTipText("Avoid this.");

		ButtonGroup g = new ButtonGroup();
		for (i = 0; i < divisorButtons.length; i++) {
			divisorButtons[i].addActionListener(this);
			g.add(divisorButtons[i]);
			p.add(divisorButtons[i]);
		}

		rawCutBox
				.setToolTipText("<html>"
						+ "<b>When checked: The halfway AVI file will be considered a raw cut of the input file.</b>"
						+ "<br><br>"
						+ "Checking this will remove precision seeking but increase the speed it takes to create the halfway AVI file."
						+ "<br><br>"
						+ "<i>Warning: After the AVI has been created it will automatically be selected as the input file, replacing your"
						+ "<br>"
						+ "current video and reset any settings you've made.</i>"
						+ "<br><br>"
						+ "The purpose of this is to skip having to encode frames prior to your defined start time. Say that you want"
						+ "<br>"
						+ "to cut out 5 seconds from a scene 1 hour into a movie. Normally to get the cut to begin at your precise start"
						+ "<br>"
						+ "frame you'd have to sit and wait for 1 hour and 5 seconds of the movie to be encoded. By making a raw cut"
						+ "<br>"
						+ "you can just encode one minute or so and then fine tune that section to the 5 seconds you really want."
						+ "<br><br>"
						+ "I recommend only setting the start and end positions when making a raw cut, leave the rest for when you"
						+ "<br>"
						+ "have the resulting raw cut AVI as input file. Your set start time will be undershot by 10 seconds to hopefully"
						+ "<br>"
						+ "ensure that the actual start frame you want is included. For the same reason the end time will be overshot"
						+ "<br>"
						+ "by 3 seconds. The reason for precision loss is because only key frames can be seeked to. If the raw cut"
						+ "<br>"
						+ "turns out to miss your start frame after all just select your original input file again and make a new raw cut"
						+ "<br>"
						+ "with a bit earlier start time and if needed later end time." + "</html>");
		rawCutBox.setEnabled(!rawCutFile.getAbsolutePath().equals(
				inputFile.getAbsolutePath()));
		p.add(rawCutBox, "gapleft 29");

		return p;
	}

	/**
	 * Builds the header, a read-only input row from the probed values and an editable output row
	 * whose fields start empty. START defaults to zero and END equals the full duration. Step
	 * modes are 200 for times, 100 for frames and 300 for fps, matching the codes handled by
	 * adjustByStep.
	 */
	private JComponent buildInfoPanel(String duration, int width, int height,
			int frames, double rate) {
		JPanel p = new JPanel();
		p.setLayout(new MigLayout("insets 0"));

		int i;

		p.add(new JLabel(""), "width 9%");
		p.add(new JLabel("<html>" + "<b>" + "START" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "END" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "WIDTH" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "HEIGHT" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "FRAMES" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "FPS" + "</b>" + "</html>"),
				"width 13%");
		p.add(new JLabel("<html>" + "<b>" + "DURATION" + "</b>" + "</html>"),
				"width 13%, wrap");

		inputFields[0] = new PlusMinusField("00:00:00.000", 200, null, 3000);

		inputFields[1] = new PlusMinusField(duration, 200, null, 3000);

		inputFields[2] = new PlusMinusField(String.valueOf(width), 100, null, 3000);

		inputFields[3] = new PlusMinusField(String.valueOf(height), 100, null, 3000);

		inputFields[4] = new PlusMinusField(String.valueOf(frames), 100, null, 3000);

		inputFields[5] = new PlusMinusField(String.valueOf(rate), 300, null, 3000);

		inputFields[6] = new PlusMinusField(duration, 200, null, 3000);

		p.add(new JLabel("<html>" + "<b>" + "INPUT" + "</b>" + "</html>"),
				"width 9%");

		for (i = 0; i < inputFields.length; i++) {
			inputFields[i].setEditable(false);
			p.add(inputFields[i], i == 6 ? "width 13%, wrap" : "width 13%");
		}

		p.add(new JLabel("<html>" + "<b>" + "OUTPUT" + "</b>" + "</html>"),
				"width 9%");

		for (i = 0; i < inputFields.length; i++) {
			// The output row's accepted values start as copies of the input values.
			outputTexts[i] = new JTextField(inputFields[i].getDisplayText());

			// Only the time, frames and fps fields pass this panel as their step callback; width
			// and height are never edited directly.
			if (i != 2 && i != 3) {
				outputFields[i] = new PlusMinusField("", 200, this, i + 1000);
				outputFields[i].addActionListener(this);

				outputFields[i].addFocusListener(this);
			} else {
				outputFields[i] = new PlusMinusField("", 100, null, i + 1000);
				outputFields[i].setEditable(false);
			}

			p.add(outputFields[i], i == 6 ? "width 13%, wrap" : "width 13%");
		}

		outputFields[4].setStepMode(100);
		outputFields[5].setStepMode(300);

		// Links the editable fields in the cycle start, end, frames, fps, duration and back to
		// start, each given its previous and next neighbour; width and height are left out.
		outputFields[0].linkFields(outputFields[6], outputFields[1]);
		outputFields[1].linkFields(outputFields[0], outputFields[4]);
		outputFields[4].linkFields(outputFields[1], outputFields[5]);
		outputFields[5].linkFields(outputFields[4], outputFields[6]);
		outputFields[6].linkFields(outputFields[5], outputFields[0]);

		return p;
	}

	@Override
	public final void focusGained(FocusEvent e) {
	}

	@Override
	public final void focusLost(FocusEvent e) {
		// Leaving any field re-runs the whole validation, so a value typed without pressing Enter
		// is still accepted or reverted.
		actionPerformed(null);
	}

	/**
	 * Discards the displayed edit and restores the last accepted value.
	 */
	private void revertOutputField(int index) {
		outputFields[index].setDisplayText(outputTexts[index].getText());
	}

	private void revertCropScaleField(int index) {
		cropScaleFields[index].setDisplayText(inputTexts[index].getText());
	}

	/**
	 * Records the accepted value, then recomputes the fields that depend on it. Each derived value
	 * is written through setOutputField, so the next recalculation in the same case reads it from
	 * outputTexts; this is why duration comes before frames and frames before end. For example,
	 * after a frames edit of 250 at 25.0 fps, the duration becomes 00:00:10.000 and then end
	 * becomes start plus 10 seconds.
	 */
	private void propagateOutput(int index) throws Exception {
		outputTexts[index].setText(outputFields[index].getDisplayText());

		switch (index) {
		case 0:
		case 1:
			recalcOutputField(6);
			recalcOutputField(4);
			break;
		case 2:
		case 3:
			break;
		case 4:
			recalcOutputField(-6);
			recalcOutputField(1);
			break;
		case 5:
			recalcOutputField(4);
			break;
		case 6:
			recalcOutputField(4);
			recalcOutputField(1);
			break;
		}
	}

	// A negative index recalculates the field -index from the frame count instead
	private void recalcOutputField(int index) throws Exception {
		// Case 1 is end = start + duration, capped at the input end. Any overshoot pulls the start
		// back by the same amount, so the duration is kept while it fits. Example: input end 60 s,
		// start 50 s, duration 20 s gives end 70 s, moveBack 10 s, end 60 s and start 40 s; the
		// start never goes below zero.
		switch (index) {
		case 1:
			long start = parseTime(outputTexts[0].getText()), end = start
					+ parseTime(outputTexts[6].getText());
			long max = parseTime(inputFields[index].getDisplayText());
			long moveBack = 0;

			if (end > max) {
				moveBack = end - max;
				end = max;
			}

			setOutputField(index, formatTime(end));

			if (moveBack > 0) {
				start -= moveBack;
				if (start < 0)
					start = 0;

				setOutputField(0, formatTime(start));
			}
			break;
		case 4:
			// While start is at or past end the range is empty, so frames and duration are forced
			// to zero instead of being computed from stale values.
			if (startAtOrPastEnd) {
				setOutputField(index, "0");
				break;
			}

			double seconds = parseTime(outputTexts[6].getText()) / 1000.0;
			// Frames = duration in seconds × fps, rounded; 10.000 s at 29.97 fps gives 299.7,
			// which rounds to 300.
			long frames = Math.round(seconds
					* Double.parseDouble(outputTexts[5].getText()));
			setOutputField(index, frames + "");
			break;
		case 6:
			if (startAtOrPastEnd) {
				setOutputField(index, formatTime(0));
				break;
			}

			setOutputField(index, formatTime(parseTime(outputTexts[1]
					.getText())
					- parseTime(outputTexts[0].getText())));
			break;
		case -6:
			// Duration = frames / fps in milliseconds, capped at the input duration; 250 / 25.0 =
			// 10.0 gives 10000 ms, shown as 00:00:10.000.
			double ratio = Double.parseDouble(outputTexts[4].getText())
					/ Double.parseDouble(outputTexts[5].getText());
			long durationMillis = Math.round(ratio * 1000);
			if (durationMillis > parseTime(inputFields[6].getDisplayText()))
				durationMillis = parseTime(inputFields[6].getDisplayText());
			setOutputField(-index, formatTime(durationMillis) + "");
			break;
		}
	}

	/**
	 * Keeps the accepted copy and the displayed text identical, so the main validation loop skips
	 * this field on its next pass.
	 */
	private void setOutputField(int index, String text) {
		outputTexts[index].setText(text);
		outputFields[index].setDisplayText(text);
	}

	private JButton cropButton, scaleButton;

	/**
	 * Handles both button commands and general revalidation; a null event means revalidate only.
	 * Button commands are handled first and return early, and any other event is treated as a
	 * crop/scale Enter before every field is revalidated and the divisible sizes are recomputed.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event != null && event.getActionCommand().equals("skip")) {
			actionButton.setText("Revert");
			setInputsLocked(true);
			startPreview(true);

			statusLabel.setText("Skipping creation of halfway AVI file.");
			return;
		}

		// The button's own label decides what "go" means: Revert/Discard return to setup, a
		// running task is aborted, and otherwise an encode starts.
		if (event != null && event.getActionCommand().equals("go")) {
			// Ignored while the preview has a task of its own running.
			if (preview != null && preview.hasTask())
				return;

			if (actionButton.getText().equals("Revert")
					|| actionButton.getText().equals("Discard")) {
				if (actionButton.getText().equals("Revert")) {
					statusLabel
							.setText("Reverted back to the halfway AVI file setup/creation stage.");
				} else {
					statusLabel.setText("Discarded halfway AVI file.");
				}

				setInputsLocked(false);
				actionButton.setText(createLabel);

				// previewPanel is assigned when the field is declared, so this branch is always
				// taken and EncoderStartTask is queued on the event thread.
				if (previewPanel != null)
					SwingUtilities.invokeLater(new EncoderStartTask(this));

				actionPerformed(null);
				return;
			}

			// Covers both abort labels, the plain and the raw cut one, because both are shown only
			// while encodeTask is set.
			if (encodeTask != null) {
				statusLabel.setText("Aborted creating halfway AVI file.");
				encodeTask.stopProcess();
				encodeTask = null;

				setInputsLocked(false);
				actionButton.setText(createLabel);
				actionPerformed(null);
				return;
			}

			// An empty range (start at or past end) cannot be encoded, so the click does nothing.
			if (startAtOrPastEnd)
				return;

			// Makes sure any value still being typed is validated before it is read into the
			// command.
			actionPerformed(null);

			if (rawCutBox.isSelected()) {
				statusLabel
						.setText("Creating halfway AVI file to become the raw cut (part 1/1)...");
			} else {
				if (outputFields[0].getDisplayText().equals("00:00:00.000"))
					statusLabel
							.setText("Creating halfway AVI file (part 1/1)...");
				else
					statusLabel
							.setText("Creating halfway AVI file (part 1/2)...");
			}

			setInputsLocked(true);
			startTime = System.currentTimeMillis();

			String filterString = "";
			// Builds mencoder's crop as width:height:x:y from the input size minus the crops, with
			// x = left and y = top. Example: 720×480 with left 8, right 8, top 0 and bottom 0
			// gives crop=704:480:8:0.
			if (!cropScaleFields[0].getDisplayText().equals("0")
					|| !cropScaleFields[1].getDisplayText().equals("0")
					|| !cropScaleFields[2].getDisplayText().equals("0")
					|| !cropScaleFields[3].getDisplayText().equals("0")) {
				filterString += "crop="
						+ (Integer.parseInt(inputFields[2].getDisplayText()) - Integer
								.parseInt(cropScaleFields[2].getDisplayText()) - Integer
								.parseInt(cropScaleFields[3].getDisplayText()))

						+ ":"
						+ (Integer.parseInt(inputFields[3].getDisplayText()) - Integer
								.parseInt(cropScaleFields[0].getDisplayText()) - Integer
								.parseInt(cropScaleFields[1].getDisplayText()))

						+ ":" + cropScaleFields[2].getDisplayText() + ":"
						+ cropScaleFields[0].getDisplayText();
			}

			// Scaling is added only when the derived output size differs from the input size; the
			// soft box picks one of two fixed parameter pairs for the scaler.
			if (!outputFields[2].getDisplayText().equals(
					inputFields[2].getDisplayText())
					|| !outputFields[3].getDisplayText().equals(
							inputFields[3].getDisplayText())) {
				if (filterString.length() > 0)
					filterString += ",";

				filterString += "scale="
						+ outputFields[2].getDisplayText()

						+ ":"
						+ outputFields[3].getDisplayText()

						+ ":0:0:";

				if (softBox.isSelected())
					filterString += "0.75:0.45";
				else
					filterString += "0.00:0.75";
			}

			// Each token is separated by a tab, like the rest of the command line passed to
			// ProcessRunner.
			if (filterString.length() > 0)
				filterString = "\t-sws\t2\t-vf\t" + filterString;

			String statusString;
			String durationString;
			long startPos = 0;
			File outFile;

			// A raw cut starts 10 s earlier (but not before zero) and lasts until 3 s past the
			// chosen end. Example: start 300 s and end 305 s give -ss 290 s and -endpos 305 − 290
			// + 3 = 18 s. If parsing fails, the start falls back to 0 and the length to 45 s.
			if (rawCutBox.isSelected()) {
				actionButton.setText("<Raw Cut>   Abort   <Raw Cut>");
				long endPos = 45 * 1000;

				try {
					startPos = parseTime(outputFields[0].getDisplayText())
							- 10 * 1000;
					if (startPos < 0)
						startPos = 0;

					endPos = parseTime(outputFields[1].getDisplayText())
							- startPos + 3 * 1000;
				} catch (Exception ex) {
					ex.printStackTrace();

					statusLabel.setText("Exception: " + ex.getMessage());
				}

				statusString = "Creating halfway AVI file (raw cut)";
				durationString = formatTime(endPos);
				outFile = rawCutFile;
			} else {
				actionButton.setText("Abort");
				statusString = "Creating halfway AVI file"
						+ (outputFields[0].getDisplayText().equals("00:00:00.000") ? ""
								: " part 1");

				durationString = outputFields[1].getDisplayText();
				outFile = outputFields[0].getDisplayText().equals(
						"00:00:00.000") ? halfwayFile : tempHalfwayFile;
			}

			// ffv1 with keyint=1 makes every frame a key frame, so the copy pass can seek to the
			// exact start frame; the task number 100 identifies this pass in onProcessFinished.
			encodeTask = new ProcessRunner(statusString, "mencoder\t" + "\""
					+ inputFile.getAbsolutePath() + "\"\t"
					+ (startPos == 0 ? "" : "-ss\t" + formatTime(startPos)
							+ "\t") + "-endpos\t" + durationString
					+ "\t-ovc\tlavc\t"
					+ "-lavcopts\tvcodec=ffv1:vhq:keyint=1" + filterString
					+ "\t" + "-oac\tpcm" + "\t" + "-ofps\t"
					+ outputFields[5].getDisplayText() + "\t" + "-o\t" + "\""
					+ outFile.getAbsolutePath() + "\"", logArea, this, 100);
			return;
		}

		if (event != null && event.getActionCommand().equals("cropButton")) {
			// skipButton is enabled only while the inputs are unlocked, so auto-solving is refused
			// while encoding or previewing.
			if (skipButton.isEnabled())
				autoSolveCrop();
			return;
		}

		if (event != null && event.getActionCommand().equals("scaleButton")) {
			if (skipButton.isEnabled())
				autoSolveScale();
			return;
		}

		// The same command twice in a row with an unchanged value copies it to the opposite field
		if (cropScaleFields[0].isEditable()) {
			String s = null;
			if (event != null) {
				s = event.getActionCommand() + "";

				if (s.length() > 5) {
					if (isRepeatedCommand(s, "cropTop",
							cropScaleFields[0].getDisplayText()))
						cropScaleFields[1].setDisplayText(cropScaleFields[0]
								.getDisplayText());
					else if (isRepeatedCommand(s, "cropBottom",
							cropScaleFields[1].getDisplayText()))
						cropScaleFields[0].setDisplayText(cropScaleFields[1]
								.getDisplayText());
					else if (isRepeatedCommand(s, "cropLeft",
							cropScaleFields[2].getDisplayText()))
						cropScaleFields[3].setDisplayText(cropScaleFields[2]
								.getDisplayText());
					else if (isRepeatedCommand(s, "cropRight",
							cropScaleFields[3].getDisplayText()))
						cropScaleFields[2].setDisplayText(cropScaleFields[3]
								.getDisplayText());
					else if (isRepeatedCommand(s, "scaleWidth",
							cropScaleFields[4].getDisplayText()))
						cropScaleFields[5].setDisplayText(cropScaleFields[4]
								.getDisplayText());
					else if (isRepeatedCommand(s, "scaleHeight",
							cropScaleFields[5].getDisplayText()))
						cropScaleFields[4].setDisplayText(cropScaleFields[5]
								.getDisplayText());
				} else
					s = null;
			}

			if (s == null) {
				lastCommand = "";
				lastValue = "";
			}
		}

		int i;

		// Only fields whose displayed text differs from the accepted value are checked; an empty
		// field or any parse exception reverts it.
		for (i = 0; i < outputFields.length; i++) {
			try {
				if (outputTexts[i].getText().equals(
						outputFields[i].getDisplayText()))
					continue;

				if (outputFields[i].getDisplayText().length() == 0) {
					revertOutputField(i);
					continue;
				}

				switch (i) {
				// A start must lie between zero and the input duration. The start/end state is
				// updated before propagation so that the frames and duration recalculations see
				// the new empty-range flag.
				case 0:
					long newStartMillis;
					if ((newStartMillis = parseTime(outputFields[i]
							.getDisplayText())) >= 0
							&& newStartMillis <= parseTime(inputFields[6]
									.getDisplayText())) {
						outputFields[i]
								.setDisplayText(formatTime(newStartMillis));
						updateStartEndState();
						propagateOutput(i);
					} else
						revertOutputField(i);
					updateStartEndState();
					break;
				case 1:
					// An end beyond the input duration is clamped rather than rejected, and
					// negative text is rejected because parseTime throws on a minus sign.
					long newEndMillis;
					if ((newEndMillis = parseTime(outputFields[i]
							.getDisplayText())) >= 0) {
						if (newEndMillis <= parseTime(inputFields[6]
								.getDisplayText()))
							outputFields[i].setDisplayText(formatTime(newEndMillis));
						else
							outputFields[i].setDisplayText(inputFields[6]
									.getDisplayText());
						updateStartEndState();
						propagateOutput(i);
					} else
						revertOutputField(i);
					break;
				case 2:
				case 3:
					break;
				case 4:
					// The maximum frames is floor(input seconds × output fps); 10.000 s at 29.97
					// fps allows 299 frames. Entries are rounded to whole frames, and zero or less
					// is rejected.
					long maxFrames = (long) Math.floor(parseTime(inputFields[6]
							.getDisplayText()) / 1000.0
							* Double.parseDouble(outputTexts[5].getText()));
					long newFrames;
					if ((newFrames = Math.round(Double
							.parseDouble(outputFields[i].getDisplayText()))) <= 0)
						revertOutputField(i);
					else {
						if (newFrames > maxFrames)
							outputFields[i]
									.setDisplayText(String.valueOf(maxFrames));
						else
							outputFields[i]
									.setDisplayText(String.valueOf(newFrames));
						propagateOutput(i);
					}
					break;
				case 5:
					// The fps is rounded to three decimals and may not exceed the input rate; a
					// whole number gets ".0" appended, so 25 is stored as "25.0".
					double fps = Math.round(Double
							.parseDouble(outputFields[i].getDisplayText()) * 1000) / 1000.0;
					if (fps <= 0)
						revertOutputField(i);
					else {
						if (fps > Double
								.parseDouble(inputFields[i].getDisplayText()))
							outputFields[i]
									.setDisplayText(inputFields[i].getDisplayText());
						else {
							outputFields[i]
									.setDisplayText(String.valueOf(fps).replace(
											",", "."));
							if (outputFields[i].getDisplayText().indexOf(
									".") == -1)
								outputFields[i]
										.setDisplayText(outputFields[i]
												.getDisplayText()
												+ ".0");
						}
						propagateOutput(i);
					}
					break;
				case 6:
					long newDurationMillis;
					// A duration must be above zero; a value longer than the input is replaced by
					// the input duration.
					if ((newDurationMillis = parseTime(outputFields[i]
							.getDisplayText())) > 0) {
						if (newDurationMillis <= parseTime(inputFields[i]
								.getDisplayText()))
							outputFields[i]
									.setDisplayText(formatTime(newDurationMillis));
						else
							outputFields[i].setDisplayText(inputFields[i]
									.getDisplayText());
						propagateOutput(i);
					} else
						revertOutputField(i);
					break;
				}
			} catch (Exception ex) {
				revertOutputField(i);
			}
		}

		// Crop fields are clamped against the input size and the opposite side's accepted crop;
		// scale fields are normalised to the range above 0 up to 1.0.
		for (i = 0; i < cropScaleFields.length; i++) {
			try {
				if (cropScaleFields[i].getDisplayText().length() == 0) {
					revertCropScaleField(i);
					continue;
				}

				switch (i) {
				case 0:
					clampCropField(0, 3, Integer.parseInt(inputFields[3]
							.getDisplayText()),
							Integer.parseInt(inputTexts[1].getText()));
					break;
				case 1:
					clampCropField(1, 3, Integer.parseInt(inputFields[3]
							.getDisplayText()),
							Integer.parseInt(inputTexts[0].getText()));
					break;
				case 2:
					clampCropField(2, 2, Integer.parseInt(inputFields[2]
							.getDisplayText()),
							Integer.parseInt(inputTexts[3].getText()));
					break;
				case 3:
					clampCropField(3, 2, Integer.parseInt(inputFields[2]
							.getDisplayText()),
							Integer.parseInt(inputTexts[2].getText()));
					break;
				case 4:
					normalizeScaleField(4);
					break;
				case 5:
					normalizeScaleField(5);
					break;
				}
			} catch (Exception ex) {
				revertCropScaleField(i);
			}
		}

		// Runs last so the width, height and divisibility hints reflect every value accepted
		// above.
		updateStartEndState();
		updateDivisibleSizes();
	}

	/**
	 * True while start is at or past end; it makes frames and duration read zero and blocks "go".
	 */
	private boolean startAtOrPastEnd = false;

	/**
	 * Sets the flag and paints the start field red when start ≥ end. It clears both only on the
	 * change back, so the usual case costs no repaint. Parse errors leave the state unchanged.
	 */
	private void updateStartEndState() {
		try {
			if (parseTime(outputFields[0].getDisplayText()) >= parseTime(outputFields[1]
					.getDisplayText())) {
				startAtOrPastEnd = true;

				outputFields[0].setBackground(RED_HIGHLIGHT);
				return;
			}

			if (!startAtOrPastEnd)
				return;

			startAtOrPastEnd = false;
			outputFields[0].setBackground(outputFields[0].getDefaultBackground());
		} catch (Exception ex) {

		}
	}

	/**
	 * Applies only the crop part or only the scale part of the validation and then refreshes the
	 * divisible sizes. The auto-solvers call this after each trial so they can read the new
	 * warning state. Any exception reverts all six crop/scale fields.
	 */
	private void applyCropScale(boolean isCropOperation) {
		try {
			if (isCropOperation) {
				clampCropField(0, 3, Integer
						.parseInt(inputFields[3].getDisplayText()), Integer
						.parseInt(inputTexts[1].getText()));
				clampCropField(1, 3, Integer
						.parseInt(inputFields[3].getDisplayText()), Integer
						.parseInt(inputTexts[0].getText()));
				clampCropField(2, 2, Integer
						.parseInt(inputFields[2].getDisplayText()), Integer
						.parseInt(inputTexts[3].getText()));
				clampCropField(3, 2, Integer
						.parseInt(inputFields[2].getDisplayText()), Integer
						.parseInt(inputTexts[2].getText()));
			} else {
				normalizeScaleField(4);
				normalizeScaleField(5);
			}
		} catch (Exception ex) {
			revertCropScaleField(0);
			revertCropScaleField(1);
			revertCropScaleField(2);
			revertCropScaleField(3);
			revertCropScaleField(4);
			revertCropScaleField(5);
		}

		updateDivisibleSizes();
	}

	/**
	 * Tries cropping away width problems and then height problems. For each axis the opposite crop
	 * is zeroed and one side's crop is raised from 0 until neither the input nor the output field
	 * shows a warning. That total is then split evenly, with the extra pixel on the right or
	 * bottom. If no value works, the old crops are put back.
	 */
	private void autoSolveCrop() {
		setCropScalePreview(true);

		PlusMinusField inputWidthField = inputFields[2];
		PlusMinusField outputWidthField = outputFields[2];

		String statusString = "";

		int i;

		if (inputWidthField.isWarningShown()
				|| outputWidthField.isWarningShown()) {
			int oldLeft = Integer.parseInt(cropScaleFields[2].getDisplayText());
			int oldRight = Integer
					.parseInt(cropScaleFields[3].getDisplayText());

			cropScaleFields[3].setDisplayText("0");

			int end = Integer.parseInt(inputWidthField.getDisplayText()) - 1;
			boolean solved = false;

			for (i = 0; i < end; i++) {
				cropScaleFields[2].setDisplayText(String.valueOf(i));
				applyCropScale(true);

				if (!inputWidthField.isWarningShown()
						&& !outputWidthField.isWarningShown()) {
					solved = true;
					break;
				}
			}

			if (solved) {
				statusString = "Solved all width problems by cropping (old values: L="
						+ oldLeft + " R=" + oldRight + ").";

				double remaining = Integer.parseInt(cropScaleFields[2]
						.getDisplayText()) / 2.0;

				// Example: a total crop of 15 found on the left becomes left 7 and right 8.
				cropScaleFields[2].setDisplayText((int) Math.floor(remaining)
						+ "");
				cropScaleFields[3].setDisplayText((int) Math.ceil(remaining)
						+ "");
			} else {
				statusString = "Couldn't solve all width problems by cropping.";

				cropScaleFields[2].setDisplayText(String.valueOf(oldLeft));
				cropScaleFields[3].setDisplayText(String.valueOf(oldRight));
			}

			applyCropScale(true);
		}

		PlusMinusField inputHeightField = inputFields[3];
		PlusMinusField outputHeightField = outputFields[3];

		if (inputHeightField.isWarningShown()
				|| outputHeightField.isWarningShown()) {
			int oldTop = Integer.parseInt(cropScaleFields[0].getDisplayText());
			int oldBottom = Integer
					.parseInt(cropScaleFields[1].getDisplayText());

			cropScaleFields[1].setDisplayText("0");

			// The last value tried is the input height minus 2, which leaves at least two pixel
			// rows; a height below 3 skips the search entirely.
			int end = Integer.parseInt(inputHeightField.getDisplayText()) - 1;
			boolean solved = false;

			for (i = 0; i < end; i++) {
				cropScaleFields[0].setDisplayText(String.valueOf(i));
				applyCropScale(true);

				if (!inputHeightField.isWarningShown()
						&& !outputHeightField.isWarningShown()) {
					solved = true;
					break;
				}
			}

			if (solved) {
				statusString += (statusString.length() == 0 ? "" : " ")
						+ "Solved all height problems by cropping (old values: T="
						+ oldTop + " B=" + oldBottom + ").";

				double remaining = Integer.parseInt(cropScaleFields[0]
						.getDisplayText()) / 2.0;

				cropScaleFields[0].setDisplayText((int) Math.floor(remaining)
						+ "");
				cropScaleFields[1].setDisplayText((int) Math.ceil(remaining)
						+ "");
			} else {
				statusString += (statusString.length() == 0 ? "" : " ")
						+ "Couldn't solve all height problems by cropping.";

				cropScaleFields[0].setDisplayText(String.valueOf(oldTop));
				cropScaleFields[1].setDisplayText(String.valueOf(oldBottom));
			}

			applyCropScale(true);
		}

		if (statusString.length() == 0)
			statusLabel.setText("There's no problem with the width or height.");
		else
			statusLabel.setText(statusString);
		setCropScalePreview(false);
	}

	/**
	 * Searches for scale factors that remove the output size warnings. Both scales are multiplied
	 * by the same factor, which keeps the width-to-height relation of the scales unchanged. The
	 * search moves outward from the current scale in steps of 0.0001, alternating below and above
	 * and testing only factors that change the rounded pixel size.
	 */
	private void autoSolveScale() {
		setCropScalePreview(true);

		PlusMinusField outputWidthField = outputFields[2];
		PlusMinusField outputHeightField = outputFields[3];

		if (outputWidthField.isWarningShown()
				|| outputHeightField.isWarningShown()) {
			double oldScaleWidth = Double.parseDouble(cropScaleFields[4]
					.getDisplayText());
			double oldScaleHeight = Double.parseDouble(cropScaleFields[5]
					.getDisplayText());

			// Factors searched downwards and upwards from the current scale
			double downFactor = 1.0;
			double upFactor = 1.0;

			boolean solved = false;

			// Cropped size from the input size minus the crops; the left and top crops come from
			// their accepted copies and the right and bottom from the fields.
			int cropWidth = Integer.parseInt(inputFields[2].getDisplayText())
					- Integer.parseInt(inputTexts[2].getText())
					- Integer.parseInt(cropScaleFields[3].getDisplayText());
			int cropHeight = Integer.parseInt(inputFields[3].getDisplayText())
					- Integer.parseInt(inputTexts[0].getText())
					- Integer.parseInt(cropScaleFields[1].getDisplayText());

			int startWidth, prevWidth = startWidth = (int) Math
					.round(oldScaleWidth * cropWidth);
			int prevHeight, startHeight = prevHeight = (int) Math
					.round(oldScaleHeight * cropHeight);

			int candidateWidth, candidateHeight;
			double trialScaleWidth, trialScaleHeight;

			// Each round first lowers downFactor until the lower candidate's pixel size changes,
			// then raises upFactor until the upper candidate's size changes. The lower one is
			// tested if positive and the upper one if no more than 1.0. The loop ends on success,
			// or once the lower factor reaches zero while the upper one passes 1.0.
			while (true) {
				downFactor -= 0.0001;
				// Rounded to seven decimals so the repeated 0.0001 steps do not leave long
				// floating-point tails in the field.
				trialScaleWidth = Math.round(oldScaleWidth * downFactor
						* 10000000) / 10000000.0;
				trialScaleHeight = Math.round(oldScaleHeight * downFactor
						* 10000000) / 10000000.0;

				candidateWidth = (int) Math.round(trialScaleWidth * cropWidth);
				candidateHeight = (int) Math
						.round(trialScaleHeight * cropHeight);

				if (candidateWidth == prevWidth
						&& candidateHeight == prevHeight)
					continue;

				prevWidth = candidateWidth;
				prevHeight = candidateHeight;

				double ratioScaleWidth, ratioScaleHeight;

				while (true) {
					upFactor += 0.0001;
					ratioScaleWidth = Math.round(oldScaleWidth
							* upFactor * 10000000) / 10000000.0;
					ratioScaleHeight = Math.round(oldScaleHeight
							* upFactor * 10000000) / 10000000.0;

					candidateWidth = (int) Math.round(ratioScaleWidth
							* cropWidth);
					candidateHeight = (int) Math.round(ratioScaleHeight
							* cropHeight);

					if (candidateWidth == startWidth
							&& candidateHeight == startHeight)
						continue;

					startWidth = candidateWidth;
					startHeight = candidateHeight;
					break;
				}

				if ((trialScaleWidth <= 0 || trialScaleHeight <= 0)
						&& (ratioScaleWidth > 1 || ratioScaleHeight > 1))
					break;

				if (trialScaleWidth > 0 && trialScaleHeight > 0) {
					cropScaleFields[4].setDisplayText(String
							.valueOf(trialScaleWidth));
					cropScaleFields[5].setDisplayText(String
							.valueOf(trialScaleHeight));
					applyCropScale(false);
					if (!outputWidthField.isWarningShown()
							&& !outputHeightField.isWarningShown()) {
						solved = true;
						break;
					}
				}

				if (ratioScaleWidth <= 1 && ratioScaleHeight <= 1) {
					cropScaleFields[4].setDisplayText(String
							.valueOf(ratioScaleWidth));
					cropScaleFields[5].setDisplayText(String
							.valueOf(ratioScaleHeight));
					applyCropScale(false);
					if (!outputWidthField.isWarningShown()
							&& !outputHeightField.isWarningShown()) {
						solved = true;
						break;
					}
				}
			}

			// Tries the found scales rounded to 1, 2, 3 and then 4 decimals, keeping the first
			// that still has no warning, and otherwise the unrounded values. Example: 0.8333333 is
			// tried as 0.8, then 0.83, 0.833 and 0.8333.
			if (solved) {
				double scaleWidth = Double.parseDouble(cropScaleFields[4]
						.getDisplayText());
				double scaleHeight = Double.parseDouble(cropScaleFields[5]
						.getDisplayText());

				cropScaleFields[4].setDisplayText(Math.round(scaleWidth * 10)
						/ 10.0 + "");
				cropScaleFields[5].setDisplayText(Math.round(scaleHeight * 10)
						/ 10.0 + "");
				applyCropScale(false);

				if ((outputWidthField.isWarningShown() || outputHeightField
						.isWarningShown())) {
					cropScaleFields[4].setDisplayText(Math
							.round(scaleWidth * 100)
							/ 100.0
							+ "");
					cropScaleFields[5].setDisplayText(Math
							.round(scaleHeight * 100)
							/ 100.0
							+ "");
					applyCropScale(false);

					if ((outputWidthField.isWarningShown() || outputHeightField
							.isWarningShown())) {
						cropScaleFields[4].setDisplayText(Math
								.round(scaleWidth * 1000)
								/ 1000.0
								+ "");
						cropScaleFields[5].setDisplayText(Math
								.round(scaleHeight * 1000)
								/ 1000.0
								+ "");
						applyCropScale(false);

						if ((outputWidthField.isWarningShown() || outputHeightField
								.isWarningShown())) {
							cropScaleFields[4].setDisplayText(Math
									.round(scaleWidth * 10000)
									/ 10000.0
									+ "");
							cropScaleFields[5].setDisplayText(Math
									.round(scaleHeight * 10000)
									/ 10000.0
									+ "");
							applyCropScale(false);

							if ((outputWidthField.isWarningShown() || outputHeightField
									.isWarningShown())) {
								cropScaleFields[4].setDisplayText(String
										.valueOf(scaleWidth));
								cropScaleFields[5].setDisplayText(String
										.valueOf(scaleHeight));
								applyCropScale(false);
							}
						}
					}
				}

				statusLabel
						.setText("Solved output width/height problem by scaling (old values: W="
								+ oldScaleWidth + " H=" + oldScaleHeight + ").");
			} else {
				statusLabel.setText("Couldn't solve width problem by cropping.");

				cropScaleFields[4]
						.setDisplayText(String.valueOf(oldScaleWidth));
				cropScaleFields[5]
						.setDisplayText(String.valueOf(oldScaleHeight));
			}

			// Revalidates so the output fields and hints match the kept scales.
			actionPerformed(null);
		} else
			statusLabel.setText("There's no problem with the output width/height.");

		setCropScalePreview(false);
	}

	/**
	 * Revalidates before turning preview mode on and again after turning it off, so both the entry
	 * and exit states are freshly computed.
	 */
	private void setCropScalePreview(boolean enabled) {
		if (enabled)
			actionPerformed(null);

		int i;
		for (i = 0; i < cropScaleFields.length; i++)
			cropScaleFields[i].setPreview(enabled);
		inputFields[2].setPreview(enabled);
		outputFields[2].setPreview(enabled);
		inputFields[3].setPreview(enabled);
		outputFields[3].setPreview(enabled);

		if (!enabled)
			actionPerformed(null);
	}

	/**
	 * Toggles every user-editable setting at once, but width and height stay read-only either way.
	 * The raw cut box is enabled only when unlocked and when the input is not the raw cut file
	 * itself.
	 */
	private void setInputsLocked(boolean locked) {
		int i;

		for (i = 0; i < outputFields.length; i++) {
			outputFields[i].setEditable(!locked);
		}

		for (i = 0; i < cropScaleFields.length; i++)
			cropScaleFields[i].setEditable(!locked);

		for (i = 0; i < divisorButtons.length; i++)
			divisorButtons[i].setEnabled(!locked);

		outputFields[2].setEditable(false);
		outputFields[3].setEditable(false);

		rawCutBox.setEnabled(!locked);
		if (rawCutBox.isEnabled())
			rawCutBox.setEnabled(!rawCutFile.getAbsolutePath().equals(
					inputFile.getAbsolutePath()));

		skipButton.setEnabled(!locked);
		softBox.setEnabled(!locked);
	}

	/**
	 * True only when the same crop/scale command repeats with an unchanged value; "1" followed by
	 * "1.0" also counts, because normalising turns a typed "1" into "1.0". A first occurrence is
	 * recorded and gives false, and a different command leaves the record untouched.
	 */
	private boolean isRepeatedCommand(String actionCommand, String command,
			String newText) {
		if (!actionCommand.equals(command))
			return false;

		if (lastCommand.equals(command)
				&& (lastValue.equals(newText) || lastValue.equals("1")
						&& newText.equals("1.0")))
			return true;

		lastCommand = actionCommand;
		lastValue = newText;
		return false;
	}

	/**
	 * Accepts a comma as the decimal mark; values of zero or less revert, values above 1 clamp to
	 * 1.0, and the accepted text is copied to inputTexts. While the fields are editable, differing
	 * width and height scales are highlighted and a warning is put in front of the tooltip.
	 */
	private void normalizeScaleField(int index) {
		double ratio = Double
				.parseDouble(cropScaleFields[index].getDisplayText().replace(
						",", "."));
		if (ratio <= 0)
			revertCropScaleField(index);
		else {
			if (ratio > 1)
				cropScaleFields[index].setDisplayText("1.0");
			else {
				cropScaleFields[index].setDisplayText(String.valueOf(ratio)
						.replace(",", "."));
				if (cropScaleFields[index].getDisplayText().indexOf(".") == -1)
					cropScaleFields[index].setDisplayText(cropScaleFields[index]
							.getDisplayText()
							+ ".0");
			}

			inputTexts[index].setText(cropScaleFields[index].getDisplayText());
		}

		if (!cropScaleFields[4].isEditable())
			return;

		if (cropScaleFields[4].getDisplayText().equals(
				cropScaleFields[5].getDisplayText())) {
			cropScaleFields[4].setBackground(cropScaleFields[4]
					.getDefaultBackground());
			cropScaleFields[5].setBackground(cropScaleFields[5]
					.getDefaultBackground());
			cropScaleFields[4].setToolTipText("<html>"
					+ cropScaleFields[4].getStoredToolTip() + "</html>");
			cropScaleFields[5].setToolTipText("<html>"
					+ cropScaleFields[5].getStoredToolTip() + "</html>");
		} else {
			cropScaleFields[4].setBackground(BLUE_HIGHLIGHT);
			cropScaleFields[5].setBackground(BLUE_HIGHLIGHT);
			cropScaleFields[4]
					.setToolTipText("<html>"
							+ "Width and height scale doesn't match, stretching will occur."
							+ "<br>"
							+ "This could affect the colors of the output movie."
							+ "<br><br>"
							+ cropScaleFields[4].getStoredToolTip() + "</html>");
			cropScaleFields[5]
					.setToolTipText("<html>"
							+ "Width and height scale doesn't match, stretching will occur."
							+ "<br>"
							+ "This could affect the colors of the output movie."
							+ "<br><br>"
							+ cropScaleFields[5].getStoredToolTip() + "</html>");
		}
	}

	/**
	 * Clamps a crop so at least one pixel remains next to the opposite crop, stores it as accepted
	 * and writes the cropped size into outputTexts. Example: height 480, opposite 10 and new 500
	 * give 469, leaving an output of 1. A negative crop reverts and leaves the output size
	 * unchanged.
	 */
	private void clampCropField(int cropIndex, int outputIndex,
			int inputDimension, int oppositeCrop) {
		int newCrop = Integer.parseInt(cropScaleFields[cropIndex]
				.getDisplayText());

		if (newCrop < 0) {
			revertCropScaleField(cropIndex);
			return;
		}

		if (newCrop >= inputDimension - oppositeCrop)
			newCrop = inputDimension - oppositeCrop - 1;

		cropScaleFields[cropIndex].setDisplayText(String.valueOf(newCrop));
		inputTexts[cropIndex].setText(String.valueOf(newCrop));
		outputTexts[outputIndex].setText((inputDimension - oppositeCrop - newCrop) + "");
	}

	/**
	 * Scales the cropped size, rounds it to the nearest multiple of the chosen divisor, and lowers
	 * it while it exceeds the input size, with a minimum of one divisor. Example: cropped width
	 * 700 at scale 1.0 with divisor 16 gives 700/16 = 43.75, rounded to 44, so 704. That fits a
	 * 720-wide input; a 700-wide input would lower it to 688.
	 */
	private void updateDivisibleSizes() {
		double divisor;

		if (divisorButtons[0].isSelected())
			divisor = 16;
		else if (divisorButtons[1].isSelected())
			divisor = 8;
		else
			divisor = 4;

		int fullWidth = (int) Math.round(Integer.parseInt(outputTexts[2]
				.getText())
				* Double.parseDouble(inputTexts[4].getText()));
		int fullHeight = (int) Math.round(Integer.parseInt(outputTexts[3]
				.getText())
				* Double.parseDouble(inputTexts[5].getText()));

		int divisible_w = (int) (Math.round(fullWidth / divisor) * divisor);
		int divisible_h = (int) (Math.round(fullHeight / divisor) * divisor);

		while (divisible_w > Integer.parseInt(inputFields[2].getDisplayText()))
			divisible_w -= divisor;
		while (divisible_h > Integer.parseInt(inputFields[3].getDisplayText()))
			divisible_h -= divisor;

		if (divisible_w <= 0)
			divisible_w = (int) divisor;
		if (divisible_h <= 0)
			divisible_h = (int) divisor;

		outputFields[2].setDisplayText(divisible_w + "");
		outputFields[3].setDisplayText(divisible_h + "");

		outputFields[2].showScaleInfo(fullWidth, divisible_w, "width",
				(int) divisor, "left/right");

		outputFields[3].showScaleInfo(fullHeight, divisible_h, "height",
				(int) divisor, "top/bottom");

		inputFields[2].showDivisibilityInfo(
				"width",
				Integer.parseInt(inputFields[2].getDisplayText()),
				Integer.parseInt(inputTexts[2].getText())
						+ Integer.parseInt(cropScaleFields[3].getDisplayText()),
				"left/right");

		inputFields[3].showDivisibilityInfo("height", Integer
				.parseInt(inputFields[3].getDisplayText()), Integer
				.parseInt(inputTexts[0].getText())
				+ Integer.parseInt(cropScaleFields[1].getDisplayText()),
				"top/bottom");
	}

	/**
	 * Formats as hh:mm:ss.fff; 62500 ms gives 00:01:02.500 and 5 ms gives 00:00:00.005. Hours
	 * above 99 are printed without truncation.
	 */
	private String formatTime(long millis) {
		long hrs = millis / (1000 * 60 * 60);
		long mins = (millis - hrs * 1000 * 60 * 60) / (1000 * 60);
		long secs = (millis - hrs * 1000 * 60 * 60 - mins * 1000 * 60) / 1000;
		long fractional = millis - hrs * 1000 * 60 * 60 - mins * 1000 * 60
				- secs * 1000;

		return padTwoDigits(hrs)
				+ ":"
				+ padTwoDigits(mins)
				+ ":"
				+ padTwoDigits(secs)
				+ "."
				+ (fractional > 99 ? String.valueOf(fractional)
						: fractional > 9 ? ("0" + fractional) : ("00" + fractional));
	}

	/**
	 * Pads only to two digits; values above 99 are returned unchanged.
	 */
	private static String padTwoDigits(long value) {
		if (value > 9)
			return String.valueOf(value);

		return "0" + value;
	}

	// Parses [[hh:]mm:]ss[.fff] into milliseconds
	private static long parseTime(String s) throws Exception {
		// Negative times are refused by throwing, which callers treat as invalid input and revert.
		if (s.contains("-"))
			throw new Exception("Negative sign in time.");

		long decimals = 0;
		if (s.lastIndexOf(".") != -1) {
			// The fraction is padded to three digits and cut to four before rounding to
			// milliseconds. Example: ".5" gives 500, and ".1235" gives 1235/10 = 123.5, which
			// rounds to 124.
			String d = s.substring(s.lastIndexOf(".") + 1);
			if (d.length() == 1)
				d += "00";
			else if (d.length() == 2)
				d += "0";

			decimals = Math.round(Long.parseLong((d + "0").substring(0, 4)) / 10.0);

			s = s.substring(0, s.lastIndexOf("."));
		}

		long sec = 0, min = 0, hr = 0;
		int found = 0;

		if (s.lastIndexOf(":") != -1) {
			found++;
			sec = Long.parseLong(s.substring(s.lastIndexOf(":") + 1));
			s = s.substring(0, s.lastIndexOf(":"));

			if (s.lastIndexOf(":") != -1) {
				found++;
				min = Long.parseLong(s.substring(s.lastIndexOf(":") + 1));
				s = s.substring(0, s.lastIndexOf(":"));
			}
		}

		// Whatever is left of the last colon is the highest unit present. Example: "1:02.5" gives
		// sec 2, then min 1, for 62500 ms in total.
		if (s.length() > 0)
			if (found == 0)
				sec = Long.parseLong(s);
			else if (found == 1)
				min = Long.parseLong(s);
			else
				hr = Long.parseLong(s);

		return decimals + sec * 1000 + min * 1000 * 60 + hr * 1000 * 60 * 60;
	}

	/**
	 * True while a mencoder pass runs or while the preview reports a task of its own.
	 */
	public final boolean isBusy() {
		if (encodeTask != null || preview != null && preview.hasTask())
			return true;

		return false;
	}

	/**
	 * Task 100 is the first pass. A raw cut ends here by selecting the raw cut file as the new
	 * input. A zero start goes straight to the task 200 handling. Any other start runs a copy pass
	 * from the temp file that seeks to the start with -noskip. Task 200 reports the total time,
	 * offers Discard, removes the temp file and previews the halfway file.
	 */
	@Override
	public final void onProcessFinished(int taskNumber) {
		if (taskNumber == 100) {
			if (rawCutBox.isSelected()) {
				elapsedMillis = System.currentTimeMillis() - startTime;
				encodeTask = null;

				fileSelectPanel.selectFile(rawCutFile);
				return;
			}

			if (outputFields[0].getDisplayText().equals("00:00:00.000")) {
				onProcessFinished(200);
				return;
			}

			statusLabel.setText("Creating halfway AVI file (part 2/2)...");

			encodeTask = new ProcessRunner("Creating halfway AVI file part 2", "mencoder\t"
					+ "\"" + tempHalfwayFile.getAbsolutePath() + "\""
					+ "\t-noskip\t-ss\t" + outputFields[0].getDisplayText()
					+ "\t-ovc\tcopy\t-oac\tcopy\t" + "-o\t" + "\""
					+ halfwayFile.getAbsolutePath() + "\"", logArea, this, 200);
		} else if (taskNumber == 200) {
			double minutes = (System.currentTimeMillis() - startTime) / 1000.0 / 60.0;
			// Minutes rounded to three decimals; 90500 ms gives 1.508333, reported as 1.508.
			minutes = Math.round(minutes * 1000) / 1000.0;

			statusLabel.setText("Done creating halfway AVI file (took "
					+ minutes + " minutes).");
			actionButton.setText("Discard");
			encodeTask = null;

			tempHalfwayFile.delete();

			startPreview(false);
		}
	}

	/**
	 * Creates a new preview of the input or the halfway file and queues EncoderFinishTask on the
	 * event thread.
	 */
	private void startPreview(boolean useInputFile) {
		preview = new JalroDexPanel((useInputFile ? inputFile : halfwayFile),
				useInputFile, logArea, statusLabel);
		SwingUtilities.invokeLater(new EncoderFinishTask(this));
	}

	/**
	 * Handles step codes: 100 adds the direction to an integer, 300 to a decimal, and 200 moves a
	 * time by one input frame's duration. The result is then revalidated like a typed value. Text
	 * that cannot be parsed is left as it is and nothing is revalidated.
	 */
	public final void adjustByStep(int direction, int stepIndex,
			PlusMinusField source) {
		try {
			if (stepIndex == 100) {
				source.setDisplayText(String.valueOf(Long.parseLong(source
						.getDisplayText())
						+ direction));
			} else if (stepIndex == 300) {
				source.setDisplayText(String.valueOf(Double.parseDouble(source
						.getDisplayText())
						+ direction));
			} else if (stepIndex == 200) {
				source.setDisplayText(formatTime(parseTime(source
						.getDisplayText())
						+ frameDurationMillis() * direction));
			}

			actionPerformed(null);
		} catch (Exception ex) {

		}
	}

	/**
	 * Input duration divided by input frame count, for example 10000 ms / 250 = 40 ms; any parse
	 * failure gives 25 ms instead.
	 */
	private long frameDurationMillis() {
		try {
			return Math.round(parseTime(inputFields[6].getDisplayText())
					/ Double.parseDouble(inputFields[4].getDisplayText()));
		} catch (Exception ex) {
			ex.printStackTrace();
			return 25;
		}
	}

	public final void stopPreview() {
		if (preview != null)
			preview.stopPlayers();
	}

	/**
	 * Requires preview to be non-null; it stops playback before removing the components and
	 * relaying out the panel.
	 */
	static void removePreview(HalfwayPanel panel) {
		panel.preview.stopPlayers();
		panel.previewPanel.removeAll();
		panel.validate();
	}

	/**
	 * Puts a separator and the current preview into previewPanel; preview must already have been
	 * created by startPreview.
	 */
	static void addPreview(HalfwayPanel panel) {
		panel.previewPanel.setLayout(new MigLayout("insets 0"));
		panel.previewPanel.add(new JSeparator(),
				"growx, width 100%, wrap, gaptop 5, gapbottom 7");
		panel.previewPanel.add(panel.preview, "width 100%, height 100%");
		panel.validate();
	}
}
