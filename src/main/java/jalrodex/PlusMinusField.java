/*
 * Wraps a text field with either minus and plus buttons or a hint label, depending on whether a
 * HalfwayPanel listener is given. With a listener, pressing a button stores the field, direction
 * and a countdown in static state. One shared thread, started by the first field that has buttons,
 * polls that state and calls adjustByStep at the press and then repeatedly, faster and faster,
 * while the button is held. Without a listener, showScaleInfo and showDivisibilityInfo put a short
 * hint and an explanatory tooltip into the label. Preview mode sends display text to a stored
 * string and ignores background and hint changes until it ends.
 */
package jalrodex;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public final class PlusMinusField extends JComponent implements FocusListener,
        Runnable, ChangeListener {

    /**
     * Set by the first field created with buttons and not reset anywhere here, so only one repeat
     * thread is started.
     */
    private static Runnable repeatTask = null;
    /**
     * Static, so only one held button across all fields is stepped at a time; null makes the
     * repeat thread idle.
     */
    private static PlusMinusField activeField = null;
    /**
     * Set to 4 on each press and decremented once per thread tick; its value decides whether a
     * tick steps and how long the next sleep is.
     */
    private static int repeatCountdown = -1;
    /**
     * +1 for the plus button, -1 for the minus button.
     */
    private static int repeatDirection = 0;
    private JTextField textField;
    private JButton plusButton = null;
    private JButton minusButton = null;
    private JLabel hintLabel = null;
    /**
     * Receives adjustByStep calls; null for hint-only fields, which get no buttons.
     */
    private HalfwayPanel valueListener;
    /**
     * 100, 200 or 300 choose the button tooltips, and the value is passed on to adjustByStep.
     */
    private int stepMode;
    /**
     * Captured in the constructor before any setBackground call, so getDefaultBackground returns
     * the text field's initial color.
     */
    private Color defaultBackground;
    /**
     * Holds the first tooltip ever set; later tips change only the visible one.
     */
    private String toolTip = null;
    private boolean warningShown = false;
    private boolean previewMode = false;
    private String previewText;

    public PlusMinusField(final String defaultValue, int defaultStep,
            final HalfwayPanel listener, final int componentID) {
        this.valueListener = listener;
        this.textField = new JTextField(defaultValue);
        this.textField.addFocusListener(this);
        // The componentID makes the name distinct, and linkFields uses this name as the key for
        // focus overrides.
        this.textField.setName("plusMinusTextField" + componentID);
        this.defaultBackground = textField.getBackground();
        this.setLayout(new MigLayout("insets0"));
        this.add(textField, "width 100%");
        if (listener != null) {
            this.plusButton = new JButton();
            // The command lives on the model because stateChanged receives the ButtonModel as its
            // source and reads the direction from it; change events report both press and release,
            // which action events do not.
            this.plusButton.getModel().setActionCommand("+");
            this.plusButton.getModel().addChangeListener(this);
            this.minusButton = new JButton();
            this.minusButton.getModel().setActionCommand("-");
            this.minusButton.getModel().addChangeListener(this);
            // Minus is added first, so it sits to the left; the ! makes the 18-pixel size fixed.
            this.add(minusButton, "width 18!, height 18!");
            this.add(plusButton, "width 18!, height 18!");

            // A single shared thread repeats steps while a button is held.
            if (repeatTask == null) {
                repeatTask = this;
                new Thread(this).start();
            }
        } else {
            // Created empty and not added yet; updateHint adds it to the layout when it first gets
            // text.
            this.hintLabel = new JLabel("");
        }
        // Called after the buttons exist, so their tooltips are set for the initial mode.
        setStepMode(defaultStep);
    }

    /**
     * In preview mode the text is only stored, and setPreview(false) later writes it into the
     * field.
     */
    public final void setDisplayText(String newText) {
        if (previewMode) {
            previewText = newText;
        } else {
            textField.setText(newText);
        }
    }

    public final void addActionListener(final ActionListener l) {
        textField.addActionListener(l);
    }

    /**
     * Focus lands on the inner text field, so listeners are attached there rather than to this
     * wrapper.
     */
    @Override
    public final synchronized void addFocusListener(final FocusListener l) {
        textField.addFocusListener(l);
    }

    public final String getDisplayText() {
        return previewMode ? previewText : textField.getText();
    }

    /**
     * Disabling the buttons too keeps the step buttons from changing a field that is read-only.
     */
    public final void setEditable(final boolean state) {
        textField.setEditable(state);
        if (plusButton != null) {
            this.plusButton.setEnabled(state);
        }
        if (minusButton != null) {
            this.minusButton.setEnabled(state);
        }
    }

    @Override
    public final void run() {
        // The loop has no exit, and every Throwable, including an InterruptedException or a
        // failure inside adjustByStep, is swallowed so the thread keeps running.
        while (true) {
            try {
                while (activeField == null) {
                    Thread.sleep(60);
                }
                // Step on the first tick, then wait a few ticks before repeating.
                if (repeatCountdown >= 4 || repeatCountdown <= 0) {
                    activeField.valueListener.adjustByStep(repeatDirection,
                            activeField.stepMode, activeField);
                }
                if (--repeatCountdown < -150) {
                    Thread.sleep(15);
                } else if (repeatCountdown < -50) {
                    Thread.sleep(30);
                } else {
                    Thread.sleep(60);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * The model also fires for arming and rollover, so only isPressed is checked. Each new press
     * restarts the countdown at 4 and steps at once. A release clears activeField only if this
     * field owns it, so releasing another field's button leaves a held one running.
     */
    @Override
    public final void stateChanged(final ChangeEvent ev) {
        final ButtonModel model = (ButtonModel) ev.getSource();
        if (model.isPressed()) {
            repeatCountdown = 4;
            repeatDirection =
                    model.getActionCommand().equals("+") ? 1 : -1;
            activeField = this;
        } else {
            if (activeField == this) {
                activeField = null;
            }
        }
    }

    /**
     * Registers prev's and next's text fields under this text field's name for
     * ComponentFocusPolicy; both arguments are dereferenced, so neither may be null.
     */
    public final void linkFields(final PlusMinusField prev,
            final PlusMinusField next) {
        ComponentFocusPolicy.setComponentOverride(this.textField.getName(),
                prev.textField, next.textField);
    }

    /**
     * Selecting the whole text means typing replaces the value instead of appending to it.
     */
    @Override
    public final void focusGained(final FocusEvent fe) {
        this.textField.select(0, textField.getDocument().getLength());
    }

    @Override
    public final void focusLost(final FocusEvent fe) {
    }

    public final void setActionCommand(final String ac) {
        textField.setActionCommand(ac);
    }

    /**
     * Only the first tip is stored: after setting "A" and then "B", the field shows "B" but
     * getStoredToolTip still returns "A".
     */
    @Override
    public final void setToolTipText(final String tip) {
        if (this.toolTip == null) {
            this.toolTip = tip;
        }
        this.textField.setToolTipText(tip);
    }

    /**
     * Any other mode still updates stepMode but leaves the current button tooltips unchanged;
     * hint-only fields have no buttons to label.
     */
    public final void setStepMode(final int mode) {
        this.stepMode = mode;
        if (plusButton != null && minusButton != null) {
            if (mode == 100) {
                plusButton.setToolTipText("+1");
                minusButton.setToolTipText("-1");
            } else if (this.stepMode == 200) {
                plusButton.setToolTipText("+MS equal to 1 frame in the"
                        + " input video");
                minusButton.setToolTipText("-MS equal to 1 frame in the"
                        + " input video");
            } else if (this.stepMode == 300) {
                plusButton.setToolTipText("+1.0");
                minusButton.setToolTipText("-1.0");
            }
        }
    }

    /**
     * Equal values hide the hint. Otherwise the signed difference is shown in red: original 720
     * and calculated 704 give "-16", while 736 gives "+16", because only positive values get an
     * explicit plus sign.
     */
    public final void showScaleInfo(final int originalValue,
            final int calculatedValue, String which, int divisor,
            String side) {
        if (originalValue == calculatedValue) {
            warningShown = false;
            updateHint(null, null);
        } else {
            final int scaleDif = calculatedValue - originalValue;
            final String scaleString = scaleDif > 0 ? "+" + scaleDif : ""
                    + scaleDif;

            warningShown = true;

            updateHint(new StringBuilder(
                    "<html><font color=\"#aa0000\"><b>")
                    .append(scaleString)
                    .append("</b></font>&#160;&#160;</html>")
                    .toString(),
                    new StringBuilder("<html>The desired output")
                    .append(' ')
                    .append(which)
                    .append(" is")
                    .append(' ')
                    .append(originalValue)
                    .append(" but since the dimensions must be divisible by")
                    .append(' ')
                    .append(divisor)
                    .append(" the<br>")
                    .append(which)
                    .append(" has been snapped to the closest valid value,"
                            + " which is ")
                    .append(scaleString)
                    .append(" from the optimal one.<br>This means that some"
                            + " visual stretching will occur"
                            + " (might screw up colors).<br><br>You can fix"
                            + " this by cropping")
                    .append(' ')
                    .append(side)
                    .append(" or changing the scale.")
                    .append(" Picking a lower<br>denominator could work too,"
                            + " but it's recommended to have that at 16.</html>")
                    .toString());
        }
    }

    /**
     * Acts only on hint-only fields outside preview mode. The label's text being empty serves as
     * the marker for whether the label is currently in the layout, and a null hint or warning
     * removes it.
     */
    private void updateHint(final String hint, final String warning) {
        if (hintLabel != null && !previewMode) {
            if (hint == null || warning == null) {
                if (hintLabel.getText().length() > 0) {
                    hintLabel.setText("");
                    remove(hintLabel);
                    // Lays the component out again so the space for the removed label disappears,
                    // as the add branch below does for new space.
                    validate();
                    invalidate();
                    revalidate();
                }
            } else {
                if (hintLabel.getText().length() == 0) {
                    add(hintLabel);
                    validate();
                    invalidate();
                    revalidate();
                }
                hintLabel.setText(hint);
                hintLabel.setToolTipText(warning);
            }
        }
    }

    @Override
    public final void setBackground(final Color c) {
        // A color equal to the current one is skipped, and every change is ignored in preview
        // mode.
        if (!previewMode && !textField.getBackground().equals(c)) {
            textField.setBackground(c);
        }
    }

    public final Color getDefaultBackground() {
        return defaultBackground;
    }

    public final boolean isEditable() {
        return textField.isEditable();
    }

    public final String getStoredToolTip() {
        return toolTip == null ? "" : toolTip;
    }

    /**
     * Checks the size left after cropping against 16. With no cropping, 1080 gives 1080 % 16 = 8,
     * so a red "[1080]" suggests cropping, while a multiple of 16 hides the hint. With cropping, a
     * result that is not a multiple of 16 is red and suggests changing the cropping; otherwise the
     * result is shown plainly, e.g. 1080 - 8 = 1072 = 67 × 16.
     */
    public final void showDivisibilityInfo(String which, int originalValue,
            int cropping, String side) {
        final int calculated = originalValue - cropping;
        if (cropping == 0) {
            if (calculated % 16 != 0) {
                warningShown = true;
                updateHint(new StringBuilder(
                        "<html><nobr><font color=\"#aa0000\">&#8658;&#160;<b>[")
                        .append(calculated)
                        .append("]</b></font>&#160;&#160;</nobr></html>")
                        .toString(),
                        new StringBuilder("<html>The input")
                        .append(' ')
                        .append(which)
                        .append(" is not divisible by 16")
                        .append('.')
                        .append(" This could<br>produce weird colors,"
                                + " especially during scaling.<br><br>You can"
                                + " fix this by cropping")
                        .append(' ')
                        .append(side)
                        .append(".</html>")
                        .toString());
            } else {
                warningShown = false;
                updateHint(null, null);
            }
        } else if (calculated % 16 != 0) {
            warningShown = true;

            updateHint(new StringBuilder(
                    "<html><nobr><font color=\"#aa0000\">&#8658;&#160;<b>[")
                    .append(calculated)
                    .append("]</b></font>&#160;&#160;</nobr></html>")
                    .toString(),
                    new StringBuilder("<html>The input")
                    .append(' ')
                    .append(which)
                    .append(" is not divisible by 16")
                    .append(" after cropping.<br>This could produce weird"
                            + " colors, especially during scaling.<br><br>You"
                            + " can fix this by changing the")
                    .append(' ')
                    .append(side)
                    .append(' ')
                    .append("cropping.</html>")
                    .toString());
        } else {
            warningShown = false;

            updateHint(new StringBuilder("<html><nobr>&#8658;&#160;[")
                    .append(calculated)
                    .append("]&#160;&#160;</nobr></html>")
                    .toString(),
                    new StringBuilder("<html>The input")
                    .append(' ')
                    .append(which)
                    .append(' ')
                    .append("will become this after cropping.</html>")
                    .toString());
        }

    }

    public final boolean isWarningShown() {
        return warningShown;
    }

    /**
     * Entering preview copies the current text aside; leaving writes that stored text back,
     * including any setDisplayText updates made while the preview was on.
     */
    public final void setPreview(final boolean enabled) {
        this.previewMode = enabled;
        if (previewMode) {
            previewText = textField.getText();
        } else {
            textField.setText(previewText);
        }
    }
}
