package jalrodex;

/**
 * Runnable class for revalidating JalroDexPanel text panels.
 */
final class TextPanelRevalidator
implements Runnable {
  
  
  /**
   * Reference to parent panel.
   */
  private JalroDexPanel parent;
  
  
  /**
   * Constructor.
   * 
   * @param parent Reference to parent panel
   */
  TextPanelRevalidator(JalroDexPanel parent) {
    
    this.parent = parent;
    
  }
  
  
  /**
   * The MP3 panel is done first, then the main panel that contains it.
   */
  public final void run() {
    
    parent.mp3Panel.invalidate();
    parent.mp3Panel.validate();
    parent.mp3Panel.revalidate();
    parent.mainPanel.invalidate();
    parent.mainPanel.validate();
    parent.mainPanel.revalidate();
    
  }

  
}
