/*
 * Builds one instance lazily from the first argument under a lock; later arguments are ignored and
 * the cached instance is returned.
 */
package util

open class ArgSingleton<T : Any, in A>(private val creator: (A) -> T) {

    @Volatile
    private var cached: T? = null

    operator fun get(arg: A): T = cached ?: synchronized(this) {
        cached ?: creator(arg).also { cached = it }
    }

    fun getInstance(arg: A): T = get(arg)
}
