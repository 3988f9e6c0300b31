/*
 * Defines the SDK's result and setting codes as enums, each constant carrying a fixed int code
 * (AccountType also a string code), and converts raw codes back to constants. Every enum's
 * fromValue hands its values() array and the raw code to the shared EnumFromValue. That method
 * returns the first constant whose code matches, or null when none does. GetClusterDataResponse
 * also carries settable json and error strings. An enum constant is a single shared object, so a
 * value set on it is seen by every later holder of that constant until it is set again.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.text.TextUtils;

public class DSResponses {

    /**
     * The private constructor means no instance can be created outside the class, which serves
     * only to group the nested types.
     */
    private DSResponses() {
    }

    public interface NumericType {
        int getNumericType();
    }

    public interface StringType {
        String getStringType();
    }

    /**
     * Scans the constants in declaration order, comparing an Integer value against NumericType
     * codes and a String value against StringType codes. A value of any other type, a null, or a
     * kind of code the enum does not implement matches nothing and yields null. Example:
     * UserSolvencyType.fromValue(2) boxes 2 to an Integer and returns RegularlyPay, while
     * fromValue(7) returns null. Because null is not an instance of String,
     * AccountType.fromValue((String) null) also returns null.
     */
    private static <EnumType> EnumType EnumFromValue(EnumType[] values, Object value) {
        for (EnumType constant : values) {
            // For AccountType, which implements both interfaces, both checks run for each
            // constant, but only the one matching the value's type can succeed.
            if (value instanceof Integer && constant instanceof NumericType) {
                NumericType n_type = (NumericType) constant;
                // The cast unboxes the Integer, so codes are compared as ints rather than by
                // reference.
                if (n_type.getNumericType() == (int) value) {
                    return constant;
                }
            }

            if (value instanceof String && constant instanceof StringType) {
                StringType s_type = (StringType) constant;
                if (TextUtils.equals(s_type.getStringType(), (String) value)) {
                    return constant;
                }
            }
        }

        return null;
    }

    /**
     * Codes run 0 to 2 in declaration order, so fromValue(1) gives SeldomPay.
     */
    public  enum UserSolvencyType implements NumericType {

        NoPay(0),
        SeldomPay(1),
        RegularlyPay(2);

        private int n_type;

        UserSolvencyType(int n) {
            n_type = n;
        }

        public static UserSolvencyType fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return n_type;
        }
    }

    public enum AccountType implements NumericType, StringType {

        /**
         * This is the only constant, and both fromValue(3) and fromValue("advId") return it.
         */
        AdvertisingID(3, "advId");

        private int n_type;
        private String s_type;

        AccountType(int n, String s) {
            n_type = n;
            s_type = s;
        }

        public static AccountType fromValue(String s) {
            return EnumFromValue(values(), s);
        }

        public static AccountType fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public String getStringType() {
            return s_type;
        }

        public int getNumericType() {
            return n_type;
        }

    }

    public enum ServerType implements NumericType {
        Production(0),
        Development(1);

        private int n_type;

        ServerType(int n) {
            n_type = n;
        }

        public static ServerType fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return n_type;
        }
    }

    public enum InitResponse implements NumericType {
        FinishedSuccessfully(0),
        InvalidServiceID(1),
        InvalidServiceSecretKey(2),
        InvalidContext(3);

        private int n_type;

        InitResponse(int n) {
            n_type = n;
        }

        public static InitResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return n_type;
        }

    }

    public enum SetClientInfoResponse implements NumericType {
        FinishedSuccessfully(0),
        InvalidAccountID(1),
        InvalidAccountType(2),
        InvalidUserSolvency(3),
        InvalidInit(4),
        InternetConnectionError(5);

        private int n_type;

        SetClientInfoResponse(int n) {
            n_type = n;
        }

        public static SetClientInfoResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return n_type;
        }
    }

    /**
     * This is the result type used by the token and statistics callbacks as well as by cluster
     * data requests.
     */
    public enum GetClusterDataResponse implements NumericType {
        FinishedSuccessfully(0),
        InvalidClusterID(1),
        InvalidInit(2),
        InternetConnectionError(3),
        EmptyClusterData(4),
        ServerResponseError(5);

        private int type;
        /**
         * Both strings start empty rather than null, so getJson and getError return "" until a
         * setter is called.
         */
        private String json = "";
        private String error = "";

        /**
         * Returns the same constant for chaining, so InvalidInit.setError(msg) both sets the
         * message and yields InvalidInit. The message stays on that constant for every later
         * reader until it is replaced.
         */
        public GetClusterDataResponse setError(String error) {
            this.error = error;
            return this;
        }

        public String getError() {
            return error;
        }

        GetClusterDataResponse(int n) {
            type = n;
        }

        public String getJson() {
            return json;
        }

        public GetClusterDataResponse setJson(String json) {
            this.json = json;
            return this;
        }

        public static GetClusterDataResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return type;
        }
    }

    public enum ActivateOfferResponse implements NumericType {
        FinishedSuccessfully(0),
        InvalidOfferID(1);

        private int type;

        ActivateOfferResponse(int n) {
            type = n;
        }

        public static ActivateOfferResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return type;
        }
    }

    public enum OpenOfferResponse implements NumericType {
        /**
         * The codes here are 9 and 0, so fromValue(0) gives InvalidOfferID and fromValue(1) gives
         * null.
         */
        FinishedSuccessfully(9),
        InvalidOfferID(0);

        private int type;

        OpenOfferResponse(int n) {
            type = n;
        }

        public static OpenOfferResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return type;
        }
    }

    public enum OpenClusterResponse implements NumericType {
        /**
         * The codes are 9 and 2, so fromValue(0) and fromValue(1) both give null.
         */
        FinishedSuccessfully(9),
        InvalidClusterID(2);

        private int type;

        OpenClusterResponse(int n) {
            type = n;
        }

        public static OpenClusterResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return type;
        }
    }

    public enum CheckDSCardsInstalledResponse implements NumericType {
        Installed(0),
        Uninstalled(1);

        private int type;

        CheckDSCardsInstalledResponse(int n) {
            type = n;
        }

        public static CheckDSCardsInstalledResponse fromValue(int n) {
            return EnumFromValue(values(), n);
        }

        public int getNumericType() {
            return type;
        }
    }
}
