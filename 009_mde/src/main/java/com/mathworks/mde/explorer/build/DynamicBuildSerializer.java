/*
 * Converts build target parameter values between XML and the typed values held in a
 * DynamicBuildConfigurationImpl. toObject decodes one value according to the parameter's type, or
 * yields a default for that type when there is no XML to read. setValue stores that result through
 * the matching typed setter, and getValue writes a stored value back out through an XMLWriter.
 * Class maps and flat library maps are written and read by private helper pairs as nested
 * namespace, class and file elements. A map that is written therefore reads back with the same
 * structure.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.ClassMap;
import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.api.explorer.FlatLibraryMap;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.api.explorer.XMLWriter;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

final class DynamicBuildSerializer {
    private DynamicBuildSerializer() {
    }

    /**
     * A null reader means the value is absent, and the default for the type is returned. Each
     * listed type has both a default and a parsed form; any other type throws
     * IllegalArgumentException.
     */
    static Object toObject(BuildTargetParameter argParameter, XMLReader argReader) {
        if (argReader == null) {
            switch (argParameter.getType()) {
                case ENUM:
                    // ENUM defaults to the parameter's own default option key. DIR and FILE
                    // default to null rather than an empty path.
                    return argParameter.getDefaultOptionKey();
                case STRING:
                    return "";
                case STRING_LIST:
                    return new String[0];
                case DIR:
                    return null;
                case DIR_LIST:
                    return new File[0];
                case FILE:
                    return null;
                case FILE_LIST:
                    return new File[0];
                case BOOLEAN:
                    return false;
                case INT:
                    return 0;
                case VERSION:
                    // A missing version defaults to 1.0, as the array {major, minor}.
                    return new int[]{1, 0};
                case WARNING:
                    return DynamicBuildConfiguration.WarningState.ENABLED;
                case CLASS_MAPPING:
                    return new ClassMap();
                case FLAT_LIBRARY_MAPPING:
                    return new FlatLibraryMap();
                default:
                    throw new IllegalArgumentException("" + argParameter.getType());
            }
        } else {
            switch (argParameter.getType()) {
                case ENUM:
                    // ENUM text is returned trimmed, without being checked against the parameter's
                    // options.
                    return argReader.readText().trim();
                case STRING:
                    return argReader.readText().trim();
                case STRING_LIST:
                    // List values come from "value" child elements and, unlike the single-value
                    // types, are not trimmed here.
                    return argReader.readTextList("value");
                case DIR:
                    return new File(argReader.readText().trim());
                case DIR_LIST: {
                    List<File> result = new Vector<File>();
                    for (String val : argReader.readTextList("value")) {
                        result.add(new File(val));
                    }
                    return result.toArray(new File[result.size()]);
                }
                case FILE:
                    return new File(argReader.readText().trim());
                case FILE_LIST: {
                    List<File> result = new Vector<File>();
                    for (String val : argReader.readTextList("value")) {
                        result.add(new File(val));
                    }
                    return result.toArray(new File[result.size()]);
                }
                case BOOLEAN:
                    // Only the exact text "true", after trimming, gives true; "True" or "yes"
                    // gives false.
                    return argReader.readText().trim().equals("true");
                case INT:
                    // Non-numeric text throws NumberFormatException.
                    return Integer.parseInt(argReader.readText().trim());
                case VERSION: {
                    final String version = argReader.readText().trim();
                    // Text such as "2.3" gives {2, 3}. Text without a dot makes indexOf return -1,
                    // so substring throws. Text such as "2.3.1" fails because parseInt cannot read
                    // "3.1".
                    final int dotIndex = version.indexOf(".");
                    final int major = Integer.parseInt(version.substring(0, dotIndex));
                    final int minor = Integer.parseInt(version.substring(dotIndex+1));
                    return new int[]{major, minor};
                }
                case WARNING:
                    // The text is upper-cased with the English locale before valueOf, so "enabled"
                    // maps to ENABLED. A name that matches no constant throws
                    // IllegalArgumentException.
                    return DynamicBuildConfiguration.WarningState.valueOf(argReader.readText().trim().toUpperCase(Locale.ENGLISH));
                case CLASS_MAPPING:
                    return readClassMap(argReader);
                case FLAT_LIBRARY_MAPPING:
                    return readFlatLibraryMap(argReader);
                default:
                    throw new IllegalArgumentException("" + argParameter.getType());
            }
        }
    }

    /**
     * Each cast relies on the object type toObject returns for the same parameter type, so the two
     * switches must change together. With a null reader this stores the type's default, e.g. false
     * for BOOLEAN or null for DIR.
     */
    static void setValue(DynamicBuildConfigurationImpl argBuildConfiguration, BuildTargetParameter argParameter, XMLReader argReader) {
        final String key = argParameter.getKey();

        switch (argParameter.getType()) {
            case ENUM:
                argBuildConfiguration.setString(key, (String) toObject(argParameter, argReader));
                return;
            case STRING:
                argBuildConfiguration.setString(key, (String) toObject(argParameter, argReader));
                return;
            case STRING_LIST:
                argBuildConfiguration.setStringList(key, (String[]) toObject(argParameter, argReader));
                return;
            case DIR:
                argBuildConfiguration.setDir(key, (File) toObject(argParameter, argReader));
                return;
            case DIR_LIST:
                argBuildConfiguration.setDirList(key, (File[]) toObject(argParameter, argReader));
                return;
            case FILE:
                argBuildConfiguration.setFile(key, (File) toObject(argParameter, argReader));
                return;
            case FILE_LIST:
                argBuildConfiguration.setFileList(key, (File[]) toObject(argParameter, argReader));
                return;
            case BOOLEAN:
                argBuildConfiguration.setBoolean(key, (Boolean) toObject(argParameter, argReader));
                return;
            case INT:
                argBuildConfiguration.setInt(key, (Integer) toObject(argParameter, argReader));
                return;
            case VERSION: {
                final int[] version = (int[]) toObject(argParameter, argReader);
                // The array from toObject always holds two elements, major then minor.
                argBuildConfiguration.setVersion(key, version[0], version[1]);
                return;
            }
            case WARNING:
                argBuildConfiguration.setWarning(key, (DynamicBuildConfiguration.WarningState) toObject(argParameter, argReader));
                return;
            case CLASS_MAPPING:
                argBuildConfiguration.setClassMap(key, (ClassMap) toObject(argParameter, argReader));
                return;
            case FLAT_LIBRARY_MAPPING:
                argBuildConfiguration.setFlatLibraryMap(key, (FlatLibraryMap) toObject(argParameter, argReader));
                return;
            default:
                throw new IllegalArgumentException("" + argParameter.getType());
        }
    }

    /**
     * When argDefault is false, nothing is written for a key that was never set. When it is true,
     * the value is written anyway, using whatever the configuration's getter returns.
     */
    static void getValue(DynamicBuildConfigurationImpl argBuildConfiguration, BuildTargetParameter argParameter, XMLWriter argWriter, boolean argDefault) {
        final String key = argParameter.getKey();

        if (!argBuildConfiguration.isSet(key) && !argDefault) {
            return;
        }

        switch (argParameter.getType()) {
            case ENUM:
                argWriter.writeText(argBuildConfiguration.getString(key));
                return;
            case STRING:
                argWriter.writeText(argBuildConfiguration.getString(key));
                return;
            case STRING_LIST:
                argWriter.writeText("value", argBuildConfiguration.getStringList(key));
                return;
            case DIR:
                argWriter.writeText(argBuildConfiguration.getDir(key));
                return;
            case DIR_LIST:
                for (File file : argBuildConfiguration.getDirList(key)) {
                    // Absolute paths are written, so relative entries read back as absolute;
                    // toObject keeps each path's text as given.
                    argWriter.writeText("value", file.getAbsolutePath());
                }
                return;
            case FILE:
                argWriter.writeText(argBuildConfiguration.getDir(key));
                return;
            case FILE_LIST:
                for (File file : argBuildConfiguration.getFileList(key)) {
                    argWriter.writeText("value", file.getAbsolutePath());
                }
                return;
            case BOOLEAN:
                argWriter.writeText(argBuildConfiguration.getBoolean(key));
                return;
            case INT:
                argWriter.writeText(argBuildConfiguration.getInt(key));
                return;
            case VERSION: {
                final int[] version = argBuildConfiguration.getVersion(key);
                // Written as "major.minor", the form that toObject parses.
                argWriter.writeText(version[0] + "." + version[1]);
                return;
            }
            case WARNING:
                // The constant name is lower-cased, e.g. ENABLED becomes "enabled"; toObject
                // upper-cases it again when reading.
                argWriter.writeText(argBuildConfiguration.getWarning(key).toString().toLowerCase());
                return;
            case CLASS_MAPPING:
                writeClassMap(argWriter, argBuildConfiguration.getClassMap(key));
                return;
            case FLAT_LIBRARY_MAPPING:
                writeFlatLibraryMap(argWriter, argBuildConfiguration.getFlatLibraryMap(key));
                return;
            default:
                throw new IllegalArgumentException("" + argParameter.getType());
        }
    }

    /**
     * Writes one namespace element per package, a class element for each class in it, and a file
     * element for each class file with its absolute location and private flag.
     */
    private static void writeClassMap(XMLWriter argWriter, ClassMap argClassmap) {
        for (ClassMap.PackageEntry packageEntry : argClassmap.getEntries()) {
            final XMLWriter packageWriter = argWriter.createElement("namespace");
            packageWriter.writeAttribute("name", packageEntry.getName());

            for (ClassMap.ClassEntry classEntry : packageEntry.getClasses()) {
                final XMLWriter classWriter = packageWriter.createElement("class");
                classWriter.writeAttribute("name", classEntry.getName());

                for (File file : classEntry.getFiles()) {
                    final XMLWriter classFileWriter = classWriter.createElement("file");
                    classFileWriter.writeAttribute("location", file.getAbsolutePath());
                    classFileWriter.writeAttribute("private", classEntry.isPrivate(file));
                }
            }
        }
    }

    /**
     * Reverses writeClassMap: a package entry is created for each namespace element, then class
     * and file entries inside it. The name arrays passed to loop match the element names
     * writeClassMap emits.
     */
    private static ClassMap readClassMap(XMLReader argReader) {
        final ClassMap result = new ClassMap();
        argReader.loop(new ParameterRunnable<XMLReader>() {
            public void run(XMLReader argPackageReader) {
                final ClassMap.PackageEntry packageEntry = result.newPackage();
                packageEntry.setName(argPackageReader.readAttribute("name"));
                argPackageReader.loop(new ParameterRunnable<XMLReader>() {
                    public void run(XMLReader argClassReader) {
                        final ClassMap.ClassEntry classEntry = packageEntry.newClass();
                        classEntry.setName(argClassReader.readAttribute("name"));
                        argClassReader.loop(new ParameterRunnable<XMLReader>() {
                            public void run(XMLReader argClassFileReader) {
                                final File file = new File(argClassFileReader.readAttribute("location"));
                                classEntry.addFile(file);
                                // A missing private attribute, or any value other than "true",
                                // marks the file as not private; the null check comes before
                                // equals.
                                classEntry.setPrivate(file, argClassFileReader.readAttribute("private") != null && argClassFileReader.readAttribute("private").equals("true"));
                            }
                        }, new String[]{"file"});
                    }
                }, new String[]{"class"});
            }
        }, new String[]{"namespace"});
        return result;
    }

    /**
     * Writes one flat file element per file, with no nesting, each holding an absolute location
     * and a private flag.
     */
    private static void writeFlatLibraryMap(XMLWriter argWriter, FlatLibraryMap argFlatLibraryMap) {
        for (File file : argFlatLibraryMap.getFiles()) {
            final XMLWriter fileWriter = argWriter.createElement("file");
            fileWriter.writeAttribute("location", file.getAbsolutePath());
            fileWriter.writeAttribute("private", argFlatLibraryMap.isPrivate(file));
        }
    }

    private static FlatLibraryMap readFlatLibraryMap(XMLReader argReader) {
        final FlatLibraryMap result = new FlatLibraryMap();
        argReader.loop(new ParameterRunnable<XMLReader>() {
            public void run(XMLReader argFlatLibraryFileReader) {
                final File file = new File(argFlatLibraryFileReader.readAttribute("location"));
                result.addFile(file);
                // The same private rule as in readClassMap applies: only an attribute equal to
                // "true" marks the file private.
                result.setPrivate(file, argFlatLibraryFileReader.readAttribute("private") != null && argFlatLibraryFileReader.readAttribute("private").equals("true"));
            }
        }, new String[]{"file"});
        return result;
    }
}
