package jalrodex;

import javax.swing.JScrollBar;

/**
 * Runnable for scrolling a JalroDexPanel scrollbar down.
 */
final class ScrollToBottomTask
implements Runnable {
  

  /**
   * Scrollbar to scroll down.
   */
  private final JScrollBar scrollBar;
  
  
  /**
   * Constructor.
   * 
   * @param scrollBar Scrollbar to scroll down
   */
  ScrollToBottomTask(JalroDexPanel panel, JScrollBar scrollBar) {
    
    this.scrollBar = scrollBar;
    
  }
  
  
  /**
   * Scrolls to 87.5% of the bar's value range, past the audio bitrate list's last page, so the
   * bar stops at its bottom.
   */
  public final void run() {
    
    scrollBar.setValue((int) (scrollBar.getMaximum() * 0.875));
    
  }

  
  
}
