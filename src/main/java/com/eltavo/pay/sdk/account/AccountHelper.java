/*
 * Keeps a copy of the account APK bundled in assets in a local directory and decides whether the
 * installed account app must be installed or updated. update picks the first asset whose name has
 * the APK prefix and the .apk suffix. It copies that asset into the directory, prunes the
 * directory down to the highest-versioned APK, and compares that version with the installed
 * package's versionCode. The chosen file name, its version and the directory are static fields
 * that getApkFilePath and installAccountPayApk read later, so update must run first. installNormal
 * hands the file to the system installer, using a FileProvider URI on Android 7.0 and later and a
 * file URI before that.
 */
package com.eltavo.pay.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AccountHelper {

    /**
     * Package whose installed versionCode is compared with the version of the stored APK.
     */
    public static final String ACCOUNT_APK_PACKAGE = "com.ixvirex.account";
    private static final String APK_PRE_NAME = "DroiAccount";

    // Android 7.0 起放在应用私有目录（update 中设定，经 FileProvider 交给安装器），之前的安装器只能读外部存储
    private static String UNIT_APK_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.zhuoyi/account/";

    public final static int INSTALL_SUCCESS = 0;
    public final static int NEED_INSTALL = 1;
    public final static int INSTALL_FAILED = 2;
    public final static int NEED_UPDATE = 3;

    /**
     * Version code of the stored APK; it keeps its previous value (999 at first) when pruning
     * leaves no usable file, and an installed version below that value then yields NEED_UPDATE.
     */
    private static int mVer = 999;

    /**
     * Empty until update finds a matching asset, and copyAssetsApk does nothing while it is empty.
     */
    private static String mApkName = "";

    public static int update(final Context context) {
        // Because the field is static, this switch to the private files directory also holds for
        // every later path built from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UNIT_APK_PATH = context.getFilesDir().getAbsolutePath() + "/.zhuoyi/account/";
        }

        try {

            AssetManager am = context.getResources().getAssets();
            // list("") lists the root of assets; when several assets match, the first one returned
            // wins.
            String[] files = am.list("");
            for (String fName : files) {
                if (null == fName) {
                    continue;
                }
                if (fName.startsWith(APK_PRE_NAME) && fName.endsWith(".apk")) {
                    mApkName = fName;
                    break;
                }
            }
            // save apk file first time
            File file = new File(UNIT_APK_PATH);
            // On the first run the directory is created, the asset is copied, and the version is
            // read from the copied file.
            if (!file.exists()) {
                file.mkdirs();
                copyAssetsApk(context);
                mVer = getApkVersionCode(context, new File(UNIT_APK_PATH +
                        mApkName).getAbsolutePath());
            } else {
                // make APK unit
                File[] savedFiles = file.listFiles();
                if (null != savedFiles && savedFiles.length >= 1) {
                    boolean bFine = false;
                    for (File f : savedFiles) {
                        // A missing asset copy is written first so that it takes part in the
                        // version pruning below.
                        if (f.getName().equals(mApkName)) {
                            bFine = true;
                        }
                    }
                    if (!bFine) {
                        copyAssetsApk(context);
                    }
                    // keep only the apk with the highest version code
                    int lastVer = -1;
                    File lastFile = null;
                    File APKUnit = new File(UNIT_APK_PATH);
                    // The directory is listed again so that a file copied just above is included.
                    for (File f : APKUnit.listFiles()) {
                        int curVer = getApkVersionCode(context, f.getAbsolutePath());
                        if (curVer <= lastVer) {
                            f.delete();
                        } else {
                            if (lastFile != null) {
                                lastFile.delete();
                            }
                            lastFile = f;
                            lastVer = curVer;
                        }
                    }

                    // lastFile is null only when no file parsed as an APK; the asset is then
                    // copied again, and mApkName and mVer are left as they were.
                    if (null == lastFile) {
                        // bad case
                        copyAssetsApk(context);
                    } else {
                        // The survivor may be an older file with a different name, which then
                        // becomes the file that is installed.
                        mApkName = lastFile.getName();
                        mVer = lastVer;
                    }
                } else {
                    // The directory exists but lists nothing (or null), so it is treated like a
                    // first run.
                    copyAssetsApk(context);
                    mVer = getApkVersionCode(context, new File(UNIT_APK_PATH +
                            mApkName).getAbsolutePath());
                }
            }
            // 卓易账号是否安装
            int curVer = getInstalledApkVersionCode(context,ACCOUNT_APK_PACKAGE);
            // getInstalledApkVersionCode returns 0 for a missing package, so 0 or less means the
            // app is not installed; a lower installed version than the stored one means an update
            // is needed.
            if (curVer <= 0) {
                // true to install
                return NEED_INSTALL;
            } else if (curVer < mVer) {
                return NEED_UPDATE;
            } else {
                return INSTALL_SUCCESS;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback after any exception above: the decision rests only on whether the package is
        // installed, and INSTALL_FAILED is returned only when the copy throws.
        try {
            if (getInstalledApkVersionCode(context,ACCOUNT_APK_PACKAGE) <= 0) {
                copyAssetsApk(context);
                return NEED_INSTALL;
            } else {
                return INSTALL_SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return INSTALL_FAILED;
    }

    public static boolean isDroiApkInstall(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which leads to
            // the false return below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(ACCOUNT_APK_PACKAGE, 0);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the asset in 1 KB chunks to the directory under the same name, overwriting any file
     * already there; the streams are closed by try-with-resources, and an IOException reaches the
     * caller.
     */
    private static void copyAssetsApk(Context context) throws IOException {

        if (mApkName == null || mApkName.length() == 0) {
            return;
        }

        try (InputStream in = context.getResources().getAssets()
                .open(mApkName);
             FileOutputStream out = new FileOutputStream(UNIT_APK_PATH +
                mApkName)) {

            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
        }
    }

    /**
     * Deletes each direct entry of dir; File.delete does not remove a subdirectory that still has
     * content.
     */
    private static void deleteUselessFile(File dir) {
        if (dir != null) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Before update runs this is the external-storage directory followed by an empty name.
     */
    public static String getApkFilePath() {
        return UNIT_APK_PATH + mApkName;
    }

    /**
     * Parses a version from a name such as "X_12.apk": ps=1 and pe=8-4=4, so substring(2,4) gives
     * "12" and the result is 12. A name with no underscore or no digits there returns -1.
     */
    private static int getApkVer(String apkFileName) {
        if (apkFileName == null || !apkFileName.endsWith(".apk")) {
            return -1;
        }

        try {
            int ps = apkFileName.indexOf("_");
            int pe = apkFileName.length() - 4;
            String substring = apkFileName.substring(ps + 1, pe);
            return Integer.valueOf(substring);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getInstalledApkVersionCode(Context context, String packageName) {
        // Stays 0 for a null context or a package that is not installed.
        int versionCode = 0;

        if (context == null) {
            return versionCode;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    public static void installAccountPayApk(Context context) {
        // Installs whichever file the last update call chose.
        installNormal(context, UNIT_APK_PATH + mApkName);
    }

    public static boolean installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Returns false without starting anything when the file is missing, is not a regular file,
        // or is empty.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app's manifest with a path
            // covering this file, or getUriForFile throws IllegalArgumentException; the read grant
            // lets the installer open the content URI.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
        }
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static int getApkVersionCode(Context context, String apkFilePath) {
        // 获取包管理器
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse, and the -1 returned then
        // ranks that file lowest in pruning.
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, 0);
        return info == null ? -1 : info.versionCode;
    }

}
