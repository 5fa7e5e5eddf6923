/*
 * Default state: every reading flag is off and extra is set to -1.
 */
package Weldalor

class HealthDataStateImpl : HealthDataState {
    override var heartEnabled: Boolean = false
    override var spo2Enabled: Boolean = false
    override var bpEnabled: Boolean = false
    override var tempEnabled: Boolean = false
    override var extra: Int = -1
}
