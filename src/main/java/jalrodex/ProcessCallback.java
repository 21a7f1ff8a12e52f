package jalrodex;

/**
 * Interface for calling back after ProcessRunner thread.
 */
public interface ProcessCallback {

  /**
   * Called on the runner thread with the stage number on success, or its negation on failure.
   */
  public void onProcessFinished(int stageNo);
  
}
