package jalrodex;

/**
 * Runnable class for revalidating JalroDexPanel panel pairs.
 */
final class PanelPairRevalidator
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
  PanelPairRevalidator(JalroDexPanel parent) {
    
    this.parent = parent;
    
  }
  
  
  /**
   * The predef panel is done before the main panel, so the parent is laid out after its child.
   */
  public final void run() {
    
    parent.predefPanel.invalidate();
    parent.predefPanel.validate();
    parent.predefPanel.revalidate();
    parent.mainPanel.invalidate();
    parent.mainPanel.validate();
    parent.mainPanel.revalidate();
    
  }

  
}
