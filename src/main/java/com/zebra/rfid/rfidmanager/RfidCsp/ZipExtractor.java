/*
 * Unpacks every entry of the zip archive named at construction into a chosen folder and records
 * the paths of the files it writes. extract walks the entries in archive order and skips any entry
 * whose resolved path falls outside the target folder. It creates folders for folder entries and
 * the parent folders of file entries, then copies each file's bytes through writeEntry. I/O errors
 * are printed and not rethrown, so a failure midway leaves partial files and a partial path list.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

   private String zipPath = null;
   /**
    * Null until extract runs; each extract call replaces it with a new list holding only that
    * run's file paths.
    */
   private ArrayList<String> extractedPaths;
   public ZipExtractor(String path) {
      this.zipPath = path;
   }

   /**
    * Overwrites any existing file (append is false) in 1024-byte chunks; it also closes the
    * caller's input stream once the copy succeeds.
    */
   private void writeEntry(InputStream in, String name) {
      Log.d("Rfidzipextractor", "processZipEntry ..." + name);
      try (FileOutputStream out = new FileOutputStream(new File(name), false)) {
         int l;
         byte[] buf = new byte[1024];
         while ((l = in.read(buf)) != -1) {
            out.write(buf, 0, l);
         }

         // Close the input stream
         in.close();
         // Flush and close output stream
         out.flush();
         out.close();

      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
    * stops "/data/out" from matching "/data/outside/x".
    */
   private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
      String baseCanonical = baseDir.getCanonicalPath();
      if (!baseCanonical.endsWith(File.separator)) {
         baseCanonical = baseCanonical + File.separator;
      }
      return target.getCanonicalPath().startsWith(baseCanonical);
   }

   public ArrayList<String> getExtractedPaths() {
      return extractedPaths;
   }
   public void extract(String basePath) {
      Log.d("Rfidzipextractor", "extracting into ..." + basePath);
      extractedPaths = new ArrayList<String>();
      try (ZipFile file = new ZipFile(zipPath)) {
         File baseDir = new File(basePath + "/");
         //Get file entries
         Enumeration<? extends ZipEntry> entries = file.entries();

         //Iterate over entries
         while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            Log.d("Rfidzipextractor", "extract ..." + entry.getName());
            // An entry named "../x" becomes basePath + "/../x", which canonicalises outside
            // baseDir and is skipped.
            String key = basePath + "/" + entry.getName();
            if (!isInsideDirectory(baseDir, new File(key))) {
               Log.d("Rfidzipextractor", "skipping entry outside target folder ..." + entry.getName());
               continue;
            }
            // A folder entry only makes its folder; a file's parent folders are made before it.
            if (entry.isDirectory()) {
               new File(key).mkdirs();
               continue;
            }
            new File(key).getParentFile().mkdirs();
            // The path is recorded before the write, so it stays listed even if writeEntry then
            // fails.
            extractedPaths.add(key);
            writeEntry(file.getInputStream(entry), key);
         }
         file.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
