package com.example

/**
 * App navigation state.
 */
enum class ScreenState {
    /**
     * A when expression over this enum must handle both values.
     */
    LOGIN,
    MAIN
}
