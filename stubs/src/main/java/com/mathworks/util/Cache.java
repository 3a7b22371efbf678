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

    public void flush() {
        synchronized (fMap) {
            fMap.clear();
        }
    }

    /** Loads the value of the key again, where one is held. */
    public void reloadIfPresent(K key) throws IOException {
        if (isPresent(key)) {
            set(key, fLoader.load(key));
        }
    }

    /** How a file cache flushes: with a file, the entries of the folders above it too (their values depend on it). */
    public enum FileCacheStyle { FLUSH_PARENTS_RECURSIVELY }

    public static <V> Cache<java.io.File, V> createFileCache(FileCacheStyle style, Loader<java.io.File, V> loader, int size) {
        return new Cache<java.io.File, V>(loader, size) {
            public void flush(java.io.File key) {
                for (java.io.File f = key; f != null; f = f.getParentFile()) {
                    super.flush(f);
                }
            }
        };
    }

    /**
     * A cache in front of the given one that never waits: a value not held yet is answered with the placeholder
     * while it loads on another thread (after the delay in milliseconds, on the executor, or a thread of its
     * own where that is null); each load that ends runs onLoaded.
     */
    public static <K, V> Cache<K, V> makeAsynchronous(final Cache<K, V> cache, final int delay, final V placeholder,
                                                      final Runnable onLoaded, java.util.concurrent.Executor executor) {
        final java.util.concurrent.Executor loader = executor != null ? executor
            : java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "cache loader");
                t.setDaemon(true);
                return t;
            });
        final java.util.Set<K> loading = java.util.concurrent.ConcurrentHashMap.newKeySet();
        return new Cache<K, V>(cache.fLoader, Integer.MAX_VALUE) {
            public V get(final K key) throws IOException {
                if (cache.isPresent(key)) {
                    return cache.get(key);
                }
                if (loading.add(key)) {
                    loader.execute(() -> {
                        try {
                            Thread.sleep(delay);
                            cache.get(key);
                        } catch (Exception e) {
                            cache.set(key, placeholder);
                        } finally {
                            loading.remove(key);
                        }
                        onLoaded.run();
                    });
                }
                return placeholder;
            }

            public boolean isPresent(K key) {
                return cache.isPresent(key);
            }

            public void set(K key, V value) {
                cache.set(key, value);
            }

            public void flush(K key) {
                cache.flush(key);
            }

            public void flush() {
                cache.flush();
            }

            public void reloadIfPresent(K key) throws IOException {
                cache.reloadIfPresent(key);
            }
        };
    }
}
