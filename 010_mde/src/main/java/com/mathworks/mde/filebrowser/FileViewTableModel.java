/*
 * Swing table model for a file browser. Its rows live in a static Vector, so every instance of the
 * model shares them. Each row is either a FileInfoItem wrapping a File or a plain String message.
 * Per-row cell text, the folder flag, the modification time and the icon are all worked out from
 * the File only when first asked for, then cached in the item. The description column shows the
 * first '%' comment line of an M-file, or of a folder's Contents.m. Of the methods that change
 * rows, only removeRow and setValueAt fire table events.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class FileViewTableModel extends DefaultTableModel  {

    /**
     * Index constants into fFilePic; loadResources fills exactly these twelve slots, so adding an
     * icon type means adding both a constant and a load line.
     */
    private static final int FOLDER_PIC = 0;
    private static final int M_PIC = 1;
    private static final int MAT_PIC = 2;
    private static final int P_PIC = 3;
    private static final int MDL_PIC = 4;
    private static final int TLC_PIC = 5;
    private static final int HTML_PIC= 6;
    private static final int MEX_PIC = 7;
    private static final int PDF_PIC = 8;
    private static final int DATA_PIC = 9;
    private static final int DOC_PIC = 10;
    private static final int MATLAB_PIC = 11;

    /**
     * Icon table shared by all rows; the constructor fills it, and getFileIcon reads it.
     */
    private ImageIcon[] fFilePic;

    /**
     * Header texts in display order; index 0 to 3 matches the FileInfoItem.getDisplayedData column
     * numbers.
     */
    private String[] fColumnNames = {
        FileView.sRes.getString("header.Allfiles"),
        FileView.sRes.getString("header.FileType"),
        FileView.sRes.getString("header.LastModified"),
        FileView.sRes.getString("header.Description")
    };
    
    /**
     * Off by default, so nothing is editable until setCellEditable(true) is called.
     */
    private boolean  fisCellEditable = false;
    private String   fSeparator = System.getProperty("file.separator");
    /**
     * When false, getDesc returns "" without opening any file.
     */
    private boolean  fShowHelp  = true;

    /**
     * Static, so rows appended through one instance are seen and removed through every other
     * instance.
     */
    private static Vector fData = new Vector();

    //--------------------------------------------------------------------
    public FileViewTableModel() {
        super();
        // The icons must be loaded before any row's getIcon runs, since getFileIcon indexes
        // fFilePic directly.
        loadResources();
    }
    
    //--------------------------------------------------------------------
    public boolean isCellEditable(int row, int col) {
        // All four tests must pass: editing is on, the column is the name column, the row is in
        // range, and the row is a file item rather than a message String.
        return (fisCellEditable && col == 0 && row < fData.size() &&
                fData.elementAt(row) instanceof FileInfoItem);
    }

    //--------------------------------------------------------------------
    void setCellEditable(boolean isEditable){
        fisCellEditable = isEditable;
    }
    
    //--------------------------------------------------------------------
    public int getColumnCount() {
        // Fixed at four to match fColumnNames and the four-slot cache in FileInfoItem.
        return (4);
    }

    //--------------------------------------------------------------------
    public String[] getColumnHeaders() {
        return(fColumnNames);
    }

    //--------------------------------------------------------------------
    public int getRowCount() {
        return(fData.size());
    }

    //--------------------------------------------------------------------
    public String getColumnName(int col) {
        return(fColumnNames[col]);
    }

    //--------------------------------------------------------------------
    public String getFilename(int row){
        // The row must hold a FileInfoItem; a message row throws ClassCastException and an
        // out-of-range row throws ArrayIndexOutOfBoundsException.
        FileInfoItem obj = (FileInfoItem)(FileViewTableModel.fData.elementAt(row));
        return(obj.getFilename());
    }
    
    //--------------------------------------------------------------------
    public ImageIcon getIconAt(int row) {
        // Rows past the end, and message rows below, get no icon.
        if(row >= fData.size()) return (null);

        Object item = fData.elementAt(row);
        
        if(item instanceof FileInfoItem){
            // fData.elementAt(row) returns a FileInfoItem object
            FileInfoItem obj = (FileInfoItem)(fData.elementAt(row));
            return (obj.getIcon());
        } else {
            // fData.elementAt(row) returns a String - no icon
            return(null);
        }
    }

    //---------------------------------------------------------------
    public Object getValueAt(int row, int col) {
        // Past the end an empty string is returned rather than an exception, so a view asking
        // about a stale row still gets a value.
        if(row >= fData.size()) return("");
        
        Object item = fData.elementAt(row);
        
        if(item instanceof FileInfoItem){
            // fData.elementAt(row) returns a FileInfoItem object
            FileInfoItem obj = (FileInfoItem)(fData.elementAt(row));
            return (obj.getDisplayedData(col));
        } else{
            // fData.elementAt(row) returns a String
            if(col == 0){
                return(item);
            } else {
                return("");
            }
        }
    }
    
    //---------------------------------------------------------------
    public synchronized void setValueAt(Object aValue, int row, int column) {
        // Only the name column can be set, which matches isCellEditable.
        if(column != 0) return;
        FileInfoItem obj = (FileInfoItem)(fData.elementAt(row));
        // Only the cached display name changes; the wrapped File and the file on disk are left as
        // they were, and later compareTo calls use the new name.
        obj.setFilename((String)aValue);
        fData.setElementAt(obj, row);
        fireTableCellUpdated(row,column);
    }

    //---------------------------------------------------------------
    public boolean isFolder(int row) {
        // Out-of-range rows count as not folders, but a message row in range still throws
        // ClassCastException from the cast.
        if(row >= fData.size()) return (false);
        FileInfoItem obj = (FileInfoItem)(fData.elementAt(row));
        return(obj.isFolder());
    }

    //---------------------------------------------------------------
    public long getModForRow(int row) {
        // Same precondition as getFilename: the row must be an in-range file item.
        FileInfoItem obj = (FileInfoItem)(fData.elementAt(row));
        return(obj.getLastModified());
    }
    
    //--------------------------------------------------------------------
    public synchronized void insertItem(File file, int row) {
        FileInfoItem obj = new FileInfoItem(file);
        // No table event is fired here or in the two append methods or removeAllItems below, so
        // the view learns of these changes only through a separate notification.
        fData.insertElementAt(obj,row);
    }

    //---------------------------------------------------------------
    public synchronized void appendMessage(String message) {
        fData.addElement(message);
    }
    
    //---------------------------------------------------------------
    public synchronized void appendItem(File file) {
        FileInfoItem obj = new FileInfoItem(file);
        fData.addElement(obj);
    }

    //---------------------------------------------------------------
    void setColumnName(int col, String header) {
        fColumnNames[col] = header;
        // The array is also handed to the superclass as its column identifiers; getColumnName
        // reads fColumnNames directly.
        super.setColumnIdentifiers(fColumnNames);
    }

    //--------------------------------------------------------------------
    public synchronized void removeAllItems() {
        fData.removeAllElements();
    }

    //--------------------------------------------------------------------
    public synchronized void removeRow(int row) {
        // Rows at or past the end are ignored silently; otherwise the row is removed and a one-row
        // delete event is fired for it.
        if(row < fData.size()){
            fData.removeElementAt(row);
            fireTableRowsDeleted(row,row);
        }
    } 

    //===================================================================
    /**
     * This class is held in the data vector to represent the data of
     * each file or folder.
     *
     */
    private class FileInfoItem implements Comparable {
        private File fFileObj = null;
        private String[] fDisplayedData = null;
        private long fLastModified = 0;
        private boolean fIsFolder = false;
        private ImageIcon fIcon = null;
        /**
         * Separate flag so that a cached false can be told apart from not yet asked; without it
         * every call would hit the disk for plain files.
         */
        private boolean fIsFolderDetermined = false;
        
        //----------------------------------------------------------------
        public FileInfoItem(File fileObject) {
            fFileObj = fileObject;
        }
        
        //---------------------------------------------------------------
        public ImageIcon getIcon(){
            if(fIcon == null){
                // Folder status is resolved first because a folder gets its own icon whatever its
                // name.
                fIcon = getFileIcon(fFileObj,isFolder());
            }
            return(fIcon);
        }

        //----------------------------------------------------------------
        public boolean isFolder(){
            // With a null File the answer stays false and is never marked as determined.
            if((fFileObj != null) && (fIsFolderDetermined == false)){
                fIsFolder = fFileObj.isDirectory();
                fIsFolderDetermined = true;
            }
            return(fIsFolder);
        }
        
        //----------------------------------------------------------------
        public String getDisplayedData(int col){
            
            // Ensures the four-slot array exists before any slot is read or written.
            initDisplayedData();
            
            switch(col){
            case 0:
                if(fDisplayedData[0] == null){
                    fDisplayedData[0] = getFileName(fFileObj);
                }
                break;

            case 1:
                if(fDisplayedData[1] == null){
                    fDisplayedData[1] = getFileTypeString(fFileObj,isFolder());
                }
                break;

            case 2:
                if(fDisplayedData[2] == null){
                    fDisplayedData[2] = getDateAndTimeOfFile(fFileObj);
                }
                break;

            case 3:
                // The col == 3 test repeats the case label; getDesc returns the cached slot if
                // set, otherwise computes the text, which is then stored here.
                if((col == 3) && (fDisplayedData[3] == null)){
                    fDisplayedData[3] = getDesc();
                }
                break;
            }
            
            // A column outside 0 to 3 skips every case and then throws
            // ArrayIndexOutOfBoundsException on this index.
            return fDisplayedData[col];
        }
        
        //----------------------------------------------------------------
        public String getFilename() {
            initDisplayedData();
            if( fDisplayedData[0] == null){
                fDisplayedData[0] = getFileName(fFileObj);
            }
            return(fDisplayedData[0]);
        }

        //----------------------------------------------------------------
        public String getDesc() {
            initDisplayedData();
            // When called directly this returns the cached text if slot 3 is filled, and otherwise
            // computes the text without storing it.
            String Desc = fDisplayedData[3];
            if(Desc == null){
                // With help off, this returns "" and reads no file.
                if(fShowHelp){
                    Desc = getH1Line(fFileObj,isFolder());
                } else{
                    Desc = "";
                }
            }
            return(Desc);
        }

        public String getType() {
            initDisplayedData();
            if( fDisplayedData[1] == null){
                fDisplayedData[1] = getFileTypeString(fFileObj,isFolder());
            }
            return(fDisplayedData[1]);
        }
        
        public String getLastMod() {
            initDisplayedData();
            if( fDisplayedData[2] == null){
                fDisplayedData[2] = getDateAndTimeOfFile(fFileObj);
            }
            return(fDisplayedData[2]);
        }        
        
        public long getLastModified() {
            // Zero means not yet read; File.lastModified also returns 0 for a missing file, so
            // such an item asks the file system again on every call.
            if((fFileObj != null) && (fLastModified == 0)){
                fLastModified = fFileObj.lastModified();
            }
            return(fLastModified);
        }

	private void setFilename(String newFilename){
            initDisplayedData();
            // Writes straight into the name slot, overriding the name taken from the File.
            fDisplayedData[0] = newFilename;
        }
        
        private void initDisplayedData(){
            if(fDisplayedData == null){
                fDisplayedData = new String[4];
            }
        }
        
        //--------------------------------------------------------------------
        public int compareTo(Object obj) {
            FileInfoItem fobj = (FileInfoItem)obj;
            // Orders items by display name with String.compareTo, so the order is case-sensitive
            // and "Zeta" sorts before "alpha"; a message String passed in throws
            // ClassCastException.
            return getFilename().compareTo(fobj.getFilename());
        }

        //--------------------------------------------------------------------
        private ImageIcon getFileIcon(File file, boolean isFolder) {
            String name = file.getName();

            if (isFolder) {
                return fFilePic[FOLDER_PIC];
            }

            // The original name is kept for the FileUtils checks, and only the fallback extension
            // test below may lower its case.
            String lowname = name;

            // The checks run in order and the first match wins; M, Stateflow and report files all
            // share the M icon.
            if (FileUtils.isMFile(name) || FileUtils.isStateflowFile(name) ||
                FileUtils.isReportGenFile(name)) {

                return fFilePic[M_PIC];

            } else if (FileUtils.isMatFile(name)) {
                return fFilePic[MAT_PIC];

            } else if (FileUtils.isPFile(name)) {
                return fFilePic[P_PIC];

            } else if (FileUtils.isMdlFile(name)) {
                return fFilePic[MDL_PIC];

            } else if (FileUtils.isTlcFile(name)) {
                return fFilePic[TLC_PIC];

            } else if (FileUtils.isHtmlFile(name)) {
                return fFilePic[HTML_PIC];

            } else if (FileUtils.isFigFile(name)) {
                // Figure files get the general program icon, not a separate figure icon.
                return fFilePic[MATLAB_PIC];
                
            } else if (FileUtils.isAMexFile(name)) {
                return fFilePic[MEX_PIC];

            } else if (FileUtils.isPdfFile(name)) {
                return fFilePic[PDF_PIC];

            } else {
                if (PlatformInfo.isWindows()) {
                    // On Windows the extension test ignores case, so "PHOTO.JPG" gets the data
                    // icon; on other platforms it stays case-sensitive and "PHOTO.JPG" falls
                    // through to the document icon.
                    lowname = lowname.toLowerCase();
                }
                if (lowname.endsWith(".gif")  || lowname.endsWith(".cur")  ||
                    lowname.endsWith(".hdf")  || lowname.endsWith(".ico")  ||
                    lowname.endsWith(".jpg")  || lowname.endsWith(".jpeg") ||
                    lowname.endsWith(".mat")  || lowname.endsWith(".avi")  ||
                    lowname.endsWith(".png")  || lowname.endsWith(".au")   ||
                    lowname.endsWith(".snd")  || lowname.endsWith(".wav")  ||
                    lowname.endsWith(".csv")  || lowname.endsWith(".xls")  ||
                    lowname.endsWith(".wk1")  || lowname.endsWith(".tif")  ||
                    lowname.endsWith(".tiff") || lowname.endsWith(".txt")  ||
                    lowname.endsWith(".dat")  || lowname.endsWith(".dlm")  ||
                    lowname.endsWith(".tab")  || lowname.endsWith(".bmp")  ||
                    lowname.endsWith(".pcx")) {
                    
                    return fFilePic[DATA_PIC];
                } else {
                    // Any name matched by no rule above gets the generic document icon.
                    return fFilePic[DOC_PIC];
                }
            }
        }

        //--------------------------------------------------------------------
        private String getH1Line(File file, boolean isFolder) {
            BufferedReader filein = null;
            String thisLine = null;
            
            // A missing file or folder has no description.
            if(file.exists() == false){
                return("");
            }

            String defaultLanguage = Locale.getDefault().getLanguage();

            if (isFolder) {
                // For a non-English default locale, a subfolder named by the language code is
                // preferred if present; for example, with locale "ja" and folder /x,
                // /x/ja/Contents.m is read if /x/ja exists, otherwise /x/Contents.m is read.
                if (!defaultLanguage.equals("en")) {
                    File testFile = new File(file.getAbsolutePath(), defaultLanguage);
                    if (testFile.exists()) {
                        file = testFile;
                    }
                }

                // A folder's description comes from its Contents.m; without one the folder gets
                // "".
                file = new File(file.getAbsolutePath()+fSeparator+ "Contents.m");
                if (file.exists() == false) {
                    return("");
                }
                
            } else {
                // A Contents.m file itself shows a fixed resource text instead of its own first
                // comment.
                if (file.getName().equals("Contents.m")) {
                    return(FileView.sRes.getString("DirectoryDescription"));
                }
                // Only M-files are read for a comment line; every other file type gets "".
                if (! FileUtils.isMFile(file.getName())) {
                    return("");
                }
            }
            FileReader myFileReader = null;
            
            try {
                myFileReader = new FileReader(file);
                filein = new BufferedReader(myFileReader);
                
            } catch (FileNotFoundException ioe) {
            }
            
            if (filein != null) {
                try {
                    // Skips blank lines and lines not starting with '%', stopping at the first
                    // line whose first character is '%' or at end of file.
                    for (thisLine = filein.readLine();
                         thisLine != null && ((thisLine.length() == 0) ||
                                              (thisLine.charAt(0) != '%')) &&
                             (thisLine != null || thisLine.length() != 0 || thisLine.charAt(0)
                                 != '%');
                         thisLine = filein.readLine()) {
                        // Empty for statement
                    }

                    // The reader is closed only on this path; an IOException from readLine jumps
                    // past both this close and the checks below.
                    filein.close();
                    
                    // No comment line was found before end of file, so the description is empty.
                    if ((thisLine == null) || (thisLine.length() == 0) ||
                        (thisLine.charAt(0) != '%')) {
                        
                        return("");
                    }
                } catch (IOException ioe) {
                }
            }

            if (thisLine == null)
                return null;
            if (thisLine.length() == 0)
                return(thisLine);

            // Two leading percent signs are removed as well as one, then the text is trimmed; for
            // example "%%  Plot data" becomes "Plot data" and "%SIN  Sine of argument" becomes
            // "SIN  Sine of argument".
            if (thisLine.startsWith("%%")) {
                thisLine = thisLine.substring(2, thisLine.length());
            } else {
                thisLine = thisLine.substring(1, thisLine.length());
            }
            thisLine = thisLine.trim();

            return(thisLine);
        }
    }

    //--------------------------------------------------------------------
    String getDateAndTimeOfFile(File file) {
        String date, time;
        // A missing file gives 0 here, so it is shown as the epoch date rather than as blank.
        long modified = file.lastModified();
        Date d = new Date(modified);
        Locale locale = Locale.getDefault();
        // Date and time are formatted separately in the default locale's MEDIUM style and then
        // joined with one space.
        date = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(d);
        time = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).format(d);
        
        StringBuffer sb = new StringBuffer();
        sb.append(date);
        sb.append(" ");
        sb.append(time);
        
        return(sb.toString());
    }
    
    //--------------------------------------------------------------------
    private String getFileName(File file) {
        return(file.getName());
    }
    
    //--------------------------------------------------------------------
    void setShowHelp(boolean show) {
        fShowHelp = show;
    }
    
    //--------------------------------------------------------------------
    boolean getShowHelp() {
        return(fShowHelp);
    }
    
    //--------------------------------------------------------------------
    private String getFileTypeString(File file, boolean isFolder) {
        String name = file.getName();
        // The plain "file" label is the default, and it is kept for names with no dot.
        String theString = FileView.sRes.getString("ftype.file");
        int i;

        // The branches run in order and the first match wins, so a folder is labelled a folder
        // whatever its name.
        if (isFolder) {
            theString = FileView.sRes.getString("ftype.Folder");
        } else if (FileUtils.isMFile(name)) {
            theString = FileView.sRes.getString("ftype.Mfile");
        } else if (FileUtils.isMatFile(name)) {
            theString = FileView.sRes.getString("ftype.MATfile");
        } else if (FileUtils.isMdlFile(name)) {
            theString = FileView.sRes.getString("ftype.SimulinkModel");
        } else if (FileUtils.isFigFile(name)) {
            theString = FileView.sRes.getString("ftype.Figurefile");
        } else if (FileUtils.isPFile(name)) {
            theString = FileView.sRes.getString("ftype.Pfile");
        } else if (FileUtils.isStateflowFile(name)) {
            theString = FileView.sRes.getString("ftype.CDRfile");
        } else if (FileUtils.isRtwFile(name)) {
            theString = FileView.sRes.getString("ftype.RTWfile");
        } else if (FileUtils.isTmfFile(name)) {
            theString = FileView.sRes.getString("ftype.TMFfile");
        } else if (FileUtils.isTlcFile(name)) {
            theString = FileView.sRes.getString("ftype.TLCfile");
        } else if (FileUtils.isCFile(name)) {
            theString = FileView.sRes.getString("ftype.Cfile");
        } else if (FileUtils.isHFile(name)) {
            theString = FileView.sRes.getString("ftype.Hfile");
        } else if (FileUtils.isAdbFile(name)) {
            theString = FileView.sRes.getString("ftype.ADBfile");
        } else if (FileUtils.isAdsFile(name)) {
            theString = FileView.sRes.getString("ftype.ADSfile");
        } else if (FileUtils.isAMexFile(name)) {
            // MEX files are labelled by platform: the generic MEX label if the binary matches the
            // running system, otherwise a label naming its platform.
            theString = getMexFileTypeString(name);
        } else if (EditorOptions.isAutoSaveFilename(name)) {
            theString = FileView.sRes.getString("ftype.ASVfile");
        } else {
            // For other names the text after the last dot is upper-cased and put before the file
            // label; "notes.xyz" gives i = 5, so "XYZ" followed by the label, and "archive." gives
            // an empty extension and a result starting with a space.
            i = name.lastIndexOf('.');

            if (i != -1 && i < name.length()) {
                StringBuffer sb = new StringBuffer();
                sb.append(name.substring(i + 1).toUpperCase());
                sb.append(" ");
                sb.append(FileView.sRes.getString("ftype.file"));
                theString = sb.toString();
            }
        }
        return theString;
    }

    //--------------------------------------------------------------------
    private void loadResources() {
        String rootDir = "/com/mathworks/mwswing/resources/";
        Class cn = getClass();

        // Twelve slots, one per PIC constant; each icon is read from the classpath under rootDir.
        fFilePic = new ImageIcon[12];
        fFilePic[FOLDER_PIC] =
            new ImageIcon(cn.getResource(rootDir + "folder.gif"));
        fFilePic[M_PIC] =
            new ImageIcon(cn.getResource(rootDir + "m.gif"));
        fFilePic[MAT_PIC] =
            new ImageIcon(cn.getResource(rootDir + "mat.gif"));
        fFilePic[P_PIC] =
            new ImageIcon(cn.getResource(rootDir + "p.gif"));
        fFilePic[MDL_PIC] =
            new ImageIcon(cn.getResource(rootDir + "mdl.gif"));
        fFilePic[TLC_PIC] =
            new ImageIcon(cn.getResource(rootDir + "tlc.gif"));
        fFilePic[HTML_PIC] =
            new ImageIcon(cn.getResource(rootDir + "html.gif"));
        fFilePic[MEX_PIC] =
            new ImageIcon(cn.getResource(rootDir + "mex.gif"));
        fFilePic[PDF_PIC] =
            new ImageIcon(cn.getResource(rootDir + "pdf.gif"));
        fFilePic[DATA_PIC] =
            new ImageIcon(cn.getResource(rootDir + "data.gif"));
        fFilePic[DOC_PIC] =
            new ImageIcon(cn.getResource(rootDir + "document.gif"));
        fFilePic[MATLAB_PIC] =
            new ImageIcon(cn.getResource(rootDir + "matlabicon16.gif"));
    }

    //--------------------------------------------------------------------
    private static String getMexFileTypeString(String name) {
        // Each MEX kind is compared with the running system; Windows uses PlatformInfo, while the
        // others compare the exact os.name system property string.
        if (FileUtils.isWinMexFile(name)) {
            if (PlatformInfo.isWindows()) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.win32");
            }
        } else if (FileUtils.isSol2MexFile(name)) {
            if (System.getProperty("os.name").equals("Solaris")) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.sol2");
            }
        } else if (FileUtils.isLinuxMexFile(name)) {
            if (System.getProperty("os.name").equals("Linux")) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.glnx86");
            }
        } else if (FileUtils.isSgiMexFile(name)) {
            if (System.getProperty("os.name").equals("Irix")) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.sgi");
            }
        } else if (FileUtils.isAlphaMexFile(name)) {
            if (System.getProperty("os.name").equals("Compaq's Digital UNIX")) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.alpha");
            }
        } else if (FileUtils.isAixMexFile(name)) {
            if (System.getProperty("os.name").equals("AIX")) {
                return FileView.sRes.getString("ftype.MEXfile");
            } else {
                return FileView.sRes.getString("ftype.MEXfile.ibm");
            }
        } else if (FileUtils.isHpMexFile(name)) {
            // HP MEX files always get their platform-specific label, since no running-system test
            // is made for them.
            return FileView.sRes.getString("ftype.MEXfile.hp700");
        } else {
            // A name that passed isAMexFile but matches no kind above gets an empty type string.
            return "";
        }
    }
}
