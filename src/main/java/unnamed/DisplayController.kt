package unnamed

/**
 * MainActivity's display controller (brightness as a percentage, device-owner system settings) is
 * the class the command code knows as [BrightnessReader]; both are built from the activity and
 * the admin component.
 */
typealias DisplayController = BrightnessReader
