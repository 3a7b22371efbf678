// Stand-in for the maker's utility library: a bounded cache that loads missing values through
// its loader and drops the least recently used entries beyond its size.
package com.mathworks.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> {
    public interface Loader<K, V> {
        V load(K key) throws IOException;
    }

    private final Loader<K, V> fLoader;
    private final Map<K, V> fMap;

    public Cache(Loader<K, V> loader, final int size) {
        fLoader = loader;
        fMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > size;
            }
        };
    }

    public V get(K key) throws IOException {
        synchronized (fMap) {
            if (fMap.containsKey(key)) {
                return fMap.get(key);
            }
        }
        V value = fLoader.load(key);
        synchronized (fMap) {
            fMap.put(key, value);
        }
        return value;
    }

    public void set(K key, V value) {
        synchronized (fMap) {
            fMap.put(key, value);
        }
    }

    public boolean isPresent(K key) {
        synchronized (fMap) {
            return fMap.containsKey(key);
        }
    }

    public void flush(K key) {
        synchronized (fMap) {
            fMap.remove(key);
        }
    }
}
