package android.support.v4.soft;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for AppGuard's native helper library, which can't be had. It holds none of the hidden
 * strings or keys (string calls answer "", key calls 0), it checks nothing: {@link #s} answers a
 * failed state (never 5, the state AppGuard goes on with), and the reports handed to it are logged.
 */
public class D {
    public static String jjl(String s) { return ""; }
    public static String lii(String s) { return ""; }
    public static String I1j(String s) { return ""; }
    public static String IlI(String s) { return ""; }
    public static String iij(String s) { return ""; }
    public static String Iil(String s) { return ""; }
    public static String Iij(String s) { return ""; }
    public static String k(int op, String s, int n) { return ""; }

    public static int llj() { return 0; }
    public static int jj1() { return 0; }
    public static int j1I() { return 0; }
    public static int lij() { return 0; }

    public static int s(int op, String check, String first, String second) { return -1; }

    public static void iI1l(String s, int n, String first, String second, String third) {
        Log.i("D", "iI1l " + n + " " + first + " " + second + " " + third);
    }

    public static void ilii(String s, Object... values) {
        Log.i("D", "ilii " + Arrays.deepToString(values));
    }
}
