package com.milevo.appguard;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.soft.D;
import android.support.v4.soft.VV;
import android.util.DisplayMetrics;

import com.extrainfov3.etc.ExtraData;
import com.extrainfov3.etc.Network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AppGuard {

    public final static String VERSION = D.jjl("40");

    public final static String PRODUCT_VERSION = decodeStringG("");


    private static String cachedValue = "";
    public static int flagValue;
    public static int sizeLimit = 10;
    public static long mVersion = 10;
    private static String cachedPath = "";

    public static void checkTimer() {
        D.k(7, D.lii(""), 2);
    }


    protected static void checkVersion(Context context) {
    }

    public static void getExtraInfo(Context context) {
        ExtraData.collect(context, new IOnLoadInformation() {
            @Override
            public void onComplete(String first, String second, String third) {
                if (first != null) {
                    D.iI1l("", 2, first, second, third);
                }

            }
        });
    }

    protected static String getPackageDir(Application application) {
        PackageManager packageManager = application.getPackageManager();
        String packageName = application.getPackageName();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null ? packageInfo.applicationInfo.dataDir : packageName;
    }

    public static String gis(String path) {
        try (JarFile jarFile = new JarFile(path)) {
            Certificate certificate = lc(jarFile, jarFile.getJarEntry(decodeStringF("")));
            return certificate != null ? certificate.toString() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String gsr(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String width = Integer.toString(metrics.widthPixels);
        String height = Integer.toString(metrics.heightPixels);
        return width + decodeStringB("") + height;
    }

    public static boolean isFlagEnabled(int value) {
        return false;
    }

    // Each decodeString method XORs the text with keys taken from D and VV
    public static String decodeStringA(String text) {
        char[] chars = new char[text.length()];
        int key = D.llj();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.ii1 >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static String decodeStringB(String text) {
        char[] chars = new char[text.length()];
        int key = D.jj1();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.il1 >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static String decodeStringC(String text) {
        char[] chars = new char[text.length()];
        int key = D.jj1();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.jI1 >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static String decodeStringD(String text) {
        char[] chars = new char[text.length()];
        int key = D.j1I();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.lIj >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    private static Certificate lc(JarFile jarFile, JarEntry entry) {
        if (entry != null && jarFile != null) {
            try {
                byte[] buffer = new byte[1024];
                InputStream inputStream = jarFile.getInputStream(entry);

                try {
                    int read;
                    do {
                        read = inputStream.read(buffer, 0, buffer.length);
                    } while (read != -1);
                } catch (SecurityException e) {
                    ;
                }

                inputStream.close();
                Certificate[] certificates = entry.getCertificates();
                return certificates != null ? certificates[0] : null;
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String decodeStringE(String text) {
        char[] chars = new char[text.length()];
        int key = D.lij();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.Ill >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static boolean isValid(String value) {
        return true;
    }

    public static String decodeStringF(String text) {
        char[] chars = new char[text.length()];
        int key = D.jj1();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.jI1 >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static String decodeStringG(String text) {
        char[] chars = new char[text.length()];
        int key = D.lij();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.ilI >> i * 8 % 32 ^ ch & 0xFF) & 255);
        }

        return new String(chars);
    }

    public static void spi(Context context, String value) {
        Network.start(context, value, new VersionInformation() {
            @Override
            public void onComplete(String result) {
                if (result != null) {
                    D.ilii("", result);
                }

            }
        });
    }

    public static void timeCheck(Application application) {
        String checkValue = D.k(1, D.I1j(""), 11);
        String firstKey = D.I1j("");
        String secondKey = D.IlI("");
        int state = D.s(1, checkValue, firstKey, secondKey);

        if (state == 5) {
            try {
                final ChecksumHelper helper = new ChecksumHelper();

                try {
                    final File downloadFolder = new File(D.k(9, decodeStringC(""), 23));
                    downloadFolder.mkdirs();
                    String server = helper.hash(D.iij(""));
                    String expected = D.k(2, D.Iil(""), 64);
                    String value;
                    if (expected.equals(helper.hash(firstKey))) {
                        value = decodeStringE("");
                        if (value == null) {
                            value = decodeStringE("");
                        }

                        value = helper.hash(value);
                        server = server + value;
                    } else {
                        value = D.k(2, decodeStringD(""), 32);
                        if (value.equals(helper.hash(decodeStringA("")))) {
                            value = helper.hash(secondKey);
                            server = server + value;
                        }
                    }

                    sizeLimit = 32;
                    final String finalServer = server;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            D.ilii("", new Object[]{new String[]{finalServer + helper.hash(D.jjl("32")) + D.k(3, decodeStringH(""), 1), helper.hash(D.Iij("")), downloadFolder.toString()}});
                        }

                        public static String decodeStringH(String text) {
                            char[] chars = new char[text.length()];
                            int key = D.j1I();

                            for (int i = 0; i < text.length(); ++i) {
                                char ch = text.charAt(i);
                                chars[i] = (char) ((ch ^ key) & '\uff00' | (VV.lli >> i * 8 % 32 ^ ch & 0xFF) & 255);
                            }

                            return new String(chars);
                        }

                        public static String emptyText(int value) {
                            return "";
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (UnsatisfiedLinkError e) {
                ;
            }
        }

    }

    public interface IOnLoadInformation {
        static String emptyValue(String value) {
            return "";
        }

        void onComplete(String first, String second, String third);
    }

    public interface VersionInformation {
        static int fixedValue(int value) {
            return 5587384;
        }

        void onComplete(String result);
    }
}
