/*
 * Static typed instances provide two generic helpers over Vector: building a vector from varargs,
 * and appending one vector's elements onto another in place.
 */
package com.mathworks.toolbox.nnet.utils;

import com.mathworks.toolbox.nnet.nntool.property.NNPropertyControl;

import java.util.Vector;

/**
 * Generic methods on vectors.
 */

public final class NNVectors<ElementType>
{

public static final NNVectors<NNPropertyControl> PROPERTY_CONTROL = new NNVectors<NNPropertyControl>();
public static final NNVectors<String> STRING = new NNVectors<String>();

/**
 * Return a vector of the given elements.
 */

public Vector<ElementType> create(ElementType... elements)
{
Vector<ElementType> v = new Vector<ElementType>( elements.length );
for (int i=0; i<elements.length; ++i)
{
v.addElement( elements[i] );
}
return v;
}

/**
 * Append one vector to another.
 */

public void appendTo(Vector<ElementType> dstVector,Vector<ElementType> srcVector)
{
int dstlen = dstVector.size();
int srclen = srcVector.size();
// Growing the destination first pads it with nulls, so each source element can be set at dstlen+i;
// sizes 3 and 2 give size 5, with indices 3 and 4 filled.
dstVector.setSize( dstlen + srclen );
for (int i=0; i<srclen; ++i)
{
ElementType element = srcVector.elementAt( i );
dstVector.setElementAt(element,dstlen+i);
}
}

}
