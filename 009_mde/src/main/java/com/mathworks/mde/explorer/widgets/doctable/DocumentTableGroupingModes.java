package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.grouptable.Group;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingMode;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableUtils;
import com.mathworks.util.Converter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Supplies the grouping criteria for the Current Folder browser.
 * 
 */
public enum DocumentTableGroupingModes {
    /**
     * Buckets documents by modification time relative to now: today, the earlier weekdays of this
     * week, three one-week ranges before that, then everything older. Each document ends up in
     * exactly one group.
     */
    DATE_MODIFIED("modified", "table.modified", new Converter<List<Document>, List<Group<Document>>>() {
        public List<Group<Document>> convert(List<Document> aToGroup) {
            String[] weekdays = { "table.modified.friday", "table.modified.thursday", "table.modified.wednesday",
                    "table.modified.tuesday", "table.modified.monday" };

            // Integer labels for weekdays
            int[] weekdaysInt = new int[] { Calendar.FRIDAY, Calendar.THURSDAY, Calendar.WEDNESDAY,
                    Calendar.TUESDAY, Calendar.MONDAY };

            // Create all the groups up front so they always appear in the same
            // order.
            Map<Integer, Group<Document>> weekdayGroups = new LinkedHashMap<Integer, Group<Document>>();
            // The two arrays must stay the same length and aligned by index. Insertion runs Friday
            // to Monday, so the LinkedHashMap's values() later yields the most recent weekday
            // first.
            for (int c = 0; c < weekdaysInt.length; c++) {
                weekdayGroups.put(weekdaysInt[c], new Group<Document>(weekdays[c], ExplorerResources.getString(weekdays[c])));
            }

            Group<Document> today = new Group<Document>("today", ExplorerResources.getString("table.modified.today"));

            List<Group<Document>> lastThreeWeeks = new Vector<Group<Document>>();
            for (String key : new String[] { "lastWeek", "twoWeeksAgo", "threeWeeksAgo" }) {
                lastThreeWeeks.add(new Group<Document>(key, ExplorerResources.getString("table.modified." + key)));
            }

            Group<Document> older = new Group<Document>("older", ExplorerResources.getString("table.modified.older"));

            // Add all the items to the appropriate groups.
            documents:
            for (Document document : aToGroup) {
                Calendar modifiedDate = Calendar.getInstance();
                modifiedDate.setTime(document.getDateModified());

                // cur starts at now, including the time of day, and steps back one day per pass.
                // On a Saturday or Sunday the loop body never runs, so the week ranges are
                // measured from now.
                Calendar cur = Calendar.getInstance();
                // Walk back through the weekdays of the current week; the
                // walk stops at the first weekend day.
                while (cur.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && cur.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                    // Check whether the file was modified on the day being checked.
                    if (modifiedDate.get(Calendar.YEAR) == cur.get(Calendar.YEAR)
                            && modifiedDate.get(Calendar.MONTH) == cur.get(Calendar.MONTH)
                            && modifiedDate.get(Calendar.DATE) == cur.get(Calendar.DATE)) {

                        // This tells us what day we're checking.
                        int day = cur.get(Calendar.DAY_OF_WEEK);

                        Group<Document> whichGroup;
                        // cur starts at today and moves back less than a week, so only the first
                        // pass can match today's weekday. The map lookup only ever sees Monday to
                        // Friday because the loop stops on weekend days, so whichGroup is never
                        // null.
                        if (day == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                            // If it matches today, add to the Today group.
                            whichGroup = today;
                        } else {
                            // Otherwise, add to one of the specific day groups.
                            whichGroup = weekdayGroups.get(day);
                        }
                        whichGroup.addItem(document);
                        continue documents;
                    }
                    cur.add(Calendar.DATE, -1);
                }
                if (cur.get(Calendar.DAY_OF_WEEK) != Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    cur.set(Calendar.HOUR_OF_DAY, 0);
                    cur.set(Calendar.MINUTE, 0);
                    cur.set(Calendar.SECOND, 0);
                    cur.set(Calendar.MILLISECOND, 0);
                    cur.add(Calendar.DATE, 1);
                }

                // Check for last week and the ones before that.
                for (int i = 1; i <= 3; i++) {
                    // Subtracting 7 from the day reference gives us
                    // the equivalent day of the previous week. We
                    // compare to find out in which week group we will
                    // put this file.
                    Calendar lastWeek = (Calendar) cur.clone();
                    // After the weekday walk, cur sits at midnight at the start of this week's
                    // Monday (or at now on a weekend). Each pass tests the half-open range
                    // [cur - 7 days, cur). Example: now is Wednesday 10:00, cur is Monday 00:00,
                    // and "last week" runs from the previous Monday 00:00 up to this Monday 00:00.
                    lastWeek.add(Calendar.DAY_OF_WEEK, -7);

                    if (modifiedDate.compareTo(lastWeek) >= 0 && modifiedDate.compareTo(cur) < 0) {
                        // This is within this week's range, so add it to
                        // the appropriate week group.
                        lastThreeWeeks.get(i - 1).addItem(document);
                        continue documents;
                    }

                    // No match found at this week range, so move the
                    // reference back by one week.
                    cur = lastWeek;
                }

                // Reached for dates before the third range and for dates at or after cur that
                // matched no weekday, such as timestamps in the future.
                older.addItem(document);
            }

            // Put the groups in the order we want them to appear in the table.
            List<Group<Document>> toReturn = new Vector<Group<Document>>();
            // Display order is today, Friday to Monday, last week, two weeks ago, three weeks ago,
            // older. Every group was built up front, even if empty, so this order never varies.
            toReturn.add(today);
            toReturn.addAll(weekdayGroups.values());
            toReturn.addAll(lastThreeWeeks);
            toReturn.add(older);
            return GroupingTableUtils.<Document> getNonEmptyGroups(toReturn);
        }
    }),
    SIZE("size", "table.size", new Converter<List<Document>, List<Group<Document>>>() {
        public List<Group<Document>> convert(List<Document> aToGroup) {
            Group<Document> smallFile = new Group<Document>("small", ExplorerResources.getString("table.size.small"));
            Group<Document> mediumFile = new Group<Document>("medium", ExplorerResources.getString("table.size.medium"));
            Group<Document> largeFile = new Group<Document>("large", ExplorerResources.getString("table.size.large"));

            for (Document document : aToGroup) {
                // Limits are in bytes. Under 8192 is small, 8192 to 262143 is medium, and 262144
                // and above is large. Exactly 8 * 1024 = 8192 is medium.
                if (document.getSize() < 8 * 1024) {
                    smallFile.addItem(document);
                } else if (document.getSize() < 256 * 1024) {
                    mediumFile.addItem(document);
                } else {
                    largeFile.addItem(document);
                }
            }

            return GroupingTableUtils.<Document> getNonEmptyGroups(Arrays.asList(smallFile, mediumFile, largeFile));
        }
    }),
    TYPE("type", "table.type",
            new Converter<List<Document>, List<Group<Document>>>() {
                public List<Group<Document>> convert(List<Document> aToGroup) {
                    // One flat group per distinct type name.
                    return GroupingTableUtils.<Document> generateDirectGrouping(aToGroup, new Converter<Document, String>() {
                        public String convert(Document aMember) {
                            return aMember.getTypeName();
                        }
                    });
                }
            }),
    PATH_FLAT("path.flat", "table.path.flat",
            new Converter<List<Document>, List<Group<Document>>>() {
                public List<Group<Document>> convert(List<Document> aToGroup) {
                    return GroupingTableUtils.<Document> generateDirectGrouping(aToGroup, new Converter<Document, String>() {
                        public String convert(Document aMember) {
                            // One flat group per absolute parent folder path, with no nesting.
                            return aMember.getFile().getParentFile().getAbsolutePath();
                        }
                    });
                }
            }),
    PATH_TREE("path.tree", "table.path.tree",
            new Converter<List<Document>, List<Group<Document>>>() {
                public List<Group<Document>> convert(List<Document> aToGroup) {

                    // Set to track all possible folders.
                    Set<String> folders = new TreeSet<String>();
                    // A file with no parent folder contributes no folder here.
                    for (Document document : aToGroup) {
                        if (document.getFile().getParentFile() != null) {
                            folders.add(document.getFile().getParentFile().getAbsolutePath());
                        }
                    }

                    // Map of folder names to folder groups.
                    Map<String, Group<Document>> pathToGroup = new TreeMap<String, Group<Document>>(new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return o1.compareToIgnoreCase(o2);
                        }
                    });

                    // For each possible folder, create the accompanying
                    // Group<Document>.
                    for (String path : folders) {
                        // addToFolderGroups builds ancestor groups first by recursion and skips
                        // paths already in the map, so the order of folders does not change the
                        // result.
                        DocumentTableUtils.addToFolderGroups(pathToGroup, folders, path);
                    }

                    // For each Document, associate them with the right folder
                    // Group<Document>.
                    for (Document document : aToGroup) {
                        if (document.getFile().getParentFile() == null) {
                            continue;
                        }
                        Group<Document> group = pathToGroup.get(document.getFile().getParentFile().getAbsolutePath());
                        group.addItem(document);
                    }

                    // Only top-level groups are returned; nested folders hang off their parent
                    // groups.
                    return GroupingTableUtils.<Document> getRootGroups(pathToGroup.values());
                }
            });

    private final GroupingMode<Document> fMode;

    DocumentTableGroupingModes(final String argKey,
            final String argDisplayNameResource,
            final Converter<List<Document>, List<Group<Document>>> argDocumentsToGroups) {

        // getName looks up the display name on every call rather than once at construction.
        fMode = new GroupingMode<Document>() {
            public String getKey() {
                return argKey;
            }

            public String getName() {
                return ExplorerResources.getString(argDisplayNameResource);
            }

            public List<Group<Document>> getRootGroups(List<Document> aMembers) {
                return argDocumentsToGroups.convert(aMembers);
            }
        };
    }

    public GroupingMode<Document> getMode() {
        return fMode;
    }

}
