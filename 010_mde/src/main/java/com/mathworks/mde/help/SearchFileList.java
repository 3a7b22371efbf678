/*
 * Shows help search results in a three-column table of title, section and product, and runs the
 * search that fills it. doSearch splits the query into keywords, opens the per-product help
 * databases held in static shared state, asks each one for hits, and addHitsToModel parses each
 * hit string and inserts it at a rank position so better title matches sit higher. Rows live in
 * SearchFileDataModel and are shown through SortDecorator, whose index array maps table rows to
 * model rows; any model change resets that mapping. Clicking or keying onto a row opens its page
 * in the help browser, while clicking a header sorts on a background SortThread that clear() stops
 * and waits for before emptying the model.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class SearchFileList extends MJPanel {
   private FileListTable fTable;
   private SearchFileDataModel fTableModel;
   private SortDecorator fSorter;
   private SortThread fSortThread;
   /**
    * Set by clear() to make a running sort return early; volatile because the sort reads it on
    * SortThread while clear() writes it on the calling thread.
    */
   private volatile boolean fStopSortRequested = false;
   /**
    * Lowercased non-boolean search words, replaced by each addHitsToModel call and passed to the
    * browser for highlighting; null before the first call.
    */
   private String[] fSearchKeywords = null;

   // Below variables determine position of hits on results list.
   // Higher priority search hits are placed higher on the list.
   // Every hit causes all the following position variables to be
   // incremented. So, lowercaseTitleStartsWithPos is always less
   // than titleStartsWithPos becuase every time lowercaseTitleStartsWith is used,
   // titleStartsWithPos is incremented. As serach hits are returned, 
   // they are recorded in the order of this priority.(the order of the variables below)
   private int fTitleEqualsPos;
   private int fLowercaseTitleStartsWithPos;
   private int fTitleStartsWithPos;
   private int fAllTitleMatchPos;
   private int fPartialTitleMatchPos;
   /**
    * Each counter stays at or below the current row count, because only ranked insertions raise
    * them and each such insertion also adds a row; this keeps every insert index in range for
    * Vector.insertElementAt.
    */
   private int fSecondColumnTitleMatchPos;

   private MJScrollPane fScrollPane;
   /**
    * Stays -1 until a row height has been taken from real font metrics, so doLayout keeps retrying
    * until then.
    */
   private int fRowHeight = -1;

   // status of the search databases
   private static boolean sDatabasesOpen = false;
   /**
    * Static, so every SearchFileList shares one set of open databases; openDatabases fills it and
    * closeDatabases empties it.
    */
   private static Vector sSearchDatabases = new Vector();
   
    SearchFileList()
   {
      super();
      this.setLayout(new BorderLayout());
      this.setName("Help Search Results List");

      fTableModel = new SearchFileDataModel();
      fTable = new FileListTable();

      // The table sees rows through the decorator, so a view row number must be mapped with
      // getSortedRowNumber before reading fTableModel directly.
      fSorter = new SortDecorator(fTableModel);
      fTable.setModel(fSorter);
      fTable.setName("Help Search Results Table");
      fTable.getAccessibleContext().setAccessibleName("Help Search");
      
      // Set table options
      fTable.setShowGrid(false);
      fTable.setCellViewerEnabled(true);
      // Both listeners open the selected row's page; message rows, which have an empty product,
      // are ignored in sendSelectedFileToBrowser.
      fTable.addMouseListener(new ResultsListMouseAdapter(this));
      fTable.addKeyListener(new ResultsListKeyListener(this));
      fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      SortedTableHeaderRenderer renderer = new SortedTableHeaderRenderer();
      fTable.getTableHeader().setDefaultRenderer(renderer);
      fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter(this));

      fScrollPane = new MJScrollPane(fTable);
      fScrollPane.getViewport().setBackground(Color.white);

      // Must follow setModel, since the three columns it sizes are the ones JTable creates from
      // the model.
      setDefaultColumnWidths();

      this.add(fScrollPane, BorderLayout.CENTER);

    }

    /**
     * SetFont is overridden to set the font of the tables.
     */
   public void setFont(Font font) {
     // fTable is null until the constructor body assigns it, so calls made before then only reach
     // the superclass; setBackground and setForeground guard the same way.
     super.setFont(font);
     if (fTable != null) {
       fTable.setFont(font);
       // Row height follows the new font's metrics.
       setTableRowHeight();
     }
   }

    /**
     * When the panel is shown, set the height of the rows
     * based on Font.
     */
   public void doLayout() {
     super.doLayout();
     // Graphics may not exist before the panel is displayed, so the height is retried on each
     // layout until one attempt succeeds.
     if (fRowHeight == -1){
       setTableRowHeight();
     }
   }
   
   private void setTableRowHeight() {
     // getGraphics gives null while the panel cannot be drawn; otherwise it returns a new context,
     // which is disposed below.
     Graphics graphics = this.getGraphics();
     if (graphics != null) {
       int rowHeight = graphics.getFontMetrics().getHeight();
       // One extra pixel of spacing: a font line height of 15 gives rows 16 pixels high.
       rowHeight++;
       // Skipping an unchanged height avoids needless relayout of the table.
       if (fRowHeight != rowHeight) {
         fTable.setRowHeight(rowHeight);
         fRowHeight = rowHeight;
       }
       graphics.dispose();
     }
   }

    /**
     * setBackground is overriden to set background of the results
     * table.
     */
   public void setBackground(Color color) {
     super.setBackground(color);
     if (fTable != null) {
         fTable.setBackground(color);
         fScrollPane.getViewport().setBackground(color);
     }
   }

    /**
     * setForeground is overriden to set foreground of the results
     * table.
     */
   public void setForeground(Color color) {
     super.setForeground(color);
     if (fTable != null) {
       fTable.setForeground(color);
     }
   }

    /**
     * Clear search results list.
     */
   void clear() {
     // Drops the sorted-column mark in the header, since the refilled model will be back in
     // insertion order.
     fTable.setSortedColumn(-1);
     if (fSortThread != null && fSortThread.isAlive()){
       // Stops a running sort and waits for it, so the sort thread is finished with the index
       // array before removing rows makes the decorator reallocate it.
       fStopSortRequested = true;
       try { 
         fSortThread.join(); 
       }
       catch (InterruptedException ie) {
         ie.printStackTrace();
       }
     }
     fTableModel.removeAllItems();
     this.repaint();
   }
    
    /**
     * Counts every row, including message rows such as the no-match notice.
     */
    int getItemCount() {
        return fSorter.getRowCount();
    }
    
    // AddItem adds an item to the end of the current search results list.
    void addItem(String title, String section, String product, String filename)
    {
        // Appending means inserting at the current row count.
        insertItem(title, section, product, filename, fSorter.getRowCount());
    }

    // InsertItem inserts an item at a specific place on the current search results list.
    private void insertItem(String title, String section, String product, String filename, int index)
   {
      fTableModel.insertItem(title, section, product, filename, index);
   }

    // StartNewSearch is called before searching for the new strings.
    // It zeros out all the current position counters and clears the list.
    void startNewSearch()
   {
        fLowercaseTitleStartsWithPos = 0;
        fTitleEqualsPos = 0;
        fTitleStartsWithPos = 0;
        fAllTitleMatchPos = 0;
        fPartialTitleMatchPos = 0;
        fSecondColumnTitleMatchPos = 0;
        clear();
   }

   // addHitsToModel adds the actual search hits to the model that results list
   // will display.
   int addHitsToModel(String productName, String filename, String[] hits, String[] wordList, String[] rawWords)
   {
      // Returns the number of hits inserted; hits whose third title is empty are skipped and not
      // counted. The position counters are not reset here, so all databases searched in one
      // doSearch share a single ranking.
      int hitCount = 0;
      int query = 0;
      String entry = "";
      int placeToStart = 0;

      // rawWords is another list of the words that were just searched for. It is used by the clicking logic
      // to determine what words to highlight on the viewer when the user clicks on a hit.      
      fSearchKeywords = new String[rawWords.length];
      for (int i = 0; i < rawWords.length; i++) {
         fSearchKeywords[i] = rawWords[i];
      }
                  
      // This function concocts a title and a section from the three titles for each hit
      // in the databases. The titles are differently composed depending on the kind of
      // hit. 
      while (hits != null &&  query < hits.length) {
         entry = hits[query];
         String firstTitle; // first title
         String seondTitle; // second title
         String thirdTitle; // third title

         // Hit strings take the form file::first::second::third; for example
         // ./doc/page.html::Graphics::Plotting::plot gives first Graphics, second Plotting, third
         // plot and filename doc/page.html.
         firstTitle = getFirstTitleFromEntry(entry);
         seondTitle = getSecondTitleFromEntry(entry);
         thirdTitle = getThirdTitleFromEntry(entry);

         String title = "";
         String section = "";
         // When the second and third titles match, the section comes from the first title instead:
         // file::Graphics::plot::plot shows title plot under section Graphics.
         if (thirdTitle.equals(seondTitle)) {
            section = firstTitle;
         }
         else {
            section = seondTitle;
         }

         title = thirdTitle;
         String lowercaseTitle = title.toLowerCase();

         if (!title.equals("")) {
            // The default position is the end of the list, used when the hit matches no rule
            // below, so unranked hits follow every ranked group.
            placeToStart = fSorter.getRowCount();
            // The exact-match rule fires only for a single search word, and only when the
            // lowercased title equals it. Each rule inserts at its own counter, then bumps that
            // counter and every lower-priority one, so the groups stay contiguous and in order.
            // For example, a partial match arriving first goes to 0 and sets the partial and
            // section counters to 1; an exact match after it also goes to 0, pushing the partial
            // hit down to row 1, and every counter rises by one.
            if (hitSeemsRelevant(true, lowercaseTitle, wordList)) {
               placeToStart = fTitleEqualsPos;
               fTitleEqualsPos++;
               fLowercaseTitleStartsWithPos++;
               fTitleStartsWithPos++;
               fAllTitleMatchPos++;
               fPartialTitleMatchPos++;
               fSecondColumnTitleMatchPos++;
            }
            else if (hitSeemsRelevant(false, title, wordList)) {
               placeToStart = fLowercaseTitleStartsWithPos;
               fLowercaseTitleStartsWithPos++;
               fTitleStartsWithPos++;
               fAllTitleMatchPos++;
               fPartialTitleMatchPos++;
               fSecondColumnTitleMatchPos++;
            }
            else if (hitSeemsRelevant(false, lowercaseTitle, wordList)) {
               placeToStart = fTitleStartsWithPos;
               fTitleStartsWithPos++;
               fAllTitleMatchPos++;
               fPartialTitleMatchPos++;
               fSecondColumnTitleMatchPos++;
            }
            else {
               // Reached for several words, or for a single word that does not start the title;
               // the words are checked as substrings of the lowercased title. wordList is
               // doSearch's keyword array and still holds any AND, OR or NOT entries, which are
               // matched here like other words.
               boolean containsAllWords = true;
               boolean containsSomeWords = false;
               boolean containsSomeWordsOptSection = false;
               for (int i = 0; i < wordList.length; i++) {
                  if (lowercaseTitle.indexOf(wordList[i].toLowerCase()) == -1) {
                     containsAllWords = false;
                  }
                  else {
                     containsSomeWords = true;

                  }
               }
               // With no word in the title, the hit ranks only if some word occurs in the section;
               // otherwise it keeps the end-of-list position.
               if (containsSomeWords == false) {
                  for (int i = 0; i < wordList.length; i++) {
                     if (section.toLowerCase().indexOf(wordList[i].toLowerCase()) != -1) {
                        containsSomeWordsOptSection = true;
                        break;
                     }
                  }
                  if (containsSomeWordsOptSection) {
                     placeToStart = fSecondColumnTitleMatchPos;
                     fSecondColumnTitleMatchPos++;
                  }
                  
               }
               else if (containsAllWords) {
                  placeToStart = fAllTitleMatchPos;
                  fAllTitleMatchPos++;
                  fPartialTitleMatchPos++;
                  fSecondColumnTitleMatchPos++;
               }
               else if (containsSomeWords) {
                  placeToStart = fPartialTitleMatchPos;
                  fPartialTitleMatchPos++;
                  fSecondColumnTitleMatchPos++;
               }
               else if (containsSomeWordsOptSection) {
                  placeToStart = fSecondColumnTitleMatchPos;
                  fSecondColumnTitleMatchPos++;
               }

            }
            // The stored filename is the text before the first separator of the raw entry, not one
            // of the titles.
            insertItem(thirdTitle, section, productName, getFilenameFromEntry(entry), placeToStart);
            hitCount++;
         }
         query++;
      }
      return hitCount;
   }


   /**
    * Returns true only when there is exactly one search word. With entireStringMatchHit set,
    * compareString must equal the lowercased word; otherwise it must start with it. A list of
    * several words always gives false, leaving those hits to the substring rules. The word is
    * lowercased but compareString is not, so callers choose case sensitivity by what they pass in.
    */
   private boolean hitSeemsRelevant(boolean entireStringMatchHit, String compareString, String realTitle[]) {
      if (realTitle.length == 1) {
         if (entireStringMatchHit) {
            if (compareString.compareTo(realTitle[0].toLowerCase()) == 0) {
               return true;
            }
         }
         else if (compareString.startsWith(realTitle[0].toLowerCase())) {
            return true;
         }

      }
      return false;
   }

    private void setDefaultColumnWidths()
   {
      // Expects three model columns and gives each the same preferred width; with auto-resize off,
      // a narrow panel scrolls horizontally instead of squeezing columns.
      TableColumn column1 = fTable.getColumnModel().getColumn(0);
      TableColumn column2 = fTable.getColumnModel().getColumn(1);
      TableColumn column3 = fTable.getColumnModel().getColumn(2);
      
      column1.setPreferredWidth(200);
      column2.setPreferredWidth(200);
      column3.setPreferredWidth(200);
   }

            
    /**
     * Returns the text before the first double-colon separator with a leading ./ removed, or an
     * empty string if there is no separator; for ./doc/page.html::Graphics it returns
     * doc/page.html.
     */
    private String getFilenameFromEntry(String text)
   {
      String filename;
      String paddedFilePrefix = "::";
      String pathPrefix = "./";
      int prefixLength = 2;
      int prefixRemover = text.indexOf(paddedFilePrefix);

      if (prefixRemover > -1) {
         filename = text.substring(0, prefixRemover);
         if (filename.startsWith(pathPrefix)) {
             filename = filename.substring(prefixLength);
         }
      }
      else {
         filename = "";
      }
      return filename;
   }

    /**
     * Returns the trimmed text between the first and second separators. It needs text before the
     * first separator (begin above 0) and at least one character between the two; otherwise it
     * returns an empty string, as a::::b does.
     */
    private String getFirstTitleFromEntry(String text)
   {
      String firstTitle;
      String paddedFilePrefix = "::";
      int begin = text.indexOf(paddedFilePrefix);
      int end = text.indexOf(paddedFilePrefix, begin + 2);
      if ((begin > 0) && (end > begin + 2)) {
          firstTitle = text.substring(begin + 2, end).trim();
      } else {
          firstTitle = "";
      }
      return firstTitle;
   }

    /**
     * Returns the trimmed text between the second and third separators, with the same
     * preconditions as the first title plus a third separator; without one it returns an empty
     * string.
     */
    private String getSecondTitleFromEntry(String text)
   {
      String paddedFilePrefix = "::";
      String secondTitle;
      int begin = text.indexOf(paddedFilePrefix);
      int end = text.indexOf(paddedFilePrefix, begin + 2);
      if ((begin > 0) && (end > (begin + 2))) {
         int next = text.indexOf(paddedFilePrefix, end + 2);
         if (next > -1) {
              secondTitle = text.substring(end + 2, next).trim();
          }
          else {
              secondTitle = "";
          }
      }
      else {
          secondTitle = "";
      }
      return secondTitle;
   }

    /**
     * Returns the trimmed remainder after the third separator. The second and third separators are
     * searched from one character past the previous match, and at least one character must lie
     * between each pair. Any missing or empty part gives an empty string, which makes
     * addHitsToModel skip the hit.
     */
    private String getThirdTitleFromEntry(String text)
   {

      String paddedFilePrefix = "::";
      String thirdTitle;
      int begin = text.indexOf(paddedFilePrefix);
      int end = text.indexOf(paddedFilePrefix, begin + 1);
      if ((begin > 0) && (end > begin + 2)) {
          int next = text.indexOf(paddedFilePrefix, end + 1);
          if ((end > -1) && (next > end + 2)) {
             thirdTitle = text.substring(next + 2).trim();
          }
          else {
              thirdTitle = "";
          }
      }
      else {
          thirdTitle = "";
      }
      return thirdTitle;
   }
        
    /**
     * Opens the selected row's page in the help browser. The view row is mapped to a model row
     * through the decorator; with no selection, getSortedRowNumber returns 0, so the first model
     * row is used.
     */
    private void sendSelectedFileToBrowser()
   {
      if (fSorter.getRowCount() == 0) {
         return;
      }
      String filename = fTableModel.getFilename(fSorter.getSortedRowNumber(fTable.getSelectedRow()));
      String productName = fTableModel.getProductName(fSorter.getSortedRowNumber(fTable.getSelectedRow()));
      if (productName.equals("")){
         // user selected a row which is not an actual hit
         return;
      }
      // The browser takes the short product name, while the table shows the full one.
      productName = HelpInfo.getProductShortName(productName);

      HelpBrowser.showHelpPageAndHighlightKeywords(productName, filename, fSearchKeywords);
   }

    private static class ResultsListMouseAdapter extends MouseAdapter
   {
      private final SearchFileList fList;

      private ResultsListMouseAdapter(SearchFileList list)
      {
         fList = list;
      }


      public void mousePressed(MouseEvent mouseEvent)
      {
         // Popup-trigger presses are ignored so that a context-menu click does not open a page.
         if (!mouseEvent.isPopupTrigger()) {
                fList.sendSelectedFileToBrowser();
         }
      }
   }


    // For selecting hits up and down the result list
    private static class ResultsListKeyListener extends KeyAdapter
   {
      private final SearchFileList fList;

      private ResultsListKeyListener(SearchFileList list)
      {
         fList = list;
      }

      public void keyReleased(KeyEvent keyEvent)
      {
         // Acts on key release, which comes after the table has handled the press and moved the
         // selection, so the newly selected row is the one opened.
         switch (keyEvent.getKeyCode()) {
         case KeyEvent.VK_UP:
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_LEFT:
         case KeyEvent.VK_RIGHT:
         case KeyEvent.VK_PAGE_DOWN:
         case KeyEvent.VK_PAGE_UP:
         case KeyEvent.VK_ENTER:
            fList.sendSelectedFileToBrowser();
            break;
         }

      }
   }


    
    /**
     * All below are helpers for searching.
     */
    void openDatabases()
    {
        // Runs only until at least one database opens; if none is found the flag stays false, so
        // the next call scans again.
        if (!sDatabasesOpen) {
            clear();
            // A temporary message row with an empty product, which the row listeners ignore.
            addItem(HelpUtils.sRes.getString("search.opening_db"), "", "", "");

            SearchDatabase theDatabase = null;
            // Starts from an empty list so the shared vector holds only databases found in this
            // scan.
            sSearchDatabases.removeAllElements();
            HelpInfoItem[] helpinfo = HelpInfo.getInstalledProductHelpInfo();
            for (int i = 0; i < helpinfo.length; i++) {
                String helploc = helpinfo[i].getHelpLoc();
                if (!helploc.equals("")) {
                    String productName = helpinfo[i].getProductName();
                    if (HelpInfo.shouldShowProduct(productName)) {
                        // helploc is joined directly to the file name, so it must already end with
                        // a path separator.
                        String filename = helploc + "helpsearch.db";
                        File helpsearchDb = new File(filename);
                        if (helpsearchDb.exists()) {
                            theDatabase = new SearchDatabase(filename, productName);
                            if (theDatabase != null) {
                                theDatabase.open();
                            }

                            // A database is kept only if it reports a file after open().
                            if (theDatabase != null && theDatabase.getFile() != null) {
                                sSearchDatabases.addElement(theDatabase);
                            }
                        }
                    }
                }
            }
            String message = HelpUtils.sRes.getString("search.no_db_found");
            if (sSearchDatabases.size() > 0) {
                sDatabasesOpen = true;
                // When databases are found, the row left behind is blank; doSearch removes it in
                // startNewSearch.
                message = "";
            }
            clear();
            addItem(message, "", "", "");
        }
    }

    /**
     * Closes every shared database and resets the flag so the next openDatabases rescans the
     * installed products; because the state is static, this affects every SearchFileList.
     */
    void closeDatabases()
    {
        if (sDatabasesOpen) {
            SearchDatabase theDatabase;
            for (int i =0; i < sSearchDatabases.size(); i++) {
                theDatabase = (SearchDatabase) sSearchDatabases.elementAt(i);
                if (theDatabase != null) {
                    theDatabase.close();
                }
            }
            sSearchDatabases.removeAllElements();
            sDatabasesOpen = false;
        }
    }
    
    /**
     * Searches the help databases for the given string and lists the hits.
     */
    void doSearch(String searchStringTemp)
    {
        // Query text sent to each database: the kept keywords, booleans included, each followed by
        // a space.
        String wordListForSQLAsFullText = "";
        String searchWord = "";
        int totalHitCount = 0;

        // An empty query only empties the list; no database is opened.
        if (searchStringTemp.equals("")) {
            clear();
            return;
        }

        openDatabases();
        // Checked again because openDatabases may have found nothing.
        if (sSearchDatabases.size() == 0) {
            clear();
            addItem(HelpUtils.sRes.getString("search.no_db_found"), "", "", "");
            return;
        }
        
        // Resets the rank counters and removes the row left by openDatabases.
        startNewSearch();
        Vector keywordVector = new Vector();
        String resultList[] = null;
        int desiredHitCount = 0;
        SearchDatabase thisDatabase;
        
        String searchString = searchStringTemp.trim();

        // replace all forward slashes with AND
        searchString = StringUtils.replaceAllStrings(searchString, "/", " AND ");
        
        // Break searchString up into words and store them in a vector,
        // skipping common articles, one-letter words and repeated boolean words
        int indexOfSpace = searchString.indexOf(' ');
        boolean previousWasBoolean = false;
        // Each pass takes the text before the first space. The words an, the and of (in any case)
        // and one-character words are dropped; upper-case AND, OR and NOT are kept unless the
        // previously kept word was also one. For plot of the/line, the slash becomes AND, and the
        // loop keeps plot and AND, leaving line for the final step.
        while (indexOfSpace != -1) {
            searchWord = searchString.substring(0, indexOfSpace);
            
            if (!searchWord.toLowerCase().equals("an") && !searchWord.toLowerCase().equals("the")
                    && !searchWord.toLowerCase().equals("of") && (searchWord.length() != 1)) {
                indexOfSpace = searchString.indexOf(' ');
                if ((!isBoolean(searchWord) || (isBoolean(searchWord) && !previousWasBoolean))
                        && indexOfSpace != -1) {
                    keywordVector.addElement(searchWord);
                    wordListForSQLAsFullText += searchWord + " ";
                    previousWasBoolean = isBoolean(searchWord);
                }
            }
            // The trim absorbs runs of spaces so that they never produce empty words.
            searchString = searchString.substring(indexOfSpace + 1).trim();
            indexOfSpace = searchString.indexOf(' ');
        }


        // The last word goes through the same filters, except that a boolean is never kept here,
        // so the keyword list never ends with an operator.
        if (!searchString.trim().toLowerCase().equals("an")
                && !searchString.trim().toLowerCase().equals("the")
                && !searchString.trim().toLowerCase().equals("of")
                && searchString.trim().length() != 1
                && !isBoolean(searchString.trim())) {
            keywordVector.addElement(searchString.trim());
            wordListForSQLAsFullText += searchString.trim() + " ";
        }
        
        // keywordArray keeps the booleans and feeds the ranking and the status text; rawWordList
        // holds only the other words, lowercased, for highlighting.
        desiredHitCount = keywordVector.size();
        int realCount = 0;
        String[] keywordArray = new String[desiredHitCount];
        for (int i=0; i< keywordVector.size(); i++) {
            if (!isBoolean((String) keywordVector.elementAt(i))) {
                realCount++;
            }
            keywordArray[i] = (String) keywordVector.elementAt(i);
        }
        
        String[] rawWordList = new String[realCount];
        String modifiedSearchString = new String();
        int addedModSearchString = 0;

        for (int i = 0; i < desiredHitCount; i++) {
            if (!isBoolean((String) keywordVector.elementAt(i))) {
                rawWordList[addedModSearchString] = ((String) keywordVector.elementAt(i)).toLowerCase();
                modifiedSearchString += " OR " + ((String) keywordVector.elementAt(i)).toLowerCase();
                addedModSearchString++;
            }
        }

        for (int i =0; i < sSearchDatabases.size(); i++) {
            thisDatabase = (SearchDatabase) sSearchDatabases.elementAt(i);
            String productForThisDatabase = thisDatabase.getProductName();
            String databaseFileName = thisDatabase.getFilename();            
            // Hits from every database go into one list, and each result array comes from
            // updateWordList given the full-text word list.
            resultList = thisDatabase.updateWordList(wordListForSQLAsFullText);

            if (resultList.length > 0) {
                totalHitCount += addHitsToModel(productForThisDatabase, databaseFileName, resultList, keywordArray, rawWordList);
            }
        }

        // The notice row has an empty product, so selecting it opens nothing.
        if (totalHitCount == 0) {
            addItem(HelpUtils.sRes.getString("search.no_matches_found"), "", "", "");
        }
        
        // Rebuilds the query for the status bar. Words are lowercased, a boolean is kept only when
        // it follows a word, and adjacent words are joined with AND; both plot AND line and plot
        // line come out as plot AND line.
        String fixedSearchString = "";
        boolean lastWordWasBoolean = false;
        for (int q = 0; q < keywordArray.length; q++) {
            
            if (isBoolean(keywordArray[q]) && (q != (keywordArray.length - 1))) {
                if ((q > 0) && !lastWordWasBoolean) {
                    if (keywordArray[q].equals("AND")) {
                        fixedSearchString += " AND ";
                    }
                    else if (keywordArray[q].equals("OR")) {
                        fixedSearchString += " OR ";
                    }
                    else if (keywordArray[q].equals("NOT")) {
                        fixedSearchString += " NOT ";
                    }
                    lastWordWasBoolean = true;    
                }
            }
            else if (!isBoolean(keywordArray[q]) || (q != (keywordArray.length - 1))) {
                if (!lastWordWasBoolean && (q > 0)) {
                    fixedSearchString += " AND ";
                }
                fixedSearchString += keywordArray[q].toLowerCase();
                lastWordWasBoolean = false;
            }
        }

        // Counts keywordArray entries, so a boolean makes the text plural: plot AND line has three
        // entries.
        String hitSomething = "word";
        if (keywordArray.length > 1) {
            hitSomething = "words";
        }
        String statusBar;
        // Empty when no word survived the filters, for example for a query of only the, a single
        // letter, or a lone AND.
        if (fixedSearchString.length() <= 0) {
            statusBar = HelpUtils.sRes.getString("search.hit_invalid"); 
        }
        else {
            String countString = String.valueOf(totalHitCount);
            Object[] filestring = new Object[3];
            filestring[0] = countString;
            filestring[1] = hitSomething;
            filestring[2] = fixedSearchString;
            // The message pattern receives the hit count, word or words, and the rebuilt query as
            // arguments 0, 1 and 2.
            statusBar =MessageFormat.format(HelpUtils.sRes.getString("search.hit_message"), filestring);
            
        }
        
        HelpBrowser.getInstance().setStatusBar(statusBar);

        //If there are hits, view the first one
        if (fTable.getRowCount() > 0) {
            fTable.clearSelection();
            fTable.addRowSelectionInterval(0, 0);
            sendSelectedFileToBrowser();
        }
    }

    /**
     * Case-sensitive: only upper-case AND, OR and NOT count as operators, while a lower-case and
     * stays an ordinary word.
     */
    private boolean isBoolean(String mt) {
        if (mt.equals("AND") || mt.equals("OR") || mt.equals("NOT")) {
            return true;
        }
        return false;
    }
   
    /**
     * Holds rows in insertion order; row positions here are the model indices that SortDecorator
     * maps to.
     */
    private static class SearchFileDataModel extends AbstractTableModel
   {
      Vector fData;
      String[] fColumnNames;

         private SearchFileDataModel() {
            fData = new Vector();
            fColumnNames = new String[3];
            fColumnNames[0] = "Title";
            fColumnNames[1] = "Section";
            fColumnNames[2] = "Product";
         }

      public boolean isCellEditable(int row, int column) {
         return false;
      }
      
      public int getColumnCount() {
         return 3;
      }

      public int getRowCount() {
         return this.fData.size();
      }

      public String getColumnName(int index) {
         return fColumnNames[index];
      }

      public String getFilename(int index) {
         return ((SearchItem) this.fData.elementAt(index)).getFilename();
      }

      public String getProductName(int index) {
         return ((SearchItem) this.fData.elementAt(index)).getProductName();
      }

      public Object getValueAt(int row, int column) {
         // Column 0 is the title, 1 the section and 2 the product, matching fColumnNames.
         return ((SearchItem) this.fData.elementAt(row)).getDisplayedData()[column];
      }

      /**
       * index must lie between 0 and the current size, or Vector.insertElementAt throws. Each
       * insert fires a whole-table change, which also resets the decorator's order.
       */
      public void insertItem(String title, String section, String product, String filename, int index) {
         SearchItem item = new SearchItem(title, section, product, filename);
         this.fData.insertElementAt(item, index);
         fireTableDataChanged();
      }

      public void removeAllItems()
      {
          this.fData.removeAllElements();
          fireTableDataChanged();
      }

      private class SearchItem {
         private String[] fDisplayedData = new String[3];
         private String fFilename;

         public SearchItem(String title, String section, String product, String fileName) {
            this.fDisplayedData[0] = title;
            this.fDisplayedData[1] = section;
            this.fDisplayedData[2] = product;
            this.fFilename = fileName;
         }
         
         public String[] getDisplayedData() {
            return fDisplayedData;
         }

         public String getFilename() {
            return fFilename;
         }
         
         /**
          * The product comes from the displayed column, so message rows added with an empty
          * product report an empty name.
          */
         public String getProductName() {
            return fDisplayedData[2];
         }
      }
   }
   

   // Table sorter
   private class SortDecorator implements TableModel, TableModelListener {
      private SearchFileDataModel realModel;
      /**
       * indexes[viewRow] is the model row shown at that view row; it is the identity after each
       * allocate().
       */
      private int[] indexes;

      public SortDecorator(SearchFileDataModel m) {
         if (m == null) {
            throw new IllegalArgumentException("null models are not allowed");
         }
         realModel = m;
         // Registering here makes every model change reset the order through tableChanged.
         realModel.addTableModelListener(this);
         allocate();
      } 

      /**
       * Negative rows, such as no selection, map to model row 0.
       */
      public int getSortedRowNumber(int row) {
         if (row >= 0) {
            return indexes[row];
         }
         else {
            return 0;
         }
      }
      
      public Object getValueAt(int row, int col) {
         // Rebuilds the identity mapping if the model has grown past the array, so a read never
         // runs past the end.
         if (realModel.getRowCount() > indexes.length) {
            // model has more data than indexers:
            // throw away old indexers
            allocate();
         }
         return realModel.getValueAt(indexes[row], col);
      }      
      
      public void setValueAt(Object value, int row, int column) {
         realModel.setValueAt(value, indexes[row], column);
         if (realModel.getRowCount() > indexes.length) {
            // model has more data than indexers:
            // throw away old indexers
            allocate();
         }
      }

      public void tableChanged(TableModelEvent modelEvent) {
         allocate();
      }

      /**
       * An exchange sort using O(n squared) comparisons that reorders only indexes and leaves the
       * model untouched. It checks fStopSortRequested before every comparison so clear() can end
       * it quickly; a stopped sort leaves the order partly sorted.
       */
      public void sort(int column) {
         int rowCount = getRowCount();
         
         for (int i = 0; i < rowCount; i++) {
            if (fStopSortRequested) { // terminate the sorting immediately
               return;
            }
            for (int j = i + 1; j < rowCount; j++) {
               if (fStopSortRequested) {
                  return;
               }
               // compare is negative when row j's value sorts before row i's, so the swap moves
               // the smaller value forward and the result is ascending. With values b then a,
               // compare computes a compareTo b, which is negative, so they swap.
               if (compare(indexes[i], indexes[j], column) < 0) {
                  swap(i, j);
               }
            }
         }
      }

      public void swap(int i, int j) {
         int tmp = indexes[i];
         indexes[i] = indexes[j];
         indexes[j] = tmp;
      }

      /**
       * Compares the two cells' text ignoring case, with the result reversed: -1 when the second
       * row's value sorts first, 1 when the first row's does, 0 when equal.
       */
      public int compare(int row1, int row2, int column) {
         Object firstValue = realModel.getValueAt(row1, column);
         Object secondValue = realModel.getValueAt(row2, column);
         int comparisonResult = secondValue.toString().toLowerCase().compareTo(
             firstValue.toString().toLowerCase());

         if (comparisonResult < 0)
         {
            return -1;
         }
         if (comparisonResult > 0)
         {
            return 1;
         }
         return 0;
      }

      /**
       * Resets to the identity mapping over the current row count, dropping any sort.
       */
      private void allocate() {
         indexes = new int[getRowCount()];
         for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
         }
      } 
      
      /*
       * Following methods simply delegate to model
       */
      public int getRowCount() { return realModel.getRowCount(); }
      public int getColumnCount() { return realModel.getColumnCount(); }
      public String getColumnName(int column) { return realModel.getColumnName(column); }
      public Class getColumnClass(int column) { return realModel.getColumnClass(column); }
      public boolean isCellEditable(int row, int column) { return realModel.isCellEditable(row, column); }
      /**
       * Listeners attach to the real model, so the table is notified by SearchFileDataModel
       * itself.
       */
      public void addTableModelListener(TableModelListener listener) { realModel.addTableModelListener(listener); }
      public void removeTableModelListener(TableModelListener listener) { realModel.removeTableModelListener(listener); }
   }  
   
   
   /**
    * Records which model column is sorted, -1 meaning none, so that isColumnSelected and the
    * header can mark it.
    */
   private static class FileListTable extends MJTable implements SortedTable {
      private int fSortedColumn;

      private FileListTable()
      {
         super();
         fSortedColumn = -1;
      }

      public boolean isColumnSelected(int column)
      {
         // The view column is converted to a model index, so the mark follows the column even
         // after columns are moved.
         return (convertColumnIndexToModel(column) == fSortedColumn);
      }

      public void setSortedColumn(int column)
      {
         fSortedColumn = column;
      }

      public int getSortColumn()
      {
         return fSortedColumn;
      }

      public int getSortDirection()
      {
         // Always 0, whichever column is sorted.
         return 0;
      }
   }
   
   
   static class HeaderMouseAdapter extends MouseAdapter {
      private final SearchFileList fList;

      public HeaderMouseAdapter(SearchFileList list) { 
         super();
         fList = list;
      }
      public void mouseClicked(MouseEvent event) {

         // A click during a running sort only beeps; the running sort is neither restarted nor
         // cancelled.
         if ((fList.fSortThread != null) && (fList.fSortThread.isAlive()))
         {
            //The sorter is still busy. All sorting must terminate before
            //we can sort again.
            Toolkit.getDefaultToolkit().beep();
         }
         else
         {
             // The click's x position gives the view column, which is converted to the model
             // column that the sort compares.
             int columnIndex = fList.fTable.getColumnModel().
                 getColumnIndexAtX(event.getX());
             int modelIndex = fList.fTable.convertColumnIndexToModel(columnIndex);
             fList.fTable.setSortedColumn(modelIndex);
             fList.sort(modelIndex);
         }
      } 
   } 

    /**
     * Starts sorting on a new SortThread and shows a wait cursor on the panel and the header; the
     * thread restores both cursors when it ends.
     */
    private void sort(int column) {
      if ((fSortThread != null) && (fSortThread.isAlive())) {
         // The sorter is still busy. All sorting must terminate before
         // we can sort again.
         Toolkit.getDefaultToolkit().beep();
      }
      else {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         fTable.getTableHeader().setCursor(
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         if (fSortThread != null && fSortThread.isAlive()) {
            // let the previous thread sort the model
         }
         else {
            // Cleared before starting, so a stop requested by an earlier clear() cannot end this
            // sort immediately.
            fStopSortRequested = false;
            fSortThread = new SortThread(this, column);
            fSortThread.start();
         }
      }

      
   }
   
    private static class SortThread extends Thread {
     private int iCol = 0;
     private final SearchFileList fList;
     
     public SortThread(SearchFileList sortList, int column) {
        super();
        fList = sortList;
        iCol = column;
     } 
     
     public void run() {
        // The flag is reset in sort() before this thread starts and not in clear(), so a stop
        // request stays set until the next sort starts.
        fList.fSorter.sort(iCol);
        // The cursors are restored and the table repainted even when the sort returned early.
        fList.setCursor(Cursor.getDefaultCursor());
        fList.fTable.getTableHeader().setCursor(
                Cursor.getDefaultCursor());
        fList.fTable.repaint();

     } 
  } 

}
