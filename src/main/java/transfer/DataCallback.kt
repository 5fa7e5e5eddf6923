/*
 * One-method receiver for a value of type T; setData delivers model lists through it.
 */
package transfer

interface DataCallback<T> {
    fun onData(data: T)
}
