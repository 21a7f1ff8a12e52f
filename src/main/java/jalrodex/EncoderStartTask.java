package jalrodex;

/**
 * Runnable that calls HalfwayPanel.removePreview(HalfwayPanel).
 */
final class EncoderStartTask
implements Runnable {
  
  
  /**
   * HalfwayPanel to call.
   */
  private HalfwayPanel encoder;
  
  
  /**
   * Constructor.
   * 
   * @param encoder HalfwayPanel to call
   */
  EncoderStartTask(HalfwayPanel encoder) {
    
    this.encoder = encoder;
    
  }
  
  
  /**
   * Gives the encoder start step to a Runnable, e.g. for the event queue.
   */
  public final void run() {
    
    HalfwayPanel.removePreview(encoder);
    
  }

  
}
