/*
 * Builds two fixed 2160-byte images once in the static initializer. writePredefFiles then patches
 * one caller-given int into both images and writes them to two files in the working directory. The
 * arrays are static and shared, so each call overwrites bytes 20 to 23 in place, and the last
 * value written stays in memory for later calls. Success or any failure is reported only through
 * the boolean result.
 */
package jalrodex;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Class for writing the predefined files for encoding.
 */
public final class PredefFileWriter {
  
  
  /**
   * Predef file data for first encoder pass.
   */
  private static byte[] firstPassBytes = new byte[2160];
  
  
  /**
   * Predef file data for second encoder pass.
   */
  private static byte[] secondPassBytes = new byte[2160];
  
  
  static {
    // Entries not set here stay 0 from array creation, so only the nonzero bytes of the image are
    // listed.
    firstPassBytes[0] = 86;
    firstPassBytes[1] = 80;
    firstPassBytes[2] = 54;
    firstPassBytes[3] = 50;
    firstPassBytes[4] = 1;
    firstPassBytes[8] = -68;
    firstPassBytes[9] = 6;
    // These four bytes are replaced on every writePredefFiles call, so the values set here only
    // last until the first call.
    firstPassBytes[20] = -1;
    firstPassBytes[21] = -32;
    firstPassBytes[22] = -11;
    firstPassBytes[23] = 5;
    firstPassBytes[24] = 63;
    firstPassBytes[32] = 1;
    firstPassBytes[36] = 120;
    firstPassBytes[44] = 1;
    firstPassBytes[48] = 80;
    firstPassBytes[52] = 4;
    firstPassBytes[56] = 60;
    firstPassBytes[72] = 1;
    firstPassBytes[76] = 1;
    firstPassBytes[80] = 1;
    firstPassBytes[84] = 1;
    firstPassBytes[92] = 25;
    firstPassBytes[93] = -4;
    firstPassBytes[94] = -1;
    firstPassBytes[95] = -1;
    firstPassBytes[96] = 4;
    firstPassBytes[108] = 4;
    firstPassBytes[112] = 5;
    firstPassBytes[120] = 35;
    firstPassBytes[124] = 45;
    firstPassBytes[128] = 30;
    firstPassBytes[144] = 25;
    firstPassBytes[145] = -4;
    firstPassBytes[146] = -1;
    firstPassBytes[147] = -1;
    firstPassBytes[148] = 1;
    firstPassBytes[152] = 95;
    firstPassBytes[156] = 100;
    firstPassBytes[160] = 6;
    firstPassBytes[164] = 25;
    firstPassBytes[165] = -4;
    firstPassBytes[166] = -1;
    firstPassBytes[167] = -1;
    firstPassBytes[168] = 100;
    firstPassBytes[172] = -6;
    firstPassBytes[176] = 90;
    firstPassBytes[180] = 25;
    firstPassBytes[181] = -4;
    firstPassBytes[182] = -1;
    firstPassBytes[183] = -1;
    firstPassBytes[184] = 3;
    firstPassBytes[188] = 1;
    firstPassBytes[196] = 102;
    firstPassBytes[197] = 105;
    firstPassBytes[198] = 114;
    firstPassBytes[199] = 115;
    firstPassBytes[200] = 116;
    firstPassBytes[201] = 112;
    firstPassBytes[202] = 97;
    firstPassBytes[203] = 115;
    firstPassBytes[204] = 115;
    firstPassBytes[205] = 46;
    firstPassBytes[206] = 102;
    firstPassBytes[207] = 112;
    firstPassBytes[208] = 102;
    firstPassBytes[708] = 46;
    firstPassBytes[709] = 118;
    firstPassBytes[710] = 112;
    firstPassBytes[711] = 115;
    
    // The second image repeats the first entry for entry, except at index 184, which holds 5 here
    // and 3 in the first image; keep both tables in step when editing one.
    secondPassBytes[0] = 86;
    secondPassBytes[1] = 80;
    secondPassBytes[2] = 54;
    secondPassBytes[3] = 50;
    secondPassBytes[4] = 1;
    secondPassBytes[8] = -68;
    secondPassBytes[9] = 6;
    secondPassBytes[20] = -1;
    secondPassBytes[21] = -32;
    secondPassBytes[22] = -11;
    secondPassBytes[23] = 5;
    secondPassBytes[24] = 63;
    secondPassBytes[32] = 1;
    secondPassBytes[36] = 120;
    secondPassBytes[44] = 1;
    secondPassBytes[48] = 80;
    secondPassBytes[52] = 4;
    secondPassBytes[56] = 60;
    secondPassBytes[72] = 1;
    secondPassBytes[76] = 1;
    secondPassBytes[80] = 1;
    secondPassBytes[84] = 1;
    secondPassBytes[92] = 25;
    secondPassBytes[93] = -4;
    secondPassBytes[94] = -1;
    secondPassBytes[95] = -1;
    secondPassBytes[96] = 4;
    secondPassBytes[108] = 4;
    secondPassBytes[112] = 5;
    secondPassBytes[120] = 35;
    secondPassBytes[124] = 45;
    secondPassBytes[128] = 30;
    secondPassBytes[144] = 25;
    secondPassBytes[145] = -4;
    secondPassBytes[146] = -1;
    secondPassBytes[147] = -1;
    secondPassBytes[148] = 1;
    secondPassBytes[152] = 95;
    secondPassBytes[156] = 100;
    secondPassBytes[160] = 6;
    secondPassBytes[164] = 25;
    secondPassBytes[165] = -4;
    secondPassBytes[166] = -1;
    secondPassBytes[167] = -1;
    secondPassBytes[168] = 100;
    secondPassBytes[172] = -6;
    secondPassBytes[176] = 90;
    secondPassBytes[180] = 25;
    secondPassBytes[181] = -4;
    secondPassBytes[182] = -1;
    secondPassBytes[183] = -1;
    secondPassBytes[184] = 5;
    secondPassBytes[188] = 1;
    secondPassBytes[196] = 102;
    secondPassBytes[197] = 105;
    secondPassBytes[198] = 114;
    secondPassBytes[199] = 115;
    secondPassBytes[200] = 116;
    secondPassBytes[201] = 112;
    secondPassBytes[202] = 97;
    secondPassBytes[203] = 115;
    secondPassBytes[204] = 115;
    secondPassBytes[205] = 46;
    secondPassBytes[206] = 102;
    secondPassBytes[207] = 112;
    secondPassBytes[208] = 102;
    secondPassBytes[708] = 46;
    secondPassBytes[709] = 118;
    secondPassBytes[710] = 112;
    secondPassBytes[711] = 115;
  }
  
  
  
  /**
   * Writes the predefined files with the given value stored at bytes 20 to 23 (little-endian).
   * 
   * @param avgValue Value to store in both files
   * @return true on success, false on error
   */
  public static boolean writePredefFiles(int avgValue) {
    
    // Throwable is caught, not just IOException, so any error in this block prints its stack trace
    // and yields false.
    try {
      
      // Replace value at bytes 20 to 23 in firstPassBytes and secondPassBytes
      byte[] avgBytes = ByteBuffer.allocate(4).putInt(avgValue).array();
      // ByteBuffer writes big-endian, so avgBytes[0] is the most significant byte, and copying in
      // reverse stores the value little-endian. For avgValue 1000 (0x000003E8), avgBytes is {0, 0,
      // 3, -24}, and bytes 20 to 23 become -24, 3, 0, 0. Negative values go through the same way;
      // for example, -1 gives four bytes of -1.
      firstPassBytes[20] = avgBytes[3];
      firstPassBytes[21] = avgBytes[2];
      firstPassBytes[22] = avgBytes[1];
      firstPassBytes[23] = avgBytes[0];
      secondPassBytes[20] = avgBytes[3];
      secondPassBytes[21] = avgBytes[2];
      secondPassBytes[22] = avgBytes[1];
      secondPassBytes[23] = avgBytes[0];
      
      // The fixed relative names put both files in the current working directory and replace any
      // earlier copies. If writing the second file fails, the first has already been replaced, yet
      // the method returns false.
      FileOutputStream out = new FileOutputStream(new File("jalrodex_predef_firstpass.mcf"));
      out.write(firstPassBytes);
      out.flush(); out.close();
      
      out = new FileOutputStream(new File("jalrodex_predef_secondpass.mcf"));
      out.write(secondPassBytes);
      out.flush(); out.close();
      
      // An interrupted sleep is ignored and does not change the result.
      try {Thread.sleep(10);} catch (Exception e2) {}
      
    }
    catch (Throwable t) {
      t.printStackTrace();
      return(false);
    }
    
    return(true);
    
  }
  
  
  
}
