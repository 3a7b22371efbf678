package com.mathworks.mde.functionhints;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.actionbrowser.NekoHtmlSaxParser;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.util.Log;
import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Works out, from the text typed so far, which function call the cursor is inside and which
 * argument it is on, and builds the HTML hint for that call.
 */
class MFunctionCall {
	static String QUOTE = "\"";

	private String fFuncName             = null;
	private String fFirstArgClassName    = "";
	private String[] fAllClassNames      = null;
	private int fCallPosition;
	private String fMFilePath;

	/**
	 * Shared by all instances and never cleared; keyed by the function name, or by "Class.func"
	 * when the first argument's class is known.
	 */
	private static HashMap<String, String> sFunctionSignatureMap = new HashMap<String, String>();
	
	// created the object
	static MFunctionCall getInstance(String text) {

		MFunctionCall call = null;

		// Get the tokens to the use working backwards to get the most recent '('
		Tokenizer tokenizer = TokenizerFactory.getMTokenizer();
		Tokenizer.TokenInfo tokens[] = tokenizer.tokenize(text);
		int breaktoken = getFunctionBreakToken(tokens,text);

		if (breaktoken < 0) {
			return null;
		}

		// clip that around the function name
		Tokenizer.TokenInfo[] clippedTokens = subTokenArrayToEnd(tokens, breaktoken + 1);
		Tokenizer.TokenInfo[] funcNameTokens = subTokenArray(tokens, 0, breaktoken);
		int firstOpenArrayParen = getFirstOpenArrayParen(clippedTokens);

		// if there is a non-closed array bracket we ignore it cause it's not
		// a function call
		if (firstOpenArrayParen >= 0){
			clippedTokens = subTokenArray(clippedTokens, 0, firstOpenArrayParen);
		}

		// get the function arguments: look for commas (token 51) that are not inside
		// any of the bracket pairs 52/53, 54/55 or 56/57.
		ArrayList args = new ArrayList();
		if (clippedTokens != null && clippedTokens.length > 0) {
			int startpos = 0;
			for (int tp = 0; tp < clippedTokens.length; tp++) {
				Tokenizer.TokenInfo[] tempArray = subTokenArray(clippedTokens, startpos, tp+1);
				int lastid = tempArray[tempArray.length-1].getTokenID().getNumericID();
				if (lastid == 51 &&
						parenCount(tempArray, 52, 53) == 0 &&
						parenCount(tempArray, 54, 55) == 0 &&
						parenCount(tempArray, 56, 57) == 0) {
					startpos = tp + 1;
					// The end offset stops one character short, so the trailing comma is left out.
					// An argument still being typed has no comma yet and is never added, so
					// args.size() is the zero-based index of the current argument: "foo(a,b,"
					// gives [a, b] and position 2.
					args.add(text.substring(tempArray[0].getOffset(), 
							tempArray[tempArray.length-1].getOffset() + 
							tempArray[tempArray.length-1].getLength()-1));
				}
			}
		}
		
		// get the function name and method name
		String funcfname   = "";
		String lastfname = "";
		 // flag that we're looking at the period for the last
		boolean doingperiod = false;
		for (int pos = funcNameTokens.length - 1; pos >= 0; pos--) {
			int id = funcNameTokens[pos].getTokenID().getNumericID();
			if (id == 40) {
				if ((doingperiod ? lastfname : funcfname).length() > 0 &&
						funcNameTokens[pos + 1].getTokenID().getNumericID() != 40) {
					break;
				}
				String str = text.substring(funcNameTokens[pos].getOffset(), 
						funcNameTokens[pos].getOffset() + 
						funcNameTokens[pos].getLength());
				if (!doingperiod) {
					// Tokens are prepended because the walk runs right to left.
					funcfname = str + funcfname;
	        	} else {
	        		lastfname = str + lastfname;
	        	}
			} else if (id != 111 && id != 116 && id != 102) {
				// Any other token ends the name unless it is a '.'; a second '.' makes the call
				// too complex to hint.
				if (text.charAt(funcNameTokens[pos].getOffset()) == '.') {
					// Only pick off the last '.'
					if (doingperiod) {
						return null;
					} else {
						doingperiod = true;
					}    		    
				} else {
					break;
				}
			} 
		}

		boolean firstArgWasChangedToNonObj = false;
		if (doingperiod) {
			if (lastfname == null || lastfname.length() == 0) {
				return null;
			}
			if (isVariableName(lastfname)) {
				// push the var name into the argument list instead
				args.add(0, lastfname);
				// note that it was added if the var turns out to be a non-object we'll
				// ret null cause it's not time to print hints
				firstArgWasChangedToNonObj = true;
			} else {
				funcfname = lastfname + "." + funcfname;
			}
		} else {
			// make sure that the name is not a reserved word like 'while'
			// or one of: properties, methods and events.
			if (funcfname != null) {
				funcfname = funcfname.trim();				
				// is it a reserved matlab command?
				boolean iscommand = false;
				if (Matlab.isMatlabAvailable()) {
					iscommand = MatlabLanguage.isKeyword(funcfname);
				}
				if (iscommand ||
						"properties".equals(funcfname) || 
						"methods".equals(funcfname) ||
						"events".equals(funcfname)) {
					return null;
				}
			}
		}

		// if the function call is a var, we don't want to print the hints
		if (isVariableName(funcfname)) {
			return null;
		}

		// create the data structure
		call = new MFunctionCall();

		// set the variables
		call.fFuncName = funcfname.trim();
		call.fCallPosition = args.size();
		
		call.fAllClassNames = getClassNamesForMethod(call.fFuncName);
		
		// see if we need to get the first argument
		call.fFirstArgClassName = "";
		// MATLAB is only queried on the MATLAB thread; elsewhere the class name stays empty and
		// the call gets plain function hints.
		if (call.fCallPosition >= 1 && 
				args.size() > 0 && NativeMatlab.nativeIsMatlabThread()) {
			try {
				if (isVariableName((String) args.get(0))) {
					// get the classname
					boolean[] ret = (boolean[]) Matlab.mtEval("isobject(" + (String) args.get(0) + ") " +
							"|| (all(ishandle(" + (String) args.get(0) + "(:))) && ~any(ishghandle(" + (String) args.get(0) + "(:)))) && ~isjava(" + (String) args.get(0) + ");",1);
					if (ret != null && ret.length > 0 && ret[0] == true) {
						call.fFirstArgClassName = 
							(String) Matlab.mtEval("class(" + (String) args.get(0) + ");",1);
						// lets see java is there
						boolean[] isjava = (boolean[])Matlab.mtEval("isjava("+(String) args.get(0)+")",1);
						boolean[] iscom = (boolean[])Matlab.mtEval("iscom("+(String) args.get(0)+")",1);
						// if it's java we don't want to support it at all, similar with COM
						if ((isjava != null) && (isjava.length > 0) && (isjava[0] == true)) return null;
						if ((iscom != null) && (iscom.length > 0) && (iscom[0] == true)) return null;
					} else {
						// if we got a property access like 'x.y' and x is not an object
						// then lets just ignore it cause the hints are never going to match
						// the current problem at hand
						if (firstArgWasChangedToNonObj) {
							return null;
						}
					} 
				} else {
					// if we got a property access like 'x.y' and x is not an object
					// then lets just ignore it cause the hints are never going to match
					// the current problem at hand
					if (firstArgWasChangedToNonObj) {
						return null;
					}
				}
			} catch (Exception e) {
				// make no drama
			}
		}
		
		// Find the path to the m-file.
		if (call.fFirstArgClassName.length() > 0) {
			return call;
		}
		try {
			if (NativeMatlab.nativeIsMatlabThread()) {
				call.fMFilePath = (String)Matlab.mtFeval("which",new String[] {call.fFuncName},1);
				if (call.fMFilePath != null) {
					call.fMFilePath = call.fMFilePath.trim();
		    		// "which" may answer "built-in (path)"; only the path inside the parentheses
		    		// is kept.
		    		if (call.fMFilePath.matches("built-in\\s*\\(.*\\)")) {
		    			call.fMFilePath = call.fMFilePath.replaceAll("^built-in\\s*\\(","");
		    			call.fMFilePath = call.fMFilePath.replaceAll("\\)$","");
		    		}
					if (call.fMFilePath.matches(".*\\.p$")) {
						call.fMFilePath = call.fMFilePath.replaceAll("\\.p$",".m");				    
					}
					if (!call.fMFilePath.matches(".*\\.m$")) {
						call.fMFilePath += ".m";
					}

				}
			}
		} catch (Exception e) {
			return null;
		}

		return call;
	}

	// this takes the function name, class name and the position in the function call
	// and gets the argument string out of the reference page
	String createSignatureString() {
		String hintstr = "";
		Signature[] signs = parseRefPageSignatures(getSignatureString());
		// if that topic name doesn't exist, just move on
		if (fAllClassNames == null && 
				(signs == null || signs.length == 0) &&
				(fMFilePath == null || !new File(fMFilePath).exists())) { return null; }

		// Hint source 1: Signature (if any) extracted from Reference Page.
		if (signs != null && signs.length > 0) {
			for (int i=0 ; i < signs.length; i++) {
				// DO NOT add signature of call to overloaded function, to hint list.
				if (signs[i].areInputArgsEllipsis()) { continue; }
				String sig = signs[i].createHTML(fCallPosition);
				if (sig != null) {
					hintstr += "<div>" + sig + "</div>";
				}
			}
		}

		// See whether signature(s) should be extracted from MFile.
		else if ((fFirstArgClassName.length() == 0) &&
				(fMFilePath != null) &&
				 new File(fMFilePath).exists()) {
			// Hint source 2: Signature extracted from MFile.
			Signature[] mfSigs = parseMFileSignatures();
			if (mfSigs != null && mfSigs.length > 0) {
				String sig = mfSigs[0].createHTML(fCallPosition);
				if (sig != null) {
					hintstr += "<div>" + sig + "</div>";
				}
			}
		}

		// Hint source 3: Method of the first argument's class.
		else if (fFirstArgClassName.length() > 0 && fAllClassNames != null) {
			for (int i=0 ; i<fAllClassNames.length ; i++) {
				if (fFirstArgClassName.equals(fAllClassNames[i])) {
					hintstr += "<div>" + fFuncName + "(" + "<b><font color=#3775B9>" + 
					fFirstArgClassName + " object...</font></b>)" +
					"</div>";
					break;
				}
			}
		}
		
		// Hint source 4: Custom/Overloaded on any class.
		if (fCallPosition <= 0 && fAllClassNames != null) {
			for (int i=0 ; i<fAllClassNames.length ; i++) {
				hintstr += "<div>" + fFuncName + "(" + "<b><font color=#3775B9>" + fAllClassNames[i] + " object...</font></b>)" +
				"</div>";
			}
		}
		if (hintstr.length() > 0) {
	    	return "<html>" + hintstr + "</html>";
		}
		return null;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections and
	 * Object.equals callers never reach it. The file path is not compared.
	 */
	boolean equals(MFunctionCall otherCall) {
		return
			// same function name
			fFuncName.equals(otherCall.fFuncName) &&  
			// same object type
			fFirstArgClassName.equals(otherCall.fFirstArgClassName) &&
			// same argument position
			fCallPosition == otherCall.fCallPosition && 
			// same custom/overloaded functions
			Arrays.equals(fAllClassNames, otherCall.fAllClassNames);
	}
	
	// Class accessor methods
	String getFunctionName() {
		return fFuncName;
	}
	
	/**
	 * Returns a fully-qualified function name.  This is the plain function name,
	 * prefixed with the class name of the first argument ("Class.func") when
	 * that argument is an object.
	 * @return the function name
	 */
	String getFullyQualifiedFuncionName() {
		if (fFirstArgClassName.length() > 0) {
			return fFirstArgClassName + '.' + fFuncName;
		}
		return fFuncName;
	}

	// test to see if the text ends with '(' following a function name
	static boolean isValidOpeningString(String code) {
		Tokenizer tokenizer = TokenizerFactory.getMTokenizer();
		Tokenizer.TokenInfo[] tokens = tokenizer.tokenize(code);
		if (tokens == null || tokens.length < 2 ||
		   tokens[tokens.length -1].getTokenID().getNumericID() != 52) {
			return false;
		}
		
		// now we need to make sure it looks like a function name
		for (int i = tokens.length - 2; i >= 0; i--) {
			int tokenID = tokens[i].getTokenID().getNumericID();
			if (tokenID == 40) {
				String id = code.substring(tokens[i].getOffset(), 
						tokens[i].getOffset() + tokens[i].getLength());
				return !isVariableName(id);
			} else if (tokenID != 111 && 
					tokenID != 116 && tokenID != 102) {
				return false;	
			}
		}
		
		return false;
	}

	// checks to see if the varname is a variable. if so, then we
	// do not want to display it
	private static boolean isVariableName(String varname) {
		boolean ret = false;
		// Off the MATLAB thread this is always false, so no name is treated as a variable there.
		if (NativeMatlab.nativeIsMatlabThread()) {
			try {
				// quotes are doubled so the name stays inside the MATLAB string literal
				boolean[] bret = (boolean[]) Matlab.mtEval("exist('" + 
						String.valueOf(varname).replace("'", "''") + "','var')==1;",1);
				if (bret != null && bret.length > 0) {
					ret = bret[0];
				}
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}
	
	// finds the unclosed '(' that starts a function call
	private static int getFunctionBreakToken(Tokenizer.TokenInfo[] tokens, String text) {
		for (int i = tokens.length-1; i >= 1; i--) {
			
			// skip indexing into variables
			if (isTerminatedByIdentifier(tokens,i-1) &&
					isVariableName(text.substring(tokens[i-1].getOffset(), 
							tokens[i-1].getOffset() + tokens[i-1].getLength()))) {
				continue;
			}
			
			if (isTerminatedByIdentifier(tokens,i-1) && 
				(tokens[i].getTokenID().getNumericID() == 52)) {
				Tokenizer.TokenInfo[] tt = subTokenArrayToEnd(tokens,i);
				// A positive minimum means this '(' is never matched in the rest of the text.
				if (getMinUnclosedParenCount(tt, 52, 53) > 0) {
					return i;
				}
			} 
		}

		return -1;
	}

	// Finds the last opening bracket of the 54/55 or 56/57 kind that is unclosed
	private static int getFirstOpenArrayParen(Tokenizer.TokenInfo[] tokens) {
		for (int i = tokens.length-1; i >= 0; i--) {
			// if there is an open array bracket that is unclosed
			if ((tokens[i].getTokenID().getNumericID() == 54 &&
				parenCount(subTokenArrayToEnd(tokens, i+1), 54, 55) >= 0) ||
			   (tokens[i].getTokenID().getNumericID() == 56 &&
				parenCount(subTokenArrayToEnd(tokens, i+1), 56, 57) >= 0)) {
				return i;
			}
		}

		return -1;
	}
	
	private static Tokenizer.TokenInfo[] subTokenArrayToEnd(Tokenizer.TokenInfo tokens[], 
			int start) {
		Tokenizer.TokenInfo[] ret = new Tokenizer.TokenInfo[tokens.length-start];
		System.arraycopy(tokens,start, ret, 0, tokens.length-start);
		return ret;
	}

	private static Tokenizer.TokenInfo[] subTokenArray(Tokenizer.TokenInfo tokens[], 
			int start, int end) {
		Tokenizer.TokenInfo[] ret = new Tokenizer.TokenInfo[end-start];
		System.arraycopy(tokens,start, ret, 0, end-start);
		return ret;
	}

	/**
	 * Net count of opens minus closes; 0 for null or empty input.
	 */
	private static int parenCount(Tokenizer.TokenInfo[] tokens, int open, int close) {
		if (tokens == null || tokens.length == 0){
			return 0;
		}
		int leftparen = 0;
		int rightparen = 0;
		for (Tokenizer.TokenInfo token : tokens) {
			if ((token.getTokenID()).getNumericID() == open) {
				leftparen++;
			}
			if ((token.getTokenID()).getNumericID() == close) {
				rightparen++;
			}
		}

		return leftparen - rightparen;
	}
    
	/**
	 * Lowest running balance over the tokens. For "(a,g(b)" the balances are 1,1,1,1,2,2,1, so 1
	 * and still open; "(a)" reaches 0.
	 */
	private static int getMinUnclosedParenCount(Tokenizer.TokenInfo[] tokens, int open, int close) {
		if (tokens == null || tokens.length == 0){
			return 0;
		}
		int leftparen = 0;
		int rightparen = 0;
		int minCount   = Integer.MAX_VALUE;
		for (Tokenizer.TokenInfo token : tokens) {
			if ((token.getTokenID()).getNumericID() == open) {
				leftparen++;
			}
			if ((token.getTokenID()).getNumericID() == close) {
				rightparen++;
			}
			minCount   = (minCount > (leftparen - rightparen)) ? (leftparen - rightparen) : minCount;
		}

		return minCount;
	}

	// scans backwards from i, skipping tokens of type 116, and returns true if
	// an alpha numeric token is reached first
	private static boolean isTerminatedByIdentifier(Tokenizer.TokenInfo[] tokens,int i) {
		if (tokens == null) {
			return false;
		}
		// An index past the end is clamped to the last token.
		if (i > tokens.length-1) {
			i = tokens.length-1;
		}

		for (;i >= 0; i--) {
			if (tokens[i].getTokenID().getNumericID() == 40) {
				return true;
			}
			else if ( tokens[i].getTokenID().getNumericID() != 116 ) {
				return false;
			}
		}

		return false;
	}

	// returns a string array of all the class names that use this function name
	// return null if none
	private static String[] getClassNamesForMethod(final String thisFuncName) {
		// call back into matlab and get the classes that are in the overloaded
		// functions list
		try {
			if (NativeMatlab.nativeIsMatlabThread()) {
				return (String[]) Matlab.mtFeval("functionhintsfunc",new String[] {thisFuncName}, 1);
			}
			else {
				return null;
			}
		} catch (Exception e) {
			// The log call is posted to the Swing event thread rather than run on the MATLAB
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Log.log("functionhintsfunc not on the path, try rehash toolboxreset");
				}    		
			});
			return null;
		}
	}

	/**
	 * Returns the syntax parser after parsing the given reference page.
	 */
	private static NekoHtmlSaxParser getParser(String ref) {
		NekoHtmlSaxParser parser = NekoHtmlSaxParser.getSyntaxParser();
	    parser.parse(ref);
	    return parser;
	}

	
	// the following code encapsulates the extraction of signatures from the reference page
	private String getSignatureString(){
		String funcNameOrObjectDotFuncName;
	        
		if (fFirstArgClassName.length() > 0) {
			funcNameOrObjectDotFuncName = fFirstArgClassName + '.' + fFuncName;
		}
		else {
			funcNameOrObjectDotFuncName = fFuncName;
		}
		
		// reuse a previously fetched signature
		String prevSignature = sFunctionSignatureMap.get(funcNameOrObjectDotFuncName);
		if (prevSignature != null) {
			return prevSignature;
		}
		
		// get the reference page
		String ref = null;
		try {
			ref = HelpInfo.getReferencePageUrl(funcNameOrObjectDotFuncName);
		}
		catch (Exception e) {
		    ref = null;
		}

		if (ref == null) return null;
	    
	    // get a parser
	    NekoHtmlSaxParser parser = getParser(ref);
	    if (parser == null) return null;
	    
	    // Synopsis, if one is present
	    String syntax = parser.getSyntax();
	    
	    // add to the cache so it doesnt happen again 
	    sFunctionSignatureMap.put(funcNameOrObjectDotFuncName, syntax);
	    
	    return syntax;
	}
	
	
	private Signature[] parseRefPageSignatures(String signatures){

		if(signatures == null){
			return null;
		}
		
		signatures = signatures.replaceAll("(\n)"," ");
		
		Vector synopsis = new Vector();
		
		// this handles the case where the function is called like "Actor.Surf".  Surf is the 
		// function, Actor is the class that gets passed in.  Here we are converting Actor.Surf
		// to "Surf(h,".
		String modSig = signatures.replaceAll("\\b[a-zA-Z\\_]+\\." + fFuncName + "\\s*\\(",fFuncName + "(h,");
		
		// Splits on "[a,b] = func", "x = func" and bare "func", so each piece starts just after
		// one mention of the name.
		String[] sigarray = modSig.split("\\[\\b.*?\\b\\]\\s*?=\\s*?\\b" + fFuncName + "\\b|" + 
				"[a-zA-Z0-9\\_]+?\\s*?=\\s*?\\b" + fFuncName + "\\b|" + 
				"\\b" + fFuncName + "\\b");
		for (String tok : sigarray) {
			int openIdx = tok.indexOf("(");
			int closeIdx = tok.lastIndexOf(")");
			
			if (openIdx >= 0 && closeIdx >= 0 && closeIdx > openIdx) {
				String item = tok.substring(openIdx,closeIdx+1);
				// Pieces still holding '=' and repeats are dropped.
				if (item.indexOf("=") < 0 && !synopsis.contains(item)){
					synopsis.add(item);
				}
			}
			else if (openIdx < 0 && closeIdx < 0) {
				// This is the case in which the syntax was not listed as
				// "functionName([input stuff])" but rather
				// "functionName inputStuff"
				String item = tok.trim();
				if (item.length() != 0) {
					// Command syntax becomes a call: "a b ..." turns into "('a','b','...')" and
					// then "('a','b',...)".
					item = "('" + item.replaceAll(" ++","','") + "')";
					item = item.replaceAll("'\\.\\.\\.'","...");
					if (!synopsis.contains(item)) {
						synopsis.add(item);
					}
				}
			}
		}
		
		Vector signs = new Vector();
		for (int i=0 ; i<synopsis.size(); i++){
			// A known class name selects the method form of Signature.
			if (fFirstArgClassName.length() > 0) {
				try {
					signs.add(new Signature(fFirstArgClassName, fFuncName, (String)synopsis.elementAt(i)));
				}
				catch (Signature.SignatureParseException e) {
					continue;
				}
			}
			else{
				try{
					signs.add(new Signature(fFuncName,(String)synopsis.elementAt(i)));
				}catch(Signature.SignatureParseException e){continue;}			
			}
		}
		return (Signature[])signs.toArray(new Signature[] {});
	}
	
	private Signature[] parseMFileSignatures() {
		if ((fMFilePath == null) || (fMFilePath.length() == 0)) {
			return null;
		}
		try {
			File f = new File(fMFilePath);
        	MTree fileTree = MTree.parse(f);

        	String signatureString = getFunctionSignature(fileTree,fFuncName);
        	if (signatureString == null) {
        		return null;
        	}
        	Signature[] ret = new Signature[1];
        	try{
        		// varargin is shown as "..." so it reads like the reference page form.
        		ret[0] = new Signature(fFuncName,signatureString.replaceAll("varargin","..."));
        		return ret;
        	}catch(Signature.SignatureParseException e){return null;}
    	} catch (IOException e) {
    		return null;
    	}
	}
	
	// Builds "name(arg1,arg2,...)" from the argument list of the matching function in the file.
	private static String getFunctionSignature(MTree tree, String methodName) {
		List<String> ret = null;
		// Dotted name: look up the part after the last '.'.
		if (methodName != null && methodName.matches(".+\\..+")) {
			String shortName = methodName.replaceAll(".*\\.","");
			FunctionVisitor fv = new FunctionVisitor(shortName);
            MTreeUtils.visit(tree, fv);
        	MTree.Node n = fv.getFirstNode();
        	if (n == null) return null;
        	// The first input argument node, followed through getNext for the rest.
        	MTree.Node m = n.getLeft().getRight().getRight();
        	if (m == null) return null;
        	ret = new ArrayList<String>();
        	ret.add(m.getText());
        	while (m.getNext() != null) {
        		m = m.getNext();
        		ret.add(m.getText());
        	}
		}
		// Subfunction or Regular function.
		else {
			if (methodName == null) { return null; }
			String topNodeName = MDocumentUtils.getFirstFunctionName(tree);
			if (topNodeName == null) { return null; }
			// In a file with a class only the first function is accepted; any other name there is
			// treated as a method and gets no signature.
			if (methodName.equals(topNodeName) ||
					MDocumentUtils.getFirstClassName(tree) == null) {
				ret = MDocumentUtils.getFirstFunctionArgumentList(tree);
			}
			else {
				// Must be a method.
				return null;
			}
		}
		if (ret == null || ret.size() == 0) return null;
		String fullcall = methodName + "(" + ret.get(0);
		for (int i = 1 ; i < ret.size() ; i++) {
			fullcall += "," + ret.get(i);
		}
		fullcall += ")";


		return fullcall;
	}
	
	            	
	/**
	 * Remembers the first FUNCTION node whose name matches; later matches are ignored.
	 */
	private static class FunctionVisitor implements Visitor<MTree.Node> {

		private MTree.Node fFirstNode;
        private String fMethodName;

        private FunctionVisitor(String methodName) {
        	fMethodName=methodName;
        }

        public void visit(MTree.Node n) {
        	if (fFirstNode == null &&
        		n.getType() == MTree.NodeType.FUNCTION) {
	        	MTree.Node l = n.getLeft().getRight().getLeft();
	        	if (fMethodName.equals(l.getText())) {
	        		fFirstNode = n;
	        	}
        	}
        }

        private MTree.Node getFirstNode() {
        	return fFirstNode;
        }
	}
}
