package com.melletia.solvedex.design.input

/**
 * Bordered fills a bordered box when on; Borderless shows only the check mark, tinted by state.
 */
enum class CheckboxStyle {
    Bordered,
    Borderless,
}
