/*
 * Loads a named text resource from the toolbox's nnresource/text folder as one String. It returns
 * null if the file is absent or anything is thrown, and prints the throwable.
 */
package com.mathworks.toolbox.nnet.utils;

import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.io.File;
import java.io.FileInputStream;

public class nnFiles
{
public static String readTextFile(String fileName)
{
File file = new File( NNMatlabInfo.getToolboxPath() + "//nnresource//text//" + fileName + ".txt" );
if (! file.exists()) return null;

try
{
int fileLength = (int)file.length();
byte buffer[] = new byte[fileLength];

FileInputStream stream = new FileInputStream( file );
try
{
// A single read may return fewer bytes than asked for, so reading repeats until offset reaches the
// file length.
for (int offset=0; offset<fileLength; )
{
int remaining = fileLength - offset;
int read = stream.read(buffer,offset,remaining);
offset += read;
}
}
finally
{
stream.close();
}

return new String(buffer);
}

catch(Throwable t)
{
System.out.println(t);
return null;
}

}

}
