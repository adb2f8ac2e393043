package com.zaltelio.videoplayer

/**
 * isDefault is the only mutable field and counts in equals and hashCode, so changing it breaks
 * hash lookups.
 */
data class DataSourceConfig(val id: String, val name: String, val apiUrl: String, val refreshInterval: Long, var isDefault: Boolean)
