package pool

import items.PoolItem

/**
 * Simple array-backed object pool.
 *
 * The pool built with a max size rejects sizes below 1; the no-argument pool holds up to
 * 256 objects.
 */
class ObjectPool private constructor( private val kind: Int, private val pool: Array< Any? > ) {

    /**
     * The number of objects in the pool. Only the first [size] entries of the backing array
     * are relevant.
     */
    var size: Int = 0

    /**
     * A max size of 0 or less throws here, so every pool built this way can hold at least one
     * object.
     */
    constructor( maxSize: Int ): this(
        0,
        if ( maxSize <= 0 ) {
            throw IllegalArgumentException( "The max pool size must be > 0" )
        } else {
            arrayOfNulls< Any >( maxSize )
        }
    )

    /**
     * The no-argument pool takes the other acquire branch, which behaves the same: last in, first
     * out.
     */
    constructor(): this( 1, arrayOfNulls< Any >( 256 ) )

    /**
     * Takes the most recently returned object out of this pool.
     *
     * @return The object, or `null` if the pool is empty.
     */
    fun acquire(): Any? = when ( kind ) {
        0 -> {
            if ( size <= 0 ) {
                null
            } else {
                val idx = size - 1
                val obj = pool[ idx ]
                // Clearing the slot stops the pool from keeping a reference to an object it has
                // handed out.
                pool[ size - 1 ] = null
                size--
                obj
            }
        }
        else -> {
            if ( size > 0 ) {
                val idx = size - 1
                val obj = pool[ idx ]
                pool[ idx ] = null
                size--
                obj
            } else null
        }
    }

    /**
     * Puts [instance] into the pool if there is space, without checking whether it is
     * already there.
     */
    fun release( instance: PoolItem ) {
        // When the pool is full the instance is silently dropped and size stays the same.
        if ( size < pool.size ) {
            pool[ size++ ] = instance
        }
    }

    /**
     * Puts [instance] into the pool, failing if it is already in it.
     * @return `true` if there was space for the object, `false` otherwise.
     */
    fun tryRelease( instance: Any ): Boolean {
        // Matches by identity (===), not equals, scanning the first size entries, so cost grows
        // with size.
        for ( i in 0 until size ) {
            if ( pool[ i ] === instance ) {
                throw IllegalStateException( "Already in the pool!" )
            }
        }
        // The duplicate check runs first, so a repeated instance throws even when the pool is
        // full.
        return if ( size < pool.size ) {
            pool[ size++ ] = instance
            true
        } else {
            false
        }
    }
}
