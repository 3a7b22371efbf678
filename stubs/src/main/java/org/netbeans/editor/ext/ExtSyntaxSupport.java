// Stand-in for the old NetBeans editor library: syntax services of the extended kits.
package org.netbeans.editor.ext;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SyntaxSupport;

public class ExtSyntaxSupport extends SyntaxSupport {
    public ExtSyntaxSupport(BaseDocument doc) {
        super(doc);
    }
}
