package com.mathworks.mde.deploytool.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A target's definition of a file set: its name, the files it takes and how many, the groups that
 * may hold its files, and its special files.
 */
public final class FileSetDefinition {
    private final String fKey;
    private final String fName;
    private final String fDescription;
    private final String fSizeError;
    private final String fPatternError;
    private final boolean fAllowDirectories;
    private final int fMinCount;
    private final int fMaxCount;
    private final List<EntityDefinition> fRootLevelEntities;
    private final List<FileSetRule> fRules;
    private final List<FileSetFilter> fFilters;
    private final List<SpecialFile> fSpecialFiles;
    private final String fHelpKey;

    public FileSetDefinition(String key, String name, String description, String sizeError, String patternError,
                             boolean allowDirectories, int minCount, int maxCount,
                             List<EntityDefinition> rootLevelEntities, List<FileSetRule> rules,
                             List<FileSetFilter> filters, List<SpecialFile> specialFiles, String helpKey) {
        fKey = key;
        fName = name;
        fDescription = description;
        fSizeError = sizeError;
        fPatternError = patternError;
        fAllowDirectories = allowDirectories;
        fMinCount = minCount;
        fMaxCount = maxCount;
        fRootLevelEntities = new ArrayList<EntityDefinition>(rootLevelEntities);
        fRules = new ArrayList<FileSetRule>(rules);
        fFilters = new ArrayList<FileSetFilter>(filters);
        fSpecialFiles = new ArrayList<SpecialFile>(specialFiles);
        fHelpKey = helpKey;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public String getSizeError() {
        return fSizeError;
    }

    public String getPatternError() {
        return fPatternError;
    }

    public boolean allowsDirectories() {
        return fAllowDirectories;
    }

    public int getMinCount() {
        return fMinCount;
    }

    public int getMaxCount() {
        return fMaxCount;
    }

    public String getHelpKey() {
        return fHelpKey;
    }

    public List<EntityDefinition> getRootLevelEntities() {
        return new ArrayList<EntityDefinition>(fRootLevelEntities);
    }

    /**
     * Returns null when no root-level kind has the key.
     */
    public EntityDefinition getRootLevelEntity(String key) {
        return EntityDefinition.find(fRootLevelEntities, key);
    }

    /**
     * Levels of groups the files sit in: 0 for a flat list of files.
     */
    public int getHierarchyLevels() {
        int levels = 0;
        for (EntityDefinition entity : fRootLevelEntities) {
            levels = Math.max(levels, entity.getHierarchyLevels());
        }
        return levels;
    }

    public List<FileSetFilter> getFilters() {
        return new ArrayList<FileSetFilter>(fFilters);
    }

    public List<SpecialFile> getSpecialFiles() {
        return new ArrayList<SpecialFile>(fSpecialFiles);
    }

    /**
     * Returns null when no special file has the key.
     */
    public SpecialFile getSpecialFile(String key) {
        for (SpecialFile file : fSpecialFiles) {
            if (file.getKey().equals(key)) {
                return file;
            }
        }
        return null;
    }

    /**
     * A folder is allowed when the set allows folders; a file when an allow rule takes its name
     * and no deny rule does.
     */
    public boolean allow(File file) {
        return file.isDirectory() ? fAllowDirectories : allowedByRules(fRules, file);
    }

    static boolean allowedByRules(List<FileSetRule> rules, File file) {
        boolean allowed = false;
        for (FileSetRule rule : rules) {
            if (rule.appliesTo(file)) {
                if (rule.isDenyRule()) {
                    return false;
                }
                allowed = true;
            }
        }
        return allowed;
    }

    @Override
    public String toString() {
        return fName;
    }
}
