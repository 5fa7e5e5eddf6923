/*
 * Plain constants with no fields, told apart only by identity.
 */
package com.norsavo.blewatch.base.sdk

enum class DialType {
    INIT,
    CREATE,
    ENABLE,
    DELETE,
    CONVERT
}
