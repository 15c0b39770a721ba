package com.renrinex.baserapp.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager

import androidx.core.content.FileProvider

import java.io.File

fun Context.hasNetwork(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun imageUrlForYoutubeCode(code: String) = "https://img.youtube.com/vi/$code/hqdefault.jpg"

/**
 * Writes the bitmap to the cache folder and offers it through the FileProvider; it does file work,
 * so it is called off the main thread.
 */
fun shareBitmap(context: Context, bitmap: Bitmap) {
    val file = File(context.cacheDir, "shared_images/image.png")
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, null))
}

/**
 * Shares the link as text; text is the chooser's title.
 */
fun shareLink(context: Context, link: String, text: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
    context.startActivity(Intent.createChooser(intent, text))
}
