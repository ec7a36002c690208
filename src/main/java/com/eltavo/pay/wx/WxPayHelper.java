/*
 * Stages a payment service APK bundled in the host app's assets and reports whether the installed
 * copy must be installed or updated. update is the entry point. It picks the asset by name,
 * records its version and file name in static fields, and copies the asset to a staging directory.
 * It then compares the installed package's version code and signature digest, and returns one of
 * the status constants. getApkFilePath and installWxPayApk rely on those fields to launch the
 * system installer. Other helpers send the user to a market app or a web page to get a client app.
 */
package com.eltavo.pay.wx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class WxPayHelper {
    /**
     * update checks this package's installed version and signature, and isWxPayApkInstall looks it
     * up.
     */
    public static final String ZY_PAY_APK_PACKAGE = "com.eltavo.pay.service";

    public static final int NEED_INSTALL = 1;
    public static final int INSTALL_FAILED = 2;
    public static final int NEED_UPDATE = 3;
    public static final int INSTALL_SUCCESS = 0;
    // 下载的零友支付的APK包名
    private static final String APK_PRE_NAME = "EltaVoPayService";

    /**
     * This is compared with the uppercase hex MD5 from getInstalledPackageSignatureMD5. A null
     * digest, returned when the package is not installed, never equals it and so counts as a
     * mismatch.
     */
    public static final String APP_SIGNATURE

            = "44E5991433CD751BAB8FBB1CA3B11181";

    // APK存放路径：Android 7.0 起放在应用私有目录（update 中设定，经 FileProvider 交给安装器），
    // 之前的安装器只能读外部存储
    private static String UNIT_APK_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/.zhuoyi/wx_pay/" ;

    /**
     * Holds the version parsed from the chosen asset name. It keeps its initial value if update
     * finds no matching asset, and it is shared by all later calls.
     */
    private static int mVer = 999;
    /**
     * This stays empty until update finds an asset. While it is empty, copyAssetsApk copies
     * nothing and getApkFilePath returns only the directory.
     */
    private static String mApkName = "";

    public static int update(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This runs before any path is used in this call, so the directory created and the
            // copy target agree.
            UNIT_APK_PATH = context.getFilesDir().getAbsolutePath() + "/.zhuoyi/wx_pay/";
        }
        try {
            //获取Asserts文件夹下的零友支付APK包名
            String names[] = context.getResources().getAssets().list("");
            // The first asset whose name has the prefix and the ".apk" suffix wins. When several
            // match, the order of the list decides.
            for (String name : names) {
                if (name != null &&
                        name.startsWith(APK_PRE_NAME)
                        && name.endsWith(".apk")) {
                    mVer = getApkVer(name);
                    mApkName = name;
                    break;
                }
            }
            File unitDire = new File(UNIT_APK_PATH);
            int installedVersion = getInstalledApkVersionCode(context, ZY_PAY_APK_PACKAGE);
            // The check below returns INSTALL_SUCCESS, touching no files, only when three things
            // hold: the installed version is at least mVer, the staging directory does not exist,
            // and the signature matches. For example, installed 12, asset 12, no directory and a
            // matching digest gives success.
            String sign = getInstalledPackageSignatureMD5(ZY_PAY_APK_PACKAGE, context);
            //支付APK已安装 && 版本相同 && 签名相同 不用更新 !
            if((installedVersion < mVer || unitDire.exists()) || !APP_SIGNATURE.equals(sign)) {
                //创建支付APK存放目录
                if (!unitDire.exists()) {
                    // The result of mkdirs is ignored. If the directory cannot be made, the copy
                    // throws an IOException, which the catch below handles.
                    unitDire.mkdirs();
                    //解压零友支付包
                    copyAssetsApk(context);
                } else {
                    //删除旧的apk包
                    File[] files = unitDire.listFiles();
                    File flagFile = null;
                    // The loop keeps the staged file with the highest archive version and deletes
                    // the rest. Because maxVer starts at -1, files whose version cannot be read
                    // (-1) are always deleted. For example, versions 3, 7, 5: 3 is kept, then
                    // deleted when 7 is seen, and 5 is deleted, so 7 remains.
                    int maxVer = -1;
                    if (files != null) {
                        for (final File file : files) {
                            final int ver = getApkVersionCode(context, file.getAbsolutePath());
                            if (ver > maxVer) {
                                if (flagFile != null) {
                                    flagFile.delete();
                                }
                                maxVer = ver;
                                flagFile = file;
                            } else {
                                file.delete();
                            }
                        }
                        // Every branch copies the asset again to UNIT_APK_PATH + mApkName,
                        // overwriting a file with that name. The kept file is deleted first only
                        // when it is older than the asset.
                        if (flagFile == null) {
                            copyAssetsApk(context);
                        } else if (maxVer < mVer) {
                            // 已存放的APK 比 Assets包下的APK 旧
                            flagFile.delete();
                            //解压零友支付包
                            copyAssetsApk(context);
                        } else {
                            // 支付APK存放目录  存在 比Assets包下的APK 新的包
                            copyAssetsApk(context);
                        }

                    }
                }
            } else {
                return INSTALL_SUCCESS;
            }
            // A missing package (version 0) or a signature mismatch gives NEED_INSTALL. A matching
            // package older than the asset gives NEED_UPDATE.
            if (installedVersion <= 0 || !APP_SIGNATURE.equals(sign)) {
                return NEED_INSTALL;
            }else {
                //零友支付已经安装 判断是否需要更新
                if (installedVersion < mVer) {
                    return NEED_UPDATE;
                }else {
                    return INSTALL_SUCCESS;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, the status depends only on whether the package is installed,
            // ignoring version and signature.
            int version = getInstalledApkVersionCode(context,ZY_PAY_APK_PACKAGE);
            if(version > 0){
                return INSTALL_SUCCESS;
            }else{
                return NEED_INSTALL;
            }
        }
    }

    /**
     * toHexString indexes this table with nibble values from 0 to 15.
     */
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static boolean isWxPayApkInstall(Context context){
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(ZY_PAY_APK_PACKAGE,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // getPackageInfo throws instead of returning null for a missing package, so false comes
        // from the catch.
        return info != null;
    }

    private static void copyAssetsApk(Context context)
            throws IOException {
        if (mApkName == null || mApkName.length() == 0) {
            return;
        }
        try (InputStream is = context.getResources().getAssets().open(mApkName);
             FileOutputStream os = new FileOutputStream(UNIT_APK_PATH + mApkName)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop. try-with-resources closes
            // both streams even when a write fails.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        }
    }

    /**
     * Deletes each entry directly inside the directory without recursing. A null directory does
     * nothing.
     */
    private static void deleteUselessFile(File unitDirectory) {
        if (unitDirectory != null) {
            File[] files = unitDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public static String getApkFilePath(){
        // The path is meaningful only after update has set both fields. From Android 7.0 it points
        // under getFilesDir instead of external storage.
        return UNIT_APK_PATH + mApkName;
    }

    private static int getApkVer(String fileName){
        if(fileName == null){
            return -1;
        }
        if(!fileName.endsWith(".apk")){
            return -1;
        }
        // For example, "EltaVoPayService_12.apk": the start index lands after "_", the end index
        // drops ".apk", and the result is 12. With no "_", the start index is 0, the whole stem
        // fails to parse, and the result is -1.
        int verStart = fileName.indexOf("_") + 1;
        int verEnd = fileName.length() - 4;
        try{
            return Integer.valueOf(fileName.substring(verStart,verEnd));
        }catch (Exception e){
            return -1;
        }
    }

    private static int getApkVersionCode(Context context,String path){
        PackageManager pm = context.getPackageManager();
        // Reads the archive's manifest without installing it. update uses the result to rank
        // staged files.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        return info == null ? -1 : info.versionCode;
    }

    public static void installWxPayApk(Context context){
        installNormal(context,UNIT_APK_PATH+mApkName);
    }

    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        // Missing, non-regular or zero-length files are rejected before any intent is built.
        if(!file.exists() || !file.isFile() || (file.length() <= 0)) {
            return false;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getInstalledApkVersionCode(final Context context, final String apkPackageName) {
        if(context == null) {
            // Returns 0 both for a null context and for a package that is not installed. update
            // reads any value of 0 or less as not installed.
            return 0;
        }

        int versionCode = 0;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(apkPackageName, PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    public static String getApkFilePackageName(Context context, String filePath) {
        final PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        return (packageInfo == null) ? null : packageInfo.packageName;
    }

    public static boolean checkInstalled(String pkgName, Context context) {
        if (pkgName == null) {
            return false;
        }
        try {
            // The return value is unused. Only whether the call threw matters, since it throws
            // IllegalArgumentException for a package that is not installed.
            context.getPackageManager().getInstallerPackageName(pkgName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void installWxByMarket(Context context) {
        // The custom action and extras are aimed at the market app. startActivity here is not
        // guarded.
        Intent intent = new Intent("com.zhuoyi.appDetailInfo");
        intent.putExtra("packageName", "com.tencent.mm");
        intent.putExtra("auto_download", true);
        intent.putExtra("from_path", "ExternelInstall");
        intent.putExtra("adType", -1001);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void installWxByBrowser(Context context){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("http://weixin.qq.com/");
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public static void installWxClient(Context context) {
        // For example, a market version of 150 falls in [123, 197) and takes the first branch. 197
        // or more uses the deep link. Not installed, or below 123, opens the browser.
        if (checkInstalled("com.zhuoyi.market",context) && getInstalledApkVersionCode(context, "com.zhuoyi.market")
                >= 123 && getInstalledApkVersionCode(context, "com.zhuoyi.market") < 197) {
            installWxByMarket(context);
        }else if (checkInstalled("com.zhuoyi.market",context) && getInstalledApkVersionCode(context, "com.zhuoyi.market") >= 197){
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("zhuoyi_market://app_deatils:8888/from_link?packageName=com.tencent.mm&adType=0&auto_download=true"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            installWxByBrowser(context);
        }
    }

    public static String getInstalledPackageSignatureMD5(final String packageName, Context context) {
        final PackageManager pm = context.getPackageManager();
        String result = null;
        try {
            // GET_SIGNATURES fills info.signatures. When the package is absent, the catch leaves
            // the result null.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null) {
                result = signatureMD5(info.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String signatureMD5(final Signature[] signatures) {
        String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // All signatures are fed in array order into one digest, so a package with
                    // several signers yields one combined value.
                    m.update(signature.toByteArray());
                }
            }

            result = toHexString(m.digest());
        } catch (Exception e) {
        }
        // The result stays as the initial value if the MD5 instance cannot be created.
        return result;
    }

    // Converts bytes to an uppercase hex string.
    private static String toHexString(byte[] bytes) {
        StringBuilder digestAsHexString = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xf0 and then shifting with >>> 4 takes the high nibble without sign
            // extension. For example, byte -1 (0xFF) gives 0xF0, then 15, then 'F'. The next line
            // takes the low nibble with 0x0f.
            digestAsHexString.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            digestAsHexString.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return digestAsHexString.toString();
    }
}
