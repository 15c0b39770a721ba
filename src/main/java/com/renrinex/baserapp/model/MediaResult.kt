/*
 * Gson reads a paged media response into this: status code and message, a count and the Media
 * list, each keeping its default when the JSON lacks it.
 */
package com.renrinex.baserapp.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class MediaResult(
) : Serializable {
    @SerializedName(value = "status_code")
    var statusCode: Int = 0
        private set

    @SerializedName(value = "status_message")
    val statusMessage: String = ""

    var counts: Int = 0
        private set
    val data = ArrayList<Media>()
}
