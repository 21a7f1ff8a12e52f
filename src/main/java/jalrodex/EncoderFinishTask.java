package jalrodex;

/**
 * Runnable that calls HalfwayPanel.addPreview(HalfwayPanel).
 */
final class EncoderFinishTask
implements Runnable {
  
  
  /**
   * HalfwayPanel to call back.
   */
  private HalfwayPanel encoder;
  
  
  /**
   * Constructor.
   * 
   * @param encoder HalfwayPanel to call back
   */
  EncoderFinishTask(HalfwayPanel encoder) {
    
    this.encoder = encoder;
    
  }
  
  
  /**
   * Gives the encoder finish step to a Runnable, e.g. for the event queue.
   */
  public final void run() {
    
    HalfwayPanel.addPreview(encoder);
    
  }

  
}
