package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.ReadableEntityInstance;
import com.mathworks.matlab.api.deploytool.WritableEntityInstance;
import com.mathworks.matlab.api.deploytool.WritableFileSet;
import com.mathworks.util.CollectionMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * An editable file set, or an immutable snapshot of one taken with getSnapshot. Explicit files and
 * dynamic subset files are kept apart and only merged when files are read.
 */
public final class FileSetInstance implements WritableFileSet
{
    /**
     * False only for snapshots built by the private copy constructor. The add and remove methods
     * and addPropertyChangeListener assert that this is true.
     */
    private final boolean fMutable;

    /**
     * Refers to this instance for an original, and to the source instance for a snapshot. equals
     * and hashCode resolve identity through it.
     */
    private final FileSetInstance fOriginal;

    /**
     * The Project which contains this FileSetInstance. If this is a snapshot, the original's project
     * will also be available for reading.
     */
    private final Project fProject;

    /**
     * Guards the file, entity and reference-mode collections. FILES_PROPERTY and ENTITIES_PROPERTY
     * events are fired after the lock is released.
     */
    private final Object fChangeLock;

    private final FileSetDefinition fDefinition;

    /**
     * Holds only the explicitly added files. Dynamic subset files are merged in by getFiles and
     * never stored here.
     */
    private final Set<File> fFiles;

    /**
     * This is null unless this is itself a snapshot, in which case it is the set of dynamic files that the
     * original instance had at the time of snapshot creation.
     */
    private final Set<File> fSnapshotDynamicFiles;
    
    private final List<EntityInstance> fRootEntities;

    private final List<DynamicFileSubset> fDynamicSubsets;

    /**
     * A file with no entry is treated as FileReferenceMode.DIRECT.
     */
    private final Map<File, FileReferenceMode> fReferenceModes;

    private final CollectionMap<EntityInstance, EntityInstance> fChildEntitiesByParent;

    /**
     * Uses set semantics per file, so adding the same entity for a file twice keeps a single
     * entry.
     */
    private final CollectionMap<File, EntityInstance> fEntitiesByFile;

    /**
     * Records every entity each listener was attached to, so that removeFromAllEntities can detach
     * it again.
     */
    private final CollectionMap<PropertyChangeListener, EntityInstance> fListenedEntities;

    private final PropertyChangeSupport fPropertySupport;
    
    public static final String FILES_PROPERTY = "files";

    public static final String ENTITIES_PROPERTY = "entities";
    
    /**
     * Events use this prefix plus " - " plus the absolute path, for example "entities-by-file -
     * /p/a.m".
     */
    public static final String ENTITIES_BY_FILE_PROPERTY = "entities-by-file";
    
    /**
     * Construct a new empty FileSetInstance.
     *
     * @param definition File set definition for this instance
     */
    public FileSetInstance(FileSetDefinition definition, Project project)
    {
        // Must be non-null:
        assert definition != null;
        assert project != null;
        
        fProject = project;
        fMutable = true;
        fChangeLock = new Object();
        fSnapshotDynamicFiles = null;
        fListenedEntities = new CollectionMap<PropertyChangeListener, EntityInstance>();

        // An original is its own original. equals then falls back to identity.
        fOriginal = this;

        fFiles = new TreeSet<File>();
        fReferenceModes = new TreeMap<File, FileReferenceMode>();
        fRootEntities = new ArrayList<EntityInstance>();
        fChildEntitiesByParent = new CollectionMap<EntityInstance, EntityInstance>();
        fEntitiesByFile = new CollectionMap<File, EntityInstance>(HashMap.class, HashSet.class);
        fDynamicSubsets = new ArrayList<DynamicFileSubset>();
        fPropertySupport = new PropertyChangeSupport(this);
        fDefinition = definition;
        // Registered last, because the watcher uses fPropertySupport and the root entity list.
        addEntityWatcher();
    }

    /**
     * After any property change, detaches every registered listener and reattaches it to the
     * current entity tree. This lets listeners reach entities added after they registered. The
     * watcher is itself one of those listeners, so it is reattached too.
     */
    private void addEntityWatcher()
    {
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                // Uses the same monitor as the listener add and remove methods, so the listener
                // list does not change during the rebuild.
                synchronized (fPropertySupport) {
                    for (PropertyChangeListener listener : fPropertySupport.getPropertyChangeListeners()) {
                        removeFromAllEntities(listener);
                        listenToEntities(getRootEntities(), listener);
                    }
                }
            }
        });
    }

    /**
     * When the project fires a property named like a special file key, that file's old location is
     * swapped for the new one. Every call registers another project listener.
     */
    public void addSpecialFileWatcher()
    {
        fProject.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                for (SpecialFile specialFile : fDefinition.getSpecialFiles()) {
                    if (specialFile.getKey().equals(event.getPropertyName())) {
                        // The event's old and new values must be File objects, or a
                        // ClassCastException is thrown.
                        changeSpecialFileLocation((File) event.getOldValue(),
                                                  (File) event.getNewValue());
                    }
                }
            }
        });
    }

    /**
     * Replace a file in the FileSet.
     * @param oldLocation the file location to be removed.
     * @param newLocation the file location to be added.
     */
    private void changeSpecialFileLocation(File oldLocation, File newLocation)
    {
        Set<File> oldFiles = null;
        Set<File> newFiles = null;
        synchronized (fChangeLock) {
            // When the old location is not an explicit file, the set is left unchanged and no
            // event fires.
            if (fFiles.contains(oldLocation)) {
                // Captured before the change so that the event carries both the before and after
                // file sets.
                oldFiles = getFiles();
                fFiles.remove(oldLocation);
                fFiles.add(newLocation);
                newFiles = getFiles();
            }
        }
        if (oldFiles != null) {
            fPropertySupport.firePropertyChange(FILES_PROPERTY, oldFiles, newFiles);
        }
    }

    /**
     * Create a (deep-copy) snapshot of this file set.
     */
    private FileSetInstance(FileSetInstance original)
    {
        // Must be non-null:
        assert original != null;

        fMutable = false;
        fProject = original.fProject;
        // The snapshot's fOriginal points at its source, so the snapshot compares equal to it.
        fOriginal = original;
        fListenedEntities = new CollectionMap<PropertyChangeListener, EntityInstance>();
        fChangeLock = new Object();
        fDefinition = original.getDefinition();
        fFiles = new TreeSet<File>(original.getNonSubsetFiles());
        fReferenceModes = new TreeMap<File, FileReferenceMode>(original.getReferenceModes());
        // The subsets are copied only as data. fSnapshotDynamicFiles stops them from being
        // evaluated again.
        fDynamicSubsets = new ArrayList<DynamicFileSubset>(original.getDynamicSubsets());
        // Deep copy entity instances: need separate copies to protect the original.
        fRootEntities = new ArrayList<EntityInstance>();
        for (final EntityInstance entity : original.getRootEntities()) {
            fRootEntities.add(new EntityInstance(entity));
        }
        fEntitiesByFile = new CollectionMap<File, EntityInstance>(HashMap.class, HashSet.class);
        for (final Map.Entry<File, Collection<EntityInstance>> entry : original.getEntitiesByFile().entrySet()) {
            for (final EntityInstance entity : entry.getValue()) {
                fEntitiesByFile.add(entry.getKey(), new EntityInstance(entity));
            }
        }
        fChildEntitiesByParent = new CollectionMap<EntityInstance, EntityInstance>();
        for (final Map.Entry<EntityInstance, List<EntityInstance>> entry : original.getChildEntitiesByParent().entrySet()) {
            for (final EntityInstance entityChild : entry.getValue()) {
                fChildEntitiesByParent.add(new EntityInstance(entry.getKey()), new EntityInstance(entityChild));
            }
        }
        // fSnapshotDynamicFiles is still null at this point, so getDynamicFiles evaluates the
        // copied subsets now. This fixes the snapshot's dynamic files at creation time.
        fSnapshotDynamicFiles = getDynamicFiles();
        // No entity watcher is installed, because listeners are only allowed on the mutable
        // original.
        fPropertySupport = new PropertyChangeSupport(this);
    }

    /**
     * Requires a hierarchy with more than one level and an entity of a root-level definition. The
     * old and new lists are copied under the lock, and the event is fired after it is released.
     */
    public void add(EntityInstance rootEntity)
    {
        assert fDefinition.getHierarchyLevels() > 1;
        assert fDefinition.getRootLevelEntities().contains(rootEntity.getDefinition());

        final List<EntityInstance> old;
        final List<EntityInstance> updated;
        synchronized (fChangeLock) {
            old = new ArrayList<EntityInstance>(fRootEntities);
            fRootEntities.add(rootEntity);
            updated = new ArrayList<EntityInstance>(fRootEntities);
        }
        fPropertySupport.firePropertyChange(ENTITIES_PROPERTY, old, updated);
    }

    /**
     * A null parent selects the root-level definitions. The new entity is named against the
     * parent's children and then added under the parent, or appended to the root list through
     * add(EntityInstance) when the parent is null.
     */
    public WritableEntityInstance addEntity(String entityKey,
                                            ReadableEntityInstance parent,
                                            String name)
    {
        // Get required entity definition:
        final EntityDefinition entityDef = findChildEntity(parent, entityKey);
        if (entityDef == null) {
            throw new IllegalArgumentException("The entity type key '" + entityKey + "' is invalid under parent " + parent);
        }

        // Create instance:
        final EntityInstance entity = new EntityInstance(entityDef);
        assignDefaultName((EntityInstance) parent, entity);
        if (parent == null) {
            add(entity);
        } else {
            addChild((EntityInstance) parent, entity);
        }
        return entity;
    }

    /**
     * Returns the first definition whose key matches, or null when none does.
     */
    private EntityDefinition findChildEntity(ReadableEntityInstance parent, String key)
    {
        final List<EntityDefinition> entityDefs;
        if (parent == null) {
            entityDefs = fDefinition.getRootLevelEntities();
        } else {
            entityDefs = ((EntityInstance) parent).getDefinition().getChildren();
        }
        for (final EntityDefinition entityDef : entityDefs) {
            if (entityDef.getKey().equals(key)) {
                return entityDef;
            }
        }
        return null;
    }

    /**
     * Adds files that have no entity association.
     */
    public void add(Set<File> files)
    {
        add(null, files);
    }

    /**
     * Add a dynamic subset of file definitions to the fileset.
     * These subsets are evaluated anew every time the FileSet is queried for files.
     */
    void add(DynamicFileSubset newSubset)
    {
        // Getting the old and updated sets evaluates every dynamic subset twice, once before and
        // once after this one is added.
        assert fMutable;
        // Must be non-null:
        assert newSubset != null;

        final Set<File> old;
        final Set<File> updated;
        synchronized (fChangeLock) {
            old = getFiles();
            fDynamicSubsets.add(newSubset);
            updated = getFiles();
        }
        fPropertySupport.firePropertyChange(FILES_PROPERTY, old, updated);
    }

    /**
     * Add the specified set of non-subset files to the FileSet instance.
     * 
     * @param entity the entity to which the files are being added, or null if the files are not for
     *          (or not yet for) an entity
     * @param files Set of files to be added.
     * @throws IllegalArgumentException if the set cannot be added due to validation failure.
     */
    public void add(ReadableEntityInstance entity, Set<File> files)
    {
        // Must be non-null:
        assert files != null;
        // Must be mutable:
        assert fMutable;

        final Set<File> old;
        final Set<File> updated;
        // Validation and insertion happen under one lock, so the check sees the same state that is
        // changed. A rejected set changes nothing.
        synchronized (fChangeLock) {
            old = getFiles();

            // Sanity-check before proceeding:
            final String validity = validateAdd(files);
            if (validity != null) {
                throw new IllegalArgumentException("Adding " + Arrays.toString(files.toArray()) +
                                                   " failed validation: " + validity);
            }

            for (File newFile : files) {
                // old includes dynamic files, so a file already supplied by a subset is not added
                // as an explicit file.
                if (!old.contains(newFile)) {
                    fFiles.add(newFile);
                }
            }
            updated = getFiles();
            
            // Each file is linked to the entity even if the file was already in the set.
            if (entity != null) {
                for (File newFile: files) {
                    final Collection<EntityInstance> oldEntities = fEntitiesByFile.get(newFile);
                    fEntitiesByFile.add(newFile, (EntityInstance)entity);
                    final Collection<EntityInstance> newEntities = fEntitiesByFile.get(newFile);
                    // One event per file is fired under the lock, before the FILES_PROPERTY event.
                    fPropertySupport.firePropertyChange(
                            ENTITIES_BY_FILE_PROPERTY + " - " + newFile.getAbsolutePath(), oldEntities, newEntities);
                }
            }
        }
        fPropertySupport.firePropertyChange(FILES_PROPERTY, old, updated);
    }

    /**
     * Remove the specified set of files from the FileSet instance.
     *
     * @param files Set of files to be removed.
     */
    public void remove(List<File> files)
    {
        // Must be non-null:
        assert files != null;
        // Must be mutable:
        assert fMutable;

        final Set<File> old;
        final Set<File> updated;
        synchronized (fChangeLock) {
            old = getFiles();
            // Dynamic files are unaffected and keep appearing in getFiles as long as their subset
            // produces them.
            fFiles.removeAll(files);
            for (File file : files) {
                // Drops every entity association of the file, not just one.
                fEntitiesByFile.remove(file);
            }
            updated = getFiles();
        }
        fPropertySupport.firePropertyChange(FILES_PROPERTY, old, updated);
    }

    /**
     * Remove the set of specified files from the given entity instance and remove those files from the
     * fileset if no more entities are listed for those files.
     * 
     * @param entity the entity from which the files are being removed
     * @param files Set of files to be removed.
     */
    public void remove(ReadableEntityInstance entity, List<File> files)
    {
        // Must be non-null:
        assert files != null;
        
        // Entity being removed must be non-null:
        assert entity != null;
        
        // Must be mutable:
        assert fMutable;

        final Set<File> old;
        final Set<File> updated;
        synchronized (fChangeLock) {
            old = getFiles();
            

            // A file stays in the set while any other entity still refers to it.
            for (File file : files) {
                final Collection<EntityInstance> oldEntities = fEntitiesByFile.get(file);
                fEntitiesByFile.remove(file, (EntityInstance)entity);
                final Collection<EntityInstance> newEntities = fEntitiesByFile.get(file);
                fPropertySupport.firePropertyChange(
                        ENTITIES_BY_FILE_PROPERTY + " - " + file.getAbsolutePath(), oldEntities, newEntities);
                
                // Remove non-subset file from fileset if there are no entity instances left associated with that file.
                if (fEntitiesByFile.get(file).isEmpty()) {
                    fFiles.remove(file);
                }
            }
            updated = getFiles();
        }
        fPropertySupport.firePropertyChange(FILES_PROPERTY, old, updated);
    }

    public FileSetDefinition getDefinition()
    {
        return fDefinition;
    }

    public int getCurrentCount()
    {
        synchronized (fChangeLock) {
            // The count includes dynamic files, so each call evaluates the subsets.
            return getFiles().size();
        }
    }

    /**
     * Get the set of non-subset files in this FileSet instance. Do not include files derived from
     * dynamic subset specifications.
     */
    public Set<File> getNonSubsetFiles()
    {
        synchronized (fChangeLock) {
            return new TreeSet<File>(fFiles);
        }
    }

    /** @return Set of project files */
    public Set<File> getFiles()
    {
        // Returns a new set on each call, holding explicit and dynamic files in sortFiles order.
        synchronized (fChangeLock) {
            final Set<File> files = new TreeSet<File>(fFiles);
            final Set<File> dynamicFiles = getDynamicFiles();
            files.addAll(dynamicFiles);
            
            return sortFiles(files, dynamicFiles);
        }
    }
    
    /** @return Set of dynamic files */
    public Set<File> getDynamicFiles() {
        // Keeps evaluation order and drops duplicates across subsets. A snapshot returns its
        // frozen files, while an original evaluates every subset on each call.
        final Set<File> files = new LinkedHashSet<File>();
        if (fSnapshotDynamicFiles != null) {
            files.addAll(fSnapshotDynamicFiles);
        } else if (!fDynamicSubsets.isEmpty()) {
            for (final DynamicFileSubset dynamicFileSubset : fDynamicSubsets) {
                Set<File> subsetFiles = fProject.getConfiguration().evaluateDynamicFileSubset(dynamicFileSubset);
                for (File f : subsetFiles) {
                    // A null location from an evaluated subset is rejected with
                    // IllegalStateException.
                    if (f == null) {
                        throw new IllegalStateException("Invalid build deliverable with location: " + f +
                                                        ". If a deliverable is not always " +
                                                        "applicable, make sure the file itself is " +
                                                        "conditional and not its location.");
                    }
                    files.add(f);
                }
            }
        }
        return files;
    }

    /**
     * Sort the given fileset in order that makes the most sense to the user (within the FileSetPanel File List).
     * 
     * Compare filenames first, then their full path. Eliminate dupes.
     * Adds to a TreeSet in order to preserve sorting. 
     * 
     * Orders the files so that dynamic files appear first.
     *  
     * @param unsortedFiles the files to be sorted
     * @param dynamicFiles the files in the input fileset that are dynamic.
     * @return a sorted version of the inputted files.
     */
    private static Set<File> sortFiles(Set<File> unsortedFiles, final Set<File> dynamicFiles)
    {
        // Dynamic files come first. Files are then ordered by name, ignoring case, and then by
        // full path. For example, dynamic z.m comes before a.m, and B.m comes before c.m. Files
        // the comparator ranks as 0 collapse into one.
        Set<File> sortedFiles = new TreeSet<File>(new Comparator<File>() {
            @Override
            public int compare(File file1, File file2)
            {
                final boolean isFile1Dynamic = dynamicFiles.contains(file1);
                final boolean isFile2Dynamic = dynamicFiles.contains(file2);
                if (isFile1Dynamic ^ isFile2Dynamic) {
                    return isFile1Dynamic ? -1 : 1;
                }
                
                // Extract filenames. Make sure they are not null.
                final String fileName1 = file1.getName() == null ? "" : file1.getName();
                final String fileName2 = file2.getName() == null ? "" : file2.getName();
                
                final int filesComparison = fileName1.compareToIgnoreCase(fileName2);
                
                // If the two filenames are different
                if (filesComparison != 0) {
                    // Order them by filename
                    return filesComparison;
                } else {
                    // Otherwise, order by full path.
                    return file1.compareTo(file2);
                }
            }
        });
        sortedFiles.addAll(unsortedFiles);
        return sortedFiles;
    }

    /**
     * Validate adding a given set of files. A non-null string indicates that the add would be rejected.
     *
     * @param files
     * @return A non-null error string is returned if files cannot be added to this file set. Otherwise null
     *         is returned if files can be added.
     */
    public String validateAdd(Set<File> files)
    {
        return validateAdd(null, files);
    }

    /**
     * @param entity the entity to which the files are being added, or null if the files are not for
     *          (or not yet for) an entity
     * @param files a set of files to be added.
     * @return A non-null error string is returned if files cannot be added to this file set. Otherwise null
     *         is returned if files can be added.
     */
    public String validateAdd(ReadableEntityInstance entity, Set<File> files)
    {
        synchronized (fChangeLock) {
            // Only files not already in the set count toward the size and pattern checks.
            final Set<File> uniqueToProject = new HashSet<File>(files);
            uniqueToProject.removeAll(getFiles());
            
            // Example: with 3 files, a maximum of 5, and an add of one existing file plus 3 new
            // ones, newSize is 6 and the size error is returned.
            final int newSize = getFiles().size() + uniqueToProject.size();
            if (newSize > fDefinition.getMaxCount()) {
                return fDefinition.getSizeError();
            }
    
            // The size check runs first, so a set that fails both checks reports the size error.
            for (File file : uniqueToProject) {
                if (!fDefinition.allow(file)) {
                    return fDefinition.getPatternError();
                }
            }
            return null;
        }
    }

    public Set<EntityInstance> getEntityInstances(File file) {
        synchronized (fChangeLock) {
            final Set<EntityInstance> entities = new HashSet<EntityInstance>();
            if (fEntitiesByFile.get(file) != null) {
                entities.addAll(fEntitiesByFile.get(file));
            }
            return entities;
        }
    }
    
    public List<EntityInstance> getRootEntities()
    {
        synchronized (fChangeLock) {
            return new ArrayList<EntityInstance>(fRootEntities);
        }
    }

    public List<EntityInstance> getChildren(ReadableEntityInstance entity)
    {
        synchronized (fChangeLock) {
            return new ArrayList<EntityInstance>(fChildEntitiesByParent.get((EntityInstance) entity));
        }
    }
    
    /**
     * Ensure entity instances match definitions (e.g. if a single root entity is required, ensure there is one)
     */
    public void normalize() {
        // Only hierarchies with more than one level are normalized. Only the first root and its
        // first child definition are examined.
        if (fDefinition.getHierarchyLevels() > 1) {
            final EntityInstance root;
            if (getRootEntities().isEmpty()) {
                root = new EntityInstance(getDefinition().getRootLevelEntities().get(0));
                add(root);
            } else {
                root = getRootEntities().get(0);
            }
            final EntityDefinition child = root.getDefinition().getChildren().get(0);
            // When exactly one child is required, a missing child is created, and extra children
            // are removed.
            if (1 == child.getMaxCount() && 1 == child.getMinCount()) {
                if (getChildren(root).isEmpty()) {
                    EntityInstance newInstance = new EntityInstance(child);
                    assignDefaultName(root, newInstance);
                    addChild(root, newInstance);
                } else {
                    final List<EntityInstance> children = getChildren(root);
                    // Children is a copy taken before the loop, so removals do not shift its
                    // indexes. For example, with 3 children, indexes 1 and 2 are removed and the
                    // first is kept.
                    for (int i = 1; i < children.size(); ++i) {
                        removeEntity(root, children.get(i));
                    }
                }
            }
        }
    }

    /**
     * Assign an appropriate default name to <code>newChild</code> based on the children of
     * <code>parent</code>.
     * 
     * @param parent Entity of which <code>newChild</code> must be a child
     * @param newChild The new child to be named
     */
    public void assignDefaultName(EntityInstance parent, EntityInstance newChild)
    {
        // Find a suffix that won't duplicate an existing name:
        int suffix = 1;
        final int maxSuffix = 10000;
        // Finds the smallest suffix from 1 that no sibling uses. For example, siblings Foo1 and
        // Foo2 give Foo3, and a lone Foo2 gives Foo1. The search stops at 10000, and that value is
        // used even if it is taken.
        findName: while (suffix < maxSuffix) {
            for (final EntityInstance otherChild : getChildren(parent)) {
                if (otherChild.getName().equals(newChild.getDefinition().getNonLocalizedName() + suffix)) {
                    ++suffix;
                    continue findName;
                }
            }
            break;
        }
        newChild.setName(newChild.getDefinition().getNonLocalizedName() + suffix);
    }

    /**
     * Accept a new entity child of given parent under this FileSet. Parent should be a child of this filest's root-entities.
     * 
     * @param parent
     * @param newChild
     */
    public void addChild(EntityInstance parent, EntityInstance newChild)
    {
        synchronized (fChangeLock) {
            fChildEntitiesByParent.add(parent, newChild);
        }
        // A null old and new value always fires the event, because PropertyChangeSupport only
        // skips events whose values are equal and non-null.
        fPropertySupport.firePropertyChange(ENTITIES_PROPERTY, null, null);
    }

    /**
     * Entity instance removal. Also removes the fileset associated with entity instance.
     * @param entityToRemove
     */
    public void removeEntity(final ReadableEntityInstance parent, final ReadableEntityInstance entityToRemove)
    {
        // The entity's files are released first, so files shared with other entities stay. The
        // list is a copy so that remove does not iterate a live view.
        remove(entityToRemove, new ArrayList<File>(getFilesForEntity(entityToRemove)));
        synchronized (fChangeLock) {
            fChildEntitiesByParent.remove((EntityInstance) parent, (EntityInstance) entityToRemove);
        }
        fPropertySupport.firePropertyChange(ENTITIES_PROPERTY, null, null);
    }

    public Set<File> getFilesForEntity(ReadableEntityInstance entity)
    {
        synchronized (fChangeLock) {
            final Set<File> entityFiles = new TreeSet<File>();
            // Only explicit files are considered. With an empty dynamic set, sortFiles orders them
            // by name and then by path.
            for (File file : fFiles) {
                if (fEntitiesByFile.get(file).contains((EntityInstance)entity)) {
                    entityFiles.add(file);
                }
            }
            return sortFiles(entityFiles, new TreeSet<File>());
        }
    }
    
    /**
     * Change listeners are added recursively. When a change occurs note that our listeners are
     * notified when an entity instance changes, not when it is added or removed.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Change listeners are only ever added to the original copy of the file set instance.
        assert fMutable;
        synchronized (fPropertySupport) {
            // The listener is also attached to every entity in the current tree. The entity
            // watcher extends it to entities added later.
            fPropertySupport.addPropertyChangeListener(listener);
            listenToEntities(getRootEntities(),listener);
        }
    }

    private void listenToEntities(List<EntityInstance> entities, PropertyChangeListener listener) {
        synchronized (fPropertySupport) {
            // Recurses depth first through getChildren, recording each attachment in
            // fListenedEntities.
            for (final EntityInstance child:entities) {
                child.addPropertyChangeListener(listener);
                fListenedEntities.add(listener, child);
                listenToEntities(getChildren(child), listener);
            }
        }
    }

    private void removeFromAllEntities(PropertyChangeListener listener) {
        synchronized (fPropertySupport) {
            for (final EntityInstance child:fListenedEntities.remove(listener)) {
                child.removePropertyChangeListener(listener);
            }
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        synchronized (fPropertySupport) {
            fPropertySupport.removePropertyChangeListener(listener);
            removeFromAllEntities(listener);
        }
    }

    /**
     * Obtain a deep-copy snapshot of this file set.
     */
    public FileSetInstance getSnapshot()
    {
        return new FileSetInstance(this);
    }

    private CollectionMap<File, EntityInstance> getEntitiesByFile() {
        synchronized (fChangeLock) {
            return new CollectionMap<File, EntityInstance>(fEntitiesByFile);
        }
    }

    private Map<EntityInstance, List<EntityInstance>> getChildEntitiesByParent() {
        // Not locked. It is called from the snapshot constructor on the source instance.
        final Map<EntityInstance, List<EntityInstance>> childEntitiesByParent = new HashMap<EntityInstance, List<EntityInstance>>();
        for (final Map.Entry<EntityInstance, Collection<EntityInstance>> entry :fChildEntitiesByParent.entrySet()) {
            childEntitiesByParent.put(entry.getKey(), new ArrayList<EntityInstance>(entry.getValue()));
        }
        return childEntitiesByParent;
    }

    /**
     * @return Size estimate in bytes
     */
    public long getSizeEstimate()
    {
        long size = 0L;
        // Only DIRECT files add their byte length. Other modes add nothing, and File.length is 0
        // for missing files. Each call also evaluates the dynamic subsets.
        for (File file : getFiles()) {
            if (getReferenceMode(file) == FileReferenceMode.DIRECT) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Set the reference-mode of a given file.
     *
     * @param file
     * @param mode
     */
    public void setReferenceMode(File file, FileReferenceMode mode)
    {
        synchronized (fChangeLock) {
            fReferenceModes.put(file, mode);
        }
    }

    /**
     * Get the reference-mode of a given file.
     *
     * @param file
     * @return The reference-mode for every file queried. Default is FileReferenceMode.DIRECT.
     */
    public FileReferenceMode getReferenceMode(File file)
    {
        synchronized (fChangeLock) {
            final FileReferenceMode mode = fReferenceModes.get(file);
            return mode == null ? FileReferenceMode.DIRECT : mode;
        }
    }

    /**
     * @return The raw map of full-path-to-{@link FileReferenceMode} for use where this object's APIs are
     *         inconvenient.
     */
    private Map<File, FileReferenceMode> getReferenceModes()
    {
        synchronized (fChangeLock) {
            return new TreeMap<File, FileReferenceMode>(fReferenceModes);
        }
    }

    public List<DynamicFileSubset> getDynamicSubsets()
    {
        // Copied without taking fChangeLock.
        return new ArrayList<DynamicFileSubset>(fDynamicSubsets);
    }

    @Override
    public int hashCode()
    {
        // Resolve equivalent objects to common hash regardless of snapshot-status:
        return fOriginal == this ? super.hashCode() : fOriginal.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // NB certain implementation details of the class are needed in the implementation:
        if (!(obj instanceof FileSetInstance)) {
            return false;
        }
        final FileSetInstance other = (FileSetInstance) obj;

        // Resolve equality of original against its snapshot and equivalent snapshots:
        return this == fOriginal && other.fOriginal == other
               ? this == other
               : fOriginal.equals(other.fOriginal);
    }

    @Override
    public String toString() {
        return fDefinition.toString();
    }

}
