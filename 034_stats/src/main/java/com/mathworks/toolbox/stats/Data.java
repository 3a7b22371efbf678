package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;

/**
 * A single shared frame hosting a DataPanel.
 */
public class Data extends DFFrame
{
    private DistributionFitting df;

    private static Data sData = null; // the single shared Data frame

/**

* Makes the Data frame visible or brings it to the foreground if it is
* already visible.
*/

    public static void showData()
    {
        // Created lazily; later calls reuse and raise the same frame.
        if (sData == null)
            sData = new Data();
	sData.show();
       	sData.toFront();
    }

    public static Data getData()
    {
        return sData;
    }

/**

* Constructs the Data frame.
*/

    private Data()
    {
	DataPanel ivjDataPanel1 = new DataPanel();
        df = DistributionFitting.getDistributionFitting();
        setTitle(df.getString("title.data"));
        setName("Data");
        getContentPane().add(ivjDataPanel1, BorderLayout.CENTER);
    	pack();
        center();
    }

/**

* Disposes of the frame and forgets the shared instance.
*/

    public void dispose()
    {
        // Clearing the shared instance makes the next showData build a new frame rather than
        // reshowing a disposed one.
        super.dispose();
        sData = null;
    }

}
