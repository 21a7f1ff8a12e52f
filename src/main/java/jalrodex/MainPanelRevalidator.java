package jalrodex;

/**
 * Runnable class for revalidating JalroDexPanel main panels.
 */
final class MainPanelRevalidator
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
  MainPanelRevalidator(JalroDexPanel parent) {
    
    this.parent = parent;
    
  }
  
  
  /**
   * The parent is done first, then the saver and result panels; all three are invalidated,
   * validated and revalidated.
   */
  public final void run() {
    
    parent.invalidate();
    parent.validate();
    parent.revalidate();
    parent.flvSaver.invalidate();
    parent.flvSaver.validate();
    parent.flvSaver.revalidate();
    parent.resultPanel.invalidate();
    parent.resultPanel.validate();
    parent.resultPanel.revalidate();
    
  }

  
}
