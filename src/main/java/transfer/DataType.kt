/*
 * Keys for dataCallbacks, choosing which callback setData hands a model list to.
 */
package transfer

enum class DataType {
    STEPS,
    STEP_DETAILS,
    BLOOD_PRESS,
    BLOOD_OXYGEN,
    HEART_RATE,
    ECG,
    BODY_HEAT,
    SLEEP,
    SPORT,
    SCHEDULE,
}
