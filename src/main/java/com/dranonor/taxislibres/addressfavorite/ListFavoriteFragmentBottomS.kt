/*
 * Lists the user's saved addresses and passes the one the user picks to the host activity. An
 * address list from AdminFavoriteViewModel is observed. On each emission, entries are sorted by
 * their name field into home, work, up to two frequent sites and up to two other named favorites.
 * The matching views are filled, and the Address objects that the click handlers later read are
 * stored. onCreateView binds the views and starts observing. onActivityCreated hides the
 * other-favorites block and wires the clicks, which either open address autocomplete for an unset
 * home or work, or send address, coordinates and name to OnFragmentInteractionListener.
 */
package com.dranonor.taxislibres.addressfavorite

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.addressfavorite.autocomplete.AutocompleteAddressActivity
import com.dranonor.taxislibres.addressfavorite.dbfavoriteroom.Address
import com.dranonor.taxislibres.enterdestination.OnFragmentInteractionListener
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainConfigRequestServiceActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import java.util.Locale

class ListFavoriteFragmentBottomS : Fragment() {

    /**
     * Log tag taken from the class's simple name.
     */
    var TAG: String = ListFavoriteFragmentBottomS::class.java.simpleName
    private lateinit var adminFavoriteViewModel: AdminFavoriteViewModel


    lateinit var layoutFrequentOne: View
    lateinit var layoutFrequentTwo: View
    lateinit var txtFrequentOne: TextView

    lateinit var addressFrequentOne: Address
    lateinit var addressFrequentTwo: Address
    lateinit var addressHome: Address
    lateinit var addressWork: Address
    /**
     * Doubles as the "home is set" flag: null makes a click on the home row open autocomplete
     * instead of reading addressHome, which is only assigned together with a non-null value here.
     */
    var addressHomeStr: String? = null
    var addressOfficeStr: String? = null
    /**
     * Set only in onAttach, and only when the host implements the interface; every click handler
     * dereferences it with !!, so a host that does not implement it throws on the first click.
     */
    var onFragmentInteractionListener: OnFragmentInteractionListener? = null


    lateinit var layoutFavoriteThree: View
    lateinit var layoutFavoriteFour: View
    lateinit var txtNameFavoriteThree: TextView
    lateinit var txtAddressFavoriteThree: TextView
    lateinit var txtNameFavoriteFour: TextView
    lateinit var txtAddressFavoriteFour: TextView
    lateinit var addressFavoriteThree: Address
    lateinit var addressFavoriteFour: Address
    lateinit var imageViewFavoriteThree: ImageView
    lateinit var imageViewFavoriteFour: ImageView

    lateinit var menuHomeView: View
    lateinit var menuOfficeView: View

    lateinit var layoutServiceWithoutDestination : View
    lateinit var txtAddHome: TextView
    lateinit var txtAddOffice: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogTaxisLibres.i(TAG, "onCreateView ")
        // Every view field must be bound before configViewmodel runs, because the observer writes
        // to these views as soon as the list arrives.
        val view = inflater.inflate(R.layout.fragment_list_favorite, container, false)
        menuHomeView = view.findViewById(R.id.menu_home)
        menuOfficeView = view.findViewById(R.id.menu_office)
        layoutFrequentOne = view.findViewById(R.id.layout_frequent_one)
        layoutFrequentTwo = view.findViewById(R.id.layout_frequent_two)
        layoutFavoriteThree = view.findViewById(R.id.address_favorite_three)
        layoutFavoriteFour = view.findViewById(R.id.address_favorite_four)
        layoutServiceWithoutDestination = view.findViewById(R.id.btn_with_destination)
        txtNameFavoriteThree = view.findViewById(R.id.txt_name_favorite_three)
        txtAddressFavoriteThree = view.findViewById(R.id.txt_address_favorite_three)
        txtNameFavoriteFour = view.findViewById(R.id.txt_name_favorite_four)
        txtAddressFavoriteFour = view.findViewById(R.id.txt_address_favorite_four)
        txtAddHome = view.findViewById(R.id.txtAddHome)
        txtAddOffice = view.findViewById(R.id.txtAddOffice)
        txtFrequentOne = view.findViewById(R.id.txtFrequentOne)
        imageViewFavoriteThree = view.findViewById(R.id.img_favorite_three)
        imageViewFavoriteFour = view.findViewById(R.id.img_favorite_four)
        configViewmodel()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The other-favorites block is hidden unconditionally each time the activity is created;
        // the observer never makes it visible again.
        val layout: LinearLayout = requireView().findViewById(R.id.other_favorites)
        layout.visibility = View.GONE
        // Clicks are wired here rather than in onCreateView. The handlers read the Address fields
        // only when clicked, so by then the observer has normally filled them.
        configAction()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            onFragmentInteractionListener = context
        }
    }


    /**
     * Each handler besides the last two favorites and the no-destination button also logs an
     * analytics event. That requires the host to be a MainConfigRequestServiceActivity, since the
     * cast throws for any other activity.
     */
    fun configAction() {
        menuHomeView.setOnClickListener {
            if (addressHomeStr == null) {
                // The "address_home" key passed to autocomplete is the same name the observer
                // later matches to recognise the saved home entry.
                AutocompleteAddressActivity().onStartActivity(requireActivity(),"address_home")
            } else {
                (activity as MainConfigRequestServiceActivity).eventFirebaseAnalytics("select_favorite_home")
                onFragmentInteractionListener!!.onFragmentInteraction(
                    addressHome.address,
                    addressHome.latitude,
                    addressHome.longitude,
                    addressHome.name
                )
            }
        }
        menuOfficeView.setOnClickListener {
            if (addressOfficeStr == null) {
                // Uses the key "address_work", the name the observer matches for the work entry.
                AutocompleteAddressActivity().onStartActivity(requireActivity(),"address_work")
            } else {
                (activity as MainConfigRequestServiceActivity).eventFirebaseAnalytics("select_favorite_office")
                onFragmentInteractionListener!!.onFragmentInteraction(
                    addressWork.address,
                    addressWork.latitude,
                    addressWork.longitude,
                    addressWork.name
                )
            }
        }
        // addressFrequentOne is assigned only when the first frequent site has coordinates. That
        // is also the only case in which the observer makes this row visible.
        layoutFrequentOne.setOnClickListener {
            (activity as MainConfigRequestServiceActivity).eventFirebaseAnalytics("select_favorite_first_option")
            onFragmentInteractionListener!!.onFragmentInteraction(
                addressFrequentOne.address,
                addressFrequentOne.latitude,
                addressFrequentOne.longitude,
                addressFrequentOne.name
            )
        }
        // Same contract as the first frequent row, using the second collected frequent site.
        layoutFrequentTwo.setOnClickListener {
            (activity as MainConfigRequestServiceActivity).eventFirebaseAnalytics("select_favorite_second_option")
            onFragmentInteractionListener!!.onFragmentInteraction(
                addressFrequentTwo.address,
                addressFrequentTwo.latitude,
                addressFrequentTwo.longitude,
                addressFrequentTwo.name
            )
        }
        // addressFavoriteThree is built by showFavoriteThree, which is also the only code here
        // that makes this row visible.
        layoutFavoriteThree.setOnClickListener {
            onFragmentInteractionListener!!.onFragmentInteraction(
                addressFavoriteThree.address,
                addressFavoriteThree.latitude,
                addressFavoriteThree.longitude,
                addressFavoriteThree.name
            )
        }
        layoutFavoriteFour.setOnClickListener {
            onFragmentInteractionListener!!.onFragmentInteraction(
                addressFavoriteFour.address,
                addressFavoriteFour.latitude,
                addressFavoriteFour.longitude,
                addressFavoriteFour.name
            )
        }

        // Lets the host start a request with no destination; no address is passed.
        layoutServiceWithoutDestination.setOnClickListener {
            onFragmentInteractionListener!!.requestServiceWithoutDestination()
        }
    }

    fun configViewmodel() {
        // The ViewModel is scoped to this fragment, and the observer is tied to the view
        // lifecycle, so updates stop when the view is destroyed. A null list is ignored and leaves
        // the views as they were.
        adminFavoriteViewModel = ViewModelProvider(this).get(AdminFavoriteViewModel::class.java)
        adminFavoriteViewModel.getAllAddress().observe(viewLifecycleOwner) { addressList ->
            if (addressList != null) {
                // Cleared on every emission so that only entries in the current list count as home
                // or work, and only named entries of the current list fill the favorite slots.
                addressHomeStr = null
                addressOfficeStr = null
                layoutFavoriteThree.visibility = View.GONE
                layoutFavoriteFour.visibility = View.GONE
                // An empty list resets the home and work labels; the frequent slots are only
                // touched when the list holds frequent sites.
                if (addressList.size > 0){

                    val listFrequentSites: MutableList<ModelAddress> = ArrayList()
                    for (address in addressList) {
                        // If several entries share the home or work name, the last one with a
                        // non-null address wins. An entry with a null address is skipped and
                        // leaves the label unset.
                        if (address.name == "address_home") {
                            if (address.address != null) {
                                addressHomeStr = address.address
                                addressHome = address
                            }
                        } else if (address.name == "address_work") {
                            if (address.address != null) {
                                addressOfficeStr = address.address
                                addressWork = address
                            }
                        }
                        if(address.name != "address_home" && address.name != "address_work"){
                            // Frequent sites keep their list order. Only the first two collected
                            // are shown later; any extra ones are ignored.
                            if(address.name == "frecuent_sites")  listFrequentSites.add(
                                ModelAddress(
                                    address.latitude,
                                    address.longitude,
                                    address.address
                                )
                            )
                        }
                        // Any other named address fills the first free favorite slot
                        if (address.name != "address_home" && address.name != "address_work"  && address.name != "frecuent_sites") {
                            // Slots fill in list order. For example, names "Gimnasio", "Tia" and
                            // "Club" put "Gimnasio" in slot three, "Tia" in slot four, and drop
                            // "Club", because both slots are visible by then.
                            if(layoutFavoriteThree.visibility == View.GONE){
                                showFavoriteThree(address.name,
                                    address.address,
                                    address.latitude,
                                    address.longitude)
                            }else if( layoutFavoriteFour.visibility == View.GONE){
                                showFavoriteFour(address.name,
                                    address.address,
                                    address.latitude,
                                    address.longitude)
                            }

                        }

                    }
                    // "Agregar dirección" is the placeholder shown whenever no home address was
                    // found in this emission.
                    if (addressHomeStr != null) {
                        txtAddHome.text = addressHomeStr
                    } else {
                        txtAddHome.text = "Agregar dirección"
                    }
                    if (addressOfficeStr != null) {
                        txtAddOffice.text = addressOfficeStr
                    } else {
                        txtAddOffice.text = "Agregar dirección"
                    }

                    // Both frequent rows are hidden first, so an entry whose latLng is null leaves
                    // its row hidden. The second row can still show when the first one is skipped.
                    if(listFrequentSites.size > 0){
                        layoutFrequentOne.visibility = View.GONE
                        layoutFrequentTwo.visibility = View.GONE
                        if(listFrequentSites[0].latLng != null){
                            layoutFrequentOne.visibility = View.VISIBLE
                            addressFrequentOne = Address(
                                null, listFrequentSites[0].address ,
                                listFrequentSites[0].latLng?.latitude,
                                listFrequentSites[0].latLng?.longitude,
                                null,
                                null
                            )
                            // The text is lowercased, then only its first character is
                            // capitalised. For example, "CALLE 10 NORTE" becomes "Calle 10 norte".
                            txtFrequentOne.text =  listFrequentSites[0].address?.toLowerCase()?.capitalize()
                        }

                        if(listFrequentSites.size >= 2){
                            if(listFrequentSites[1].latLng != null){
                                layoutFrequentTwo.visibility = View.VISIBLE
                                addressFrequentTwo = Address(
                                    null, listFrequentSites[1].address ,
                                    listFrequentSites[1].latLng?.latitude,
                                    listFrequentSites[1].latLng?.longitude,
                                    null,
                                    null
                                )
                                // This row's TextView is looked up from the root view on each
                                // emission instead of through a bound field.
                                requireView().findViewById<TextView>(R.id.txtFrequentTwo).text =  listFrequentSites[1].address?.toLowerCase()?.capitalize()
                            }
                        }
                    }

                } else {
                    // An empty list resets only the home and work labels. The frequent rows keep
                    // whatever they showed before.
                    txtAddHome.text = "Agregar dirección"
                    txtAddOffice.text = "Agregar dirección"
                }

            }


        }
    }

    /**
     * Makes slot three visible and stores the Address that its click handler forwards. The icon is
     * chosen by comparing the name uppercased with the default locale, so "gimnasio" and
     * "Gimnasio" both get the gym icon. Any name other than the two matched ones gets the generic
     * icon.
     */
    private fun showFavoriteThree(
        name: String,
        address: String,
        latitude: Double,
        longitude: Double
    ) {
        layoutFavoriteThree.visibility = View.VISIBLE
        addressFavoriteThree = Address(null, address, latitude, longitude, null, null)
        txtNameFavoriteThree.text = name
        txtAddressFavoriteThree.text = address
        if (name.uppercase(Locale.getDefault()) == "NOVI@") {
            imageViewFavoriteThree.setImageResource(R.drawable.icon_gbfriend)
        } else if (name.uppercase(Locale.getDefault()) == "GIMNASIO") {
            imageViewFavoriteThree.setImageResource(R.drawable.icon_gym)
        } else {
            imageViewFavoriteThree.setImageResource(R.drawable.icon_frecuent)
        }
    }

    /**
     * Same as showFavoriteThree, for slot four. The observer calls it only when slot three is
     * already visible in the current emission.
     */
    private fun showFavoriteFour(
        name: String,
        address: String,
        latitude: Double,
        longitude: Double
    ) {
        layoutFavoriteFour.visibility = View.VISIBLE
        addressFavoriteFour = Address(null, address, latitude, longitude, null, null)
        txtNameFavoriteFour.text = name
        txtAddressFavoriteFour.text = address
        if (name.uppercase(Locale.getDefault()) == "NOVI@") {
            imageViewFavoriteFour.setImageResource(R.drawable.icon_gbfriend)
        } else if (name.uppercase(Locale.getDefault()) == "GIMNASIO") {
            imageViewFavoriteFour.setImageResource(R.drawable.icon_gym)
        } else {
            imageViewFavoriteFour.setImageResource(R.drawable.icon_frecuent)
        }
    }

    companion object {

        /**
         * Creates the fragment with no arguments bundle; all of its data comes from the ViewModel.
         */
        fun newInstance(): ListFavoriteFragmentBottomS =
            ListFavoriteFragmentBottomS()
    }
}
