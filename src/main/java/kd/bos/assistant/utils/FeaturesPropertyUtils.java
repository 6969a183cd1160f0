package kd.bos.assistant.utils;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.assistant.manager.LogManager;

/**
 * Read the features file into a cache
 * cache with ConcurrentHashMap for thread-safe access
 */
public class FeaturesPropertyUtils {
    private static final String PROPERTIES_FILE = "features.properties";
    private static final ConcurrentHashMap<String, String> propertiesCache = new ConcurrentHashMap<>();

    static {
        // Loaded once at class initialisation; a missing resource leaves the cache empty without
        // logging.
        loadProperties();
    }

    /**
     * Get language features configuration (thread safe)
     *
     * @param key key
     * @return String
     */
    public static synchronized String getProperty(String key) {
        return propertiesCache.get(key);
    }

    /**
     * Load features.properties into the cache
     */
    private static synchronized void loadProperties() {
        try (InputStream input = FeaturesPropertyUtils.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE)) {
            if (input != null) {
                Properties properties = new Properties();
                properties.load(input);
                for (String name : properties.stringPropertyNames()) {
                    propertiesCache.put(name, properties.getProperty(name));
                }
            }
        } catch (Exception ex) {
           // Entries put before the failure stay in the cache.
           LogManager.error(FeaturesPropertyUtils.class, "loadProperties error!" + ex.getMessage());
        }
    }

    /**
     * Clear the cache and re-read features.properties
     */
    public static void refresh() {
        // This is the same lock the synchronized static methods hold, so getProperty cannot see
        // the cache between clear and reload.
        synchronized (FeaturesPropertyUtils.class) {
            propertiesCache.clear();
            loadProperties();
        }
    }

    /**
     * Check whether the cache has any property
     *
     * @return boolean
     */
    public static synchronized boolean isHasProperty() {
        return !propertiesCache.isEmpty();
    }
}
