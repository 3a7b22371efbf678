/*
 * Holds one deployment project's compiler settings and writes them out as an XML element tree:
 * output name, wrapper type, link target, runtime options, which toolboxes go on the path, C build
 * flags and warning states. Four inner classes (Wrapper, MCRRuntimeOptions, TbxOnPath, Warning)
 * each own one part and build their own subtree. They can also reach the outer fields: the Wrapper
 * constructor sets m_VBWrapper and Wrapper.setType clears m_externalCtf. Every inner getXMLNode
 * reads the shared m_docXML field, so getXMLNode(Document) must assign it first and then calls the
 * inner serializers in a fixed order under one MCCProperties root.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Instances are mutable, and the list getters return the live collections, so a caller's edits to
 * them change these flags directly.
 */
public class CompilerFlags 
{
   /**
    * Indices into WARN_STRING: WARN_ENABLE (0) maps to "enable", WARN_DISABLE (1) to "disable" and
    * WARN_ERROR (2) to "error". These are the same strings that Warning stores as statuses.
    */
   public static final int WARN_ENABLE   = 0;
   public static final int WARN_DISABLE  = 1;
   public static final int WARN_ERROR    = 2;

   public static final String[] WARN_STRING = { 
      "enable",
      "disable",
      "error" };
         
   /**
    * Starts with the shortcut "all", so no toolbox list is written until the shortcut becomes
    * "custom".
    */
   private TbxOnPath m_tbxOnPath;
          
   private Wrapper m_wrapper;
   
   private MCRRuntimeOptions m_mcrOpts;
   
   private String m_linkTo;
   
   /**
    * The Wrapper constructor sets this to true for the type "excel". This field initializer runs
    * before the constructor body, so that value is not overwritten. It is serialized only for the
    * excel wrapper.
    */
   private boolean m_VBWrapper = false;
      
   private boolean m_generateCodeOnly = false;
   
   private boolean m_verbose = true;
      
   /**
    * Derived lazily by get_externalCTF unless set_externalCTF has fixed it. getXMLNode writes this
    * field directly, so the serialized value is whatever it holds at that moment.
    */
   private boolean m_externalCtf;
   
   //Flag indicates external ctf has been set explicitly.
   private boolean externalCtfSet = false;
   
   private String m_optsFilePath = "";
        
   /**
    * The five C lists below are each serialized as mbuild_flag elements, with the prefixes -I, -L,
    * -l, -D and -U respectively.
    */
   private TextVector m_CInclDirs;
   
   private TextVector m_CLibDirs;
   
   private TextVector m_CLibs;
   
   private TextVector m_CDefs;
   
   private TextVector m_CUndefs;
   
   /**
    * Written verbatim as mbuild_flag elements, ahead of all the prefixed C flags.
    */
   private Vector<String> m_otherMbuildFlags;

   private boolean m_debug = false;
   
   private Warning m_Warning;
       
   /**
    * The license_file element is emitted only when this path is neither null nor empty.
    */
   private String m_licenseFilePath = "";
   
   private String m_intermediateDir = "";
   
   private String m_outputDir = "";
   
   private String m_outputName;

   String incrementalIndent = "  ";

   /**
    * Passes null for everything, so the wrapper has no type and getXMLNode throws until a type is
    * set.
    */
   protected CompilerFlags()
   {
      this(null,null,null,null);
   }

   public CompilerFlags(String outputName, String wrapperType, String linkTo, Vector<String> additionalProps)
   {
      set_outputName(outputName);
      // The Wrapper is created bound to this instance, and its constructor may set m_VBWrapper to
      // true.
      m_wrapper = new Wrapper(wrapperType, additionalProps);
      set_linkTo(linkTo);
      m_tbxOnPath = new TbxOnPath("all");
      m_CInclDirs = new TextVector();
      m_CLibDirs = new TextVector();
      m_CLibs = new TextVector();
      m_CDefs = new TextVector();
      m_CUndefs = new TextVector();   
      m_Warning = new Warning();
      m_mcrOpts = new MCRRuntimeOptions();
      m_otherMbuildFlags = new Vector<String>();
   }

   /**
    * Describes the wrapper type, default class and extra properties. At serialization it reads the
    * outer m_docXML and m_outputName.
    */
   public class Wrapper
   {
      private String type = null;
      private Vector<String> additionalProps = null;
      private String className = null;

      protected Wrapper()
      {
          ;
      }

      /**
       * The "excel" match is case-sensitive. A non-null prop is copied into a new Vector, so later
       * changes to the caller's vector are not seen here; a null prop leaves the list null.
       */
      public Wrapper(String type, Vector<String> prop)
      {
         this.type = type;
         if (this.type != null && this.type.compareTo("excel")==0)
            m_VBWrapper = true;
         if (prop!=null)
            this.additionalProps = new Vector<String>(prop);
      }

      /**
       * Unlike the constructor, this stores the caller's vector itself rather than a copy.
       */
      protected void setAdditionalProperties(Vector<String> additionalProps)
      {
         this.additionalProps = additionalProps;         
      }

      public void setDefaultClass(String className)
      {
         this.className = className;
      }

      public String getType() 
      {
         return type;
      }

      public Vector<String> getAdditionalProps() 
      {
         return additionalProps;
      }

      /**
       * elementAt throws ArrayIndexOutOfBoundsException when i is out of range.
       */
      public String getAdditionalProps(int i) 
      {
         return additionalProps.elementAt(i);
      }

      /**
       * Clearing the outer m_externalCtf does not reset externalCtfSet, and m_VBWrapper is left as
       * the constructor set it.
       */
      public void setType(String type) 
      {
         this.type = type;
         m_externalCtf = false;
      }

      /**
       * Requires the property list to be non-null and i to be within its size.
       */
      public void setAdditionalProp(int i, String property) 
      {
         additionalProps.set(i, property);
      }
        
      /**
       * Emits more children depending on the type, compared ignoring case. main and WinMain stop
       * after <type>. lib, cpplib and mlib stop after <component_name>. Any other type also adds
       * <default_class> and one <additionalProperty> per property. For example, type "lib" with
       * output name "foo" gives <type>lib</type><component_name>foo</component_name>.
       */
      private Element getXMLNode() 
      {
         Element node = m_docXML.createElement("wrapper");

         Element type = m_docXML.createElement("type"); 
         // The project is fetched here because each property value is later passed through its
         // macro map.
         Project project = ProjectMgr.getInstance().getProject();
                  
         type.appendChild(m_docXML.createTextNode(this.type  == null ? "" : this.type));
         node.appendChild(type);
         
         // The outer getXMLNode rejects a null or empty wrapper type before calling this, so the
         // comparison here gets a non-null type.
         if (this.type.compareToIgnoreCase("main") == 0 || this.type.compareToIgnoreCase("WinMain") == 0)
            return node;
         
         Element component_name = m_docXML.createElement("component_name"); 
         component_name.appendChild(m_docXML.createTextNode(m_outputName  == null ? "" : m_outputName));
         node.appendChild(component_name);
            
         if (this.type.compareToIgnoreCase("lib") == 0 || this.type.compareToIgnoreCase("cpplib") == 0 || this.type.compareToIgnoreCase("mlib") == 0)
            return node;

         Element default_class = m_docXML.createElement("default_class"); 
         default_class.appendChild(m_docXML.createTextNode(this.className  == null ? "" : this.className));
         node.appendChild(default_class);

         if (this.additionalProps != null)
         {
            for (int i = 0; i < this.additionalProps.size(); i++)
            {
               Element additionalProp = m_docXML.createElement("additionalProperty");
               
               String str = additionalProps.elementAt(i);
               // A value equal to "private" (any case), or one matching the numeric pattern such
               // as "12", is written as it is. Every other value is macroized first.
               if (str.compareToIgnoreCase("private")!=0 && !str.matches("[\\p{Digit}]+[.[\\p{Digit}]+]?"))
               {
                  str = project.getMacroMap().macroize(str);
               }
               
               additionalProp.appendChild(m_docXML.createTextNode(str));
               node.appendChild(additionalProp);
            }
         }
         return node;
      }
   }

   /**
    * Runtime options, serialized under an MCR_runtime_options element.
    */
   public class MCRRuntimeOptions
   {
      boolean     fNoJVM = false;
      String      fLogFile = "";
      boolean     fShareMCR = false;
      
      /**
       * Being a HashSet, duplicate options collapse into one, and the order they are written in is
       * not specified.
       */
      HashSet<String> fOtherOptions = new HashSet<String>(); 
      
      // Convenience constructors:
      MCRRuntimeOptions()
      {
         this( false, "", false);
      }
      
      /**
       * p_logFile may be null; getXMLNode checks for null before using it.
       */
      MCRRuntimeOptions( boolean p_fNoJVM, String p_logFile, boolean p_fShareMCR )
      {
         fNoJVM = p_fNoJVM;
         fLogFile = p_logFile;
         fShareMCR = p_fShareMCR;
      }
      
      // Getters and setters:
      public void setNoJVM( boolean newVal )
      {
         fNoJVM = newVal;
      }
      public boolean getNoJVM()
      {
         return fNoJVM;
      }
      
      public void setLogFile( String options )
      {
         fLogFile = options;
      }
      public String getLogFile()
      {
         return fLogFile;
      }
      
      public void setShareMCR( boolean newVal )
      {
         fShareMCR = newVal;
      }
      public boolean getShareMCR()
      {
         return fShareMCR;
      }
      
      public void addOtherOptions( String option )
      {
         fOtherOptions.add( option );
      }
      /**
       * The old set is emptied before it is replaced, so anyone still holding that set sees it
       * empty.
       */
      public void resetOtherOptions()
      {
        fOtherOptions.clear();
        fOtherOptions = new HashSet<String>(); 
      }
      
      /**
       * share_mcr is written only for the wrapper types "com" and "java", compared
       * case-sensitively. This needs a non-null wrapper type, which the outer getXMLNode checks.
       * Next come -nojvm if set, then the log file, then the other options, each as a
       * runtime_option element.
       */
      public Node getXMLNode()
      {
         final Element optionsElement = m_docXML.createElement("MCR_runtime_options");
         
         // Write down whether we want a shared MCR if creating a library deployment:
         if( m_wrapper.getType().compareTo("com") == 0 || m_wrapper.getType().compareTo("java") == 0 )
         {
            final Element shareMCRElement = m_docXML.createElement( "share_mcr" );
            shareMCRElement.appendChild( m_docXML.createTextNode(Boolean.toString(fShareMCR)) );
            optionsElement.appendChild( shareMCRElement );
         }
         
         // Write down the "-nojvm" runtime option if that flag is set:
         if( fNoJVM )
         {
            final Element jvmElement = m_docXML.createElement("runtime_option");
            jvmElement.appendChild(m_docXML.createTextNode("-nojvm"));
            optionsElement.appendChild(jvmElement);
         }
         
         // Save the "-logFile" runtime option:
         if( fLogFile!=null && fLogFile.length() > 0 )
         {
            final Element logFileElement = m_docXML.createElement("runtime_option");
            // The option text is the word logFile, a space and the path, for example "logFile
            // run.log".
            logFileElement.appendChild(m_docXML.createTextNode("logFile " + fLogFile));
            optionsElement.appendChild(logFileElement);
         }
                  
         // Save the other runtime options, if any:
         final Iterator iter = fOtherOptions.iterator();
         while( iter.hasNext() )
         {
            final Element option = m_docXML.createElement("runtime_option");
            option.appendChild( m_docXML.createTextNode( iter.next().toString() ) );
            optionsElement.appendChild( option );
         }
                 
         return optionsElement;
      }
   }
   
   /**
    * The options object stays bound to the CompilerFlags that created it. Its getXMLNode uses that
    * instance's m_docXML and m_wrapper, not this one's.
    */
   public void set_MCRRuntimeOptions(MCRRuntimeOptions m_mcrOpts) {
      this.m_mcrOpts = m_mcrOpts;
   }
   
   public MCRRuntimeOptions get_MCRRuntimeOptions() {
      return m_mcrOpts;
   }
    
   /**
    * Selects the toolboxes by shortcut ("all", "none" or "custom"). The explicit list is
    * serialized only when the shortcut is "custom".
    */
   public class TbxOnPath 
   {
      private HashSet<String> tbxList = new HashSet<String>();
      private String shortcut;

      public TbxOnPath(String shortcut) 
      {
         this.shortcut = shortcut;
      }

      /**
       * Any shortcut other than "custom" (ignoring case) empties the list. Switching to "custom"
       * keeps the existing entries.
       */
      public void setShortcut(String shortcut) 
      {
         this.shortcut = shortcut;
         if (shortcut.compareToIgnoreCase("custom") != 0)
            tbxList.clear();
      }
        
      public String getShortcut() 
        { 
            return shortcut;
        }
        
        /**
         * The comparisons are case-sensitive, so any value other than "none" or "all", including
         * "custom", gets the custom label.
         */
        public String getShortString()
        {
           if (shortcut.compareTo("none")==0)
              return Utils.sRes.getString("Flags.noTbx");
            else if (shortcut.compareTo("all")==0)
              return Utils.sRes.getString("Flags.allTbx");
            else 
              return Utils.sRes.getString("Flags.customTbx");
                
        }
        
        /**
         * Paths are compared with backslashes turned into slashes, ignoring case when
         * PlatformInfo.getPlatform() returns 1. A path under the root's toolbox folder is reduced
         * to its lowercase remainder, so root "/m" with "/m/toolbox/Signal" stores "signal". Other
         * paths are stored unchanged. Empty strings and entries already present are skipped.
         */
        public void add(String tbx)
        {
            String matlabRoot =  Matlab.matlabRoot()+"/toolbox";
            if (tbx == null)
               return;
            if (tbx.replace('\\', '/').regionMatches(
                    (PlatformInfo.getPlatform() == 1), 0, matlabRoot, 0, matlabRoot.length()))
            {
              // The +1 skips the separator after "toolbox", so a matching path must extend past
              // that folder; otherwise substring throws StringIndexOutOfBoundsException.
              tbx = tbx.substring(matlabRoot.length()+1);
              tbx = tbx.toLowerCase();
            }
            if (tbx.length()>0 && !tbxList.contains(tbx))
               tbxList.add(tbx);
        }

        /**
         * Lowercases before removing, which matches the way add stores names under the toolbox
         * folder.
         */
        public void remove(String tbx)
        {
            if (tbx != null)
            {
               tbx = tbx.toLowerCase();
               tbxList.remove(tbx);
            }
        }
        
        /**
         * Returns the live set, not a copy.
         */
        public HashSet getList() { return tbxList;}
        
        /**
         * The array order follows HashSet iteration, so the serialized toolbox order is not
         * specified.
         */
        public String[] getToolboxesOnPathList() 
        {
           String[] list = new String[tbxList.size()];
           
           int index = 0;
           for (Iterator<String> i = tbxList.iterator(); i.hasNext(); )
           { 
              list[index] = i.next();  
              index = index+1;
           }
           
           return list;
        }
        
        
        /**
         * Blank input returns false. The root prefix is stripped as in add, without lowercasing,
         * and the comparison ignores case, so "SIGNAL" matches a stored "signal".
         */
        public boolean isOnPath(String tbx)
        {
            if ( tbx == null || tbx.trim().length() == 0 )
                return false;
            String matlabRoot =  Matlab.matlabRoot()+"/toolbox";
            if (tbx.replace('\\', '/').regionMatches(
                                   (PlatformInfo.getPlatform() == 1), 0, matlabRoot, 0, matlabRoot.length()))
              tbx = tbx.substring(matlabRoot.length()+1);
            for (String iter : tbxList )
            {
               if (tbx.compareToIgnoreCase(iter) == 0)
                  return true;
            }
            return false;
        }
    }

   /**
    * A separate Warning with the default table, held per CompilerFlags instance; it is independent
    * of m_Warning.
    */
   public final Warning DEFAULT_WARNINGS = new Warning();   

   /**
    * Warning entries live in three parallel arrays that share an index, with numOfWarnings slots
    * filled. Lookups scan the IDs linearly, ignoring case.
    */
   public class Warning
    {
      public static final String ENABLED  = "enable";
      public static final String DISABLED = "disable";
      public static final String ERROR    = "error";
      

      /**
       * The fixed capacity of 16 caps the number of warning entries.
       */
      private String[] m_warnName = new String[16];
      private String[] m_warnID = new String[16];
      private String[] m_warnStatus = new String[16];
       
      private String m_shortcut = "default";
      int numOfWarnings = 0;

        public Warning()
        {
            setDefaultWarning();
        }
        
        /**
         * "default" reloads the default table, which also resets every status to enabled. An
         * unrecognized shortcut is stored, but it leaves the statuses untouched.
         */
        public void setShortcut(String shortcut)
        { 
           m_shortcut = shortcut;

           if (shortcut.compareToIgnoreCase("default") == 0)
              setDefaultWarning();
           else if (shortcut.compareToIgnoreCase("enable") == 0)
              setAll("enable");
           else if (shortcut.compareToIgnoreCase("disable") == 0)
              setAll("disable");
           else if (shortcut.compareToIgnoreCase("error") == 0)
              setAll("error");
        }

        public void setAll(String status)
        {
           for (int i = 0; i < this.numOfWarnings; i++)
              m_warnStatus[i] = status;
        }

      public String getShortcut() { return m_shortcut;}
        
        /**
         * "all_warnings" (any case) sets every entry. Any other ID is matched ignoring case, and
         * an unknown ID changes nothing.
         */
        public void setStatus(String id, String status)
        {
           int i = 0;

           if (id.compareToIgnoreCase("all_warnings") == 0)
           {
              setAll(status);
              return;
           }
           
           while (i < this.numOfWarnings && (id == null || m_warnID[i].compareToIgnoreCase(id) != 0))
              i++;
           
           if (i < this.numOfWarnings)
              m_warnStatus[i] = status;
        }

        /**
         * Returns null when no entry has this ID.
         */
        public String getStatus(String id)
        {
            int i = 0;
            while (i < this.numOfWarnings && m_warnID[i].compareToIgnoreCase(id) != 0 )
                i++;
            if  (i < this.numOfWarnings)
                return m_warnStatus[i];
            return null;
        }
                
        public String getName(String id)
        {
            int i = 0;
            while (i < this.numOfWarnings && m_warnID[i].compareToIgnoreCase(id)!=0 )
                i++;
            if (i < this.numOfWarnings)
                return m_warnName[i];
            return null;
        }
        
        public int size() {return this.numOfWarnings;}
        protected String getWarningID(int i) { return m_warnID[i]; }
        
        /**
         * i starts at -1 and is pre-incremented, so the five entries fill slots 0 to 4 and
         * numOfWarnings becomes 5. Any earlier values in those slots are overwritten.
         */
        public void setDefaultWarning()
        {
            int i = -1;
            
            m_warnID[++i] = "specified_file_mismatch";
            m_warnStatus[i] = Warning.ENABLED;
            m_warnName[i] = Utils.sRes.getString("Flags.warn.specified_file_mismatch");

            m_warnID[++i] = "repeated_file";
            m_warnStatus[i] = Warning.ENABLED;
            m_warnName[i] = Utils.sRes.getString("Flags.warn.repeated_file");

            m_warnID[++i] = "switch_ignored";
            m_warnStatus[i] = Warning.ENABLED;
            m_warnName[i] = Utils.sRes.getString("Flags.warn.switch_ignored");
            
            m_warnID[++i] = "missing_lib_sentinel";
            m_warnStatus[i] = Warning.ENABLED;
            m_warnName[i] = Utils.sRes.getString("Flags.warn.missing_lib_sentinel");
            
            m_warnID[++i] = "demo_license";
            m_warnStatus[i] = Warning.ENABLED;
            m_warnName[i] = Utils.sRes.getString("Flags.warn.demo_license");

            numOfWarnings = i+1;

        }

        /**
         * Writes one warn element per entry, in table order, with the ID as its name attribute and
         * the status as its text.
         */
        private Node getXMLNode()
        {
            Element node = m_docXML.createElement("warning");
            node.setAttribute("shortcut", getShortcut());
            
            for (int i = 0; i < this.numOfWarnings; i++)
            {
               Element warn = m_docXML.createElement("warn");
               warn.setAttribute("name", m_warnID[i]);
               warn.appendChild(m_docXML.createTextNode(m_warnStatus[i]));
               node.appendChild(warn);
            }
            return node;
      }
    }
    
   public String getWrapperType()
   {
      return m_wrapper.getType();
   }

    public Wrapper getWrapper()
    {
        return m_wrapper;
    }
    
    public String get_outputName() {return m_outputName;}
    public void set_outputName(String outputName) {m_outputName = outputName;}
 
    /**
     * The output name must be non-null. For java or dotnet, a dotted name keeps only its last
     * segment: "pkg.sub.Foo" becomes "Foo". For other types, a trailing "." plus the target
     * extension is removed, so "app.exe" with target "exe" becomes "app". A dot at position 0, or
     * an empty name or target, leaves the name unchanged.
     */
    public String get_outputFileNamePrefix() {
        String outputName = get_outputName();
        String target = Utils.getTargetExt(getWrapperType());
        
        if (target.length() != 0 && (get_outputName().length() != 0)) {
            if (get_outputName().lastIndexOf('.') > 0) {            
                if ((getWrapperType().compareToIgnoreCase("java") == 0) || (getWrapperType().compareToIgnoreCase("dotnet") == 0))
                {
                    outputName = get_outputName().substring(get_outputName().lastIndexOf('.')+ 1);
                }
                else if (get_outputName().endsWith("." + target)) {
                    outputName = get_outputName().substring(0, get_outputName().lastIndexOf('.'));          
                }
            }
        }
        
        return outputName;
    } 
        
    public String get_linkTo() {return m_linkTo;}
    public void set_linkTo(String linkTo) {m_linkTo = linkTo;}

    public boolean get_VBWrapper() {return m_VBWrapper;}
    public void set_VBWrapper(boolean vbw) {m_VBWrapper = vbw;}

    public boolean get_generateCodeOnly() {return m_generateCodeOnly;}
    public void set_generateCodeOnly(boolean onlyCode) {m_generateCodeOnly = onlyCode;}

    public boolean get_verbose() {return m_verbose;}
    public void set_verbose(boolean verbose){ m_verbose = verbose;}

    /**
     * Until set explicitly, the value is derived on each call: false when the wrapper has a
     * non-empty type, true otherwise. The result is stored into m_externalCtf, which getXMLNode
     * reads.
     */
    public boolean get_externalCTF() {
            if(!externalCtfSet) {
                    if((m_wrapper != null) && (m_wrapper.getType() != null) && (m_wrapper.getType().length() > 0)) {
                            m_externalCtf = false;
                    } else
                            m_externalCtf = true;
            }
            return m_externalCtf;                     
    }
    
    /**
     * Marks the value as explicit, so the getter stops deriving it; Wrapper.setType can still
     * clear it.
     */
    public void set_externalCTF(boolean externalCTF) {
            m_externalCtf = externalCTF;
            externalCtfSet = true;
    }
    
    public String get_optsFilePath() {return m_optsFilePath;}
    public void set_optsFilePath(String optsFilePath){ m_optsFilePath = optsFilePath;}

    public TbxOnPath get_TbxOnPath() {return m_tbxOnPath;}    
    public TextVector get_CInclDirs() {return m_CInclDirs;}
    public Vector<String> get_otherMbuildFlags() {return m_otherMbuildFlags;}
    
    /**
     * Each setter copies the given vector into a new collection rather than keeping the caller's.
     */
    public void set_CInclDirs(Vector<String> CInclDirs) { m_CInclDirs = new TextVector(CInclDirs); }
    public void set_CLibDirs(Vector<String> CLibDirs) { m_CLibDirs = new TextVector(CLibDirs); }
    public void set_CLibs(Vector<String> CLibs) { m_CLibs = new TextVector(CLibs); }
    public void set_CDefs(Vector<String> CDefs) { m_CDefs = new TextVector(CDefs); }
    public void set_CUndefs(Vector<String> CUndefs) { m_CUndefs = new TextVector(CUndefs); }    
    public void set_otherMbuildFlags(Vector<String> otherMbuildFlags) { m_otherMbuildFlags = new Vector<String>(otherMbuildFlags);}
    
    /**
     * Each add_ method skips a value already in its list, so repeated adds leave one copy.
     */
    public void add_CInclDirs(String inclDirs) { 
        if(!m_CInclDirs.contains(inclDirs))
            m_CInclDirs.add(inclDirs); 
    }
    
    public TextVector get_CLibDirs() {return m_CLibDirs;}
    public void add_CLibDirs(String libDirs) { 
        if(!m_CLibDirs.contains(libDirs))
            m_CLibDirs.add(libDirs); 
    }
    
    public TextVector get_CLibs() {return m_CLibs;}
    public void add_CLibs(String cLibs) { 
        if(!m_CLibs.contains(cLibs))
            m_CLibs.add(cLibs); 
    }
    
    public TextVector get_CDefs() {return m_CDefs;}
    public void add_CDefs(String cDefs) { 
        if(!m_CDefs.contains(cDefs))
            m_CDefs.add(cDefs); 
    }
    
    public TextVector get_CUnDefs() {return m_CUndefs;}
    public void add_CUndefs(String cUndefs) { 
        if(!m_CUndefs.contains(cUndefs))
            m_CUndefs.add(cUndefs); 
    }
    
    public void add_otherMbuildFlags(String flag) { 
        if(!m_otherMbuildFlags.contains(flag))
            m_otherMbuildFlags.add(flag); 
    }

    public Warning get_warnings() {return m_Warning;}    
    /**
     * Warnings are looked up by their ID, even though the parameter is called warnName.
     */
    public String get_WarningStatus(String warnName) {return m_Warning.getStatus(warnName);}    
    public void set_WarningStatus(String warnName, String status) {m_Warning.setStatus(warnName, status);}
    public String get_WarningName(String warnName) {return m_Warning.getName(warnName);}
      
    public boolean get_debug() {return m_debug;}
    public void set_debug(boolean debug){ m_debug = debug;}

    public String get_licenseFilePath() {return m_licenseFilePath;}
    public void set_licenseFilePath(String licenseFilePath){ m_licenseFilePath = licenseFilePath;}
    
    public String get_intermediateDir() {return m_intermediateDir;}
    public void set_intermediateDir(String intermidiateDir){ m_intermediateDir = intermidiateDir;}
    
    public String get_outputDir() {return m_outputDir;}
    public void set_outputDir(String outputDir){ m_outputDir = outputDir;}
    
    /**
     * Set by getXMLNode(Document) and read by every inner serializer, so those must run only
     * during that call.
     */
    private Document m_docXML;
    /**
     * Throws when the wrapper type is null or empty. The children are added in this order: output
     * (main or WinMain only), wrapper, intermediate and output directories, link, runtime options,
     * the optional VB flag, the boolean flags, the options file, the optional license, toolboxes,
     * mbuild flags and finally warnings.
     */
    public Node getXMLNode(Document doc) throws DeploymentProjectManagerException
   {
      m_docXML = doc;
      Element root = m_docXML.createElement("MCCProperties");

      if (getWrapperType() == null || getWrapperType().length() == 0)
               throw new DeploymentProjectManagerException(Utils.sRes.getString("Flags.noWrapperSpecified"));

      // "main" is matched case-sensitively, but "WinMain" ignoring case.
      if ((getWrapperType().compareTo("main") == 0) || (getWrapperType().compareToIgnoreCase("WinMain") == 0))
      {
         Element output = m_docXML.createElement("output");
         output.appendChild(m_docXML.createTextNode(m_outputName));
         root.appendChild(output);
      }

      root.appendChild(m_wrapper.getXMLNode());

      
      Element intermidDir = m_docXML.createElement("intermediate_dir");
      // Both directory paths are passed through the project's macro map before they are written.
      String menu = ProjectMgr.getInstance().getProject().getMacroMap().macroize(m_intermediateDir);
      intermidDir.appendChild( m_docXML.createTextNode( menu ) );
      root.appendChild( intermidDir );

      Element outputDir = m_docXML.createElement("output_dir");
      String xml = ProjectMgr.getInstance().getProject().getMacroMap().macroize(m_outputDir);
      outputDir.appendChild( m_docXML.createTextNode( xml ) );
      root.appendChild( outputDir );
      
      Element linkTo = m_docXML.createElement("link");      
      linkTo.appendChild(m_docXML.createTextNode(m_linkTo));
      root.appendChild(linkTo);
      root.appendChild(m_mcrOpts.getXMLNode());      
      if (getWrapperType().compareTo("excel")==0)
      {
         Element vbWrapper = m_docXML.createElement("create_vb_wrapper");
         vbWrapper.appendChild(m_docXML.createTextNode(new Boolean(m_VBWrapper).toString()));
         root.appendChild(vbWrapper);    
      }
      Element generateCodeOnly = m_docXML.createElement("generate_code_only");
      generateCodeOnly.appendChild(m_docXML.createTextNode(new Boolean(m_generateCodeOnly).toString()));
      root.appendChild(generateCodeOnly);
                  
      Element verbose = m_docXML.createElement("verbose");
      verbose.appendChild(m_docXML.createTextNode(new Boolean(m_verbose).toString()));
      root.appendChild(verbose);
      
      // Reads the field rather than get_externalCTF, so no default is derived here.
      Element externalCTF = m_docXML.createElement("create_CTF");
      externalCTF.appendChild(m_docXML.createTextNode(new Boolean(m_externalCtf).toString()));
      root.appendChild(externalCTF);

      Element optsFile = m_docXML.createElement("options_file");
      optsFile.appendChild(m_docXML.createTextNode(m_optsFilePath));
      root.appendChild(optsFile);
      
      Element debug = m_docXML.createElement("debug");
      debug.appendChild(m_docXML.createTextNode(new Boolean(m_debug).toString()));
      root.appendChild(debug);
      
      if(m_licenseFilePath != null && m_licenseFilePath.compareTo("")!=0) {
      	Element licenseFile = m_docXML.createElement("license_file");
      	licenseFile.appendChild(m_docXML.createTextNode(m_licenseFilePath));
      	root.appendChild(licenseFile);
      }

      Element tbxsOnPath = m_docXML.createElement("toolboxes_on_path");
      tbxsOnPath.setAttribute("shortcut", m_tbxOnPath.getShortcut());
      // The shortcut attribute is always written, but the toolbox children only when the shortcut
      // is "custom" (any case).
      if (m_tbxOnPath.getShortcut().compareToIgnoreCase("custom") == 0)
      {         
         String[] list = m_tbxOnPath.getToolboxesOnPathList();
         for(int i = 0; i < list.length; i++)
         {
            Element tbx = m_docXML.createElement("toolbox");
            tbx.appendChild(m_docXML.createTextNode(list[i]));
            tbxsOnPath.appendChild(tbx);
         }
      }
      root.appendChild(tbxsOnPath);
      
      // The verbatim flags come first, followed by the C lists with their prefixes; for example,
      // include directory "inc" becomes the flag "-Iinc".
      if(m_otherMbuildFlags.size()>0) {
		      for(int i = 0; i < m_otherMbuildFlags.size(); i++) {
		      	Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
		      	otherMbuildFlag.appendChild(m_docXML.createTextNode(m_otherMbuildFlags.elementAt(i).toString()));
		      	root.appendChild(otherMbuildFlag);
		
		      }
      }

      if(m_CInclDirs.size()>0) {
      	for(int i = 0; i < m_CInclDirs.size(); i++) {
      		Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
      		otherMbuildFlag.appendChild(m_docXML.createTextNode("-I"+m_CInclDirs.elementAt(i).toString()));
      		root.appendChild(otherMbuildFlag);
      	}
      }
      if(m_CLibDirs.size()>0) {
      	for(int i = 0; i < m_CLibDirs.size(); i++) {
      		Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
      		otherMbuildFlag.appendChild(m_docXML.createTextNode("-L"+m_CLibDirs.elementAt(i).toString()));
      		root.appendChild(otherMbuildFlag);
      	}
      }
      if(m_CLibs.size()>0) {
      	for(int i = 0; i < m_CLibs.size(); i++) {
      		Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
      		otherMbuildFlag.appendChild(m_docXML.createTextNode("-l"+m_CLibs.elementAt(i).toString()));
      		root.appendChild(otherMbuildFlag);
      	}
      }
      if(m_CDefs.size()>0) {
      	for(int i = 0; i < m_CDefs.size(); i++) {
      		Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
      		otherMbuildFlag.appendChild(m_docXML.createTextNode("-D"+m_CDefs.elementAt(i).toString()));
      		root.appendChild(otherMbuildFlag);
      	}
      }
      if(m_CUndefs.size()>0) {
      	for(int i = 0; i < m_CUndefs.size(); i++) {
      		Element otherMbuildFlag = m_docXML.createElement("mbuild_flag");
      		otherMbuildFlag.appendChild(m_docXML.createTextNode("-U"+m_CUndefs.elementAt(i).toString()));
      		root.appendChild(otherMbuildFlag);
      	}
      }
      
      root.appendChild(m_Warning.getXMLNode());

      return root;
  }
    

}
