package app.cache.entry;

/**
 * A result of a parse task: a record (CacheEntry2) or an error.
 */
public abstract class CacheEntry {
}
