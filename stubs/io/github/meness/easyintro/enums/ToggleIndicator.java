package io.github.meness.easyintro.enums;

/**
 * Stand-in for EasyIntro's indicator mode (the library is not served): WITHOUT_SKIP puts
 * "Previous" in place of "Skip" on the first slide's left button.
 */
public enum ToggleIndicator {
    WITHOUT_SKIP
}
