/*
 * Shows the splash layout and waits one second off the main thread with an AsyncTask, then opens
 * MainActivity and finishes itself so the splash leaves the back stack.
 */
package com.renrinex.baserapp.view

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrinex.baserapp.R

class SplashActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        object : AsyncTask<Unit, Unit, Unit>() {

           override fun doInBackground(vararg params: Unit) {
                try {
                    // Sleeping here keeps the main thread free to draw the splash, and an
                    // interruption just ends the wait early.
                    Thread.sleep(1000)
                }catch (e:Exception){

                }
            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)
                // Back during the wait has already closed the splash, so the app stays closed.
                if (isFinishing) return
                val i = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(i)
                finish()
            }

        }.execute()


    }
}
