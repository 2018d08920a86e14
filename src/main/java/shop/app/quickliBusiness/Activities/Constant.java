/*
 * Groups string constants by use: shared-preference keys, notification tag values, intent bundle
 * keys, server request field names, user-facing alert texts and screen titles. Each nested class
 * is a final inner class holding only static final String compile-time constants. Callers refer to
 * them through the outer class, as in Constant.KEY.ETA, and the compiler inlines the values at
 * each use.
 */
package shop.app.quickliBusiness.Activities;

/**
 * Application-level constants
 */
@SuppressWarnings("ALL")
public class Constant {

    /**
     * Keys for values kept in SharedPreferences; RANDOM_PICK is read by the runners click listener
     * and compared with "yes" ignoring case.
     */
    public final class SharedPrefs{
        public static final String RANDOM_PICK = "randomPick";
        public static final String TIMESTAMP_PROMPT = "timestamp_prompt";
        public static final String PROMPT_URL = "prompt_url";
        public static final String SIGNED_IN = "signedIn";
        public static final String CONTACT_NO_AT_LOGIN = "contactNoAtLogin";
        public static final String FROM_GCM = "fromGCM";
        public static final String EMAIL = "email";
        public static final String PHONE_STORE = "phoneStore";
        public static final String ADDRESS_STORE = "addressStore";
        public static final String AREA_STORE = "areastore";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String STORE_NAME = "store_name";
        public static final String LOGOUT = "logout";
        public static final String DELIVERY_AMOUNT = "delivery_amount";
        public static final String PRICE_PER_KM = "price_per_km";
        public static final String STORE_ID = "store_id";
        public static final String SHOW_PROMPT = "show_prompt";
        public static final String INTERCITY_ALLOWED = "intercityAllowed";
        public static final String REG_ID_LOGIN = "regidLogin";
        public final static String LOGIN_ID = "loginId";
        public final static String SECRET_KEY = "SecretKey";
        public final static String LOGIN_PASSWORD = "loginPassword";
        /**
         * These two strings match the literal keys the runners listener reads store coordinates
         * from; that listener parses the values as doubles, so they must be stored as numeric
         * strings.
         */
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String PHONE1 = "phone1";
        public static final String PHONE2 = "phone2";
        public static final String PHONE3 = "phone3";
        public static final String PHONE4 = "phone4";
        public static final String PAYMENT_GATEWAY = "paymentGateway";
        public static final String VERIFY_ACCOUNT = "verify_account";
        public static final String VERIFY_PASSWORD = "verify_password";
        public static final String SHAREDPREF_PROMPT_URL = "sharedpref_prompt_url";
        public static final String UNSUBSCRIBED_SMS_ALERT         = "unsubscribed_sms_alert";
        public static final String UNSUBSCRIBED_SMS_TRANSACTION   = "unsubscribed_sms_transaction";
        /**
         * The constant name and the stored key spell marketing differently; the key string is what
         * reaches the preferences.
         */
        public static final String UNSUBSCRIBED_SMS_MARKETTING   = "unsubscribed_sms_marketing";
        public static final String PRICE_PER_KG               = "price_per_kg";
        public static final String PHONE       = "phone";
        /**
         * Onboarding completion flag key; like the other entries it is only a key name, and the
         * stored value type is chosen by whoever writes it.
         */
        public static final String ON_BOARDING_COMPLETE = "onboarding_complete";
    }

    /**
     * Subscription category names and boolean states, kept as strings so they compare as text
     * rather than as booleans.
     */
    public final class TAG{
        public static final String TRANSACTION = "transaction";
        public static final String MARKETTING = "marketting";
        public static final String ALERT = "alert";
        public static final String TRUE = "true";
        public static final String FALSE = "false";
    }

    /**
     * Bundle keys passed between screens. DEFAULT_LATITUDE and DEFAULT_LONGITUDE share their
     * strings with the SharedPrefs latitude keys. They live in intent bundles rather than
     * preferences, so the two never collide.
     */
    public final class KEY{
        public static final String MULTI_TOUCH_MAP = "multi_touch_map";
        public static final String PINCH_MAP = "pinch_map";
        public static final String DOUBLE_TAPPED_MAP = "double_tapped_map";
        /**
         * Filled with the city name that fetchCityName returns for the destination coordinates.
         */
        public static final String DEFAULT_DROP_CITY = "dropCityName";
        public static final String DEFAULT_LATITUDE = "latitude";
        public static final String DEFAULT_LONGITUDE = "longitude";
        /**
         * Carries an int, set to a fixed 20 in the runners listener.
         */
        public static final String ETA = "eta";
        /**
         * Holds the destination place's name as a string, taken from the place's getName result.
         */
        public static final String DESTINATION_LOCATION = "destinationLocation";
    }

    /**
     * Field names for server requests, in snake_case. RANDOM_PICK here is "random_pick", a
     * separate name from the "randomPick" preference key.
     */
    public final class SERVER_TAGS{
        public static final String DELIVERY_BOY_AMOUNT = "deliveryBoy_amount";
        public static final String DROP_CITY = "drop_city";
        public static final String DESTINATION_ADDRESS = "destination_address";
        public static final String DESTINATION_LOCATION = "destination_location";
        public static final String DESTINATION_PHONE = "destination_phone";
        public static final String DESTINATION_LTD = "destination_ltd";
        public static final String DESTINATION_LNG = "destination_lng";
        public static final String DELIVERY_ID = "delivery_id";
        public static final String ORDER_TYPE = "ordertype";
        public static final String STORE_DELIVERY_CHARGE = "store_delivery_charge";
        public static final String STORE_CHANGE_AMOUNT = "store_change_amount";
        public static final String DISTANCE = "distance";
        public static final String WEIGHT = "weight";
        public static final String CASH_TO_COLLECT = "cash_to_collect";
        public static final String STORE_COD_CHARGE = "store_cod_charge";
        public static final String STORE_BILLING_AMOUNT = "store_billing_amount";
        /**
         * The random-pick flag and its comment are sent under separate fields.
         */
        public static final String RANDOM_PICK = "random_pick";
        public static final String RANDOM_PICKUP_COMMENT = "random_pickup_comment";
        public static final String STORE_DISTANCE_CHARGE = "store_distance_charge";
        public static final String STORE_EXTRA_CHARGE = "store_extra_charge";
    }

    /**
     * User-facing alert, prompt and progress texts. They only hold wording, and nothing here
     * checks the conditions they describe.
     */
    public final class Alerts{
        public static final String INTERNET_CONNECTION = "No internet connection, please check your connection and try again!";
        public static final String NO_GPS_CONNECTION = "GPS is not enabled. Do you want to go to settings menu?";
        public static final String PROGRESS_DELIVERY_ESTIMATE = "Calculating delivery estimate...";
        public static final String PROGRESS_CREATING_ORDER = "Creating your order";
        public static final String ON_BACK_PRESSED_ALERT = "You have unsaved changes. Do you want to continue?";
        /**
         * Phone numbers are expected to have exactly 10 digits.
         */
        public static final String INAPT_NUMBER_LENGTH = "Number should be 10 digits!";
        /**
         * The amount uses Indian digit grouping: ₹1,00,000 is one lakh, that is 100,000 rupees.
         */
        public static final String COD_NOT_EXCEEDS_1Lakh = "Total COD amount cannot exceed ₹1,00,000";
        public static final String UNABLE_TO_FETCH_CITY_NAME = "Unable to fetch city name, please try again";
        public static final String PROCESSING_REQUEST = "Processing your request...";
        public static final String TOGGLE_ALERT_ON = "Toggle to turn on";
        public static final String TOGGLE_ALERT_OFF = "Toggle to turn off";
        /**
         * Each on/off pair across the alert, transaction and marketing categories has identical
         * text, so the categories differ only in which constant is used.
         */
        public static final String TOGGLE_TRANSACTION_ON = "Toggle to turn on";
        public static final String TOGGLE_TRANSACTION_OFF = "Toggle to turn off";
        public static final String TOGGLE_MARKETTING_ON = "Toggle to turn on";
        public static final String TOGGLE_MARKETTING_OFF = "Toggle to turn off";
        public static final String ALERT_SUBSCRIPTION = "Are you sure you want to subscribe to alert messages?";
        public static final String ALERT_UNSUBSCRIPTION = "Are you sure you want to unsubscribe to alert messages?";
        public static final String MARKETTING_SUBSCRIPTION = "Are you sure you want to subscribe to marketing messages?";
        public static final String MARKETTING_UNSUBSCRIPTION = "Are you sure you want to unsubscribe to marketing messages?";
        public static final String TRANSACTION_SUBSCRIPTION = "Are you sure you want to subscribe to transactional messages?";
        public static final String TRANSACTION_UNSUBSCRIPTION = "Are you sure you want to unsubscribe to transactional messages?";
        public static final String CONNECTION_FAILED = "Failed to make a connection, please check your internet and try again!";
        public static final String LOC_REQUEST = "Location request must be granted before you enter the application.Please restart the app and grant the permission to continue.";
        public static final String STORE_INACTIVE = "Your store has been deactivated. Please contact Swiftdrop to get your account reactivated.";
        public static final String STORE_INACTIVE_SECOND = "Your store has been deactivated. You will be logged out. Please contact Swiftdrop to get your account reactivated.";
        public static final String COMPLETE_FORM = "Please complete package details of the previous package before adding a new one.";
        public static final String CONFIRM_PACKAGE_DELETE = "This is your last package. Do you want to delete?";
        public static final String INTERCITY_NOT_ALLOWED         = "Intercity orders are not allowed";
        /**
         * The text names a cap of 8 packages.
         */
        public static final String PACKAGE_EXCEEDS_LIMIT = "Cannot add more than 8 packages";
    }

    /**
     * Screen and dialog titles.
     */
    public final class Titles{
        public final static String NOTIFICATION_SETTINGS = "Notification Settings";
        /**
         * Two spellings of the same city name, kept as separate constants so each can be matched
         * on its own.
         */
        public static final String GURUGRAM = "Gurugram";
        public static final String GURGAON = "Gurgaon";
        public static final String GPS_TITLE = "GPS settings";
    }
}
