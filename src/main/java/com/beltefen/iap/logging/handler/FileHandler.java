package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.TypedProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Java Logging Handler which logs to a file. Unlike the standard <code>java.util.logging.FileHandler</code> this 
 * <code>FileHandler</code> provides a backup functionality. The backup is 
 * based on reaching a <em>limit</em> or reaching a special <em>backuptime</em>.<br><br> 
 * The backup will rename the current logfile to the name <code>filename + ".bak." + backup_number</code>,
 * or, if timestamps are used, to the logfile name extended by a timestamp.
 * After renaming the logfile a new logfile gets created automatically.<br>
 * The backup files are deleted by the file handler after the maximum number of 
 * backup files (<i>maxBackupFiles</i>) is exceeded. In this case the oldest backupfile 
 * will be deleted.<br>
 * <br>
 * The following parameters can be configured in the logging properties.:<br>
 * <ul>
 * <li>"useTimestamp" - if true, the backup filenames must contain a timestamp, default is true</li>
 * <li>"file" - The name of the logfile; default is "/tmp/pai.log"</li>
 * <li>"append" - if true, logging will append to an existing logfile or create a new one, 
 * if the logfile does not exist. default is true</li>
 * <li>"backupEnabled" - if true, backup of the logfile is enabled, default is true</li>
 * <li>"backupTime" - backup will be performed at this time, the format is hh:mm:ss</li>
 * <li>"limit" - the logfile size in bytes when backup should be performed, default is 10 megabytes</li>
 * <li>"maxBackupFiles" - the maximum number of backup files</li>
 * <ul>
 * <p>
 * If the log file needs to be created and the parent directory of the log file does not exist
 * the FileHandler tries to create the intermediate parent directories.</p> 
 * <br >
 * <br> 
 * One important difference of this FileHandler compared to the standard <code>java.util.logging.FileHandler</code> 
 * is that the <code>java.util.logging.FileHandler</code> uses a unique lock file to make sure that only a single JVM process
 * uses a given logfile at any given time, whereas the <code>com.beltefen.iap.logging.handler.FileHandler</code> does not use a lock file.
 * Hence it is a programming/configuration error if several JVM processes use the same logfile simultaneously. 
 * Instead each JVM process must
 * use his own dedicated logfile. Otherwise the result is undefined, it will work on one system and will not on another!
 * See also {@link java.util.logging.Handler} and {@link LogRecord} for detailed information.
 */
public class FileHandler extends StreamHandler implements Initializable {
   
   /** The name of the root logger for the JVM; the root logger is used for emitting important messages */
   static final Logger ROOT_LOGGER = Logger.getLogger("");
   /**
    * Put before every message sent through ROOT_LOGGER.
    */
   static final String PAI_LOG_PREFIX = "PAI Logging: ";

   /** The name of the boolean property "backupEnabled" */
   public static final String PROP_BACKUP_ENABLED    = "backupEnabled";
   
   /** The name of the boolean property "append" */
   public static final String PROP_APPEND           = "append";
   
   /** The name of the property "backupTime" */
   public static final String PROP_BACKUP_TIME       = "backupTime";
   
   /** The name of the property "limit" */
   public static final String PROP_LIMIT            = "limit";      
   
   /** The name of the property "file" */
   public static final String PROP_FILE             = "file";
   
   /** The name of the property "maxBackupFiles" */
   public static final String PROP_MAX_BACKUP_FILES = "maxBackupFiles";
   
   /** The name of the property "useTimestamp" */
   public static final String PROP_USETIMESTAMP     = "useTimestamp";

   
   /** The default value of the Java logging property <code>append</code>: true */ 
   static final boolean DEFAULT_APPEND             = true;
   
   /** The default value of the property <code>backup</code>: true */ 
   static final boolean DEFAULT_BACKUP             = true;

   /** The default value of the property <code>limit</code>: 10 Megabytes */ 
   static final long DEFAULT_LIMIT                 = 10 * 1024 * 1024;
   
   /** The default value of the property <code>filename</code>: <code>/tmp/pai.log</code> */ 
   static final String DEFAULT_LOGFILE             = "/tmp/pai.log";
   
   /** The default value of the property <code>maxBackupFiles</code>: 10 */ 
   static final int DEFAULT_MAX_BACKUP_FILES       = 10;
   
   /**
    * Default for useTimestamp: backups are named by timestamp instead of by number.
    */
   static final boolean DEFAULT_USETIMESTAMP       = true;
   
   /** Extension string for backup files */
   static final String BACKUPFILE_EXTENSION = "bak";
   
   /** The extension for logfiles */
   static final String FILE_EXTENSION       = "log";
   
   /** The string that delimits the name of the log file from the timestamp in the backup file */
   static final String TIMESTAMP_DELIMITER  = "_";
   
   /**
    * Highest backup number. The backup that uses it wraps the counter to 0, so numbered names run
    * from .bak.0 to .bak.9999.
    */
   static final int MAX_BACKUP_INDEX        = 9999;
   
   /** The format of the timestamp in the backup file */
   static final String TIMESTAMP_FORMAT     = "yy.MM.dd_HH.mm.ss";
   
   /**
    * Used for the handler's own diagnostics. ROOT_LOGGER carries the messages meant for the root
    * handlers.
    */
   private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

   /** Whether or not to append to the logfile; if <code>false</code>, an existing logfile
    * is overwritten when the handler is initialized */
   private boolean append = DEFAULT_APPEND;

   /** Whether or not the backup files should contain a timestamp */
   private boolean useTimestamp = DEFAULT_USETIMESTAMP;
   
   /** The name of the logfile */
   private String filename = DEFAULT_LOGFILE;

   /** The maximum number of backup files */
   private int maxBackupFiles = DEFAULT_MAX_BACKUP_FILES;

   /** The backup files managed by this file handler; this list is ordered oldest file (first elem) to newest file (last elem) */
   private final List backupFiles = new ArrayList();
   
   /**
    * Backup is enabled and the limit is 10 MB until setProperties changes them.
    */
   private final BackupStrategy backupStrategy = new BackupStrategy(DEFAULT_BACKUP, DEFAULT_LIMIT);

   /**
    * Counts the bytes written. The same instance must be handed to backupStrategy whenever it is
    * replaced.
    */
   private MeteredStream meteredStream;
   private File logFile;
   private File logDir;
   /**
    * Only used when useTimestamp is false.
    */
   private int nextBackupNumber;
   private boolean initialized;

   
   /**
    * {@inheritDoc}
    *
    * Initializes this <code>FileHandler</code> based on the given properties.<br>
    * The properties for the <code>FileHandler</code> are:<br>
    * <ul>
    * <li>"useTimestamp" - if true, the backup filenames must contain a timestamp, default is true</li>
    * <li>"file" - The name of the logfile; default is "/tmp/pai.log"</li>
    * <li>"append" - if true, logging will append to an existing logfile or create a new one, 
    * if the logfile does not exist. default is true</li>
    * <li>"backupEnabled" - if true, backup of the logfile is enabled, default is true</li>
    * <li>"backupTime" - backup will be performed at this time, the format is hh:mm:ss</li>
    * <li>"limit" - the logfile size in bytes when backup should be performed, default is 10 megabytes</li>
    * <li>"maxBackupFiles" - the maximum number of backup files</li>
    * <ul>
    * Throws: <code>IllegalStateException</code> - if the <code>FileHandler</code> is already initialized<br>
    * Throws: <code>InitializationException</code> - if the configuration data has invalid values or any other error occured
    */
   public void init(final Properties properties, final LoggingFactory factory) throws InitializationException {
      // init may run only once. A second call throws before any property is read.
      if (this.initialized) {
         throw new IllegalStateException("FileHandler already initialized");
      }
      PropertiesChecker.checkProperties(getClass(), properties);

      final TypedProperties props = new TypedProperties(properties);

      // Configure properties:
      setProperties(props, factory);  

      // Ok, create and initialize the logfile:
      try{
         // The filename is final here, because setProperties applies "file" after all other
         // properties.
         this.logFile = new File(getFilename());
         // Parent directories are only created when the log file itself does not exist. A
         // SecurityException from this call is not caught and leaves init.
         if (!this.logFile.exists()) {
            FileHandlerHelper.createParentDirectory(this.logFile);
         }
         this.logDir = FileHandlerHelper.getParentDirectory(this.logFile);

         // Retrieve all existing backup files of the log file in its directory:
         final File[] files = this.logDir.listFiles();
         // listFiles returns null when the directory cannot be read or is not a directory.
         if (files == null) {
            ROOT_LOGGER.log(Level.WARNING, "LGG0714|" + PAI_LOG_PREFIX + "Failed to access log directory {0}", this.logDir.getAbsolutePath());
            throw new InitializationException("LGG0703X", "Failed to access log directory " + this.logDir);
         }
         // Only one naming scheme is collected. Files named by the other scheme are neither
         // tracked nor deleted.
         if (this.useTimestamp) {
            this.backupFiles.addAll(FileHandlerHelper.extractBackupFilesWithTimestamp(files, this.logFile.getName(), FILE_EXTENSION));
         } else {
            this.backupFiles.addAll(FileHandlerHelper.extractBackupFiles(files, this.logFile.getName(), FILE_EXTENSION,
                  BACKUPFILE_EXTENSION));
         }
         
         LOGGER.log(Level.FINE, "Found {0} existing backupfiles", Integer.toString(this.backupFiles.size()));
         LOGGER.log(Level.FINE, "Backupfiles: {0}", this.backupFiles);
         
         if (!this.useTimestamp) {
            // One above the highest existing .bak.N, or 0 when none exist. With app.log.bak.3 and
            // app.log.bak.7 present, this gives 8.
            this.nextBackupNumber = FileHandlerHelper.createNextBackupNumber(this.logFile, BACKUPFILE_EXTENSION);
            // Start again with index 0 once the highest backup index is passed
            if(this.nextBackupNumber > MAX_BACKUP_INDEX){
               LOGGER.log(Level.FINE, "Backupfiles exceed MAX_BACKUP_INDEX");
               this.nextBackupNumber = 0;
            }
            LOGGER.log(Level.FINE, "Setting nextBackupNumber to {0}", Integer.toString(this.nextBackupNumber));
         }

         // Arguments are evaluated left to right, so with append false the stream truncates the
         // file before length() is read and the count starts at 0. With append true, the existing
         // content counts toward the limit.
         this.meteredStream = new MeteredStream(new FileOutputStream(this.logFile, this.append), this.logFile.length());
         setOutputStream(this.meteredStream);
         // Without this, backupStrategy would keep measuring a stream that is no longer used.
         this.backupStrategy.setMeteredStream(this.meteredStream);

      } catch (final IOException e) {
         reportError("The logfile could not be created.", e, ErrorManager.GENERIC_FAILURE);
         ROOT_LOGGER.log(Level.WARNING, "LGG0701|" + PAI_LOG_PREFIX + "The Logfile {0} could not be created, reason: {1}", 
               new Object[]{this.logFile, e.getMessage(), e});
         throw new InitializationException("LGG0701X", "Logfile creation failed", e);
      }
      // Set only after everything succeeded; any exception leaves the handler uninitialized.
      this.initialized = true;
   }

   public boolean isInitialized() {
      return this.initialized;
   }
   
   /**
    * Each present property is validated before it is applied. The first invalid one throws, and
    * properties checked earlier have already taken effect. "file" accepts any string.
    */
   void setProperties(final TypedProperties props, final LoggingFactory factory) throws InitializationException {
      if (props.containsKey(PROP_USETIMESTAMP)) {
         if (!props.isBoolean(PROP_USETIMESTAMP)) {
            final String error = "Invalid value of property <"+ PROP_USETIMESTAMP +">: " + 
            props.getProperty(PROP_USETIMESTAMP) + " Valid values are: [true|false]";
            LOGGER.log(Level.WARNING, "LGG0702|" + error);
            throw new InitializationException("LGG0702X", error);
         }
         setUseTimestamp(props.getBooleanProperty(PROP_USETIMESTAMP));
      }
      if (props.containsKey(PROP_APPEND)) {
         if (!props.isBoolean(PROP_APPEND)) {
            final String error = "Invalid value of property <"+ PROP_APPEND +">: " + 
                                  props.getProperty(PROP_APPEND) + " Valid values are: [true|false]";
            LOGGER.log(Level.WARNING, "LGG0704|" + error);
            throw new InitializationException("LGG0704X", error);
         }
         setAppend(props.getBooleanProperty(PROP_APPEND));
      }
      if (props.containsKey(PROP_BACKUP_ENABLED)) {
         if (!props.isBoolean(PROP_BACKUP_ENABLED)) {
            final String error = "Invalid value of property <"+ PROP_BACKUP_ENABLED +">: " + 
                                  props.getProperty(PROP_BACKUP_ENABLED) + " Valid values are: [true|false]";
            LOGGER.log(Level.WARNING, "LGG0705|" + error);
            throw new InitializationException("LGG0705X", error);
         }
         setBackupEnabled(props.getBooleanProperty(PROP_BACKUP_ENABLED));
      }
      if (props.containsKey(PROP_LIMIT)) {
         if (!props.isLong(PROP_LIMIT)) {
            final String error = "Invalid value of property <"+ PROP_LIMIT +">: " + 
                                  props.getProperty(PROP_LIMIT) + " Not a valid Long number!";
            LOGGER.log(Level.WARNING, "LGG0706|" + error);
            throw new InitializationException("LGG0706X", error);
         }
         setLimit(props.getLongProperty(PROP_LIMIT));
      }
      if (props.containsKey(PROP_BACKUP_TIME)) {
         final String backupTime = props.getProperty(PROP_BACKUP_TIME);
         if (!BackupStrategy.isValidBackupTime(backupTime)) {
            final String error = "Invalid value of property <"+ PROP_BACKUP_TIME +">: " + 
                                  props.getProperty(PROP_BACKUP_TIME) +" Not a valid time string!";
            LOGGER.log(Level.WARNING, "LGG0707|" + error);
            throw new InitializationException("LGG0707X", error);
         }
         setBackupTime(backupTime);
      }
      if (props.containsKey(PROP_MAX_BACKUP_FILES)) {
         if (!props.isInt(PROP_MAX_BACKUP_FILES)) {
            final String error = "Invalid value of property <"+ PROP_MAX_BACKUP_FILES +">: " + 
                                  props.getProperty(PROP_MAX_BACKUP_FILES) + " Not a valid Integer number!";
            LOGGER.log(Level.WARNING, "LGG0708|" + error);
            throw new InitializationException("LGG0708X", error);
         }
         setMaxBackupFiles(props.getIntProperty(PROP_MAX_BACKUP_FILES));
      }
      if (props.containsKey(PROP_FILE)) {
         setFilename(props.getProperty(PROP_FILE));
      }
   }

   public boolean isUseTimestamp() {
     return this.useTimestamp;
   }
   
   void setUseTimestamp(final boolean useTimestamp) {
      this.useTimestamp = useTimestamp;      
   }
   
   /**
    * Returns <code>true</code>, if the logfile is opened in append mode, otherwise <code>false</code>.<br>
    * Note that this can be changed by calling {@link #setAppend(boolean)} only before calling the
    * <code>init</code> method.
    */
   public boolean isAppend() {
      return this.append;
   }

   /**
    * Switches between append mode and overwrite mode. Use this method only before calling
    * the {@link #init(Properties, LoggingFactory)} method.
    */
   void setAppend(final boolean append) {
      this.append = append;
   }

   /**
    * Returns <code>true</code>, if the backup strategy is enabled, otherwise <code>false</code>.
    */
   public boolean isBackupEnabled() {
      return this.backupStrategy.isEnabled();
   }

   /**
    * Enables / disables the backup. Use this method only before calling
    * the {@link #init(Properties, LoggingFactory)} method.
    */
   void setBackupEnabled(final boolean backup) {
      this.backupStrategy.setEnabled(backup);
   }

   /**
    * Returns the time string in format hh:mm:ss, the time the logfile will be backed up or "" if
    * a time based backup is disabled.
    */
   public String getBackupTime() {
      return this.backupStrategy.getBackupTime();
   }

   /**
    * Sets the time string in format hh:mm:ss, the time the logfile will be backed up.
    */
   void setBackupTime(final String backupTime) {
      this.backupStrategy.setBackupTime(backupTime);
   }

   /**
    * Sets the filename of the logfile. Note that backup files will be named according
    * to this file name too.<br>
    * Without timestamps, backup filenames are in the form <code>filename + ".bak." + backup_number</code>.
    * The <code>backup_number</code> will be an integer number enumerating the backuped
    * files. 
    * @param filename
    */
   void setFilename(final String filename) {
      this.filename = filename;
   }

   /**
    * Returns the filename of the logfile.
    */
   public String getFilename() {
      return this.filename;
   }

   /**
    * Returns the size of the logfile in bytes, when the backup will be performed.
    * 
    * @return the limit
    */
   public long getLimit() {
      return this.backupStrategy.getLimit();
   }

   /**
    * <b>Note:</b> One megabyte is 1024 * 1024; actually the log file can contain one more record
    * 
    * @param limit the limit to set
    */
   void setLimit(final long limit) {
      this.backupStrategy.setLimit(limit);
   }

   /**
    * @return the maximum quantity of stored backup files
    */
   int getMaxBackupFiles() {
      return this.maxBackupFiles;
   }

   /**
    * Sets the maximum quantity of stored backup files, default value is 10
    *
    * @param maxBackupFiles the maximum quantity
    */
   public void setMaxBackupFiles(final int maxBackupFiles) {
      // getBackupFilesForDeletion reads this on every backup, so a change affects the next
      // cleanup.
      this.maxBackupFiles = maxBackupFiles;
   }

   /**
    * @return the actual filename to use
    */
   public String getCurrentFilename() {
      // Precondition: init has succeeded; before that logFile is null.
      return this.logFile.getName();
   }


   /**
    * Overrides <code>java.util.logging.StreamHandler#publish(java.util.logging.LogRecord)</code> 
    * in order to be able to backup the logfile. The backup rules are: either reaching 
    * the <code>backupTime</code> time or exceeding the maximum size of the logfile.<br>
    * The backup is done by <b>renaming</b> the current logfile to a backup file name.
    */
   public void publish(final LogRecord record) {

      // Don't log records below the set log level:
      if (!isLoggable(record)) {
         // The level check runs outside the lock.
         return;
      }

      // Ok, synchronize and make sure the logfile does not exceed limit:
      synchronized (this) {
         // The check, the rotation and the write share one lock, so no record goes to a stream
         // that is being rotated.
         if (this.backupStrategy.isTimeForBackup()) {
            flush();
            // Everything buffered, and the formatter tail written by close, must reach the file
            // before it is renamed or copied.
            close();
            try {
               this.meteredStream = createBackup();
               setOutputStream(this.meteredStream);
               this.backupStrategy.setMeteredStream(this.meteredStream);
               LOGGER.log(Level.FINE, "LGG0703|Backup done, new log file is {0}", this.logFile);
               this.backupStrategy.backupDone();
            } catch (IOException ex) {
               LOGGER.log(Level.WARNING, "LGG0713|Backup of logfile {0} failed; " +
                     "will not attempt to backup the file again, reason: {1}", 
                     new Object[] { this.logFile, ex.getMessage(), ex });
               // Rotation stays off for the rest of the handler's life, so later records do not
               // retry. The records go on to the log file as it is.
               this.backupStrategy.setEnabled(false);
               try {
                  this.meteredStream = new MeteredStream(new FileOutputStream(this.logFile, true), this.logFile.length());
                  setOutputStream(this.meteredStream);
               } catch (IOException e) {
                  reportError("Reopening logfile failed.", e, ErrorManager.OPEN_FAILURE);
               }
            }
         }
         // Written after any rotation, so this record lands in the new file.
         super.publish(record);
         // A flush per record keeps the file and the metered count current for the next check.
         flush();
      }
   }

   private MeteredStream createBackup() throws IOException {
      // Create backup - and clean up old backup files:
      try {
         // The number only advances after the rename or copy succeeded. In timestamp mode it still
         // advances but is not used in names.
         this.nextBackupNumber = renameToBackupFile(this.logFile, BACKUPFILE_EXTENSION, this.nextBackupNumber);
         final Set oldBackupFiles = getBackupFilesForDeletion();
         // A failed deletion is reported but does not abort the backup.
         deleteFiles(oldBackupFiles);
      } catch (final IOException ex) {
         LOGGER.log(Level.INFO, "LGG0710|Backup of current logfile failed, reason: {0}", ex);
         reportError("Backup of current logfile failed.", ex, ErrorManager.GENERIC_FAILURE);
         throw ex;
      }
      
      try{
         // The backup left the log file missing or empty, so the count restarts at 0.
         return new MeteredStream(new FileOutputStream(this.logFile, false), 0);
      } catch (final IOException ex) {
         ROOT_LOGGER.log(Level.INFO, "LGG0711|" + PAI_LOG_PREFIX + "Opening logfile after backup failed, reason: {0}", ex);
         reportError("Opening logfile after backup failed.", ex, ErrorManager.OPEN_FAILURE);
         throw ex;
      }
   }
   
   /**
    * Returns a set of backup files that will be deleted according to the backup file strategy.
    * 
    */
   Set getBackupFilesForDeletion() {
      final Set toBeDeleted = new HashSet();

      // backupFiles is ordered oldest first, so index 0 is always the oldest. With maxBackupFiles
      // 10 and 12 entries, the first two go. A limit of 0 or less removes every entry.
      while (this.backupFiles.size() > this.maxBackupFiles) {
         final String backupFileName = (String)this.backupFiles.remove(0);
         if (backupFileName != null) {
            LOGGER.log(Level.FINEST, "Backup file {0} must be deleted", backupFileName);
            toBeDeleted.add(new File(backupFileName));
         }
      }
      return toBeDeleted;
   }

   /**
    * Tries to rename the given logfile to its backup name, which is either the logfile name
    * extended by a timestamp or <code>filename + "." + backupExtension + "." + backup_number</code>.
    * If the rename operation fails, it copies the contents of the logfile to a new backup file 
    * with the above form.<br>
    * If the copy operation fails too, an <code>IOException</code> is thrown.
    * 
    */
   int renameToBackupFile(final File file, final String backupExtension, final int backupNumber) throws IOException {
      final File backupFile;
      if(this.useTimestamp){
         // The name has one-second resolution from TIMESTAMP_FORMAT, so two backups within the
         // same second get the same name.
         backupFile = new File(FileHandlerHelper.addBackupTimestampToFilename(file.getAbsolutePath(), TIMESTAMP_FORMAT, this.backupStrategy));
      } else {   
         // For example, app.log with number 4 gives app.log.bak.4.
         backupFile = new File(file.getAbsolutePath() + "." + backupExtension + "." + backupNumber);
      }
      if (file.renameTo(backupFile)) {
         LOGGER.log(Level.FINE, "LogFile {0} renamed to {1}", new Object[]{file, backupFile});
      } else {
         // Renaming failed
         LOGGER.log(Level.INFO, "Failed to rename {0} to {1}, Trying to copy the log file contents to the backup file", 
               new Object[]{file, backupFile});

         try {
            // The copy and truncate keep the original file in place. If the copy succeeds but
            // emptying fails, the backup exists, the log keeps its content, and the exception
            // propagates.
            FileHandlerHelper.copyContents(file, backupFile);
            FileHandlerHelper.emptyFile(file);
         } catch (IOException e) {
            LOGGER.log(Level.INFO, "LGG0709|Could not create backup of log file {0}, reason: {1}", 
                  new Object[]{file, e.getMessage(), e});
            throw e;
         }
      }
      // Stored as an absolute path, the same form the extract methods use, so the ordering and
      // deletions match.
      this.backupFiles.add(backupFile.getAbsolutePath());
      
      // For example, 5 gives 6 and 9999 gives 0.
      final int nextBackupNumber = (backupNumber >= MAX_BACKUP_INDEX ? 0 : backupNumber + 1); 
      
      LOGGER.log(Level.FINE, "Backup {0} of {1} created, next backup number is {2}", 
            new Object[]{backupFile, file, Integer.toString(nextBackupNumber)});
      return nextBackupNumber;
   }

   /**
    * Tries to delete the files from the given collection.
    * 
    */
   void deleteFiles(final Collection files) {
      for (final Iterator it = files.iterator(); it.hasNext();) {
         final File file = (File)it.next();
         LOGGER.log(Level.FINE, "Deleting file: {0}", file.getAbsolutePath());
         // Each failure is reported separately and the loop continues.
         if (!file.delete()) {
            final String error = "Could not delete file: " + file.getAbsolutePath();
            LOGGER.log(Level.WARNING, "LGG0712|" + error);
            reportError(error, null, ErrorManager.GENERIC_FAILURE);
         }
      }
   }
}
