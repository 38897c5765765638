/*
 * Turns a numeric billing result code and an optional message into text for display. A supplied
 * message is preferred; otherwise a fixed English phrase is picked for the code, and normalizeCode
 * folds every unrecognised code into one sentinel value.
 */
package billing;

import com.cynovio.android.util.TextUtil;

public class ErrorUtils {
    /**
     * A caller-supplied message always wins, so the code is consulted only when TextUtil.isEmpty
     * reports the message as empty.
     */
    public static String getMessage(int code, String message) {
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        switch (normalizeCode(code)) {
            case 0:
                return "Success.";
            case 1:
                return "User canceled.";
            case 2:
                return "Service is unavailable.";
            case 3:
                return "API version is not supported.";
            case 4:
                return "Requested product is unavailable.";
            case 5:
                return "Developer error.";
            case 6:
                return "Fatal error during the API action.";
            case 7:
                return "Failure to purchase since product is already owned.";
            case 8:
                return "Failure to consume since product is not owned.";
            case -3:
                return "Timeout communicating with service.";
            case 12:
                return "A network error occurred during the operation.";
            case -2:
                return "Requested feature is not supported.";
            case -1:
                return "Store service is not connected.";
            default:
                return "Unknown error.";
        }
    }

    /**
     * Listed codes pass through unchanged and any other value becomes 9999, which getMessage has
     * no case for; for example, getMessage(42, null) ends at "Unknown error."
     */
    public static int normalizeCode(int code) {
        switch (code) {
            case -2:
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case -3:
            case 12:
                return code;
            default:
                return 9999;
        }
    }
}
