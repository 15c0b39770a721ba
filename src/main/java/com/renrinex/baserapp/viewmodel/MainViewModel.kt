/*
 * Holds the category list and the paged media list of the selected category, fetches both through
 * a Retrofit service, and publishes the results and loading states as LiveData. Categories load
 * only until one request succeeds. Media loads page by page: onCategorySelected resets paging and
 * clears the list, then loadNextMediaPage starts a request only when none is running and not every
 * item is loaded yet. The Retrofit callbacks update the shared backing list, page counter and
 * flags that the LiveData fields expose.
 */
package com.renrinex.baserapp.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renrinex.baserapp.model.Category
import com.renrinex.baserapp.model.Media
import com.renrinex.baserapp.model.MediaResult
import com.renrinex.baserapp.util.BaserService
import com.renrinex.baserapp.util.RetrofitFactory
import com.renrinex.baserapp.util.hasNetwork
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MainViewModel(val app: Application) : AndroidViewModel(app) {

    private val baseUrl: String = "https://api.example/api/"
    private val retrofit: Retrofit = RetrofitFactory.getInstance(app.applicationContext, baseUrl)
    private val baserService: BaserService = retrofit.create(BaserService::class.java)

    /**
     * Stays null until a request returns a body, so loadCategories can start another request after
     * a failure.
     */
    private var _categories: ArrayList<Category>? = null
    val categories = MutableLiveData<List<Category>>()

    val selectedCategory = MutableLiveData<Category>()
    /**
     * The one growing list behind mediaList: each page is appended to it, and a new category
     * clears it in place.
     */
    var _mediaList = ArrayList<Media>()
    val mediaList = MutableLiveData<List<Media>>()

    val categoryStatus = MutableLiveData<ServiceRequestStatus>()


    val pageCount: Int = 30
    /**
     * Number of pages loaded so far in the current category, so the first request asks for page 1.
     */
    var pageNum = 0
    /**
     * Set when the loaded count reaches the server total or the server answers with statusCode 1,
     * and it blocks further page loads until resetPagination.
     */
    var allMediaLoadedInCategory = false
    /**
     * Blocks overlapping page requests, and the setter copies each change into mediaLoadingStatus
     * for observers.
     */
    var isLoadingMedia: Boolean = false
        set(value) {
            field = value
            mediaLoadingStatus.value = value
        }

    val mediaLoadingStatus = MutableLiveData<Boolean>()

    companion object {

        // State of the category request, with NO_INTERNET set only when the device reports no
        // network.
        class ServiceRequestStatus(
            var loadingStatus: LoadingStatus,
            var errorMessage: ErrorMessage? = null
        )

        enum class ErrorMessage {
            NO_INTERNET
        }

        enum class LoadingStatus {
            LOADING, LOADED, FAILED
        }


    }


    /**
     * Publishes fixed category names with empty ids and makes no network call.
     */
    private fun fillCatTest() {
        _categories = ArrayList()
        _categories?.add(Category("", "القرأن الكريم"))
        _categories?.add(Category("", "التوحيد والعقيدة"))
        _categories?.add(Category("", "اليوم الأخر"))
        _categories?.add(Category("", "مناهي لفظية"))
        _categories?.add(Category("", "الطهارة"))
        _categories?.add(Category("", "الصلاة"))
        _categories?.add(Category("", "الزكاة والصدقة"))
        _categories?.add(Category("", "الصيام"))
        _categories?.add(Category("", "الحج والعمرة"))
        _categories?.add(Category("", "الأدعية"))
        _categories?.add(Category("", "الأذكار"))
        _categories?.add(Category("", "المعاملات المالية"))
        _categories?.add(Category("", "الزواج والأسرة"))
        _categories?.add(Category("", "والأخلاق والأداب"))
        _categories?.add(Category("", "الرقائق والمواعظ"))
        categories.value = _categories
    }

    fun loadCategories() {
        // if is the 1st time
        if (_categories == null) {
            // LOADING is posted before the request is queued, so observers see it before any
            // callback result.
            categoryStatus.value = ServiceRequestStatus(LoadingStatus.LOADING)
            baserService.categories().enqueue(object : Callback<ArrayList<Category>> {
                override fun onFailure(call: Call<ArrayList<Category>>, t: Throwable) {
                    Log.d("fail", "category")
                    // hasNetwork separates a no-connection failure (NO_INTERNET) from other
                    // failures, which also show a toast.
                    val hasNetwork = app.applicationContext.hasNetwork()
                    if (!hasNetwork) {
                        categoryStatus.value =
                            ServiceRequestStatus(LoadingStatus.FAILED, ErrorMessage.NO_INTERNET)
                    } else {
                        Toast.makeText(
                            app.applicationContext,
                            "fail load category",
                            Toast.LENGTH_SHORT
                        ).show()
                        categoryStatus.value = ServiceRequestStatus(LoadingStatus.FAILED)
                    }
                }

                override fun onResponse(
                    call: Call<ArrayList<Category>>,
                    response: Response<ArrayList<Category>>
                ) {
                    // if service request is ok and we have data
                    if (response.body() != null) {
                        _categories = response.body() ?: ArrayList<Category>()
                        categories.value = _categories
                        categoryStatus.value = ServiceRequestStatus(LoadingStatus.LOADED)
                    }
                    // if we have no data
                    else {
                        // Retrofit gives a null body for non-2xx responses, so this branch covers
                        // server errors as well as an empty reply.
                        val hasNetwork = app.applicationContext.hasNetwork()
                        if (!hasNetwork) {
                            categoryStatus.value =
                                ServiceRequestStatus(LoadingStatus.FAILED, ErrorMessage.NO_INTERNET)
                        } else {
                            categoryStatus.value = ServiceRequestStatus(LoadingStatus.FAILED)
                        }
                    }

                }
            })

        }

    }

    private fun fillMediaTest() {
        if (selectedCategory.value != null) {
            // The range 0..20 is inclusive, so 21 items are added.
            for (i in 0..20) {
                _mediaList.add(
                    Media(
                        "$i",
                        "https://images.example/public//uploads/images/1558009799.jpg",
                        1,
                        "",
                        ""
                    )
                )
            }
            mediaList.value = _mediaList
        }

    }

    private fun loadMediaList() {
        if (selectedCategory.value != null) {
            // Set before the request is queued, so a loadNextMediaPage call during the request
            // does nothing.
            isLoadingMedia = true
            // With pageNum 2 and pageCount 30, this asks for page 3 with 30 items per page.
            baserService.mediaInCategory(
                selectedCategory.value!!.id,
                pageNum + 1,
                pageCount
            ).enqueue(object : Callback<MediaResult> {
                override fun onFailure(call: Call<MediaResult>, t: Throwable) {
                    Log.d("fail", "media")
                    app.applicationContext.hasNetwork()

                    // pageNum is not advanced on failure, so clearing the flag lets the next call
                    // ask for the same page again.
                    isLoadingMedia = false
                }

                override fun onResponse(
                    call: Call<MediaResult>,
                    response: Response<MediaResult>
                ) {
                    val mediaResult = response.body()
                    if (mediaResult != null) {
                        // statusCode 0 carries a page of items, and 1 is taken to mean that no
                        // more items exist.
                        if (mediaResult.statusCode == 0) {
                            _mediaList.addAll(mediaResult.data)
                            // If counts is 65, the list grows to 30, 60 and then 65 items, and
                            // only after the third page does size equal counts, which stops
                            // further loads.
                            pageNum++
                            allMediaLoadedInCategory =
                                _mediaList.size == mediaResult.counts
                            mediaList.value = _mediaList
                        } else if (mediaResult.statusCode == 1) {
                            allMediaLoadedInCategory = true
                        }

                    }
                    // if we have no data
                    if (response.body() == null) {
                        app.applicationContext.hasNetwork()
                    }
                    // Cleared on every response path so that paging can continue or retry.
                    isLoadingMedia = false

                }
            })

        }
    }

    fun loadNextMediaPage() {
        if ((!isLoadingMedia) && (!allMediaLoadedInCategory)) {
            loadMediaList()
        }
    }

    private fun resetPagination() {
        isLoadingMedia = false
        // Starting again from 0 makes the new category's first request ask for page 1.
        pageNum = 0
        allMediaLoadedInCategory = false
    }

    fun onCategorySelected() {
        resetPagination()
        // Clearing and republishing empties the shown list before the first page of the new
        // category arrives.
        _mediaList.clear()
        mediaList.value = _mediaList
        loadNextMediaPage()
    }
}
