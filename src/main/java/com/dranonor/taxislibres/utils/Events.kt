/*
 * Holds the string names of the app's tracked events as compile-time constants in a companion
 * object, so callers refer to them as Events.NAME without an instance. Constant names and string
 * values do not always match, for example SELECT_LINK_SEE_TERMS_CONDITIONS is "show_info_tyc", so
 * search for the string when tracing an event. Several groups carry a minute range in their
 * suffix.
 */
package com.dranonor.taxislibres.utils

class Events {

    companion object {
        /**
         * The three OPEN_APP ranges are under five, five to ten and ten to twenty minutes. They
         * are declared out of range order, and this group has no range above twenty.
         */
        const val OPEN_APP_NOT_REQUEST_LEFT_FIVE = "open_app_no_request_left_five"
        const val OPEN_APP_NOT_REQUEST_BETWEEN_TEN_TWENTY = "open_app_no_request_between_ten_twenty"
        const val OPEN_APP_NOT_REQUEST_BETWEEN_FIVE_TEN = "open_app_no_request_between_five_ten"
        const val SHOW_INFO_ACCEPT_TERMS = "show_info_accept_terms"
        const val SELECT_LINK_SEE_TERMS_CONDITIONS = "show_info_tyc"
        const val ENTER_DESTINATION = "enter_destination"
        /**
         * These two values differ only in whether a destination was set, like the
         * REQUEST_SERVICE_WITH/WITHOUT_DESTINATION pair further down.
         */
        const val SELECT_BOND_WITH_DESTINATION = "select_bond_with_destination"
        const val SELECT_BOND_NOT_DESTINATION = "select_bond_not_destination"
        const val ENTER_EMAIL = "enter_email"

        /**
         * The card-related values end in _tc rather than repeating CREDIT_CARD from the constant
         * names.
         */
        const val MENU_ENTER_CODE_SMS = "menu_enter_code_sms"
        const val MENU_ENTER_CODE_CREDIT_CARD = "menu_enter_code_tc"
        const val MENU_REGISTER_CREDIT_CARD = "menu_register_tc"
        const val MENU_LIST_CREDIT_CARD = "menu_list_tc"

        const val MENU_MAP = "menu_map"
        const val MENU_USER_PROFILE = "menu_user_profile"
        const val MENU_SERVICE_HISTORY = "menu_service_history"
        const val MENU_TICKET_LIST = "menu_ticket_list"
        const val MENU_LOGIN = "menu_login"
        const val MENU_SELECT_EMAIL = "menu_select_email"
        const val MENU_ENTER_NAME = "menu_enter_name"
        const val MENU_ENTER_ADDRESS = "menu_enter_address"
        const val MENU_FAVORITE_ADDRESSES = "menu_favorite_addresses"
        const val MENU_SERVICE_DETAILS = "menu_service_details"
        const val MENU_EDIT_LOCATION_IN_MAP = "menu_edit_location_in_map"
        const val MENU_COST_DETAILS = "menu_cost_details"
        const val MENU_CONTACT_US = "menu_contact_us"
        const val MENU_TRACKING = "menu_tracking"
        const val MENU_OTHER_TIP = "menu_other_tip"
        const val MENU_CHAT = "menu_chat"
        const val MENU_VOUCHER = "menu_voucher"

        const val TOUCH_BTN_LOGIN = "touch_btn_login"

        /**
         * All three values share the touch_btn_cost_details prefix, and the suffix tells which
         * service state the tap came from.
         */
        const val  TOUCH_COST_DETAILS = "touch_btn_cost_details"
        const val TOUCH_COST_DETAILS_COMPLETED = "touch_btn_cost_details_completed_service"
        const val TOUCH_COST_DETAILS_BOARDED_CONFIRMED = "touch_btn_cost_details_boarded_confirmed_service"

        const val NO_REGISTER_CARD = "no_register_tc"
        const val NEW_SERVICE = "new_service"
        /**
         * IN_FRONT_ and CANCEL_ use the same five bands as TimerElapsed.timeElapsedInMin: up to
         * five, six to ten, eleven to fifteen, sixteen to twenty, and over twenty.
         */
        const val IN_FRONT_LEFT_FIVE = "in_front_left_five"
        const val IN_FRONT_BETWEEN_SIX_TEN = "in_front_between_six_ten"
        const val IN_FRONT_BETWEEN_ELEVEN_FIFTEEN = "in_front_between_eleven_fifteen"
        const val IN_FRONT_BETWEEN_SIXTEEN_TWENTY = "in_front_between_sixteen_twenty"
        const val IN_FRONT_GREATER_TWENTY = "in_front_greater_twenty"
        const val CONFIRMED_SERVICE = "confirmed_service"
        const val CONFIRMED_BOARD = "confirmed_boarded"

        const val CANCEL_LEFT_FIVE = "cancel_left_five"
        const val CANCEL_BETWEEN_SIX_TEN = "cancel_between_six_ten"
        const val CANCEL_BETWEEN_ELEVEN_FIFTEEN = "cancel_between_eleven_fifteen"
        const val CANCEL_BETWEEN_SIXTEEN_TWENTY = "cancel_between_sixteen_twenty"
        const val CANCEL_GREATER_TWENTY = "cancel_greater_twenty"
        /**
         * SERVICE_CANCELED ("canceled_service") and CANCELED_BY_USER further down are separate
         * event names.
         */
        const val SERVICE_CANCELED = "canceled_service"
        const val CALL_PURPLE_LINE = "call_purple_line"
        const val REQUEST_CODE_WHATSAPP = "request_code_whatsapp"
        const val SELECT_FAVORITE_HOME = "select_favorite_home"
        const val SELECT_FAVORITE_OFFICE = "select_favorite_office"
        const val SELECT_FAVORITE_FIRST_OPTION = "select_favorite_first_option"
        const val SELECT_FAVORITE_SECOND_OPTION = "select_favorite_second_option"
        /**
         * This value carries the marker0_ prefix. The three TOUCH_MARKER values spell "origin"
         * even where the constant says ORIGEN.
         */
        const val EDIT_ORIGIN_MOVING_MAP = "marker0_edit_origin_moving_map"
        const val TOUCH_MARKER0_EDIT_ORIGEN = "touch_marker0_edit_origin"
        const val TOUCH_MARKER1_EDIT_ORIGEN = "touch_marker1_edit_origin"
        const val TOUCH_MARKER2_EDIT_DESTINATION = "touch_marker2_edit_destination"
        /**
         * These values start with address_added_without_service_confirmation_ and reuse the
         * OPEN_APP bands, with none above twenty.
         */
        const val ENTER_DESTINATION_NOT_REQUEST_BETWEEN_FIVE_TEN = "address_added_without_service_confirmation_between_five_ten"
        const val ENTER_DESTINATION_NOT_REQUEST_BETWEEN_TEN_TWENTY = "address_added_without_service_confirmation_between_ten_twenty"
        const val ENTER_DESTINATION_NOT_REQUEST_LEFT_FIVE = "address_added_without_service_confirmation_left_five"
        const val CANCELED_BY_USER = "canceled_by_user"
        const val SELECT_ADDRESS_HISTORY = "select_address_history"

        /**
         * This value starts with a digit, unlike the others.
         */
        const val SCORE_FIVE_STARS = "5stars_score"
        const val LOW_SCORE = "low_score"
        const val REQUEST_CREATE_TICKET = "request_create_ticket"
        const val REQUEST_SERVICE_WITH_DESTINATION = "request_service_with_destination"
        const val REQUEST_SERVICE_WITHOUT_DESTINATION = "request_service_without_destination"
        /**
         * Both values drop the MENU_ word of their constants and differ only in the from_ suffix.
         */
        const val OPEN_MENU_BONDS_FROM_MENU= "open_bonds_from_menu"
        const val OPEN_MENU_BONDS_FROM_FAB= "open_bonds_from_fab"

        const val USER_WITH_CARD = "user_with_card"
        const val USER_WITHOUT_CARD = "user_without_card"
    }

}
