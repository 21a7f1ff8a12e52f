package jalrodex;

import javax.swing.JTextArea;

/**
 * Implementation of JTextArea, which automatically scrolls to the bottom position on append calls.
 */
public final class AutoScrollTextArea
extends JTextArea {

  
  /**
   * The caret moves to the end of the document, so the view follows new text.
   */
  public final void append(String str) {
    
    super.append(str);
    this.setCaretPosition(this.getDocument().getLength());
    
  }
  
  

}
