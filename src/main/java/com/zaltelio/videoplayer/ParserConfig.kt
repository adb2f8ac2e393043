package com.zaltelio.videoplayer

/**
 * isActive is mutable and part of equals and hashCode, so toggling it changes equality.
 */
data class ParserConfig(
    val id: String,
    val name: String,
    val url: String,
    val type: String,
    val headers: String,
    val body: String,
    var isActive: Boolean
)
