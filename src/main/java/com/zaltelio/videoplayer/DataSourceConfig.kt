package com.zaltelio.videoplayer

/**
 * isEnabled is the only mutable field and counts in equals and hashCode, so changing it breaks
 * hash lookups.
 */
data class DataSourceConfig(val id: String, val name: String, val url: String, val ttl: Long, var isEnabled: Boolean)
