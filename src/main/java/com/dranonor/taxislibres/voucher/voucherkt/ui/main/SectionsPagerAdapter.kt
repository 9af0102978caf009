package com.dranonor.taxislibres.voucher.voucherkt.ui.main

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectionone.SectionListVoucherFragment
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectiontwo.SectionVoucherFragment

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    lateinit var sectionListVoucher : Fragment


    lateinit var voucherValidate : Fragment

    /**
     * Each call replaces the stored reference, so getInstanceFragment always sees the newest
     * instance.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.

        return when(position) {
            0 -> {
                // Section numbers are one-based, so position 0 becomes section 1.
                sectionListVoucher = SectionListVoucherFragment.newInstance(position + 1)
                sectionListVoucher
            }
            1 -> {
                voucherValidate = SectionVoucherFragment.newInstance()
                voucherValidate
            }
            else -> {
                sectionListVoucher
            }
        }
    }

    /** Fragments restored after a recreation skip getItem, so the stored references are kept here. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        if (position == 1) voucherValidate = fragment else sectionListVoucher = fragment
        return fragment
    }

    /**
     * Returns the fragment shown for that position; reading it before the pager has added it
     * throws, since both properties are lateinit.
     */
    fun getInstanceFragment(position: Int) : Fragment {
        return when(position) {
            0 -> {
                sectionListVoucher
            }
            1 -> {
                voucherValidate
            }
            else -> {
                sectionListVoucher
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Position stays within 0..1, as set by getCount.
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        // Show 2 total pages.
        return 2
    }
}
