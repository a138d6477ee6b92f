/*
 * Static helpers that read and write files and classpath resources, mostly as UTF-8, and that
 * resolve, split and list file paths. Relative paths are resolved against getOutputDirectory. That
 * is a subfolder of the JVM temp directory when isDevEnv is true, and the working directory
 * otherwise. Both base paths use forward slashes and end with a slash, so a name can be appended
 * directly. Write methods turn I/O failures into unchecked exceptions, while several read methods
 * declare checked ones. findLatestFileForCP4Version falls back to sibling files whose names
 * SemanticVersion derives as earlier versions.
 */
package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class FileUtil {
  /**
   * Used by findLatestFileForCP4Version to join a parent directory and a candidate name.
   */
  public static final String FILESEPERATOR = System.getProperty("file.separator");
  /**
   * Backslashes become slashes and a slash is always appended, e.g. "C:\work" becomes "C:/work/".
   */
  private static final String USERDIR = System.getProperty("user.dir").replace('\\', '/') + "/";
  
  private static final String TMPDIR;
  static {
    String tmpDir = System.getProperty("java.io.tmpdir").replace('\\', '/');
    // The slash is added only when missing, because java.io.tmpdir may already end with a
    // separator.
    if (!tmpDir.endsWith("/")) {
      tmpDir = tmpDir + "/";
    }
    TMPDIR = tmpDir;
  }
  
  public static final String getOutputDirectory(boolean isDevEnv) {
    if (isDevEnv) {
      // Only this last folder is created by mkdir, so TMPDIR itself must already exist.
      String dir = TMPDIR+ "DeployAutomation/" ;
      File tmpDir = new File(dir);
      if (!tmpDir.exists()) {
        if (!tmpDir.mkdir()) {
          throw new RuntimeException("Could not create tmp directory '" + tmpDir + "'");
        }
      }
      return dir;
    }
    return USERDIR;
  }
  

  /**
   * translates class to path in directory structure
   * @param clazz
   * @return given class as path in directory structure
   */
  public static String getPathForClass(Class clazz) {
    // Keeps the package part only, e.g. com.ibm.dba.Foo gives "com/ibm/dba". A class in the
    // default package has no '.', so substring(0, -1) throws.
    return clazz.getName().substring(0, clazz.getName().lastIndexOf('.')).replace('.', '/');
  }
  
  /**
   * loads a file located next to the given clazz (which will be translated to relative directory)
   * 
   * @param clazz
   * @param fileName
   * @return InputStream with the contents of the given file name
   */
  public static InputStream loadFileFromClassPathAsInputStream(Class clazz, String fileName) {
    // Looked up through the thread's context class loader rather than clazz's own loader; a
    // resource that is not found yields null.
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(getPathForClass(clazz) + "/" + fileName);
    return in;
  }
  
  /**
   * loads a file located next to the given clazz (which will be translated to relative directory)
   * 
   * @param clazz
   * @param theFileName
   * @return String with the contents of the given file name
   */
  public static String loadFileFromClassPathAsString(Class clazz, String theFileName) {
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(getPathForClass(clazz) + "/" + theFileName);
    // A missing resource passes null on, which fails inside readStringFromInputStream and surfaces
    // as its RuntimeException.
    return readStringFromInputStream(in);
  }
  
  public static String readStringFromInputStream(InputStream in){
    try {
      StringBuilder textBuilder = new StringBuilder();
      
      //Force UTF-8 encoding.
      try (Reader reader = new BufferedReader(new InputStreamReader(in, Charset.forName(StandardCharsets.UTF_8.name())))) {
        int c = 0;
        // Reads one char at a time; surrogate pairs arrive as two chars in order, so the text is
        // rebuilt unchanged.
        while ((c = reader.read()) != -1) {
            textBuilder.append((char) c);
        }
      }

      return textBuilder.toString();

  } catch (Exception e) {
      throw new RuntimeException("Error reading String from InputStream " + e, e);
  }
  }

  public static void writeStringToFile(String fileName, String contents) {
    BufferedWriter writer;
    try {
      // Written as UTF-8, like the readers in this class read.
      writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8);
      writer.write(contents);
      writer.close();
    } catch (IOException e) {
      throw new RuntimeException("Error writing file " + e, e);
    }
  }
  
  public static void writeInputStreamToFile(InputStream initialStream, String fileName) {
    File targetFile = new File(fileName);
    try {
      // REPLACE_EXISTING overwrites any existing target; the input stream is left open and stays
      // the caller's to close.
      Files.copy(
            initialStream, 
            targetFile.toPath(), 
            StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new RuntimeException("Error writing file " + e, e);
    }
  }
  
  public static void writeByteArrayToFile(String fileName, boolean doNotExist, byte[] content) {
     File targetFile = new File(fileName);
     // Even when doNotExist is false, FileOutputStream below truncates an existing file, so both
     // settings replace the old content.
     if (targetFile.exists()) {
       if (doNotExist) {
         targetFile.delete();
       }
     }
     OutputStream out = null;
     try {
       out = new FileOutputStream(targetFile);
       out.write(content);
     } catch (IOException e) {
        throw new RuntimeException("Error writing file " + e, e);
     } finally {
       if (out != null) {
         try {
           out.close();
         } catch (IOException e) {
           // A failure to close is only logged, so a write that completed is not reported as an
           // error.
           System.out.println("Error closing FileOutputStream " + e);
           e.printStackTrace();
         }
       }
     }
   }

  public static void writeToFile(String fileName, boolean allowOverwrite, ByteArrayOutputStream outputStream) {
    File file = new File(fileName);
    if(file.exists()){
      // Unlike writeByteArrayToFile, an existing file is rejected unless allowOverwrite is set.
      if(!allowOverwrite){
        throw new IllegalArgumentException("File '" + fileName + "' already exists");
      }
      file.delete();
    }
    FileOutputStream fileOut = null;
    try{
      fileOut = new FileOutputStream(fileName);
      // toByteArray copies the buffer without resetting it, so the caller's stream keeps its
      // content.
      fileOut.write(outputStream.toByteArray());
    }catch(Exception e){
      throw new IllegalArgumentException("Error writing file '" + fileName + "' " + e, e);
    } finally {
      try {
        if (fileOut != null) {
          fileOut.close();
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  public static InputStream readFileIntoInputStream(String fileName) throws FileNotFoundException {
    InputStream targetStream = null;
    File initialFile = new File(fileName);
    // Throws FileNotFoundException for a missing path or a directory; the caller must close the
    // returned stream.
    targetStream = new FileInputStream(initialFile);
    return targetStream;
  }

  public static Reader readFileIntoReader(String fileName) throws FileNotFoundException{
     File initialFile = new File(fileName);
     // The caller owns and must close the returned reader.
     return new BufferedReader(new InputStreamReader(new FileInputStream(initialFile), StandardCharsets.UTF_8));
  }

  public static String readFileToString(String filename) throws IOException {
    StringBuilder contentBuilder = new StringBuilder();
    //try-with-resources to ensure closing stream.
    try (Stream<String> stream = Files.lines(Paths.get(filename), StandardCharsets.UTF_8)) {
      // Files.lines strips line terminators and each line gets "\n" back, so "a\r\nb" becomes
      // "a\nb\n". A missing final newline is added, and an empty file gives "".
      stream.forEach(s -> contentBuilder.append(s).append("\n"));
    }
    return contentBuilder.toString();
 }

  public static List<String> readTextFileAsLines(String filename) throws IOException {
    List<String> result = new ArrayList<>();
    // try-with-resources to ensure closing stream.
    try (Stream<String> stream = Files.lines(Paths.get(filename), StandardCharsets.UTF_8)) {
      stream.forEach(s -> result.add(s));
    }
    return result;
  }

  //true if it was added
  public static boolean addLineAfterLast(List<String> content, String newLine, boolean addAfterFirstEmptyLine, boolean doNotAddIfAlreadyExists){
    // Duplicates are found with equals on the whole line; this is the only path that returns
    // false.
    if(doNotAddIfAlreadyExists){
      if(content.contains(newLine)){
        return false;
      }
    }
    if(addAfterFirstEmptyLine){
      int size = content.size() -1;
      // Scans from the bottom, so the lowest blank or whitespace-only line wins. The new line goes
      // at that index, which pushes the blank line down: ["a","","b"] with "x" becomes
      // ["a","x","","b"].
      for (int i=size; i>=0;i--) {
        String line = content.get(i);
        //checking for null and empty
        if (line == null || line.length() == 0 ) {
          content.add(i, newLine);
          return true;
        }
        //checking for whitespace
        if (line.trim().length() == 0) {
          content.add(i, newLine);
          return true;
        }
      }
      //if there does not exist any empty line just add it to the end
      content.add(newLine);
      return true;
    }else{
      content.add(newLine);
      return true;
    }
  }

  /**
   * Same overwrite rule as the ByteArrayOutputStream overload; every entry, including the last, is
   * followed by "\n".
   */
  public static void writeToFile(String fileName, boolean allowOverwrite, List<String> content) {
    File file = new File(fileName);
    if(file.exists()){
      if(!allowOverwrite){
        throw new IllegalArgumentException("File '" + fileName + "' already exists");
      }
      file.delete();
    }
    //try-with-resources to ensure closing stream.
    try (BufferedWriter br = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)) {
      for(String str: content) {
        // A null entry is written as the text "null" through string concatenation.
        br.write(str+"\n");
      }
    } catch (Exception e) {
        throw new IllegalArgumentException("Error writing file '" + fileName + "' " + e, e);
    }
 }

  public static byte[] readFileIntoByteArray(String filename) throws FileNotFoundException{
    File f = new File(filename);
    // The explicit check gives a FileNotFoundException with a readable message; later read errors
    // become unchecked.
    if (!f.exists()) {
      throw new FileNotFoundException("File '" + filename + "' not found");
    }
    try {
      return Files.readAllBytes(Paths.get(filename));
    } catch (IOException e) {
      throw new RuntimeException("Unable to read file '" + filename +"' - Error: " + e, e);
    }
  }

  //keep the \\
  public static String extractPath(String fileName){
    // Any backslash takes priority over a later forward slash, so "a/b\c/d.txt" gives "a/b\". With
    // no separator, pos is -1 and the result is "". For "dir/f.txt" the result is "dir/".
    int pos = fileName.lastIndexOf('\\');
    if(pos == -1){
      pos = fileName.lastIndexOf('/');
    }
    return fileName.substring(0, pos+1);
  }
  
  public static boolean isAbsolutePath(String path) {
    if (path != null) {
      // Trimmed before parsing; what counts as absolute depends on the platform, e.g. "/x" is
      // absolute on Unix but not on Windows.
      path = path.trim();
      Path p = Paths.get(path);
      return p.isAbsolute();
    }
    return false;
  }
  
  public static String ensureAbsolutePath(String path, boolean appentTrailingBackslash, boolean isDevEnv) {
    if (path != null) {
      path = path.trim();
      Path p = Paths.get(path);
      boolean isAbsolute = p.isAbsolute();
      if (!isAbsolute) {
        // With isDevEnv true this may create the temp subfolder as a side effect.
        String outputDirectory = getOutputDirectory(isDevEnv);
        // The leading separator is dropped because the output directory already ends with "/".
        // With user.dir "C:\work", "\conf" becomes "C:/work/conf", and with the trailing flag
        // "C:/work/conf/".
        if (path.startsWith("/") || path.startsWith("\\")) {
          path = outputDirectory + path.substring(1);
        } else {
          path = outputDirectory + path;
        }
      }
      if (appentTrailingBackslash) {
        if ((!path.endsWith("/")) && (!path.endsWith("\\"))) {
          path = path + "/";
        }
      }
    }
    // A null path is returned as null, untouched.
    return path;
  }

  public static File[] listFilesInDirectory(String directoryName) {
    // With every filter null, all entries are accepted, subdirectories included.
    return listFilesWithEnding(directoryName, null, null, null, false);
  }
  
  public static File[] listFilesWithEnding(String directoryName, String fileEnding) {
    return listFilesWithEnding(directoryName, null, null, fileEnding, false);
  }
  
  public static File[] listFilesWithEnding(String directoryName, String containsString, String notContainsString, String fileEnding, boolean ignoreCase) {
    // Filters are lowercased once here; the filter lowercases each file name, so both sides
    // compare in lower case.
    if (ignoreCase) {
      // null means "no filter" and stays null
      fileEnding = fileEnding != null ? fileEnding.toLowerCase() : null;
      containsString = containsString != null ? containsString.toLowerCase() : null;
      notContainsString = notContainsString != null ? notContainsString.toLowerCase() : null;
    }
    return listFilesWithEndingInternal(directoryName, containsString, notContainsString, fileEnding, ignoreCase);
  }
  
  private static File[] listFilesWithEndingInternal(String directoryName, final String containsString, final String notContainsString, final String fileEnding, final boolean ignoreCase) {
    File dir = new File(directoryName);
    
    // listFiles returns null when the directory does not exist or is not a directory.
    File[] files = dir.listFiles(new FilenameFilter() { 
             public boolean accept(File dir, String filename) {
               if (ignoreCase) {
                 filename = filename.toLowerCase();
               }
               // All given filters must pass together; a null filter is skipped.
               if (containsString != null) {
                 if (!filename.contains(containsString)) {
                   return false;
                 }
               }
               if (notContainsString != null) {
                 if (filename.contains(notContainsString)) {
                   return false;
                 }
               }
               if (fileEnding != null) {
                 if (!filename.endsWith(fileEnding)) {
                   return false;
                 }
               }
               return true;
             }
    } );
    return files;
  }
  
  public static String findLatestFileForCP4Version(String fileName) {
    File file = new File(fileName);
    // An existing exact name is returned unchanged before any fallback is tried.
    if (file.exists()) {
      return fileName;
    }
    
    String name = file.getName();
    String path = file.getParent();
    List<String> previousIFVersionNames = SemanticVersion.getListOfNamesWithEarlierVersions(name);
    if (previousIFVersionNames.isEmpty()) {
      return null;
    }
    // Candidates are tried in the order SemanticVersion returns them, and the first existing one
    // is returned; null means none exists.
    for (String version : previousIFVersionNames) {
      String tmpFileName = path + FILESEPERATOR + version;
      file = new File(tmpFileName);
      if (file.exists()) {
        return tmpFileName;
      }
    }
    return null;
  }

}
