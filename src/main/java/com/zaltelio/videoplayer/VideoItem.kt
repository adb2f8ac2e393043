/*
 * Holds one catalogue entry; only streamUrl may be null, and every other field is required.
 */
package com.zaltelio.videoplayer

data class VideoItem(
    val id: String,
    val title: String,
    val platform: String,
    val category: String,
    val url: String,
    val streamUrl: String?,
    val rating: String,
    val tag: String,
    val description: String
)
