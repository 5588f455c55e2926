package com.cyvilin.data

/** Two kinds of public fast. */
enum class FastKind { MAJOR, MINOR }
