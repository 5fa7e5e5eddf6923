/*
 * Interface through which a listener receives a raw byte array.
 */
package callback

interface DataCallback {

    fun onData(bytes: ByteArray)
}
