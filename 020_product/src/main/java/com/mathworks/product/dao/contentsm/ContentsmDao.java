/*
 * Builds the list of installed products from an installation root. It reads
 * toolbox/local/pathdef.m for the directories listed between its entry markers, then reads the
 * first two lines of each directory's Contents.m and pattern-matches a name, version, release and
 * date from them. getInstalledProducts drives the flow: readPathdefm, then separator
 * normalisation, then readFirstTwoLinesOfContentsm, then extractProduct, which calls the extract
 * helpers and the ProductIdentifier lookup. The only instance state is the root path set in the
 * constructor. I/O failures are logged and swallowed, giving fewer or no products, and any
 * directory whose text fails a check is left out.
 */
package com.mathworks.product.dao.contentsm;

import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.ProductDao;
import com.mathworks.product.dao.config.DaoConfig;
import com.mathworks.product.dao.config.file.FileDaoConfig;
import com.mathworks.product.util.ProductIdentifier;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class accesses Contents.m files and uses text based pattern matching to
 * extract the product data from the files.
 */
final class ContentsmDao implements ProductDao {

    /**
     * Every diagnostic in this class is logged at fine level, so skipped paths and rejected
     * products are silent unless that level is enabled for this logger name.
     */
    private static final Logger log = Logger.getLogger("com.mathworks.product.dao.contentsm.ContentsmDao");
    private String matlabRootPath = null;

    /**
     * The config is cast to FileDaoConfig, so any other DaoConfig type fails here with a
     * ClassCastException; its path is the root that pathdef.m and every Contents.m are resolved
     * against.
     */
    public ContentsmDao(final DaoConfig config) {
        this.matlabRootPath = ((FileDaoConfig)config).getPath();
    }

    /**
     * This is where pathdef.m sits relative to the root, built with the platform separator, e.g.
     * toolbox/local/pathdef.m on a forward-slash system.
     */
    private  final static String PATHDEF_M_PATH = "toolbox"
            + File.separator + "local";

    private  final static String PATHDEF_M = "pathdef.m";

    /**
     * Every directory listed in pathdef.m is probed for a file of exactly this name; a missing
     * file yields an empty text and therefore no product.
     */
    private  final static String CONTENTS_M = "Contents.m";

    /*
     * Within a specified Matlab root, locate pathdef.m. The pathdef.m file
     * contains a set of paths to be added to Matlab's path. Each path is
     * expected to contain a the Contents.m file for a what we treat as a
     * particular product.
     * 
     *
     * @see com.mathworks.product.dao.ProductDao#getInstalledProducts()
     */
    public Collection<Product> getInstalledProducts() {

        // The pathdef.m entries are relative paths, so both pathdef.m and each Contents.m are
        // resolved as children of this root.
        final File matlabRoot = new File(this.matlabRootPath);

        // An unreadable pathdef.m yields an empty collection, so the method then returns an empty
        // list instead of throwing.
        final Collection<String> pathdefMPaths = readPathdefm(new File(
                matlabRoot, PATHDEF_M_PATH + File.separator + PATHDEF_M));

        final Collection<Product> products = new ArrayList<Product>();

        // The set keeps pathdef.m order and holds no duplicates, so products come back in that
        // order and each directory is probed once.
        for (final Iterator iter = pathdefMPaths.iterator(); iter.hasNext();) {

            final String path = ((String) iter.next());

            final String platformNormalizedPath;

            // Entries may use either slash and are rewritten to the running platform's separator.
            // In the Windows branch the replacement "\\\\" becomes a single backslash after regex
            // replacement escaping, so toolbox/foo/bar becomes toolbox\foo\bar.
            if (File.separator.equalsIgnoreCase("/")) {

                // fwd slash is path seperator, change back slashes to
                // forward slashes
                platformNormalizedPath = path.replaceAll("\\\\",
                        File.separator);

            }
            else /* on Win */{

                // on Windows, Change forward slashes to back slashes
                platformNormalizedPath = path.replaceAll("/", "\\\\");

            }

            // The separator and file name are appended, e.g. toolbox/foo/bar becomes
            // toolbox/foo/bar/Contents.m, which is resolved under the root in the next step.
            final StringBuffer aPathToContentsm = new StringBuffer(
                    platformNormalizedPath);

            aPathToContentsm.append(File.separator);
            aPathToContentsm.append(CONTENTS_M);

            final File contentsm = new File(matlabRoot, aPathToContentsm
                    .toString());

            // The result is at most two lines joined without a separator; it is empty when the
            // file is missing or unreadable.
            final String pathsRelatedContentsm = readFirstTwoLinesOfContentsm(contentsm);

            log.fine("raw product text from file '" + contentsm.getAbsolutePath() + "' :" + pathsRelatedContentsm);

            // The platform-specific path is passed only for the name special case, and
            // extractProduct turns it back to forward slashes before matching.
            final Product product = extractProduct(pathsRelatedContentsm,
                    platformNormalizedPath);
            
            // A null result means the text failed a check in extractProduct; that directory is
            // skipped and the loop continues.
            if (product != null) {

                products.add(product);

                log.fine("added " + product);

            }


        }

        return products;

    }

    /**
     * Turns the joined first two lines into a product, or returns null. The name comes from the
     * text unless the directory path contains toolbox/matlab/general, in which case the fixed
     * literal is used. Version, release and date always come from the text, and the name selects
     * the ProductIdentifier whose bit number is stored in the product.
     */
    private Product extractProduct(final String firstTwoLinesOfContentsm, final String pathOfContentsm) {

        Product product = null;
        String productName = null;

        // Bit of a hack for Matlab product :-)
        final Pattern pattern = Pattern.compile("toolbox/matlab/general");

        // Backslashes are turned into forward slashes so that the pattern also matches Windows
        // paths such as toolbox\matlab\general.
        Matcher matcher = pattern.matcher(pathOfContentsm.replace("\\", "/"));
        final boolean foundMatlabPath = matcher.find();

        if (foundMatlabPath) {
            productName = "MATLAB";
        } else {
            productName = extractName(firstTwoLinesOfContentsm);
        }

        final String version = extractVersion(firstTwoLinesOfContentsm);
        final String release = extractRelease(firstTwoLinesOfContentsm);
        // For an empty text, extractDate returns an empty string, and that alone fails the check
        // below.
        final String date = extractDate(firstTwoLinesOfContentsm);

        // A null result is treated as an unknown product: it is logged here and rejected by the
        // check below.
        final ProductIdentifier pi = ProductIdentifier.get(productName);

        if (pi == null) {

            log.fine("product not found in map '" + productName + "'\n"
                    + "full: " + pathOfContentsm);

        }

        // All five values must be non-null and non-empty, and the name must map to an identifier.
        // Any single failure drops the directory with a log line rather than building a partial
        // product.
        if (pi == null || date == null || release == null || version == null
                || productName == null || date.length() <= 0
                || release.length() <= 0
                || version.length() <= 0 || productName.length() <= 0) {

            log.fine("did not add: "
                    + pi
                    + ", " + date + ", " + release + ", " + version
                    + ", " + productName + " ");

        } else {

            // The bit number comes from the identifier, not from the file; name, version, release
            // and date are the extracted strings.
            product = new ContentsmProduct(
                pi.getBitNum(),
                productName,
                version,
                release,
                date);

        }

        return product;

    }

    /**
     * Immutable holder for the five values. It is an inner, non-static class, so each instance
     * also keeps a reference to the enclosing DAO.
     */
    private final class ContentsmProduct extends AbstractProduct {

        private final Integer bitNumber;
        private final String name;
        private final String version;
        private final String release;
        private final String date;

        private ContentsmProduct(
            final int bitNum,
            final String name,
            final String version,
            final String release,
            final String date) {
            // The int bit number is autoboxed to Integer to match the return type of getBitNumber.
            this.bitNumber = bitNum;
            this.name = name;
            this.version = version;
            this.release = release;
            this.date = date;
        }

        public Integer getBitNumber() {
            return this.bitNumber;
        }

        public String getName() {
            return this.name;
        }

        public String getVersion() {
            return this.version;
        }

        public String getRelease() {
            return this.release;
        }

        public String getDate() {
            return this.date;
        }

        /**
         * Only the name is printed, which is what the "added" log line in getInstalledProducts
         * shows.
         */
        public String toString() {

            final StringBuffer buffer = new StringBuffer();

            buffer.append(this.name);

            return buffer.toString();

        }

    }

    /**
     * Returns the trimmed text between the first and second '%' of the trimmed input, with one
     * trailing full stop removed, or null when there are fewer than two '%'. Because the two lines
     * are joined with no separator, the second line's leading '%' ends the name: "% Sample Kit."
     * followed by "% Version 1.0" gives "Sample Kit".
     */
    private static String extractName(
        final String firstTwoLinesOfContentsm) {

        final String trimmed = firstTwoLinesOfContentsm.trim();

        String name = null;

        final int firstPercentIndex = trimmed
                .indexOf('%');

        final int seconPercentIndex = trimmed.indexOf(
                '%', firstPercentIndex + 1);

        // If there is no second '%', indexOf returns -1, which is below the first index, so the
        // name stays null; the two indexes can never be equal because the second search starts one
        // past the first.
        if (firstPercentIndex > -1 && seconPercentIndex >= firstPercentIndex) {

            // one sample
            // % DESCRIPTION 4.22.4 All toolboxes 20-Jul-2000.

            name = trimmed.substring(firstPercentIndex + 1,
                    seconPercentIndex).trim();

            // Only one trailing full stop is removed, so "Kit.." becomes "Kit.".
            if (name.length() > 0) {

                if (name.endsWith(".")) {
                    // remove full stop from end of name
                    name = name.substring(0, name.length() - 1);
                }

            }

        }

        return name;

    }

    /**
     * Returns group 1 of the first match of the shared version pattern, or an empty string (never
     * null) when nothing matches; extractProduct treats an empty string as missing.
     */
    private static String extractVersion(
        final String firstTwoLinesOfContentsm) {

        final StringBuffer buffer = new StringBuffer();

        final Matcher matcher = ContentsmConstants.EXTRACT_VERSION_NUMBER.matcher(firstTwoLinesOfContentsm);

        if (matcher.find()) {
            buffer.append(matcher.group(1));
        }

        return buffer.toString();

    }

    private static String extractRelease(
        final String firstTwoLinesOfContentsm) {

        String release = null;
        // This takes two steps: group 2 of the raw match isolates a candidate, and the whole first
        // RELEASE match inside it becomes the result. The method returns null if either step finds
        // nothing.
        Matcher matcher = ContentsmConstants.EXTRACT_RELEASE_RAW.matcher(firstTwoLinesOfContentsm);

        if (matcher.find()) {

            final String raw = matcher.group(2);
            matcher = ContentsmConstants.RELEASE.matcher(raw);

            if (matcher.find()) {
                release = matcher.group(0);
            }

        }

        return release;

    }

    /**
     * Takes the text after the last space, rewrites any d-Mon-yyyy match in it to a two-digit day
     * and a capitalised month, and returns that string. The parse below only logs, so an
     * unparseable string is still returned unchanged and callers receive text, not a validated
     * date.
     */
    private static String extractDate(
        final String firstTwoLinesOfContentsm) {

        // Example line:
        // % RELEASE 7.5 (R2007b) 07-Aug-2007.

        final String trimmed = firstTwoLinesOfContentsm.trim();

        // With no space, lastIndexOf gives -1 and substring(0) keeps the whole string, so an empty
        // text yields an empty date.
        final int spaceIndex = trimmed
                .lastIndexOf(' ');

        String dateString = trimmed.substring(spaceIndex + 1);

        // often a date is formatted like 7-Aug-2007
        // pad out single digit days so that
        // 7-Aug-2007 appears as 07-Aug-2007
        // and capitalise the first character of the 3 character
        // month, lower-casing the rest, i.e. aug to Aug.

        final Pattern pattern = Pattern.compile("([0-1]?[0-9]{1})-([A-Za-z]{3})-([0-9]{4})");
        final Matcher matcher = pattern .matcher(dateString);

        // The find is unanchored, so surrounding text is dropped from the rebuilt string:
        // "7-aug-2007." becomes "07-Aug-2007" without the full stop.
        if (matcher.find()) {

            final String day = matcher.group(1);
            final String month = matcher.group(2);
            final String year = matcher.group(3);

            final String paddedDay;

            if (day.length() == 1) {

                paddedDay = '0' + day;

            } else {

                paddedDay = day;

            }

            final StringBuffer buffer = new StringBuffer(3);
            // The pattern guarantees exactly three letters, so taking the first character and the
            // remaining two is always in range.
            buffer.append(month.substring(0, 1).toUpperCase());
            buffer.append(month.substring(1).toLowerCase());
            final String capitalisedMonth = buffer.toString();

            dateString = paddedDay + '-'
                    + capitalisedMonth + '-' + year;

        }

        // SimpleDateFormat reads month names in the default locale, so on a non-English system a
        // valid date may be logged as unparseable; the returned string is unaffected.
        final DateFormat format = new SimpleDateFormat("dd-MMM-yyyy");

        try {

            final Date date = format.parse(dateString);

            log.fine("dateString parsed is " + format.format(date));

        }

        catch (ParseException pe) {

            log.fine("Unable to parse '" + dateString + '\'' );

        }

        return dateString;

    }

    /**
     * Reads at most the first two lines and concatenates them with nothing between. On any I/O
     * failure, including a missing file, it logs and returns whatever was read, often an empty
     * string.
     */
    private static String readFirstTwoLinesOfContentsm(final File contentsm) {

        LineNumberReader reader = null;
        final StringBuffer buffer = new StringBuffer();

        try {

            reader = new LineNumberReader(new FileReader(contentsm));
            String line = null;

            while ((line = reader.readLine()) != null) {

                // be aware if product name/ module/ category
                // includes carriage return - Contents.m files are
                // not likely to be cr delimited

                if (reader.getLineNumber() > 2) {
                    // The third line has already been read when this branch runs; it is discarded
                    // and reading stops.
                    log.fine("---");
                    break;
                }

                buffer.append(line);

            }

        }

        catch (final IOException ioe) {

            log.fine("unable to "
                    + "readFirstTwoLinesOfContentsm Contents.m for file '"
                    + contentsm + "' " + "due to exception: "
                    + ioe.getMessage());

        }

        finally {

            // The reader stays null if the FileReader constructor failed, in which case there is
            // nothing to close.
            if (reader != null) {

                try {

                    reader.close();

                } catch (final IOException ioe) {
                    // don't care
                }

            }

        }

        return buffer.toString();

    }

    /*
     * Parse a pathdef.m file and return the relevant routines, Method returns a
     * collection of paths,e.g.
     * 
     * $matlabroot/toolbox/local toolbox/local toolbox is always required
     * 
     * Example fragment: paths =
     * {'$matlabroot/toolbox/local','$toolbox/matlab/glayout',
     * '$toolbox/matlab/strfun','$toolbox/matlab/timefun',
     * '$toolbox/matlab/winfun','$toolbox/matlab/graph2d',
     * '$toolbox/matlab/graph3d','$toolbox/matlab/specgraph',
     */
    private static Collection<String> readPathdefm(final File pathdefm) {

        // The LinkedHashSet keeps first-seen order and ignores repeated paths.
        final Collection<String> paths = new LinkedHashSet<String>();

        LineNumberReader reader = null;

        // strip quotes and comma from fragment
        //
        final Pattern dollarToolboxPathPattern = Pattern.compile("'(.*)(:|;)',");

        // The entry pattern needs a quoted string ending in ':' or ';' followed by a comma, and
        // group 1 is the path without the terminator: '$toolbox/foo/bar;', gives $toolbox/foo/bar.
        // The exclusion pattern, matched anywhere in the path, rejects toolbox/local and
        // everything under toolbox/matlab, which also covers $matlabroot/toolbox/local.
        final Pattern undesirableppathsPattern = Pattern
                .compile( "toolbox/(local|matlab).*");

        // toolbox/matlab/general is exempt from that exclusion because extractProduct maps this
        // directory to its fixed product name.
        final Pattern matlabGeneralPattern =  Pattern.compile("toolbox/matlab/general");

        // Counts the rejected paths, which are reported once in the log after reading finishes.
        int invalidPathCount = 0;

        try {

            reader = new LineNumberReader(new FileReader(pathdefm));
            String line = null;

            // Lines before the BEGIN marker are skipped and the END marker stops reading, so a
            // file without a BEGIN marker yields no paths. Markers are compared after trimming and
            // without regard to case.
            boolean startOfPathsFound = false;

            while ((line = reader.readLine()) != null) {

                line = line.trim();

                if (line
                        .equalsIgnoreCase("%%% BEGIN ENTRIES %%%")) {

                    startOfPathsFound = true;
                    continue;

                } else if (line
                        .equalsIgnoreCase("%%% END ENTRIES %%%")) {

                    break;

                }

                if (!startOfPathsFound) {
                    continue;
                }

                // NORMALISE PATH i.e. Replace '$toolbox' with 'toolbox'

                final Matcher dollarToolboxPathMatcher = dollarToolboxPathPattern
                        .matcher(line);

                // Group 1 of each match is a candidate path; a line with no match adds nothing.
                while (dollarToolboxPathMatcher.find()) {

                    final String candidatePath = dollarToolboxPathMatcher
                            .group(1);

                    // Only "$toolbox" is rewritten, which makes the path relative to the root;
                    // other prefixes such as $matlabroot are left in place.
                    final String unixNormalisedPath = candidatePath.replace(
                            "$toolbox",
                            "toolbox");

                    // use forward slashes for matching against the patterns
                    final String platformNormalisedPath = unixNormalisedPath
                            .replace("\\", "/");
                                        
                    final Matcher undesirablePathsMatcher = undesirableppathsPattern.matcher(platformNormalisedPath);
                    final Matcher generalMatlabPatternMatchder = matlabGeneralPattern.matcher(platformNormalisedPath);
                    final boolean indexForGeneral = generalMatlabPatternMatchder.find();

                    // Worked cases: toolbox/matlab/strfun is rejected and counted, while
                    // toolbox/matlab/general and toolbox/foo/bar are both kept.
                    if (!indexForGeneral) {

                        if (undesirablePathsMatcher.find()) {

                            invalidPathCount = invalidPathCount + 1;

                            log.fine("undesirable path '" + candidatePath
                                    + "' not added to the collection");

                            continue;

                        }

                    }

                    // The path with '$toolbox' replaced is stored; the slash-normalised form is used
                    // only for matching.
                    paths.add(unixNormalisedPath);

                    log.fine("add path '"
                            + candidatePath
                            + "' to collections of paths to search for Contents.m");

                }

            }

        } catch (final IOException ioe) {

            // A missing or unreadable pathdef.m is only logged; any paths read before the failure
            // are still returned.
            log.fine("unable to "
                    + "readFirstTwoLinesOfContentsm 'pathdef.m' due to exception: "
                            + ioe.getMessage());

        } finally {

            if (reader != null) {

                try {

                    reader.close();

                } catch (final IOException ioe) {
                    // don't care
                }

            }

        }

        log.fine("invalid path total: " + invalidPathCount);
        
        return paths;

    }

}
