/*
 * Reads a version file into one current product version and two lists paired by position, then
 * translates between product and boot code versions. Both constructors parse the whole file before
 * returning, so every lookup sees the final lists.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class BootVerParser
{
	private String curr_version;
	/**
	 * Entry i here pairs with entry i of boot_versions, and the pairing rests only on line order
	 * within sections 2 and 3.
	 */
	private Vector prod_versions=new Vector();
	private Vector boot_versions=new Vector();


	public BootVerParser(File f) throws FileNotFoundException, IOException
	{
		BufferedReader b=new BufferedReader(new FileReader(f));
		parseFile(b);
		b.close();

	}

	public BootVerParser(String filename) throws FileNotFoundException, IOException
	{
		BufferedReader b=new BufferedReader(new FileReader(filename));
		parseFile(b);
		b.close();
	}

	public String toString()
	{
		return "Current version="+curr_version+" "+prod_versions+" "+boot_versions;
	}

	public String getCurrentProductVersion()
	{
		return curr_version;
	}

	/**
	 * This is a linear search where the first match wins. For example, products ["1.0","1.2"] and
	 * boots ["0.0","1.0"] give index 1 for "1.2", which returns "1.0". An unknown version throws
	 * IOException.
	 */
	public String prod2boot(String prod) throws IOException
	{
		boolean found=false;
		int index=0;
	
		// First find the matching part
		for(index=0;index<prod_versions.size();index++)
		{
			if (((String)prod_versions.elementAt(index)).equals(prod))
			{
				found=true;
				break;
			}
		}

		if (found==false)
		{
			throw new IOException("Product version not in list of known versions: "+prod);
		}
		else
		{
			return (String)boot_versions.elementAt(index);
		}
	}

	/**
	 * This is the mirror of prod2boot, searching boot_versions and returning the product entry at
	 * the same index.
	 */
	public String boot2prod(String dev) throws IOException
	{
		boolean found=false;
		int index=0;
	
		// First find the matching part
		for(index=0;index<boot_versions.size();index++)
		{
			if (((String)boot_versions.elementAt(index)).equals(dev))
			{
				found=true;
				break;
			}
		}

		if (found==false)
		{
			throw new IOException("Bootcode version not in list of known versions: "+dev);
		}
		else
		{
			return (String)prod_versions.elementAt(index);
		}
	}

	/**
	 * Reads the file section by section: section 1 holds the current version,
	 * section 2 the product versions and section 3 the boot code versions.
	 */
	private void parseFile(BufferedReader f) throws IOException
	{
		// The section stays zero until the first "# Section" header, so any lines above it are
		// dropped. Sections after the third are dropped too.
		int sectionid=0;

		for(;;)
		{
			String buf=f.readLine();
			if (buf==null) break;

			// This test runs before the '#' comment check, so headers advance the section instead
			// of being skipped. Empty lines are ignored.
			if (buf.startsWith("# Section"))
				sectionid++;
			else if (buf.length()>0 && buf.charAt(0) != '#')
			{
				switch(sectionid)
				{
				case 1:
					// A later line in section 1 overwrites an earlier one.
					curr_version=buf;
					break;
				case 2:
					prod_versions.addElement(buf);
					break;
				case 3:
					boot_versions.addElement(buf);
					break;
				default:
					break;
				}
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			BootVerParser parser=new BootVerParser("d:/Aetargets/matlab/toolbox/rtw/targets/mpc555dk/mpc555dk/mpc555bootver.txt");
			System.out.println(parser);
			System.out.println(parser.boot2prod("0.0"));
			System.out.println(parser.boot2prod("1.0"));
			System.out.println(parser.prod2boot("1.2 (r14 beta 2)"));

		}
		catch(FileNotFoundException fnfe)
		{
			System.err.println(fnfe.getMessage());
		}
		catch (IOException ioe)
		{
			System.err.println(ioe.getMessage());
		}
	}
}
