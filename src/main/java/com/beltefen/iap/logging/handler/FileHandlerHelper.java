package com.beltefen.iap.logging.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for FileHandler's file naming, backup discovery and copying.
 */
public class FileHandlerHelper {

   private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

   /**
    * Returns a file object representing the parent directory of the given file.
    * 
    */
   static File getParentDirectory(final File file) {
      // Using the absolute path gives a bare name such as app.log the working directory as its
      // parent.
      final String absPath = file.getAbsolutePath();
      final int index = absPath.lastIndexOf(File.separator);
      final String parentPath = absPath.substring(0, index);
      return new File(parentPath);
   }
   
   /**
    * Extends the given filename with a timestamp. 
    * The timestamp will be appended to the filenames base name - before the extension -
    * in the given format.
    * 
    * @param filename the name of the logfile
    * @param timeStampFormat the format of the timestamp
    * @param strategy the backup strategy; if its backup time is reached, that time is used instead of the actual date
    * @return the backup filename with the timestamp and the logfile extension
    */
   static String addBackupTimestampToFilename(final String filename, final String timeStampFormat, final BackupStrategy strategy){
     final SimpleDateFormat formatter = new SimpleDateFormat(timeStampFormat);
     String filenameWithoutExtension = filename;
     // Cuts at the last dot of the whole path. For example, app.log becomes app_ followed by the
     // 17-character timestamp and ".log".
     if(filename.lastIndexOf(".") != -1){
        filenameWithoutExtension = filename.substring(0, filename.lastIndexOf("."));
     }
     Date date = new Date();
     // Once the backup time is reached, the scheduled time is used instead of the current time.
     if(strategy.isBackuptimeReached()){
        date = new Date(strategy.getBackupTimeMillis());
     }
     // Always ends in FILE_EXTENSION, whatever the original extension was.
     return filenameWithoutExtension + FileHandler.TIMESTAMP_DELIMITER + formatter.format(date) + "." + FileHandler.FILE_EXTENSION;
   }
   
   /**
    * Copies the contents of the source file (<code>sourceFile</code>) to 
    * the target file (<code>targetFile</code>).
    * 
    * Throws <code>IOException</code> - if anything went wrong
    */
   static void copyContents(final File sourceFile, final File targetFile) throws IOException {
      FileInputStream fis = null;
      FileOutputStream fos = null;

      try {
         fis = new FileInputStream(sourceFile);
         // An existing target is overwritten from the start.
         fos = new FileOutputStream(targetFile);

         final byte[] buf = new byte[1024];
         int i=0;
         while((i=fis.read(buf))!=-1) {
            fos.write(buf, 0, i);
         }
      } finally {
         // The nested finally still closes fos if closing fis throws.
         try {
            if (fis != null) {
               fis.close();
            }
         } finally {
            if (fos != null) {
               fos.close();
            }
         }
      }
   }

   /**
    * Empties a file by overwriting its contents.
    * Throws <code>IOException</code> - if anything went wrong
    */
   static void emptyFile(final File file) throws IOException {
      FileWriter fw = null;
      try {
         // FileWriter without append truncates to zero length on open; writing "" adds nothing.
         fw = new FileWriter(file);
         fw.write("");
         fw.flush();
      }
      finally {
         if (fw != null) {
            fw.close();
         }
      }
   }

   /**
    * Creates the parent directory of the given file
    * 
    * Throws: SecurityException - if permission is denied
    */
   public static void createParentDirectory(final File file) {
      final File directory = getParentDirectory(file);
      if (!directory.exists()) {
         try {
            directory.mkdirs();
         } catch (SecurityException e) {  
            // Logged to the root logger and rethrown unchanged.
            FileHandler.ROOT_LOGGER.log(Level.WARNING, "LGG0800|" + FileHandler.PAI_LOG_PREFIX + "No permission to create parent directory {0} " 
                  + "for logfile {1}, reason: {2}", new Object[] { directory, file, e.getMessage(), e });
            throw e;
         }
      }
   }
   
   /**
    * Extracts the backup files of the given log file.
    * Backup filenames are in the form <code>filename + "." + backupExtension + "." + backup_number</code>.
    * The <code>backup_number</code> is an integer number enumerating the backuped files.
    * <p>
    * The function returns an ordered set of path names of existing backup files. The order
    * is from oldest file (first elem) to newest file (last elem) according to their backup 
    * numbers.
    * 
    */
   static Set extractBackupFiles(final File[] files, final String basename, final String logFileExtension, final String backupExtension) {
      // The TreeSet orders by backup number and treats names that compare equal as duplicates. For
      // example, app.log.bak.2 and app.log.bak.02 both read as 2, and only one of them is kept.
      final Set set = new TreeSet(BackupFileComparator.instance);
      for (int i = 0; i < files.length; i++) {
         final String fileName = files[i].getName();
         // 1. File name must start with the basename
         // 2. File name must contain the backup extension surrounded by dots
         if (fileName.indexOf(basename) == 0 && fileName.indexOf('.' + backupExtension + '.') > 0) {
            int index = fileName.lastIndexOf('.');
            if (index > 0) {
               // 3. Backup file number must not be equal to the logfile extension
               // 4. Backup file number must be an integer number
               final String suffix = fileName.substring(index + 1);
               // An empty suffix, as in a name ending in ".bak.", passes isInteger. The comparator
               // then orders it by plain string comparison.
               if (!suffix.equalsIgnoreCase(logFileExtension) && isInteger(suffix)) {
                  set.add(files[i].getAbsolutePath());
               }
            }
         }
      }
      return set;
   }
   
   /**
    * Extracts the backup files with a timestamp of the given log file.
    * Backup filenames are in the form <code>filename + FileHandler.TIMESTAMP_DELIMITER + FileHandler.TIMESTAMP_FORMAT + "." + logFileExtension</code>.
    * The timestamp helps the backup files to be sorted. This is typically used to determine when to delete the oldest backup file.
    * <p>
    * The function returns an ordered set of path names of existing backup files. The order
    * is from oldest file (first elem) to newest file (last elem) according to the timestamps 
    * in their names.
    * 
    */
   static Set extractBackupFilesWithTimestamp(final File[] files, final String basename, final String logFileExtension) {
      final int extensionIndex = basename.lastIndexOf(".");
      // For example, app.log gives app.
      final String filenameWithoutExtension = extensionIndex != -1 ? basename.substring(0, extensionIndex) : basename;
      
      final Set set = new TreeSet(BackupFileTimestampComparator.instance);
      for (int i = 0; i < files.length; i++) {
         final String fileName = files[i].getName();
         // 1. File name must start with the basename
         // 2. File name must end with extension
         // 3. File name must have the timestamp in the format before the logfile extension: filename_TIMESTAMP.logfile_extension
         if (fileName.indexOf(filenameWithoutExtension + FileHandler.TIMESTAMP_DELIMITER) == 0 && 
             fileName.endsWith("." + logFileExtension) &&
             (fileName.lastIndexOf(".") == (filenameWithoutExtension.length()  + FileHandler.TIMESTAMP_DELIMITER.length() + FileHandler.TIMESTAMP_FORMAT.length()))
         ) {
               // Only the position of the last dot is checked, not the digits. For app.log it must
               // be at 3 + 1 + 17 = 21, which is "app_" plus a 17-character timestamp.
               set.add(files[i].getAbsolutePath());
         }
      }
      return set;
   }

   /**
    * This method searches all files in the parent directory of the given logfile which are matching
    * the file pattern <code>filename + "." + backupFileExtension + "." + nnn</code> to find out how many backup files
    * of the logfile exist.
    * Additionally it tries to find the biggest number of the file names which is the number
    * of the last backup. This number will be increased by 1 to return the number for the
    * next backup.
    * 
    * 
    * @param file the logfile for which the backup number should be found
    * @param backupFileExtension the extension for backup files, usually <code>bak</code>
    * @return the backup number which should be used at the next backup
    */
   static int createNextBackupNumber(final File file, final String backupFileExtension) {
      final int index = file.getAbsolutePath().lastIndexOf(File.separatorChar);
      if (index >= 0) {
         final File dir = new File(file.getAbsolutePath().substring(0, index));
         
         if (dir.isDirectory()) {
            // Ok the the parent directory is valid, get all files out of it:
            final String[] files = dir.list();
            return FileHandlerHelper.createNextBackupNumber(files, file.getName(), backupFileExtension);
         }
         LOGGER.log(Level.FINE, "No parent director found for file {0}", file.getAbsolutePath());
      } else {
         LOGGER.log(Level.FINE, "Filename {0} contains no directory separator character", file.getAbsolutePath());
      }
      // 0 is also the result when there is no usable directory.
      return 0;
   }
   
   /**
    * Iterates the files of a directory to find out how many backup files exist for a specific 
    * logfile and to find out the biggest number of the backup files which is the number
    * of the last backup. This number will be increased by 1 to return the number for the
    * next backup.<br>
    * Backup files have a special file name pattern which is derived from the logfile name.
    * This pattern is <code>logfile name + "." + extension + "." + nnn</code>
    * where <code>nnn</code> is the backup number.
    * The backup file name extension is usually <code>bak</code>.
    * 
    * @param files the names of the files in the logfile directory
    * @param filename the name of the logfile
    * @param extension the extension for backup files
    * @return the number for the next backup; by default this value will be 0
    */
   static int createNextBackupNumber(final String[] files, final String filename, final String extension) {
      // The flag keeps 0 apart from "no backups". If only app.log.bak.0 exists, the result is 1,
      // not 0 again.
      int backupNo = 0;
      boolean backupFilesExist = false;
      
      final String suffix = '.' + extension + '.';
      for (int i = 0; i < files.length; i++) {
         if(files[i].indexOf(filename + suffix) == 0){
            final String lastChars = files[i].substring((filename + suffix).length());
            // An empty or too long number is no backup number.
            if (isInteger(lastChars) && lastChars.length() > 0 && lastChars.length() < 10) {
               backupFilesExist = true;
               final int number = Integer.parseInt(lastChars);
               if (number > backupNo) {
                  backupNo = number;
               }
            }
         }
      }
      return backupFilesExist ? backupNo + 1 : 0;
   }

   /**
    * An empty string returns true. Character.isDigit also accepts non-ASCII digits, which
    * Integer.parseInt accepts too.
    */
   private static boolean isInteger(String string) {
      for (int i = 0; i < string.length(); i++) {
         if (!Character.isDigit(string.charAt(i))) {
            return false;
         }
      }
      return true;
   }

   /**
    * Comparator implementation comparing two strings.
    * The two strings are assumed to be file names.
    * If the strings contain a common string root followed by
    * a dot and integer numbers in the suffix, then these numbers 
    * are compared instead of the strings.
    * Any number format exception is caught and in this case the
    * strings are compared as strings. 
    * 
    */
   static class BackupFileComparator implements Comparator {
      /**
       * Stateless, so the single instance is shared.
       */
      static Comparator instance = new BackupFileComparator();
      
      public int compare(final Object o1, final Object o2) {
         final String filename1 = (String)o1;
         final String filename2 = (String)o2;
         int index1 = filename1.lastIndexOf('.');
         int index2 = filename2.lastIndexOf('.');
         
         if (index1 == -1 || index2 == -1) {
            return filename1.compareTo(filename2);
         }
         
         try {
            final int number1 = Integer.parseInt(filename1.substring(index1 + 1));
            final int number2 = Integer.parseInt(filename2.substring(index2 + 1));
            // Numeric order, not string order. For example, bak.2 against bak.10 gives -8, where
            // string order would put 10 first.
            return number1 - number2;
         } catch (final NumberFormatException e) {
            return filename1.compareTo(filename2);
         }
      }
   }
   
   /**
    * Comparator implementation comparing two strings.
    * The two strings are assumed to be file names.
    * If both strings contain a timestamp before the
    * extension, then these timestamps are compared instead of the strings.
    * If a timestamp cannot be parsed, the
    * strings are compared as strings. 
    * 
    */
   static class BackupFileTimestampComparator implements Comparator {
      /**
       * Stateless apart from the per-call formatter, so the single instance is shared.
       */
      static Comparator instance = new BackupFileTimestampComparator();
      
      public int compare(final Object o1, final Object o2) {
         final String filename1 = (String)o1;
         final String filename2 = (String)o2;
         
         final long timestamp1 = extractTimestampFromFilename(filename1);
         final long timestamp2 = extractTimestampFromFilename(filename2);
         // If either name lacks a parsable timestamp, both are ordered as plain strings.
         if(timestamp1 == -1 || timestamp2 == -1){
            return filename1.compareTo(filename2);
         } else if((timestamp1 - timestamp2) > 0) {
            return 1;
         } else if((timestamp1 - timestamp2) < 0) {
            return -1;
         } else {
            return 0;
         }
      }

		public long extractTimestampFromFilename(final String filename) {
			// A new formatter per call, because SimpleDateFormat is not thread-safe.
			final SimpleDateFormat format = new SimpleDateFormat(FileHandler.TIMESTAMP_FORMAT);
         final int endIndex = filename.lastIndexOf(".");
         // The timestamp is taken as the TIMESTAMP_FORMAT-length characters just before the last
         // dot.
         final int startIndex = endIndex - FileHandler.TIMESTAMP_FORMAT.length();
         // 0 is rejected too, so the name needs at least one character before the timestamp.
         if(startIndex <= 0){
            return -1;
         }
         final String timestamp = filename.substring(startIndex, endIndex);
         try {
           // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
           // failing.
           return format.parse(timestamp).getTime();
         }
         catch (final ParseException e) {
           // Logged on every comparison that meets such a name.
           LOGGER.log(Level.WARNING, "LGG0801| Invalid timestamp in backup logfile: " + filename + ". A valid timestamp format is " + FileHandler.TIMESTAMP_FORMAT);
           return -1;
         }
		}
      }
   
}
