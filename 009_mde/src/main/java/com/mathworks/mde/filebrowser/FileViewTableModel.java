/*
 * Backs a Swing file-browser table whose rows sit in one static vector shared by every instance of
 * this model. Each row is either a FileInfoItem wrapping a File or a plain String message. The
 * inner FileInfoItem works out its name, type, size, date, H1 line and description only when first
 * asked, and keeps them in a per-row string cache. Type text comes from resource strings for the
 * product's own file kinds. On English-locale Windows it can also come from the shell's
 * description, read through a file chooser and cached per extension. Row methods synchronize on
 * the model instance and treat an out-of-range row as empty rather than failing.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

public class FileViewTableModel extends DefaultTableModel {
    /**
     * Five headers, so the table shows only columns 0 to 4; column 4 displays the item's H1 line
     * under the description header.
     */
    private String[] fColumnNames = new String[]{FileView.sRes.getString("header.Allfiles"), FileView.sRes.getString("header.FileType"), FileView.sRes.getString("header.FileSize"), FileView.sRes.getString("header.LastModified"), FileView.sRes.getString("header.Description")};
    /**
     * When false, getH1Line yields null instead of reading help text from the file.
     */
    private boolean fShowHelp = true;
    /**
     * Static, so every model instance reads and changes the same rows; elements are FileInfoItem
     * objects or String messages.
     */
    private static Vector fData = new Vector();
    /**
     * Disables the shell-description lookups below when the process runs as that user name.
     */
    private static final boolean IS_BATSERVE = "batserve".equals(System.getProperties().getProperty("user.name"));
    // Cache of shell type descriptions keyed by upper-case file extension
    private static Hashtable sFileTypeDescTable = new Hashtable();
    /**
     * Computed once and then reused as the type text of every folder.
     */
    private static String sFolderDesc;
    /**
     * Created lazily by initializesChooser and shared by all type lookups.
     */
    private static JFileChooser sChooser;
    /**
     * Shell descriptions are used only when the default language is English, since other resource
     * text is localized.
     */
    private static boolean sIsEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());

    /**
     * Every cell reports editable; setValueAt then renames the row's displayed name whatever
     * column was edited.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public int getColumnCount() {
        return this.fColumnNames.length;
    }

    public String[] getColumnHeaders() {
        return this.fColumnNames;
    }

    public synchronized int getRowCount() {
        return fData.size();
    }

    public String getColumnName(int column) {
        return this.fColumnNames[column];
    }

    /**
     * Unlike the guarded getters below, this throws for a row past the end or a message row,
     * because of the index and the cast.
     */
    public synchronized String getFilename(int row) {
        FileViewTableModel.FileInfoItem item = (FileViewTableModel.FileInfoItem)fData.elementAt(row);
        return item.getFilename();
    }

    public synchronized FileInfoItem getFileObject(int row) {
        return (FileViewTableModel.FileInfoItem)fData.elementAt(row);
    }

    /**
     * A message row or a row past the end has no icon and gives null.
     */
    public synchronized Icon getIconAt(int row) {
        if (row >= fData.size()) {
            return null;
        } else {
            Object element = fData.elementAt(row);
            return element instanceof FileViewTableModel.FileInfoItem ? ((FileViewTableModel.FileInfoItem)element).getIcon() : null;
        }
    }

    /**
     * Rows past the end give an empty string so a table repainting during a reload never indexes
     * out of range.
     */
    public synchronized Object getValueAt(int row, int column) {
        if (row >= fData.size()) {
            return "";
        } else {
            Object element = fData.elementAt(row);
            if (element instanceof FileViewTableModel.FileInfoItem) {
                return ((FileViewTableModel.FileInfoItem)element).getDisplayedData(column);
            } else {
                // Plain message rows only show text in the first column
                return column == 0 ? element : "";
            }
        }
    }

    public synchronized void refreshDisplayedData(int row, File file) {
        FileViewTableModel.FileInfoItem item = (FileViewTableModel.FileInfoItem)fData.elementAt(row);
        item.refreshDisplayedData(file);
    }

    /**
     * The value must be a String. It is stored only as the item's display name in slot 0, whatever
     * the column, and the file on disk is untouched.
     */
    public synchronized void setValueAt(Object value, int row, int column) {
        FileViewTableModel.FileInfoItem item = (FileViewTableModel.FileInfoItem)fData.elementAt(row);
        item.setFilename((String)value);
        fData.setElementAt(item, row);
        this.fireTableCellUpdated(row, column);
    }

    public synchronized boolean isFolder(int row) {
        // The guarded getters below return false, 0 or "" for a row past the end; a message row
        // still fails the cast.
        return row >= fData.size() ? false : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).isFolder();
    }

    public synchronized long getModForRow(int row) {
        return row >= fData.size() ? 0L : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getLastModified();
    }

    public synchronized long getSizeForRow(int row) {
        return row >= fData.size() ? 0L : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getFilesize();
    }

    public synchronized String getNameForRows(int row) {
        return row >= fData.size() ? "" : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getFilename();
    }

    public synchronized String getH1ForRow(int row) {
        return row >= fData.size() ? "" : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getH1Line();
    }

    public synchronized String getDescForRow(int row) {
        return row >= fData.size() ? "" : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getDesc();
    }

    public synchronized String getTypeForRow(int row) {
        return row >= fData.size() ? "" : ((FileViewTableModel.FileInfoItem)fData.elementAt(row)).getType();
    }

    /**
     * Adds the row without firing any table event, as do appendMessage, appendItem and
     * removeAllItems, so listeners need a separate change notice.
     */
    public synchronized void insertItem(File file, int index) {
        FileViewTableModel.FileInfoItem item = new FileViewTableModel.FileInfoItem(file);
        fData.insertElementAt(item, index);
    }

    public synchronized void appendMessage(String message) {
        fData.addElement(message);
    }

    public synchronized void appendItem(File file) {
        FileViewTableModel.FileInfoItem item = new FileViewTableModel.FileInfoItem(file);
        fData.addElement(item);
    }

    /**
     * Hands the whole header array back to the superclass so its column identifiers match the
     * renamed header.
     */
    void setColumnName(int column, String name) {
        this.fColumnNames[column] = name;
        super.setColumnIdentifiers(this.fColumnNames);
    }

    public synchronized void removeAllItems() {
        fData.removeAllElements();
    }

    /**
     * Only this removal notifies listeners, and a row past the end is silently ignored.
     */
    public synchronized void removeRow(int row) {
        if (row < fData.size()) {
            fData.removeElementAt(row);
            this.fireTableRowsDeleted(row, row);
        }

    }

    /**
     * Formats from File.lastModified, while change detection in getDisplayedData compares the
     * native timestamp from getUpdatedTimeStamp.
     */
    String getDateAndTimeOfFile(File file) {
        long lastModified = file.lastModified();
        Date date = new Date(lastModified);
        Locale locale = Locale.getDefault();
        // Both the date and the time use the short form for the default locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        String dateText = dateFormat.format(date);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        String timeText = timeFormat.format(date);
        return dateText + " " + timeText;
    }

    private long getUpdatedTimeStamp(File file) {
        return NativeJava.getLastModification(file);
    }

    private String getFileName(File file) {
        return file.getName();
    }

    void setShowHelp(boolean showHelp) {
        this.fShowHelp = showHelp;
    }

    boolean getShowHelp() {
        return this.fShowHelp;
    }

    /**
     * Rounds up to whole kilobytes, since rounding mode 0 is ROUND_UP and the scale is 0: 1 byte
     * gives "1 KB", 1500 bytes gives 1.46 and so "2 KB", and an empty file gives "0 KB". Folders
     * get empty text.
     */
    private static String getFileSize(File file) {
        String sizeText;
        if (file.isDirectory()) {
            sizeText = "";
        } else {
            BigDecimal bytes = new BigDecimal(file.length());
            if (bytes.intValue() == 0) {
                sizeText = "0 KB";
            } else {
                BigDecimal kilobytes = bytes.divide(new BigDecimal(1024), 0);
                sizeText = kilobytes.toString() + " KB";
            }
        }

        return sizeText;
    }

    /**
     * The override clears the shell-folder client property before super.updateUI so the chooser's
     * UI is installed without shell folder support.
     */
    private static void initializesChooser() {
        if (sChooser == null) {
            sChooser = new MJFileChooser() {
                public void updateUI() {
                    this.putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
                    super.updateUI();
                }
            };
        }

    }

    /**
     * Checks run in order and the first match wins, so product file kinds are named before any
     * shell or C/H lookup. A name matching no test ends as the extension plus the generic "file"
     * word.
     */
    private static String getFileTypeString(File file, boolean isFolder) {
        String name = file.getName();
        if (isFolder) {
            if (sFolderDesc == null) {
                // The first folder asked fixes the description for all folders, because
                // sFolderDesc is never reset.
                if (PlatformInfo.isWindows() && sIsEnglish && !IS_BATSERVE) {
                    initializesChooser();
                    sFolderDesc = sChooser.getTypeDescription(file);
                } else {
                    sFolderDesc = FileView.sRes.getString("ftype.Folder");
                }
            }

            return sFolderDesc;
        } else if (MLFileUtils.isMFile(name)) {
            return FileView.sRes.getString("ftype.Mfile");
        } else if (MLFileUtils.isMatFile(name)) {
            return FileView.sRes.getString("ftype.MATfile");
        } else if (MLFileUtils.isMdlFile(name)) {
            return FileView.sRes.getString("ftype.SimulinkModel");
        } else if (MLFileUtils.isFigFile(name)) {
            return FileView.sRes.getString("ftype.Figurefile");
        } else if (MLFileUtils.isPFile(name)) {
            return FileView.sRes.getString("ftype.Pfile");
        } else if (MLFileUtils.isRtwFile(name)) {
            return FileView.sRes.getString("ftype.RTWfile");
        } else if (MLFileUtils.isCgtFile(name)) {
            return FileView.sRes.getString("ftype.CGTfile");
        } else if (MLFileUtils.isTmfFile(name)) {
            return FileView.sRes.getString("ftype.TMFfile");
        } else if (MLFileUtils.isTlcFile(name)) {
            return FileView.sRes.getString("ftype.TLCfile");
        } else if (FileUtils.isAdbFile(name)) {
            return FileView.sRes.getString("ftype.ADBfile");
        } else if (FileUtils.isAdsFile(name)) {
            return FileView.sRes.getString("ftype.ADSfile");
        } else if (MLFileUtils.isMexFile(name)) {
            return getMexFileTypeString(name);
        } else if (MLFileUtils.isReportGenFile(name)) {
            return getGenericFileDescription(name);
        } else if (AutoSaveUtils.isAutoSaveFilename(name)) {
            return FileView.sRes.getString("ftype.ASVfile");
        } else if (PlatformInfo.isWindows() && sIsEnglish && !IS_BATSERVE && file.exists()) {
            String description = (String)sFileTypeDescTable.get(getFileExtension(name));
            if (description == null) {
                initializesChooser();
                description = sChooser.getTypeDescription(file);
                sFileTypeDescTable.put(getFileExtension(name), description);
            }

            return description;
        } else {
            return FileUtils.isCFile(name) ? FileView.sRes.getString("ftype.Cfile") : (FileUtils.isHFile(name) ? FileView.sRes.getString("ftype.Hfile") : getGenericFileDescription(name));
        }
    }

    /**
     * For example "data.xyz" gives "XYZ" followed by the file word; a name with no dot gives the
     * file word alone.
     */
    private static String getGenericFileDescription(String name) {
        String extension = getFileExtension(name);
        return extension.equals("") ? FileView.sRes.getString("ftype.file") : extension + " " + FileView.sRes.getString("ftype.file");
    }

    /**
     * Searches for the last '.' (character code 46), so "a.tar.gz" gives "GZ", ".bashrc" gives
     * "BASHRC" and a trailing dot gives an empty extension.
     */
    private static String getFileExtension(String name) {
        String extension = "";
        int dotIndex = name.lastIndexOf(46);
        if (dotIndex != -1 && dotIndex < name.length()) {
            extension = name.substring(dotIndex + 1).toUpperCase();
        }

        return extension;
    }

    /**
     * A MEX file for another architecture has its architecture appended in parentheses after the
     * MEX file text.
     */
    private static String getMexFileTypeString(String name) {
        return MLFileUtils.isNativeMexFile(name) ? FileView.sRes.getString("ftype.MEXfile") : FileView.sRes.getString("ftype.MEXfile") + " (" + MLFileUtils.getMexArch(name) + ")";
    }

    /**
     * Caches per-file display values, with -1 for an unknown size, 0 for an unknown timestamp and
     * null for unset text, so each costly file query runs once until refreshDisplayedData resets
     * everything.
     */
    private class FileInfoItem implements Comparable {
        private File fFileObj = null;
        // Lazily filled per-column text: name, type, size, date, H1 line, description
        private String[] fDisplayedData = null;
        private long fLastModified = 0L;
        private long fFileSize = -1L;
        private boolean fIsFolder = false;
        private Icon fIcon = null;
        private boolean fIsFolderDetermined = false;

        public FileInfoItem(File file) {
            this.fFileObj = file;
        }

        /**
         * The icon depends on isFolder, so both are computed together on first use and then
         * cached.
         */
        public Icon getIcon() {
            if (this.fIcon == null) {
                this.fIcon = MatlabFileIconUtils.getFileIcon(this.fFileObj, this.isFolder());
            }

            return this.fIcon;
        }

        /**
         * The separate flag lets a cached false be told apart from a value not yet computed; a
         * null file stays false.
         */
        private boolean isFolder() {
            if (this.fFileObj != null && !this.fIsFolderDetermined) {
                this.fIsFolder = MLFileUtils.isFolderNotMacPackage(this.fFileObj);
                this.fIsFolderDetermined = true;
            }

            return this.fIsFolder;
        }

        /**
         * Points the item at a new File and resets every cache to its unset sentinel so all values
         * are recomputed on next access.
         */
        public void refreshDisplayedData(File file) {
            this.fFileObj = file;
            this.fDisplayedData = null;
            this.fLastModified = 0L;
            this.fFileSize = -1L;
            this.fIsFolder = false;
            this.fIcon = null;
            this.fIsFolderDetermined = false;
        }

        /**
         * Columns 0, 1, 2, 4 and 5 are filled once and then served from the cache. Column 3
         * queries the native timestamp on every call so that a change on disk is noticed.
         */
        public String getDisplayedData(int column) {
            this.initDisplayedData();
            long timeStamp;
            switch(column) {
            case 0:
                if (this.fDisplayedData[0] == null) {
                    this.fDisplayedData[0] = FileViewTableModel.this.getFileName(this.fFileObj);
                }
                break;
            case 1:
                if (this.fDisplayedData[1] == null) {
                    this.fDisplayedData[1] = FileViewTableModel.getFileTypeString(this.fFileObj, this.isFolder());
                }
                break;
            case 2:
                if (this.fDisplayedData[2] == null) {
                    this.fDisplayedData[2] = FileViewTableModel.getFileSize(this.fFileObj);
                }

                return this.fDisplayedData[column];
            case 3:
                timeStamp = FileViewTableModel.this.getUpdatedTimeStamp(this.fFileObj);
                // First call: format the date and remember the timestamp it was taken from.
                if (this.fLastModified == 0L) {
                    this.fDisplayedData[3] = FileViewTableModel.this.getDateAndTimeOfFile(this.fFileObj);
                    this.fLastModified = timeStamp;
                } else if (this.fLastModified != timeStamp) {
                    // File changed on disk: drop cached size and help text
                    this.fDisplayedData[3] = FileViewTableModel.this.getDateAndTimeOfFile(this.fFileObj);
                    // Resetting to 0 makes the next call format the date again and store the new
                    // stamp. For example, cached 100 and disk 200 clears the stamp, then the next
                    // call records 200.
                    this.fLastModified = 0L;
                    this.fDisplayedData[2] = null;
                    this.fDisplayedData[4] = null;
                    this.fDisplayedData[5] = null;
                }
                break;
            case 4:
                if (this.fDisplayedData[4] == null) {
                    this.fDisplayedData[4] = this.getH1Line();
                }
                break;
            case 5:
                if (this.fDisplayedData[5] == null) {
                    this.fDisplayedData[5] = this.getDesc();
                }
            }

            return this.fDisplayedData[column];
        }

        public String getFilename() {
            this.initDisplayedData();
            if (this.fDisplayedData[0] == null) {
                this.fDisplayedData[0] = FileViewTableModel.this.getFileName(this.fFileObj);
            }

            return this.fDisplayedData[0];
        }

        /**
         * A null file leaves the size at -1. A real file's length, even 0, is cached and not
         * reread.
         */
        public long getFilesize() {
            if (this.fFileObj != null && this.fFileSize == -1L) {
                this.fFileSize = this.fFileObj.length();
            }

            return this.fFileSize;
        }

        /**
         * Picks a model description, an M-file description, or for a folder the description from
         * its Contents.m file. Any other file gives an empty string, and this method never writes
         * to the cache.
         */
        public String getDesc() {
            this.initDisplayedData();
            String description = "";
            if (this.fDisplayedData[5] == null) {
                if (MLFileUtils.isMdlFile(this.fFileObj.getName())) {
                    description = MLFileUtils.getMdlDesc(this.fFileObj.getName(), true);
                } else if (MLFileUtils.isMFile(this.fFileObj.getName())) {
                    description = MLFileUtils.getMDesc(this.fFileObj);
                } else if (this.fFileObj.isDirectory()) {
                    // A folder without a Contents.m shows the resource's no-contents message in
                    // place of a description.
                    String contentsPath = this.fFileObj.getAbsolutePath() + File.separator + "Contents.m";
                    File contentsFile = new File(contentsPath);
                    if (contentsFile.exists()) {
                        description = MLFileUtils.getMDesc(contentsFile);
                    } else {
                        description = FileView.sRes.getString("error.NoContents");
                    }
                }
            }

            return description;
        }

        /**
         * When help is off, or the lookup gives null, null is stored, so the next call tries again
         * and switching help on takes effect later.
         */
        public String getH1Line() {
            this.initDisplayedData();
            String h1Line = this.fDisplayedData[4];
            if (h1Line == null) {
                if (FileViewTableModel.this.fShowHelp) {
                    if (MLFileUtils.isMdlFile(this.fFileObj.getName())) {
                        h1Line = MLFileUtils.getMdlDesc(this.fFileObj.getName(), false);
                    } else {
                        h1Line = MLFileUtils.getH1Line(this.fFileObj);
                    }
                }

                this.fDisplayedData[4] = h1Line;
            }

            return h1Line;
        }

        public String getType() {
            this.initDisplayedData();
            if (this.fDisplayedData[1] == null) {
                this.fDisplayedData[1] = FileViewTableModel.getFileTypeString(this.fFileObj, this.isFolder());
            }

            return this.fDisplayedData[1];
        }

        /**
         * Caches the formatted date on its own and, unlike column 3 of getDisplayedData, never
         * checks whether the file has changed.
         */
        public String getLastMod() {
            this.initDisplayedData();
            if (this.fDisplayedData[3] == null) {
                this.fDisplayedData[3] = FileViewTableModel.this.getDateAndTimeOfFile(this.fFileObj);
            }

            return this.fDisplayedData[3];
        }

        /**
         * A file whose native timestamp is 0 is indistinguishable from unset, so it is queried
         * again on every call.
         */
        public long getLastModified() {
            if (this.fFileObj != null && this.fLastModified == 0L) {
                this.fLastModified = FileViewTableModel.this.getUpdatedTimeStamp(this.fFileObj);
            }

            return this.fLastModified;
        }

        /**
         * Changes only the displayed name, which getFilename and compareTo then return in place of
         * the file's real name.
         */
        private void setFilename(String name) {
            this.initDisplayedData();
            this.fDisplayedData[0] = name;
        }

        private void initDisplayedData() {
            if (this.fDisplayedData == null) {
                this.fDisplayedData = new String[6];
            }

        }

        /**
         * Orders rows by displayed name with case-sensitive String comparison, and throws if the
         * other object is not a FileInfoItem.
         */
        public int compareTo(Object other) {
            FileViewTableModel.FileInfoItem otherItem = (FileViewTableModel.FileInfoItem)other;
            return this.getFilename().compareTo(otherItem.getFilename());
        }
    }
}
