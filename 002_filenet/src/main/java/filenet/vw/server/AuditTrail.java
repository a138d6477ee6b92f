package filenet.vw.server;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for assisting in audit trails of Service Providers. Just instantiate 
 * one during service and send strings to the println method.
 */
class AuditTrail {
   private boolean auditFlag = false;
   private String auditFileName =  null;
   private String module = null;
   private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
   PrintStream outFile = null;
   
   public AuditTrail(String module) {
      this.module = module;
   }

   public boolean auditing() {
      return auditFlag;
   }
    
   public void setAudit(boolean auditFlag) {
      this.auditFlag = auditFlag;
   }
    
   /**
    * 
    * @param fileName the file (full path name) where all statements will go
    */
   public void setAuditFile(String fileName) {
      System.out.println("setAuditTrail..." + fileName);
      this.auditFileName = fileName;
   }
    
   /**
    * Nothing is written unless auditing is on and the text is non-empty. The file is opened lazily
    * in append mode as UTF-8 on first use.
    */
   public void println(String text) {
      if (auditFlag && text != null && text.length() > 0) {
         try {
            if (outFile == null)
               outFile = new PrintStream(new BufferedOutputStream(new FileOutputStream(auditFileName, true)), true, "UTF-8");
            
            // Each line looks like "2008/04/15 23:01:40:123 (module) text".
            String outText = dateFormatter.format(new Date()) + " (" + module + ") " + text;
            outFile.println(outText);
            outFile.flush();
         }
         catch (Exception ex) {
         }
      }
   }
    
   /**
    * Print out all the strings
    * 
    * @param desc not written with a newline, write a leading space if desired
    * @param strs
    */
   public void printStrings(String desc, String[] strs) {
      // The strings are concatenated without separators. Empty output is dropped by println.
      StringBuffer buf = new StringBuffer(desc);
      if (strs != null) {
         for (int i = 0; i < strs.length; i++)
            buf.append(strs[i]);
      }
      println(buf.toString());
   }
    
   public void printException(String location, Exception ex) {
      if (auditFlag && ex != null) {
         try {
            // This uses the same lazy open as println, so either method may create the stream.
            if (outFile == null)
               outFile = new PrintStream(new BufferedOutputStream(new FileOutputStream(auditFileName, true)), true, "UTF-8");
            
            String outText = dateFormatter.format(new Date()) + " (" + module + ") EXCEPTION @ " + location;
            outFile.println(outText);
            ex.printStackTrace(outFile);
            outFile.flush();
         }
         catch (Exception xx) {
         }
      }
   }
   
   @Override
   protected void finalize() {
      if (outFile != null)
         outFile.close();
      outFile = null;
   }
}
