package com.cyvilin.data

/** Whether the visitor's own entries are added to or replace the built-in ones. */
enum class PersonalMode { ADD, REPLACE }
