// Stand-in for the maker's utility library: a map from a key to a collection of values. get and
// remove give a copy of the key's collection, empty when the key has none.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CollectionMap<K, V> {
    private final Map<K, Collection<V>> fMap;
    private final Class<? extends Collection> fCollectionClass;

    public CollectionMap() {
        this(HashMap.class, ArrayList.class);
    }

    public CollectionMap(Class<? extends Map> mapClass, Class<? extends Collection> collectionClass) {
        fMap = newInstance(mapClass);
        fCollectionClass = collectionClass;
    }

    public CollectionMap(CollectionMap<K, V> source) {
        this(source.fMap.getClass(), source.fCollectionClass);
        for (Map.Entry<K, Collection<V>> entry : source.fMap.entrySet()) {
            fMap.put(entry.getKey(), copy(entry.getValue()));
        }
    }

    public void add(K key, V value) {
        Collection<V> values = fMap.get(key);
        if (values == null) {
            values = newInstance(fCollectionClass);
            fMap.put(key, values);
        }
        values.add(value);
    }

    public Collection<V> get(K key) {
        return copy(fMap.get(key));
    }

    public Collection<V> remove(K key) {
        return copy(fMap.remove(key));
    }

    public boolean remove(K key, V value) {
        Collection<V> values = fMap.get(key);
        boolean removed = values != null && values.remove(value);
        if (values != null && values.isEmpty()) {
            fMap.remove(key);
        }
        return removed;
    }

    /** The number of keys that have values. */
    public int size() {
        return fMap.size();
    }

    public Set<Map.Entry<K, Collection<V>>> entrySet() {
        return fMap.entrySet();
    }

    private Collection<V> copy(Collection<V> values) {
        Collection<V> result = newInstance(fCollectionClass);
        if (values != null) {
            result.addAll(values);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <C> C newInstance(Class<?> type) {
        try {
            return (C) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
