package jalrodex;

/**
 * Runnable class for revalidating single JalroDexPanel panels.
 */
final class SinglePanelRevalidator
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
  SinglePanelRevalidator(JalroDexPanel parent) {
    
    this.parent = parent;
    
  }
  
  
  /**
   * Only the result panel is laid out again.
   */
  public final void run() {
    
    parent.resultPanel.invalidate();
    parent.resultPanel.validate();
    parent.resultPanel.revalidate();
    
  }

  
}
