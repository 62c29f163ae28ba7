@file:JvmName("BackendUrl")

package com.velsalor.messages.data.network

/**
 * The one setting that points the app at another backend: the system property "backend.url"
 * (scheme://host[:port], e.g. http://127.0.0.1:40123) replaces the scheme and host of the given
 * URL, http becoming ws for WebSocket URLs. Unset, the URL is returned as given.
 */
fun backendUrl(url: String): String {
    val backend = System.getProperty("backend.url")?.trimEnd('/') ?: return url
    val base = if (url.startsWith("ws")) backend.replaceFirst("http", "ws") else backend
    return base + url.substring(url.indexOf('/', url.indexOf("://") + 3))
}
