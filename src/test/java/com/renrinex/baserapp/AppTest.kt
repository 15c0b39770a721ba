package com.renrinex.baserapp

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ViewModelProviders
import com.renrinex.baserapp.util.RetrofitFactory
import com.renrinex.baserapp.view.MainActivity
import com.renrinex.baserapp.viewmodel.MainViewModel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Runs the main looper (and its clock) until the condition holds, giving HTTP and Glide threads time. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/**
 * Points the app at the API stand-in through RetrofitFactory's first call. Retrofit hands its answers
 * to the main thread only on Dalvik, as on a device, so the host names its VM Dalvik while Retrofit
 * starts up.
 */
fun pointAppAt(context: Context, baseUrl: String) {
    val vmName = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    RetrofitFactory.retrofit = null
    RetrofitFactory.getInstance(context, baseUrl)
    System.setProperty("java.vm.name", vmName)
}

val MainActivity.viewModel: MainViewModel get() = ViewModelProviders.of(this).get(MainViewModel::class.java)

/** Each test gets the API stand-in, and the app is pointed at it as the start does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()
    lateinit var api: ApiServer
    private val apiPaths = ArrayList<String>()

    @Before
    fun startApi() {
        api = ApiServer()
        pointAppAt(app, api.start())
    }

    @After
    fun stopApi() {
        runCatching { api.server.shutdown() } // Glide may still be fetching images
    }

    /** The API paths asked so far, in order (image requests left out). */
    fun asked(): List<String> {
        while (true) {
            val request = api.server.takeRequest(0, TimeUnit.MILLISECONDS) ?: return apiPaths
            if (request.path.startsWith("/api/")) apiPaths += request.path.removePrefix("/api/")
        }
    }

    fun networkOff() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** The main screen once its categories and first page have loaded. */
    fun loadedMainScreen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("first page") { activity.viewModel.mediaList.value?.isNotEmpty() == true }
        return activity
    }
}
