package items;

/**
 * An object that can be returned to a pool.ObjectPool.
 */
public interface PoolItem {
}
