package jalrodex;

import java.io.BufferedInputStream;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Class for running external processes, reading their console output and
 * performing a callback action after the run is finished.
 */
public final class ProcessRunner
extends Thread {
  
  
  /**
   * Reference to process executable.
   */
  private Process process;
  
  
  /**
   * Text area for dumping console output.
   */
  private JTextArea outputArea;
  
  
  /**
   * Name of the running program (used for error logs and running messages).
   */
  private String programName;
  
  
  /**
   * True while processing, otherwise false during shutdown.
   */
  private volatile boolean running = true;
  
  
  /**
   * Stream for data out.
   */
  private BufferedInputStream outStream;
  
  
  /**
   * Stream for error output.
   */
  private BufferedInputStream errStream;
  
  
  /**
   * Start time.
   */
  private long startTime;
  
  
  /**
   * Last activity timestamp. Used for printing out waiting messages during long waits.
   */
  private long lastActivity;
  
  
  /**
   * ProcessCallback reference. Its onProcessFinished is called when the process
   * has ended, with successCode on exit value 0 and -successCode otherwise.
   */
  private ProcessCallback callback;
  
  
  /**
   * Stage number given to onProcessFinished on success (negated on failure).
   */
  private int successCode;
  
  
  /**
   * Constructor for this thread's output stream handler.
   * 
   * Starts the thread immediately after initialization.
   * 
   * @param taskName Label of the running process task
   * @param fullCommand Full argument list for the process, with tabs (\t) instead of spaces
   * @param outputArea Text area for dumping console output
   * @param callback ProcessCallback reference
   * @param successCode Stage number given to onProcessFinished on success
   */
  public ProcessRunner(
      String taskName, String fullCommand, JTextArea outputArea,
      ProcessCallback callback, int successCode) {
    
    this.outputArea = outputArea;
    this.callback = callback;
    this.successCode = successCode;
    // A blank line goes between runs. Later code finds sections by these "-----" headers.
    if (outputArea.getDocument().getLength() > 0) {outputArea.append("\n\n");}
    outputArea.append("----- " + taskName + " --------------------\n");
    // Tabs keep each argument whole, so the quote marks callers put around paths are dropped.
    String[] args = fullCommand.replace("\"", "").split("\t");
    outputArea.append(fullCommand.replace("\t", " ") + "\n");
    this.programName = args[0];
    
    try {
      
      // If exec fails the thread never starts and the callback is never called, so callers stay
      // waiting.
      this.process = Runtime.getRuntime().exec(args);
      
      // Start handler thread
      this.start();
      
    }
    catch (Throwable e) {
      e.printStackTrace();
      outputArea.append("Failure running program \"" + this.programName + "\"! " + e.getMessage());
      return;
    }
    
  }
  
  
  
  /**
   * Implementation from the Thread class, the normal thread loop.
   */
  public final void run() {
    
    String strStart = "+ Started program \"" + this.programName + "\"...\n";
    this.outStream = new BufferedInputStream(this.process.getInputStream());
    this.errStream = new BufferedInputStream(this.process.getErrorStream());
    this.outputArea.append(strStart);
    this.startTime = System.currentTimeMillis();
    this.lastActivity = this.startTime;
    int exitVal;
    
    // Both streams are polled without blocking, so a process filling either pipe cannot stall.
    while (this.running) {
      try {
        
        try {
          
          // Check stdout
          drainStream(this.outStream);
          
          // Check stderr
          drainStream(this.errStream);
          
        }
        catch (Throwable t) {
          t.printStackTrace();
          Thread.sleep(450);
        }
        
        // Process finished?
        try {
          exitVal = this.process.exitValue();
          // Completion is only reported once both pipes are empty, so no output goes missing after
          // exit.
          if ((this.outStream.available() == 0) && (this.errStream.available() == 0)) {
            Document doc = this.outputArea.getDocument();
            if (doc.getLength() > 0) {
              if (!doc.getText(doc.getLength() - 1, 1).equals("\n")) {
                this.outputArea.append("\n");
              }
            }
            this.outputArea.append("+ Finished! Took " +
                (Math.round((System.currentTimeMillis() - this.startTime) / 100.0) / 10.0) +
                " seconds. Exit value: " + exitVal);
            
            // Callback action
            this.callback.onProcessFinished((exitVal == 0) ? this.successCode : -this.successCode);
            // The callback runs on this thread before the loop ends. Nested runners it starts run
            // on their own threads.
            this.running = false;
          }
        }
        catch (IllegalThreadStateException e) {if ((System.currentTimeMillis() - this.lastActivity) > 7500) {
          this.outputArea.append("Waiting...\n");
          this.lastActivity = System.currentTimeMillis();
        }}
        catch (Throwable t) {
          t.printStackTrace();
          this.outputArea.append("Error: " + t.getMessage() + "\n");
          Thread.sleep(5000);
        }
        
        // Short sleep so the loop does not take a whole core.
        Thread.sleep(1);
        
      }
      catch (Exception ie) {}
    }
    
    // Close resources upon shutdown
    try {this.outStream.close();}
    catch (Exception e) {}
    try {this.errStream.close();}
    catch (Exception e) {}
    
  }
  
  
  
  /**
   * Reads data from the given InputStream to the output area, if available.
   * 
   * @param inStream InputStream to read data bytes from
   * @throws IOException on error
   */
  private void drainStream(BufferedInputStream inStream)
  throws IOException {
    
    if (inStream.available() > 0) {
      // Reads only what is available now. Bytes are decoded in the platform charset.
      byte[] bytes = new byte[inStream.available()];
      inStream.read(bytes);
      this.outputArea.append(
          (new String(bytes)).replace("\r\n", "\n").replace("\r", "\n"));
      this.lastActivity = System.currentTimeMillis();
    }
    
  }
  
  
  
  /**
   * Kills the process.
   */
  public final void stopProcess() {
    
    this.outputArea.append("Destroying process...\n");
    // Here destroy also closes the process's streams, so the loop ends instead of reading them.
    this.running = false;
    this.process.destroy();
    
  }
  

  
}
