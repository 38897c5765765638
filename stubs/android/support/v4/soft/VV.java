package android.support.v4.soft;

/** Stand-in for the key table of AppGuard's native helper library: it holds no keys. */
public class VV {
    public static int ii1, il1, jI1, lIj, Ill, ilI, lli;
}
