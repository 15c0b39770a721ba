/*
 * A serializable category whose display name comes from the JSON field title.
 */
package com.renrinex.baserapp.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
    val id: String,
    @SerializedName(value ="title") val name:String
) : Serializable
