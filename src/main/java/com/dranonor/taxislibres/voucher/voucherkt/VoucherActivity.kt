/*
 * Runs the voucher screen: a ViewPager filled by SectionsPagerAdapter and linked to a TabLayout,
 * plus a close button and a back button. The close button is hidden while the second tab is
 * selected and, when tapped, asks the first page's fragment to show its abandon dialog. Opening
 * the screen logs the menu_voucher analytics event.
 */
package com.dranonor.taxislibres.voucher.voucherkt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.SectionsPagerAdapter
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectionone.SectionListVoucherFragment
import com.google.android.material.tabs.TabLayout

class VoucherActivity : BaseActivity() {

    companion object{
        /**
         * Passed to startActivityForResult so the caller can match this screen's result.
         */
        const val REQUEST_CODE = 3002
    }

    private val TAG = VoucherActivity::class.java.simpleName
    lateinit var imgBtnClose : ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)


        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)


        makeStatusBarTransparent(this)
        tabs.setupWithViewPager(viewPager)
        // imgBtnClose is assigned further down in onCreate; this listener reads it only on a later
        // tab selection, after it has been set.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                LogTaxisLibres.i(TAG,"onTabSelected")
                // A null tab yields null here, which is not 1, so the button stays visible.
                if (tab?.position == 1){
                    imgBtnClose.visibility = View.GONE
                }else {
                    imgBtnClose.visibility = View.VISIBLE
                }

            }

        })

        imgBtnClose = findViewById(R.id.fab)
        imgBtnClose.setOnClickListener {
            LogTaxisLibres.i(TAG,"fab.setOnClickListener")
            // The cast assumes page 0 is a SectionListVoucherFragment; a null result or any other
            // type makes it throw.
            val fragment : Fragment? = sectionsPagerAdapter.getInstanceFragment(0)
            (fragment as SectionListVoucherFragment).alertCustomAbandoned()
        }

        action()
        eventFirebaseAnalytics("menu_voucher")
    }

    private fun action(){
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Starts this screen from the given activity for a result under REQUEST_CODE, 3002.
     */
    fun startActivity(context : Activity){
        val intent = Intent(context, VoucherActivity::class.java)
        context.startActivityForResult(intent, REQUEST_CODE)
    }
}
