/*
 * Reads metadata from an APK file on disk without installing it. The package name, version code,
 * version name, full package info and format check each ask PackageManager.getPackageArchiveInfo
 * to parse the file, and turn a failed parse (a null result or a thrown exception) into a fixed
 * fallback value. The signature lookup picks a route by SDK_INT. Each route builds the hidden
 * android.content.pm.PackageParser by reflection, parses the file, collects its certificates, then
 * calls generatePackageInfo with the argument list that matches that platform level. For levels
 * past JELLY_BEAN_MR2, a failed reflective attempt falls back to reading the certificate of the
 * JAR's manifest entry directly; all methods are static and share no state.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

/**
 * Stateless utility: every method takes the APK path and parses the file again, so repeated calls
 * on the same file repeat the parsing work.
 */
public class ApkInfo {
    

    /**
     * Returns the first signing certificate as Signature.toCharsString (hex text), or null when
     * the chosen route fails. Example: on SDK 19 the switch reaches default, so
     * getApkSignatureLevel17 runs first; if it returns null, getApkSignatureFromJar is tried.
     */
    public static String getApkSignature(final String apkPath) {
        final int version = Build.VERSION.SDK_INT;
        String signature = null;
        // Cases match exact levels because each hidden generatePackageInfo overload differs in
        // parameter count; levels below FROYO also land in the default branch.
        switch (version) {
            case Build.VERSION_CODES.FROYO:
                signature = getApkSignatureLevel8(apkPath);
                break;
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                signature = getApkSignatureLevel9(apkPath);
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                signature = getApkSignatureLevel16(apkPath);
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                signature = getApkSignatureLevel17(apkPath);
                break;
            default:
                signature = getApkSignatureLevel17(apkPath);
                // Only the default branch has a second route, so a null from the Level8, Level9 or
                // Level16 routes is returned as is.
                if (signature == null) {
                    signature = getApkSignatureFromJar(apkPath);
                }
                break;
        }
        return signature;
    }

    /**
     * Flags 0 request only basic fields, which is enough for packageName; returns null when the
     * archive cannot be parsed.
     */
    public static String getApkPackageName(final Context context, final String apkPath) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.pm.PackageInfo pkgInfo = null;
        try {
            // Any exception from parsing is printed and swallowed, so callers see the same null
            // result as for an unparseable file.
            pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo == null) {
            return null;
        }

        return pkgInfo.packageName;
    }

    /**
     * Returns -1 when parsing fails, so a caller must not treat -1 as a real version code; for
     * example, a missing file yields -1.
     */
    public static int getApkCodeVersion(final Context context, final String apkPath) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.pm.PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo == null) {
            return -1;
        }

        return pkgInfo.versionCode;
    }

    /**
     * A null result covers a failed parse, but versionName itself comes straight from the parsed
     * manifest.
     */
    public static String getApkVersionName(final Context context, final String apkPath) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.pm.PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo == null) {
            return null;
        }

        return pkgInfo.versionName;
    }

    /**
     * Requests activities, configurations, gids, instrumentation, permissions, providers,
     * receivers, services and signatures in one parse; returns null on failure, so callers must
     * null-check before reading any field.
     */
    public static android.content.pm.PackageInfo getFullPackageInfo(final Context context, final String apkPath) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, android.content.pm.PackageManager.GET_ACTIVITIES
                    | android.content.pm.PackageManager.GET_CONFIGURATIONS
                    | android.content.pm.PackageManager.GET_GIDS | android.content.pm.PackageManager.GET_INSTRUMENTATION
                    | android.content.pm.PackageManager.GET_PERMISSIONS | android.content.pm.PackageManager.GET_PROVIDERS
                    | android.content.pm.PackageManager.GET_RECEIVERS | android.content.pm.PackageManager.GET_SERVICES
                    | android.content.pm.PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgInfo;
    }

    /**
     * "Legal" means only that PackageManager could parse the archive; no signature or version
     * check is made here.
     */
    public static boolean isApkFormatLegal(final Context context, final String apkPath) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.pm.PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Reads the certificate of the AndroidManifest.xml entry; returns null when that entry is
     * absent, unsigned, or any step throws.
     */
    private static String getApkSignatureFromJar(final String apkPath) {
        java.util.jar.JarFile jarFile = null;
        try {
            // JarFile(String) opens with verification on, which is what makes entry certificates
            // available after reading.
            jarFile = new java.util.jar.JarFile(apkPath);
            final java.util.jar.JarEntry entry = jarFile.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // the entry must be read fully before its certificates are available
            final java.io.InputStream in = jarFile.getInputStream(entry);
            final byte[] buffer = new byte[8192];
            // The loop body is empty on purpose: the bytes are discarded and only the reading
            // matters.
            while (in.read(buffer) != -1) {
            }
            in.close();
            final java.security.cert.Certificate[] certs = entry.getCertificates();
            if (certs != null && certs.length > 0) {
                // Only the first certificate is used; wrapping its encoded bytes in Signature
                // gives the same text form as the reflective routes, so results from either route
                // compare equal.
                return new android.content.pm.Signature(certs[0].getEncoded()).toCharsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return when the manifest entry is missing,
            // so the jar is always closed once opened.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Route for FROYO, where generatePackageInfo takes the package, a gids array and flags.
     */
    private static String getApkSignatureLevel8(final String apkPath) {

        try {
            final Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            final java.lang.reflect.Constructor<?> packageParserConstructor = packageParserClass.getConstructor(String.class);
            final java.lang.reflect.Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                    String.class, DisplayMetrics.class, int.class);
            // getClasses returns only public member classes, so the nested Package type is found
            // by its binary name with the $ separator.
            final Class<?>[] classes = packageParserClass.getClasses();
            Class<?> packageClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().equals("android.content.pm.PackageParser$Package")) {
                    packageClass = classes[i];
                    break;
                }
            }
            final java.lang.reflect.Method collectCertificatesMethod = packageParserClass.getMethod(
                    "collectCertificates", packageClass, int.class);
            final java.lang.reflect.Method generatePackageInfoMethod = packageParserClass.getMethod(
                    "generatePackageInfo", packageClass, int[].class, int.class);

            // The parser is constructed with the archive path, and that path is also passed again
            // to parsePackage.
            Object packageParser = packageParserConstructor.newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            // parsePackage needs display metrics to resolve resources; defaults are used because
            // no real display is involved.
            metrics.setToDefaults();
            // Flags 0; a null package means the file was not a parseable APK, and null is returned
            // without further calls.
            final Object pkg = parsePackageMethod.invoke(packageParser, new File(apkPath), apkPath, metrics, 0);
            if (pkg == null) {
                return null;
            }
            // Called before generatePackageInfo so the parsed package carries its certificates
            // when signatures are requested.
            collectCertificatesMethod.invoke(packageParser, pkg, 0);
            // The null argument fills the gids array slot.
            final PackageInfo info = (PackageInfo) generatePackageInfoMethod.invoke(packageParser, pkg, null,
                    android.content.pm.PackageManager.GET_SIGNATURES);

            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * GINGERBREAD through ICE_CREAM_SANDWICH_MR1 route: same steps as the FROYO route, but
     * generatePackageInfo has two extra long parameters.
     */
    private static String getApkSignatureLevel9(String apkPath) {
        try {
            final Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            final java.lang.reflect.Constructor<?> packageParserConstructor = packageParserClass.getConstructor(String.class);
            final java.lang.reflect.Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                    String.class, DisplayMetrics.class, int.class);
            final Class<?>[] classes = packageParserClass.getClasses();
            Class<?> packageClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().equals("android.content.pm.PackageParser$Package")) {
                    packageClass = classes[i];
                    break;
                }
            }
            final java.lang.reflect.Method collectCertificatesMethod = packageParserClass.getMethod(
                    "collectCertificates", packageClass, int.class);
            final java.lang.reflect.Method generatePackageInfoMethod = packageParserClass.getMethod(
                    "generatePackageInfo", packageClass, int[].class, int.class, long.class,
                    long.class);
            Object packageParser = packageParserConstructor.newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final Object pkg = parsePackageMethod.invoke(packageParser, new File(apkPath), apkPath, metrics,
                    0);
            if (pkg == null) {
                return null;
            }
            collectCertificatesMethod.invoke(packageParser, pkg, 0);
            // The two trailing zeros fill the long parameters; only GET_SIGNATURES matters for the
            // result.
            final PackageInfo info = (PackageInfo) generatePackageInfoMethod.invoke(packageParser,
                    pkg, null, android.content.pm.PackageManager.GET_SIGNATURES, 0, 0);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * JELLY_BEAN route: generatePackageInfo additionally takes a HashSet, so the method lookup
     * must list HashSet.class exactly.
     */
    private static String getApkSignatureLevel16(String apkPath) {

        try {
            final Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            final java.lang.reflect.Constructor<?> packageParserConstructor = packageParserClass.getConstructor(String.class);
            final java.lang.reflect.Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                    String.class, DisplayMetrics.class, int.class);
            final Class<?>[] classes = packageParserClass.getClasses();
            Class<?> packageClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().equals("android.content.pm.PackageParser$Package")) {
                    packageClass = classes[i];
                    break;
                }
            }
            final java.lang.reflect.Method collectCertificatesMethod = packageParserClass.getMethod(
                    "collectCertificates", packageClass, int.class);
            final java.lang.reflect.Method generatePackageInfoMethod = packageParserClass.getMethod(
                    "generatePackageInfo", packageClass, int[].class, int.class, long.class,
                    long.class, HashSet.class);
            Object packageParser = packageParserConstructor.newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final Object pkg = parsePackageMethod.invoke(packageParser, new File(apkPath), apkPath, metrics,
                    0);
            if (pkg == null) {
                return null;
            }
            collectCertificatesMethod.invoke(packageParser, pkg, 0);
            // A fresh empty set fills the HashSet parameter; its contents are never read
            // afterwards.
            HashSet<String> grantedPermissions = new HashSet<String>();
            final PackageInfo info = (PackageInfo) generatePackageInfoMethod.invoke(packageParser,
                    pkg, null, android.content.pm.PackageManager.GET_SIGNATURES, 0, 0,
                    grantedPermissions);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * JELLY_BEAN_MR1 and later route: generatePackageInfo also takes a PackageUserState, which is
     * created reflectively with its no-argument constructor.
     */
    private static String getApkSignatureLevel17(String apkPath) {

        try {
            final Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            // If this class or any looked-up method is absent on the running platform, the
            // exception is caught and null is returned, which in the default branch triggers the
            // JAR fallback.
            final Class<?> packageUserStateClass = Class.forName("android.content.pm.PackageUserState");
            final java.lang.reflect.Constructor<?> packageParserConstructor = packageParserClass.getConstructor(String.class);
            final java.lang.reflect.Constructor<?> packageUserStateContructor = packageUserStateClass.getConstructor();
            final java.lang.reflect.Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                    String.class, DisplayMetrics.class, int.class);
            final Class<?>[] classes = packageParserClass.getClasses();
            Class<?> packageClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().equals("android.content.pm.PackageParser$Package")) {
                    packageClass = classes[i];
                    break;
                }
            }
            final java.lang.reflect.Method collectCertificatesMethod = packageParserClass.getMethod(
                    "collectCertificates", packageClass, int.class);
            final java.lang.reflect.Method generatePackageInfoMethod = packageParserClass.getMethod(
                    "generatePackageInfo", packageClass, int[].class, int.class, long.class,
                    long.class, HashSet.class, packageUserStateClass);
            Object packageParser = packageParserConstructor.newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final Object pkg = parsePackageMethod.invoke(packageParser, new File(apkPath), apkPath, metrics,
                    0);
            if (pkg == null) {
                return null;
            }
            collectCertificatesMethod.invoke(packageParser, pkg, 0);
            HashSet<String> grantedPermissions = new HashSet<String>();
            // A new default user state is passed, not the state of any installed package.
            Object packageUserState = packageUserStateContructor.newInstance();
            final PackageInfo info = (PackageInfo) generatePackageInfoMethod.invoke(packageParser,
                    pkg, null, android.content.pm.PackageManager.GET_SIGNATURES, 0, 0,
                    grantedPermissions, packageUserState);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after a caught exception or when no signatures were produced.
        return null;
    }

}
