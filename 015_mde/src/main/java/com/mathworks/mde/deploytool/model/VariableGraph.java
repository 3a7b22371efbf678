package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Collection of all variables and values in the Target Environment, with generators for
 * default values, dependencies between variables and serializers to XML.
 *
 * Caching the XML representation for all variables makes it inexpensive to
 * regenerate the input to the project XSL as changes are made.
 */
public final class VariableGraph {

    /**
     * While fDefaultValues is empty, no defaults have been generated yet. Generators, serializers
     * and dependencies may only be registered in that state, which the asserts check.
     */
    private final Map<String, Generator> fDefaultGenerators;
    private final Map<String, XmlSerializer> fSerializers = new HashMap<>();

    private final Map<String, Object> fDefaultValues;
    private final Map<String, Object> fExplicitValues;
    private final Map<String, String> fXml;
    private final Map<String, Set<String>> fDependencies;

    private final PropertyChangeSupport fPropertySupport;

    public VariableGraph() {
        fDefaultGenerators = new HashMap<>();
        fDefaultValues = new HashMap<>();
        fExplicitValues = new HashMap<>();
        fDependencies = new HashMap<>();
        fXml = new HashMap<>();
        fPropertySupport = new PropertyChangeSupport(this);
    }

    /*
     * Creates an independent copy of the subset of "source" containing only the variables
     * on which the specified "key" has a dependency. This is used to provide the value
     * generators with a limited view.
     */
    private VariableGraph(VariableGraph source, String key) {
        // The sandbox holds only the XML and values of the direct dependencies of key. It has no
        // generators, serializers or edges, so a generator that reads any other key without a
        // value gets IllegalArgumentException.
        this();
        for (String dependency : source.getDependenciesOf(key)) {
            if (source.fXml.containsKey(dependency)) {
                fXml.put(dependency, source.fXml.get(dependency));
            }
            if (source.fDefaultValues.containsKey(dependency)) {
                fDefaultValues.put(dependency, source.fDefaultValues.get(dependency));
            }
            if (source.fExplicitValues.containsKey(dependency)) {
                fExplicitValues.put(dependency, source.fExplicitValues.get(dependency));
            }
        }
    }

    /**
     * Returns the union of every key that has a value, a generator or a serializer.
     */
    public synchronized Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        keys.addAll(fExplicitValues.keySet());
        keys.addAll(fDefaultValues.keySet());
        keys.addAll(fDefaultGenerators.keySet());
        keys.addAll(fSerializers.keySet());
        return keys;
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    public synchronized void setDefaultGenerator(String key, Generator generator) {
        assert fDefaultValues.isEmpty();
        fDefaultGenerators.put(key, generator);
    }

    public synchronized void setSerializer(String key, XmlSerializer serializer) {
        assert fDefaultValues.isEmpty();
        fSerializers.put(key, serializer);
    }

    public synchronized void addDependency(String key, String dependency) {
        assert fDefaultValues.isEmpty();

        Set<String> dependencies = fDependencies.get(key);
        if (dependencies == null) {
            dependencies = new HashSet<>();
            fDependencies.put(key, dependencies);
        }

        // Adding the same dependency twice has no effect.
        dependencies.add(dependency);
    }

    /**
     * Returns a sorted copy, so callers cannot change the graph through it.
     */
    public synchronized Set<String> getDependenciesOf(String key) {
        Set<String> dependencies = fDependencies.get(key);
        if (dependencies == null) {
            return new TreeSet<>();
        } else {
            return new TreeSet<>(dependencies);
        }
    }

    /**
     * Returns every key that depends on key, directly or transitively; key itself is left out. For
     * example, if b depends on a and c depends on b, then the result for a is {b, c}.
     */
    public synchronized Set<String> getAllAffectedVariables(String key) {
        Set<String> affected = new HashSet<>();
        getAllAffectedVariables(affected, key);
        return affected;
    }

    private synchronized void getAllAffectedVariables(Set<String> affected, String key) {
        for (Map.Entry<String, Set<String>> entry : fDependencies.entrySet()) {
            if (entry.getValue().contains(key)) {
                affected.add(entry.getKey());
                getAllAffectedVariables(affected, entry.getKey());
            }
        }
    }

    public synchronized String getXml(String key) {
        String xml = fXml.get(key);
        // A key with no serializer returns null without triggering generation.
        if (xml == null && fSerializers.get(key) != null && fDefaultValues.isEmpty()) {
            /* Trigger a cascade of default generation and serialization */
            generateDefaults();
            xml = fXml.get(key);
        }
        return xml;
    }

    public synchronized Object getValue(String key) {
        // An explicit value wins even when it is null. Otherwise the default is returned, and the
        // first such read generates all defaults.
        if (fExplicitValues.containsKey(key)) {
            return fExplicitValues.get(key);
        } else {
            return getDefaultValue(key);
        }
    }

    public synchronized Object getExplicitValue(String key) {
        return fExplicitValues.get(key);
    }

    public synchronized boolean isExplicitlySet(String key) {
        return fExplicitValues.containsKey(key);
    }

    /**
     * A value equal to the current default clears the explicit entry, so the key keeps following
     * later default changes. XML is serialized before the event fires, and dependents are
     * regenerated after it.
     */
    public synchronized void setValue(String key, Object value) {
        Object oldValue = getValue(key);
        Object explicit = value;
        Object defaultValue = fDefaultValues.get(key);
        if (valueEquals(explicit, defaultValue)) {
            fExplicitValues.remove(key);
        } else {
            fExplicitValues.put(key, explicit);
        }
        serialize(key);
        fPropertySupport.firePropertyChange(key, oldValue, explicit);
        generateDefaults(getAllAffectedVariables(key));
    }

    /**
     * Throws IllegalArgumentException for a key with no generator. The first call generates
     * defaults for every key.
     */
    public synchronized Object getDefaultValue(String key) {
        if (!fDefaultValues.containsKey(key)) {
            if (fDefaultGenerators.get(key) == null) {
                throw new IllegalArgumentException("No default generator for " + key);
            }
            generateDefaults();
            assert fDefaultValues.containsKey(key);
        }
        return fDefaultValues.get(key);
    }

    /**
     * Keys come from a HashSet, so the XML fragments are written in no fixed order. Keys without
     * XML are skipped.
     */
    public synchronized void writeAllXml(XmlWriter output) {
        for(String key : getKeys()) {
            String xml = getXml(key);
            if (xml != null) {
                output.writeXML(xml);
            }
        }

    }

    /**
     * Generates default values for every variable that has a registered default generator.
     */
    private synchronized void generateDefaults() {
        assert fDefaultValues.isEmpty();
        // Copied into a TreeSet because the set is emptied by the call. Sorting also makes the
        // choice among ready keys alphabetical, so runs repeat the same way.
        Set<String> all = new TreeSet<>(fDefaultGenerators.keySet());
        generateDefaults(all);
    }

    /**
     * Regenerates the default values of the given "variablesOfInterest" variables, each one
     * once all of its dependencies have values. The given set is emptied in the process.
     */
    private synchronized void generateDefaults(Set<String> variablesOfInterest) {
        /* Preserve previous values in a cache so we can fire property changes for affected variables */
        Map<String,Object> cache = new HashMap<>(fDefaultValues);
        /* Reset default values before re-running any of the generator functions */
        for (String key : variablesOfInterest) {
            // Clearing these defaults first makes them count as unsatisfied, so dependents wait
            // until they are regenerated. Explicit values still satisfy a dependency.
            fDefaultValues.remove(key);
        }
        /* Re-run generators where we know the required inputs have been calculated... */
        while (!variablesOfInterest.isEmpty()) {
            String key = findVariableWithSatisfiedDependencies(variablesOfInterest);
            // Also reached when a dependency has neither an explicit value nor a default, for
            // example a key with no generator that was never set.
            if (key == null) {
                throw new IllegalStateException("Circular dependency prevents evaluation from " +
                                                "completing for: " + Arrays.toString(variablesOfInterest.toArray()));
            }
            Generator defaultGenerator = fDefaultGenerators.get(key);
            // The generator sees only its declared dependencies.
            VariableGraph sandbox = new VariableGraph(this, key);
            Object defaultValue = defaultGenerator.generateValue(key, sandbox);
            Object oldValue = cache.get(key);
            fDefaultValues.put(key, defaultValue);
            // A null default is stored, which satisfies dependents, but it is neither serialized
            // nor announced. The same holds while a non-null explicit value masks the default.
            if (fExplicitValues.get(key) == null && defaultValue != null) {
                serialize(key);
                fPropertySupport.firePropertyChange(key, oldValue, defaultValue);
            }
            variablesOfInterest.remove(key);
        }
    }

    private synchronized void serialize(String key) {
        /* The XML and value properties are maintained completely separate. */
        fXml.remove(key);
        Object value = getValue(key);
        XmlSerializer serializer = fSerializers.get(key);
        if (serializer != null) {
            String xml = serializer.serialize(value);
            fXml.put(key, xml);
        }
    }

    /**
     * Finds a variable key in the set for which all of its dependencies have been
     * resolved. A null return value means that none of the candidates can be evaluated,
     * which indicates a cyclic dependency.
     */
    private synchronized String findVariableWithSatisfiedDependencies(Set<String> candidates) {
        // Returns the first ready candidate in the set's iteration order.
        for (String candidate : candidates) {
            if (!hasAnyUnsatisfiedDependencies(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private synchronized boolean hasAnyUnsatisfiedDependencies(String key) {
        for (String dependency : getDependenciesOf(key)) {
            // A dependency counts as satisfied once it has an explicit value or a generated
            // default, even a null one.
            if (!fExplicitValues.containsKey(dependency) && !fDefaultValues.containsKey(dependency)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean valueEquals(Object valueA, Object valueB) {
        return (valueA == null && valueB == null) || (valueA != null && valueB != null && valueA.equals(valueB));
    }


    /**
     * Turns a key's effective value into an XML fragment. The value may be null when it was
     * explicitly set to null.
     */
    public static interface XmlSerializer {
        public String serialize(Object value);
    }

    public static interface Generator {
        public Object generateValue(String key, VariableGraph graph);
    }

    /**
     * Gives a null default. Dependents of such a key still become ready, but generation emits no
     * XML or event for it.
     */
    public static final Generator NULL_GENERATOR = new Generator() {
        public Object generateValue(String key, VariableGraph graph) {
            return null;
        }
    };

}
