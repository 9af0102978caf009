/*
 * A screen where the user types a name for a favorite address, which is sent back to the calling
 * activity. The enter button returns the text under EXTRA_FAVORITE_NAME with RESULT_OK. The back
 * button closes the screen without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.dranonor.taxislibres.addressfavorite.enterfavoritename

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent

class FavoriteNameActivity : AppCompatActivity() {

    companion object{
        val REQUEST_CODE = 1104
        val EXTRA_FAVORITE_NAME = "favorite_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_name)
        makeStatusBarTransparent(this)
        action()
    }

    /**
     * Starts this screen from the given activity with REQUEST_CODE, so that activity's
     * onActivityResult gets the name.
     */
    fun onStartActivityForResult(activity: Activity){
        val intent = Intent(activity,FavoriteNameActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    private fun action(){
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<ImageButton>(R.id.btn_enter).setOnClickListener {
            val edit = findViewById<EditText>(R.id.edit_favorite_name)
            // If the text is empty, the tap does nothing and the screen stays open. Text of only
            // spaces counts as non-empty and is returned.
            if (edit.text.toString().length > 0){
                val intent = Intent()
                intent.putExtra(EXTRA_FAVORITE_NAME, findViewById<EditText>(R.id.edit_favorite_name).text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
