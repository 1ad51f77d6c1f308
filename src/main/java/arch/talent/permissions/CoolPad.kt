/*
 * Recognises a device vendor whose manufacturer string contains "YULONG" or "COOLPAD".
 */
package arch.talent.permissions

internal object CoolPad : Basic() {
    override val isDevice: Boolean
        get() = manufacturer.contains("YULONG") || manufacturer.contains("COOLPAD")
}
