/*
 * Retrofit API: categories fetches the Category list, and mediaInCategory fetches one MediaResult
 * page of a category.
 */
package com.renrinex.baserapp.util

import com.renrinex.baserapp.model.Category
import com.renrinex.baserapp.model.MediaResult

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface BaserService {
    @GET ("categories")
    fun categories(): Call<ArrayList<Category>>



    @GET ("media/{cat_id}/{page_count}/{page_num}")
    /**
     * The URL puts page_count before page_num, while the parameters take pageNum first, so
     * arguments passed in the wrong order swap in the path.
     */
    fun mediaInCategory (@Path("cat_id") categoryId: String,
                         @Path("page_num") pageNum: Int,
                         @Path("page_count") pageCount: Int
    ): Call<MediaResult>


}
