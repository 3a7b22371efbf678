package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.SnippetTreeModel;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.util.IncludeFilter;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.util.Side;
import com.mathworks.services.mlx.OpcRelationship;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonDifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoRedoStack;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCComparisonAssembly;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.opc.TwoOPCDifferenceGenerator;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;

/**
 * Object representing two-way difference between two MLX files.
 */
public class MLXComparison implements XMLComparison {

    private final File leftFile;
    private final File rightFile;

    private final MLXComparisonSource leftSource;
    private final MLXComparisonSource rightSource;

    private final Collection<PartComparison> partComparisons;
    private final OPCComparisonAssembly comparisonBuilder;

    private final Collection<XMLComparisonEventListener> comparisonEventListeners;

    private final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler;

    private final ComparisonServiceSet comparisonServiceSet;

    private final Undoable undoable;

    private final Collection<Disposable> disposables;

    private final XMLComparisonFilterState filterState;

    /**
     * Each map holds relationship id to target for one side and is filled once in the constructor.
     * If an id occurs twice, the later relationship replaces the earlier.
     */
    private final HashMap<String, String> leftDocumentRelationshipMap = new HashMap<>();
    private final HashMap<String, String> rightDocumentRelationshipMap = new HashMap<>();

    /* Result future */
    private final ListenableFutureTask<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> resultFuture;

    /* Sub comparisons (for node differences) */
    private final Map<TwoSourceDifference<LightweightNode>, Comparison<?>> subComparisons =
            new ConcurrentHashMap<>();

    /**
     * The result object hands these maps out directly, so readers see entries as they are added. A
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison> opaqueNodeSubComparisons =
            new ConcurrentHashMap<>();

    private final Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison> textBasedMultilineNodeSubComparisons =
            new ConcurrentHashMap<>();

    /* Sub comparisons (for code snippet differences) */
    private final Map<TwoSourceDifference<TextSnippet>, Comparison<?>> codeSubComparisons =
            new ConcurrentHashMap<>();


    /* State */
    private volatile XMLComparisonStatus status;
    /**
     * These fields are volatile because the result getters may run on a thread other than the one
     * that assigns them during compareAndWait.
     */
    private volatile DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences;
    private volatile HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> graphModel;
    private volatile DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> codeDifferences;

    /*
     * Constructs a new instance using the given left source ({@code leftSource}), right source
     * ({@code rightSource}), parameters ({@code parameterSet}) for the comparison and all sub
     * comparisons, customization handler ({@code customizationHandler}), the filters
     * for this comparison ({@code filterState}) and the document relationships of both sides.
     */
    public MLXComparison(MLXComparisonSource leftSource, 
            MLXComparisonSource rightSource,
            Collection<PartComparison> initialPartComparisons,
            File tempDir,
            ComparisonParameterSet parameterSet,
            XMLComparisonFilterState filterState, 
            CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler, 
            Collection<OpcRelationship> leftRelationships,
            Collection<OpcRelationship> rightRelationships) {

        Validate.notNull(leftSource);
        Validate.notNull(rightSource);
        Validate.notNull(initialPartComparisons);

        this.leftSource = leftSource;
        this.rightSource = rightSource;
        // parameterSet, leftRelationships and rightRelationships are not checked by Validate. A
        // null one fails here or in the loops below with a NullPointerException.
        this.comparisonServiceSet = parameterSet.getValue(CParameterServiceSet.getInstance());
        this.leftFile = leftSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        this.rightFile = rightSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        for (OpcRelationship leftRelationship : leftRelationships) {
        	leftDocumentRelationshipMap.put(leftRelationship.getRelationshipId(), leftRelationship.getTarget());
        }
        for (OpcRelationship rightRelationship : rightRelationships) {
        	rightDocumentRelationshipMap.put(rightRelationship.getRelationshipId(), rightRelationship.getTarget());
        }
        // Listeners are iterated over a snapshot, so a listener may add or remove listeners during
        // a callback without a ConcurrentModificationException.
        this.comparisonEventListeners = new CopyOnWriteArrayList<>();
        this.status = XMLComparisonStatus.READY;
        this.undoable = new UndoRedoStack();
        this.customizationHandler = customizationHandler;
        // The caller's collection is copied, so later changes to it do not affect this comparison.
        this.partComparisons = new CopyOnWriteArrayList<>(initialPartComparisons);

        // The temp directory must be stored in the parameter set before the builder is created, so
        // the builder and every sub-comparison made from this set see it. This changes the
        // caller's parameter set.
        parameterSet.setValue(ComparisonParameterParentTempDir.getInstance(),
                tempDir);

        this.comparisonBuilder = new MLXComparisonBuilder(this.customizationHandler,
                partComparisons,
                parameterSet,
                this.leftSource,
                this.rightSource,
                comparisonServiceSet);

        this.filterState = filterState;

        this.resultFuture = createResultFuture();

        // The part comparisons and the builder are disposed together in dispose(). The list is
        // cleared afterwards, so a second dispose() call disposes nothing again.
        this.disposables = new CopyOnWriteArrayList<>();
        this.disposables.addAll(partComparisons);
        this.disposables.add(comparisonBuilder);
    }

    /**
     * Creates an instance of a {@link ListenableFutureTask} that provides the result of this
     * comparison. The result will be provided after the comparison completes successfully.
     *
     * @return a listenable future task with result of this comparison
     */
    private ListenableFutureTask<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>
    createResultFuture() {
            // This anonymous result copies nothing. Its getters return null for differences and
            // the graph model until generateDifferences has run. codeDifferences is assigned only
            // when some difference needs a code sub-comparison, and stays null otherwise.
            MLXDiffResult result = new MLXDiffResult<LightweightNode,
                    TwoSourceDifference<LightweightNode>>() {
                @Override
                public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>
                getDifferences() {
                    return differences;
                }

                @Override
                public HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>>
                getDifferenceGraphModel() {
                    return graphModel;
                }

                @Override
                public Map<TwoSourceDifference<LightweightNode>, ? extends Comparison<?>>
                getSubComparisons() {
                    return subComparisons;
                }

                @Override
                public Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison>
                getOpaqueNodeSubComparisons() {
                    return opaqueNodeSubComparisons;
                }

                @Override
                public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>>
                getCodeDifferences() {
                    return codeDifferences;
                }

                @Override
                public Map<TwoSourceDifference<TextSnippet>, ? extends Comparison<?>>
                getCodeSubComparisons() {
                    return codeSubComparisons;
                }

                @Override
                public Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison>
                getTextBasedMultilineNodeSubComparisons() {
                	return textBasedMultilineNodeSubComparisons;
                }

                @Override
                public Score getScore() {
                    // The score is computed on every call from the current graph model,
                    // differences and subComparisons, so it can change after a reset.
                    return Score.hasTwoWayDifferences(graphModel, differences, subComparisons);
                }
            };

            // The task always returns the same result object. That object reads the fields of this
            // comparison each time a getter is called, not when the task runs, so after a reset
            // the result shows the latest differences and graph model. A FutureTask completes only
            // once; later run() calls leave the future unchanged.
            return ListenableFutureTask
                    .create(new Callable<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
                        @Override
                        public DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> call()
                                throws Exception {
                            return result;
                        }
                    });
    }

    @Override
    public void addListener(XMLComparisonEventListener listener) {
        comparisonEventListeners.add(listener);
    }

    @Override
    public XMLComparisonStatus getComparisonStatus() {
        return status;
    }

    @Override
    public XMLComparisonFilterState getXMLFilters() {
        return filterState;
    }

    @Override
    public ComparisonSource getLeftSource() {
        return leftSource;
    }

    @Override
    public File getLeftFile() {
        return leftFile;
    }

    @Override
    public Tree getLeftTree() {
        return comparisonBuilder.getLeftTree();
    }

    @Override
    public ComparisonSource getRightSource() {
        return rightSource;
    }

    @Override
    public File getRightFile() {
        return rightFile;
    }

    @Override
    public Tree getRightTree() {
        return comparisonBuilder.getRightTree();
    }

    @Override
    public Undoable getUndoable() {
        return undoable;
    }

		@Override
		public void performFiltering(XMLComparisonFilterState filterState)
				throws ComparisonException {
		}

    @Override
    public void removeListener(XMLComparisonEventListener listener) {
        comparisonEventListeners.remove(listener);
    }

    @Override
    public void reset() throws ComparisonException {
        // The undo history is cleared first, then the child comparisons and the builder are reset,
        // and only then is the comparison rerun. Unlike startComparison, reset sends no started or
        // finished notifications.
        undoable.reset();
        resetChildComparisons();
        comparisonBuilder.reset();
        compareAndWait();
    }

    @Override
    public void startComparison() throws ComparisonException {
        // If compareAndWait throws, comparisonFinished is not sent and the status remains
        // COMPARING.
        comparisonStartedNotification();
        compareAndWait();
        comparisonFinishedNotification();
    }

    @Override
    public DifferenceChecker getDifferenceChecker() {
        return new XMLComparisonDifferenceChecker();
    }

    @Override
    public CustomizationHandler<TwoSourceDifference<LightweightNode>> getCustomizationHandler() {
        return customizationHandler;
    }

    @Override
    public PartnerIDRetriever getPartnerIDRetriever() {
        return comparisonBuilder.getRetriever();
    }

    @Override
    public Collection<ComparisonSource> getComparisonSources() {
        // A new list is built on every call, always with the left source first and then the right.
        Collection<ComparisonSource> collection = new ArrayList<ComparisonSource>(2);
        collection.add(getLeftSource());
        collection.add(getRightSource());
        return collection;
    }

    //Returns the DiffResult object for this comparison.
    @Override
    public ListenableFuture<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>
    getResult() {
        return resultFuture;
    }

    @Override
    public ComparisonType getType() {
        return new TwoMLXComparisonType();
    }

    /**
     * This method disposes the items contained in Disposables,
     * and clears the listeners.
     */
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
        comparisonEventListeners.clear();
    }

    /**
     * This method gets all child comparisons and resets them.
     *
     * @throws ComparisonException
     */
    private void resetChildComparisons() throws ComparisonException {
        for (XMLComparison comparison : comparisonBuilder
                .getHierarchicalPartComparisons()) {
            comparison.reset();
        }
    }

    /**
     * This method performs the sub comparisons and builds the trees, setting the
     * status to comparing while it runs and back to ready afterwards.
     *
     * @throws ComparisonException
     */
    private void compareAndWait() throws ComparisonException {
        // The comparison runs on the calling thread, which blocks until the trees are built. The
        // volatile status lets other threads observe COMPARING while it runs.
        updateStatus(XMLComparisonStatus.COMPARING);
        comparisonBuilder.performSubComparisons();
        buildTrees();
        updateStatus(XMLComparisonStatus.READY);
    }

    /**
     * This method updates the status of the comparison.
     *
     * @param status the current status
     */
    private void updateStatus(XMLComparisonStatus status) {
        this.status = status;
    }

    /**
     * This method gives a call back when comparison starts.
     */
    private void comparisonStartedNotification() {
        for (XMLComparisonEventListener listener : comparisonEventListeners) {
            listener.comparisonStarted();
        }
    }

    /**
     * This method gives a call back when comparison finishes.
     */
    private void comparisonFinishedNotification() {
        for (XMLComparisonEventListener listener : comparisonEventListeners) {
            listener.comparisonFinished();
        }
    }

    /**
     * This method triggers buildResults to build the results, generates differences,
     * and updates the handler.
     *
     * @throws ComparisonException
     */
    private void buildTrees() throws ComparisonException {
        // The builder's results must exist before differences are generated from them. The handler
        // is updated last, from the child comparisons' data types.
        comparisonBuilder.buildResults();
        generateDifferences();
        updateHandler();
    }

    /**
     * This method generates differences between two OPC parts.
     */
    private void generateDifferences() {
        differences = new TwoOPCDifferenceGenerator(comparisonBuilder).generateDifferences();

        SnippetTreeModel snippetTreeModel = new SnippetTreeModel<LightweightNode>() {
            @Override
            public Iterable<LightweightNode> getChildren(LightweightNode snippet) {
                // A node missing on one side arrives here as null and is treated as having no
                // children, so the walk stops there instead of failing.
                return snippet == null ? Collections.<LightweightNode>emptyList() : snippet.getChildren();
            }
        };

        IncludeFilter<LightweightNode> include =  new IncludeFilter<LightweightNode>() {
            @Override
            public boolean include(LightweightNode snippet) {
                // Every node is kept in the graph model, and filterState is not consulted here.
                return true;
            }
        };

        // The graph model is built from differences, so it must come after the line that assigns
        // them. Passing all sides makes the model cover both the left and right hierarchies.
        DifferenceGraphModelGenerator generator =
                new DifferenceGraphModelGenerator<LightweightNode, TwoSourceDifference<LightweightNode>>(differences, snippetTreeModel, include, SideUtil.allOf(Side.class));
        graphModel = generator.generateModel();

        createParameterSubComparisons();
        // The future is completed only after differences, the graph model and all sub-comparison
        // maps are filled. Listeners registered on getResult() therefore never see a partly built
        // result. Moving this call above createParameterSubComparisons would let them see empty
        // maps.
        resultFuture.run();
    }

    /**
     * This method collects the data types of the child comparisons and adds them to
     * the customization handler.
     */
    private void updateHandler() {
        // Data types from every child handler are passed on as collected, including any
        // duplicates.
        Collection<String> dataTypes = new ArrayList<String>();
        for (XMLComparison childComparison : comparisonBuilder
                .getHierarchicalPartComparisons()) {
            CustomizationHandler<?> handler =
                    childComparison.getCustomizationHandler();
            dataTypes.addAll(handler.getDataTypes());
        }
        customizationHandler.addDataTypes(dataTypes);
    }

    /**
     * Conducts the sub-comparisons. For each difference in differences, if a code
     * sub-comparison is needed, generates the code differences and populates the code
     * sub-comparisons map with a {@link MLXTextComparison} for every modified code difference.
     * Otherwise, if an equation or image sub-comparison is needed, instantiates a
     * {@link MLXOpaqueNodeComparison} and populates the opaqueNodeSubComparisons map.
     * Lists, tables of contents and code examples get a text based multiline node
     * comparison in the textBasedMultilineNodeSubComparisons map.
     */
    private void createParameterSubComparisons() {
        // The else-if chain gives each difference at most one sub-comparison, and the first match
        // wins. Code blocks are tested first, then equations, images, lists, tables of contents
        // and code examples.
        for (TwoSourceDifference<LightweightNode> dif : differences) {
            if (needsCodeSubComparison(dif)) {
                GreedyMyersMatcher<TextSnippet> matcher = new GreedyMyersMatcher<TextSnippet>();

                // A code block missing on one side compares as empty text, so every line of an
                // added or removed block shows as inserted or deleted. Blank lines are not
                // ignored, so a change only in blank lines still counts as a difference.
                codeDifferences =
                    TextDifferenceGenerator.DocumentDifferenceBuilder.forMLX(
                        dif.getSnippet(Side.LEFT) == null ? "" : dif.getSnippet(Side.LEFT).getChild("mlx_comp_code_contents").getValue(), 
                        dif.getSnippet(Side.RIGHT) == null ? "" : dif.getSnippet(Side.RIGHT).getChild("mlx_comp_code_contents").getValue()).
                            matchingAlgorithm(matcher).
                            ignoreBlanks(false).
                            build().generateDifferences();

                for(TwoSourceDifference<TextSnippet> curCodeDif : codeDifferences)
                {
                    TwoSourceDifferenceState difState = TwoSourceDifferenceState.fromTwoDifference(curCodeDif);

                    // Only modified line pairs get a text sub-comparison, since inserted or
                    // deleted lines have no partner on the other side.
                    if(difState == TwoSourceDifferenceState.MODIFIED)
                    {
                        TextSnippet leftSnippet = curCodeDif.getSnippet(Side.LEFT);
                        TextSnippet rightSnippet = curCodeDif.getSnippet(Side.RIGHT);

                        String leftValue = leftSnippet == null ? "" : leftSnippet.getText();
                        String rightValue = rightSnippet == null ? "" : rightSnippet.getText();

                        MLXTextComparison codeComparison = new MLXTextComparison(leftValue, rightValue);

                        codeSubComparisons.put(curCodeDif, codeComparison);
                    }
                }
            }
            else if (needsEquationSubComparison(dif)) {
                // Equations and images both use the opaque node comparison. It receives both files
                // and the relationship-id-to-target map of each side.
                MLXOpaqueNodeComparison comparison = new MLXOpaqueNodeComparison(dif, leftFile, rightFile,
                        leftDocumentRelationshipMap, rightDocumentRelationshipMap);
                opaqueNodeSubComparisons.put(dif, comparison);
            }
            else if (needsImageSubComparison(dif)) {
            	MLXOpaqueNodeComparison comparison = new MLXOpaqueNodeComparison(dif, leftFile, rightFile,
                        leftDocumentRelationshipMap, rightDocumentRelationshipMap);
                opaqueNodeSubComparisons.put(dif, comparison);
            }
            else if (needsListSubComparison(dif)) {
            	MLXListNodeComparison comparison = new MLXListNodeComparison(dif);
            	textBasedMultilineNodeSubComparisons.put(dif, comparison);
            }
            else if(needsTableOfContentsSubComparison(dif)) {
            	MLXTableOfContentsNodeComparison comparison = new MLXTableOfContentsNodeComparison(dif);
            	textBasedMultilineNodeSubComparisons.put(dif, comparison);
            }
            else if(needsCodeExampleSubComparison(dif)) {
            	MLXCodeExampleNodeComparison comparison = new MLXCodeExampleNodeComparison(dif);
            	textBasedMultilineNodeSubComparisons.put(dif, comparison);
            }
        }
    }

    /**
     * This method checks if the difference contains a combined code node
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if a code difference sub-comparison is needed. Otherwise, return false.
     */
    private boolean needsCodeSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "mlx_comp_combined_code");
    }

    /**
     * This method checks if the difference contains a custom XML element marked as
     * equation
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if an equation is found. Otherwise, return false.
     */
    private boolean needsEquationSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "w:customXml") &&
        		MLXComparisonUtils.isMatchOnAttribute(difference, "w:element", "equation");
    }

    /**
     * This method checks if the difference contains a custom XML element marked as
     * image
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if image is found. Otherwise, return false.
     */
    private boolean needsImageSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "w:customXml") &&
        		MLXComparisonUtils.isMatchOnAttribute(difference, "w:element", "image");
    }
     
    /**
     * This method checks if the difference contains a list paragraph
     * that is not missing on either side
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if list is found. Otherwise, return false.
     */
    private boolean needsListSubComparison(TwoSourceDifference<LightweightNode> difference) {
        // Both sides must be present. A list paragraph that was only added or only removed gets no
        // sub-comparison, and neither do tables of contents or code examples in the same case.
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_list_paragraph", "true") && 
        		difference.getSnippet(Side.LEFT) != null && 
        		difference.getSnippet(Side.RIGHT) != null;
    }

    /**
     * This method checks if the difference contains table of contents content
     * that is not missing on either side
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if table of contents is found. Otherwise, return false.
     */
    private boolean needsTableOfContentsSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_toc_content", "true") && 
        		difference.getSnippet(Side.LEFT) != null && 
        		difference.getSnippet(Side.RIGHT) != null;
    }

    /**
     * This method checks if the difference contains code example content
     * that is not missing on either side
     *
     * @param difference Two-source difference of type LightweightNode to check
     * @return true if code example is found. Otherwise, return false.
     */
    private boolean needsCodeExampleSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_code_example_content", "true") && 
        		difference.getSnippet(Side.LEFT) != null && 
        		difference.getSnippet(Side.RIGHT) != null;
    }
}
