/*
 * Translates incoming numeric error codes into a second code set through a fixed table. 0 stays 0,
 * several inputs share targets such as 5 and 103, and any unlisted code becomes 6.
 */
package errorcode;

public class ErrorCodeMapper {
    public static int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return 0;
            case 1:
                return 12;
            case 8:
                return 101;
            case 9:
                return 5;
            case 1100:
                return 5;
            case 1103:
                return 106;
            case 1106:
                return 103;
            case 1119:
                return 103;
            case 5024:
                return 104;
            case 5025:
                return 105;
            default:
                return 6;
        }
    }
}
