/*
 * Streams the content behind a Uri as an OkHttp request body, without reading it into memory
 * first. The companion helpers find a Uri's MIME type and file name. Only content: and file: Uris
 * are handled; other schemes give null from both helpers.
 */
package com.velsalor.driver.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class InputStreamRequestBody(private val context : Context, private val uri : Uri) : RequestBody() {
    override fun contentType(): MediaType? {
        val type = getMimeType(context, uri)
        return type?.toMediaTypeOrNull()
    }

    /**
     * -1 tells OkHttp that the length is unknown, so no size is declared for the body.
     */
    @Throws(IOException::class)
    override fun contentLength(): Long = -1

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The stream is reopened on every writeTo call, so a retried request reads from the start.
        // A null stream from the resolver throws at the !! below. The stream is closed after the
        // write, also when it fails.
        val input = context.contentResolver.openInputStream(uri)
        input!!.source().use { sink.writeAll(it) }
    }

    companion object {
        /**
         * For content: Uris, the ContentResolver reports the type. For file: Uris, the extension
         * comes from the Uri string and is lowercased, so .../Photo.JPG is looked up as jpg. An
         * unmapped extension gives null.
         */
        fun getMimeType(context: Context, uri: Uri): String? {
            var mimeType: String? = null
            when (uri.scheme) {
                "content" -> mimeType = context.contentResolver.getType(uri)
                "file" -> mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                        .lowercase(
                            Locale.US
                        )
                    )
            }
            return mimeType
        }

        fun getFileName(context: Context, uri: Uri): String? {
            var fileName: String? = null
            when (uri.scheme) {
                "content" -> fileName = getCursorContent(uri, context.contentResolver)
                "file" -> {
                    val path = uri.path
                    if (path != null && path.isNotEmpty()) {
                        val file = File(path)
                        fileName = file.name
                    }
                }
            }
            return fileName
        }

        private fun getCursorContent(uri: Uri, contentResolver: ContentResolver): String? {
            return try {
                // A null cursor, an empty cursor or any exception while querying gives null. The
                // use block closes the cursor.
                contentResolver.query(uri, null, null, null, null)?.use {
                    val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (it.moveToFirst()) it.getString(nameIndex) else null
                }
            } catch (ex: Throwable) {
                null
            }
        }

    }
}
