/*
 * Tells whether an order came from the app or the watch.
 */
package health

/**
 * 订单来源
 */
enum class OrderFrom {
    ORDER_FROM_APP,
    ORDER_FROM_WATCH
}
