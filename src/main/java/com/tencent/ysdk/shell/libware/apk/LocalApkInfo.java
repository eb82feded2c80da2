/*
 * Holds one installed or downloadable APK's identity and usage data and carries it across
 * processes as a Parcelable. Identity for equals and hashCode is the key of package name, version
 * code and gray version code, not the whole field set. writeToParcel and CREATOR must stay in the
 * same field order and types; only a subset of the fields travels. getAppType derives system or
 * non-system from the copied ApplicationInfo flags.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

public class LocalApkInfo implements Parcelable {



    public static final byte APP_INSTALL_TYPE_NO_SYSTEM = 1;
    public static final byte APP_INSTALL_TYPE_SYSTEM = 2;

    public static final int ILLEGAL_LAUNCH_TIME = -1;
    public static final int INSTALL_LOCATION_PHONE = 1; // 安装在手机
    public static final int INSTALL_LOCATION_SDCARD = 2; // 安装在SD卡

    /**
     * App包名
     */
    public String mPackageName;

    /**
     * App版本名称
     */
    public String mVersionName;

    /**
     * App名称
     */
    public String mAppName;
    public String mSortKey;
    /**
     * App图标资源
     */
    public int mAppIconRes;

    /**
     * App版本号
     */
    public int mVersionCode;
    public int launchCount;

    /**
     * Raw ApplicationInfo.flags bits, copied by the scanner and read by getAppType.
     */
    public int flags;
    /**
     * App 占用空间大小
     */
    public long occupySize = 0;
    /**
     * 最后一次启动（用户器启动）当地时间
     */
    public long mLastLaunchTime = ILLEGAL_LAUNCH_TIME;
    /**
     * 虚拟应用最后一次启动（用户器启动）当地时间
     */
    public long mFakeLastLaunchTime = ILLEGAL_LAUNCH_TIME;
    /**
     * App流量消耗大小
     */
    public long mDataUsage = 0;
    /**
     * App耗电情况
     */
    public long mBatteryUsage = 0;
    /**
     * 安装时间
     */
    public long mInstallDate;

    /**
     * 安装位置
     */
    public byte mInstalleLocation = INSTALL_LOCATION_PHONE;
    /**
     * Carried through the parcel but not filled by the scanner in APKListUtils.
     */
    public String signature;
    /**
     * MANIFEST.MF文件的md5
     */
    public String manifestMd5;
    /**
     * apk安装包的本地文件路径
     */
    public String mLocalFilePath;
    /**
     * 安装包的生成时间
     */
    public long mLastModified = 0;
    /**
     * 安装包对应的uid
     */
    public int mUid;
    /**
     * 是否安装
     */
    public boolean mInstall = false;

    /**
     * 是否被选中
     */
    public boolean mIsSelect = false;

    /**
     * 安装包状态
     */
    public int mApkState = APK_STATE_NORMAL;

    /**
     * Static constants, so mApkState's default above can use APK_STATE_NORMAL even though it is
     * declared later.
     */
    public static final int APK_STATE_NORMAL = 1;
    public static final int APK_STATE_INSTALL = 2;
    public static final int APK_STATE_SILENT_INSTALL = 3;//静默安装

    /**
     * 对apk灰度支持 灰度版本号
     */
    public int mGrayVersionCode = 0;

    /**
     * 是否内部下载
     */
    public boolean mIsInternalDownload = true;
    /**
     * 是否是空apk
     */
    public boolean mIsEmpty = false;
    /**
     * 是否已经被安装
     */
    public boolean mIsHistory = false;
    /**
     * 是否被智能选中的安装包
     */
    public boolean mIsSmartSlect = false;


    /**
     * 是否是升级的apk
     */
    public boolean mIsUpdateApk = false;

    /**
     * 是否可用，在android中被禁用的app，虽然在packagemanager里获取得到，但是不能被启动
     */
    public boolean mIsEnabled = true;

    /**
     * 获取包名版本号和灰度码拼装的key，用于区分不同安装包，避免两个包的包名相同版本号也相同
     */
    public String getLocalApkInfoKey() {
        // Example: "com.example.game" with versionCode 12 and gray 3 gives "com.example.game_12_3".
        return YSDKTextUtils.ckIsEmpty(this.mPackageName)
                ? this.mPackageName
                : (this.mPackageName + "_" + this.mVersionCode + "_" + mGrayVersionCode);

    }

    /**
     * Returns null when the package has no launchable activity or is not installed, as
     * getLaunchIntentForPackage does.
     */
    public Intent getStartIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(mPackageName);
    }

    @Override
    public boolean equals(Object o) {
        // Two infos are equal when their keys match, even if names, paths or usage fields differ.
        // Example: two entries for "com.example.game" with versionCode 12 and gray 0 are equal.
        return o != null && o instanceof LocalApkInfo ? TextUtils.equals(((LocalApkInfo) o).getLocalApkInfoKey(),
                getLocalApkInfoKey()) : false;
    }


    @Override
    public int hashCode() {
        // Built from the same key as equals, so equal objects share a hash; a null key hashes to
        // 0.
        String unique = getLocalApkInfoKey();
        return (unique == null) ? 0 : unique.hashCode();
    }

    public static final Parcelable.Creator<LocalApkInfo> CREATOR = new Creator<LocalApkInfo>() {
        @Override
        public LocalApkInfo[] newArray(int size) {
            return new LocalApkInfo[size];
        }

        @Override
        public LocalApkInfo createFromParcel(Parcel source) {
            // Reads must follow the exact order and types of writeToParcel. Fields that are not
            // written come back at their defaults, including mLastModified, mInstall, mApkState
            // and the other mIs flags.
            LocalApkInfo localApkInfo = new LocalApkInfo();
            localApkInfo.mPackageName = source.readString();
            localApkInfo.mVersionName = source.readString();
            localApkInfo.mAppName = source.readString();
            localApkInfo.mSortKey = source.readString();
            localApkInfo.mAppIconRes = source.readInt();
            localApkInfo.mVersionCode = source.readInt();
            localApkInfo.launchCount = source.readInt();
            localApkInfo.flags = source.readInt();
            localApkInfo.occupySize = source.readLong();
            localApkInfo.mInstallDate = source.readLong();
            localApkInfo.signature = source.readString();
            localApkInfo.manifestMd5 = source.readString();
            localApkInfo.mLocalFilePath = source.readString();
            localApkInfo.mLastLaunchTime = source.readLong();
            localApkInfo.mFakeLastLaunchTime = source.readLong();
            localApkInfo.mDataUsage = source.readLong();
            localApkInfo.mBatteryUsage = source.readLong();
            localApkInfo.mInstalleLocation = source.readByte();
            localApkInfo.mUid = source.readInt();
            localApkInfo.mIsSelect = source.readByte() != 0;
            localApkInfo.mIsSmartSlect = source.readByte() != 0;
            localApkInfo.mIsEnabled = source.readByte() != 0;
            localApkInfo.mGrayVersionCode = source.readInt();
            return localApkInfo;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取应用类型
     *
     * @return 1：非系统应用 2：系统应用
     */
    public byte getAppType() {
        // Example: flags with the FLAG_SYSTEM bit set give 2 (APP_INSTALL_TYPE_SYSTEM); without
        // it, 1.
        return (this.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? APP_INSTALL_TYPE_SYSTEM : APP_INSTALL_TYPE_NO_SYSTEM;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added, removed or moved here must change createFromParcel the same way, or
        // every later field is read from the wrong bytes.
        dest.writeString(mPackageName);
        dest.writeString(mVersionName);
        dest.writeString(mAppName);
        dest.writeString(mSortKey);
        dest.writeInt(mAppIconRes);
        dest.writeInt(mVersionCode);
        dest.writeInt(launchCount);
        // this.flags is needed because the method's flags parameter shadows the field.
        dest.writeInt(this.flags);
        dest.writeLong(occupySize);
        dest.writeLong(mInstallDate);
        dest.writeString(signature);
        dest.writeString(manifestMd5);
        dest.writeString(mLocalFilePath);
        dest.writeLong(mLastLaunchTime);
        dest.writeLong(mFakeLastLaunchTime);
        dest.writeLong(mDataUsage);
        dest.writeLong(mBatteryUsage);
        dest.writeByte(mInstalleLocation);
        dest.writeInt(mUid);
        // Booleans are written as one byte each, 1 or 0, matching the != 0 reads in
        // createFromParcel.
        dest.writeByte((byte) (mIsSelect ? 1 : 0));
        dest.writeByte((byte) (mIsSmartSlect ? 1 : 0));
        dest.writeByte((byte) (mIsEnabled ? 1 : 0));
        dest.writeInt(mGrayVersionCode);
    }
}
