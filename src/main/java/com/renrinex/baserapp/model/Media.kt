/*
 * A serializable media item; BaseViewHolderFactory loads url when type is 1, and otherwise a URL
 * built from youTubeCode.
 */
package com.renrinex.baserapp.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Media(
    val id:String,
    @SerializedName(value ="url") val url:String,
    val type:Int,
    @SerializedName(value ="cat_id")val categoryId:String,
    @SerializedName(value ="youtube_code")val youTubeCode:String
    ):Serializable
