/*
 * Flags for which health readings are shown, plus one type-specific extra value.
 */
package Weldalor

interface HealthDataState {

    var heartEnabled: Boolean

    var spo2Enabled: Boolean

    var bpEnabled: Boolean

    var tempEnabled: Boolean

    // 不同类型附加数据
    // 女性：安全期天数，睡眠：手表数据，血压：数据收缩压
    var extra: Int
}
