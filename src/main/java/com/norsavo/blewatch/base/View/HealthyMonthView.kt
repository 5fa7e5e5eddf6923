package com.norsavo.blewatch.base.View

/**
 * The female-health month calendar. Its day schemes are 0 period, 2 fertile window and 3 safe
 * day; typeValues gives the code the watch shows for each.
 */
class HealthyMonthView {
    companion object {
        @JvmField
        val typeValues: Map<Int, Int> = mapOf(0 to 1, 2 to 2, 3 to 3)
    }
}
