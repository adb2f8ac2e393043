package com.zaltelio.videoplayer

/**
 * isDefault is mutable and part of equals and hashCode, so toggling it changes equality.
 */
data class ParserConfig(
    val id: String,
    val name: String,
    val url: String,
    val requestType: String,
    val headerConfig: String,
    val bodyConfig: String,
    var isDefault: Boolean
)
