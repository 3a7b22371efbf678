/*
 * Decides whether the left and right opaque nodes of a difference point at byte-identical parts of
 * their documents. For each side, it reads the relationshipId value from the node's custom XML
 * properties and looks up that ID in the side's relationship map. It then drops the first path
 * segment and wraps the resulting zip entry of the document file as a ZipEntrySource.
 * BinaryComparison then compares the two sources. The work runs as a ListenableFutureTask executed
 * synchronously in the constructor, so the future returned by isIdentical has already completed.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;

public class MLXOpaqueNodeComparison {

    private final ListenableFuture<Boolean> identical;

    public MLXOpaqueNodeComparison(final TwoSourceDifference<LightweightNode> opaqueNodeDifference,
                                   final File leftDocument, final File rightDocument,
                                   final HashMap<String, String> leftDocumentRelationshipMap,
                                   final HashMap<String, String> rightDocumentRelationshipMap) {
        final LightweightNode leftNode = opaqueNodeDifference.getSnippet(Side.LEFT);
        final LightweightNode rightNode = opaqueNodeDifference.getSnippet(Side.RIGHT);

        final ListenableFutureTask<Boolean> identicalComparison = ListenableFutureTask.create(new Callable<Boolean>() {

            public Boolean call() throws Exception {
                // Two absent snippets count as identical, and the XOR check below catches the case
                // where exactly one is absent.
                if (leftNode == null && rightNode == null) {
                    return true;
                }
                if (leftNode == null ^ rightNode == null) {
                    return false;
                }
                final ZipEntrySource leftOpaqueNodeSource =
                        createOpaqueNodeSource(leftNode, leftDocumentRelationshipMap, leftDocument);

                final ZipEntrySource rightOpaqueNodeSource =
                        createOpaqueNodeSource(rightNode, rightDocumentRelationshipMap, rightDocument);

                // Nodes without a relationshipId attribute yield a null source. If both lack one
                // they are treated as identical, and if only one lacks one they differ.
                if (leftOpaqueNodeSource == null && rightOpaqueNodeSource == null) {
                    return true;
                }
                if (leftOpaqueNodeSource == null ^ rightOpaqueNodeSource == null) {
                    return false;
                }
                return BinaryComparison.compare(leftOpaqueNodeSource, rightOpaqueNodeSource);
            }
        });
        // run() executes the comparison on the constructor's thread. An exception thrown by call()
        // is stored in the future rather than thrown from the constructor.
        identicalComparison.run();
        this.identical = identicalComparison;
    }

    private ZipEntrySource createOpaqueNodeSource(final LightweightNode opaqueNode,
                                                  final HashMap<String, String> relationshipMap,
                                                  final File document) {
        String relationshipId = null;
        // The first w:attr whose w:name is "relationshipId" wins, because the loop breaks there.
        // Other child tags are skipped.
        LightweightNode customXMLAttributesNode = opaqueNode.getChild("w:customXmlPr");
        for (LightweightNode customXmlAttribute : (List<LightweightNode>) (List) customXMLAttributesNode.getChildren()) {
            if (customXmlAttribute.getTagName().equals("w:attr")) {
                String customXmlAttributeName = MLXComparisonUtils.getAttributeValue(customXmlAttribute, "w:name");
                if (customXmlAttributeName.equals("relationshipId")) {
                    relationshipId = MLXComparisonUtils.getAttributeValue(customXmlAttribute, "w:val");
                    break;
                }
            }
        }
        if (relationshipId == null) {
            return null;
        }
        // drop the leading path segment to get the entry name inside the zip
        final String relPath = getPathFromRoot(relationshipMap.get(relationshipId));
        final ZipEntry zipEntry = new ZipEntry(relPath);
        // The source is labelled with the document's file name and reads the named entry from that
        // file.
        return new ZipEntrySource(document, document.getName(), zipEntry);
    }

    private String getPathFromRoot(String relPath) {
        // For example, "a/b/c.bin" becomes "b/c.bin". A path with no slash gives indexOf -1, plus
        // one is 0, and the whole string is returned.
        return relPath.substring(relPath.indexOf("/") + 1);
    }

    /**
     * The returned future is already done, so get() yields the result or the stored exception
     * without blocking.
     */
    public ListenableFuture<Boolean> isIdentical() {
        return identical;
    }
}
