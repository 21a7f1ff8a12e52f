package jalrodex;

/**
 * Starts the program: opens the main window.
 */
public final class JalroDex {

  public static void main(String[] args) {
    // Only constructs the frame; main keeps no reference to it.
    new HelpFrame("JalroDex");
  }

}
