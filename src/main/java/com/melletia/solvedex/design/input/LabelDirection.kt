package com.melletia.solvedex.design.input

/**
 * The side of the checkbox on which its label is placed.
 */
enum class LabelDirection {
    Left,
    Right,
}
