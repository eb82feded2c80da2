package com.tencent.yybsdk.apkpatch.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Device facts computed once, in declaration order, when the class is first loaded. The screen
 * sides stay 0 until initScreenSize succeeds.
 */
public class DeviceInfo
{
  public static int screenShortSide;
  public static int screenLongSide;
  public static final String osRelease = Build.VERSION.RELEASE;
  public static final int sdkVersion = Build.VERSION.SDK_INT;
  public static final RomType romType = getDefaultRomType();
  public static final float fontScale = getFontScale();
  public static final String brand = Build.BRAND;
  public static final String model = Build.MODEL;
  public static final String manufacturer = Build.MANUFACTURER;
  public static final String product = Build.PRODUCT;
  public static String[] romInfo = getRomInfo();
  public static final String cpuInfo = getCpuInfo();
  public static final int cpuCoreCount = getCpuCoreCount();
  public static final int cpuMaxFreq = getCpuMaxFreq();
  public static final int cpuMinFreq = getCpuMinFreq();
  public static final long totalMemory = getTotalMemory();
  private static boolean screenInitialized = false;
  
  public static StorageLocation getStorageType(String path)
  {
    if ((path != null) && (path.contains("/data/data")))
      return StorageLocation.PHONE;
    // Whenever external storage is mounted, any path outside /data/data counts as SD card. A null
    // path goes straight to this check.
    if (isExternalStorageMounted())
      return StorageLocation.SDCARD;
    return StorageLocation.UNKNOWN;
  }

  public static boolean isExternalStorageMounted()
  {
    boolean bool = false;
    try
    {
      // "mounted" is the MEDIA_MOUNTED state. An exception from the query yields false.
      if ("mounted".equals(Environment.getExternalStorageState()))
        bool = true;
      return bool;
    }
    catch (Exception localException)
    {
    	localException.printStackTrace();
    }
    return bool;
  }

  public static boolean initScreenSize(Context context)
  {
	// Only a successful read is cached. A null context or an exception leaves the flag unset, so a
	// later call can try again.
	if (screenInitialized) {
		return true;
	}
    if (context == null) {
		return false;
	}
	try
    {
      int i = context.getResources().getDisplayMetrics().widthPixels;
      int j = context.getResources().getDisplayMetrics().heightPixels;
      int k = context.getResources().getConfiguration().orientation;
      // 1 and 2 are the portrait and landscape orientation constants, so width and height swap
      // roles between them.
      if (k == 1)
      {
        screenShortSide = i;
        screenLongSide = j;
      }
      else if (k == 2)
      {
        screenShortSide = j;
        screenLongSide = i;
      }
      else
      {
    	screenShortSide = Math.min(i, j);
    	screenLongSide = Math.max(i, j);
      }
    }
    catch (Exception localException)
    {
      return false;
    }
    screenInitialized = true;
	return true;
  }

  public static long getDataFreeSpace()
  {
    File localFile = Environment.getDataDirectory();
    StatFs localStatFs = new StatFs(localFile.getPath());
    long l1 = localStatFs.getBlockSize();
    // Four blocks are held back and a negative result clamps to 0. For example, 4096-byte blocks
    // with 10 available give 6 × 4096 = 24576.
    long l2 = l1 * (localStatFs.getAvailableBlocks() - 4L);
    long l3 = 0L;
    if (l2 >= l3)
      return l2;
    return 0L;
  }

  public static long getFreeSpace(String path)
  {
    // -1 marks an unknown location, distinct from 0, which means no space left.
    long l = -1L;
    StorageLocation localStorageLocation = getStorageType(path);
    if (localStorageLocation == StorageLocation.PHONE)
      l = getDataFreeSpace();
    else if (localStorageLocation == StorageLocation.SDCARD)
      l = getSdCardFreeSpace();
    return l;
  }

  public static long getSdCardFreeSpace()
  {
    long l1 = 0L;
    // Reports 0 when external storage is not mounted, and keeps the same four-block reserve as the
    // data partition.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      String str = Environment.getExternalStorageDirectory().getPath();
      File localFile = new File(str);
      StatFs localStatFs = new StatFs(localFile.getPath());
      long l2 = localStatFs.getBlockSize();
      l1 = (localStatFs.getAvailableBlocks() - 4L) * l2;
      long l3 = 0L;
      if (l1 < l3)
        l1 = 0L;
    }
    return l1;
  }

  private static String normalizeName(String str)
  {
    String strReturn = "";
    if (!TextUtils.isEmpty(str)){
      StringBuffer localStringBuffer = new StringBuffer();
      char[] arrayOfChar = str.toCharArray();
      for (int i = 0;i < arrayOfChar.length;++i){
        // Drops spaces, control characters and / _ & | -, so "ab_c-1 2" becomes "abc12". Null or
        // empty input gives "".
        if ((arrayOfChar[i] > 32) && (arrayOfChar[i] != '/') && (arrayOfChar[i] != '_') && (arrayOfChar[i] != '&') && (arrayOfChar[i] != '|') && (arrayOfChar[i] != '-')){
          localStringBuffer.append(arrayOfChar[i]);
        }
      }
      strReturn = localStringBuffer.toString();
    }
    return strReturn;
  }

  private static float getFontScale()
  {
    float f1 = 1.0F;
    try{
    	// Reads the system-wide font scale through hidden framework API by reflection. If the
    	// class or methods are missing or inaccessible, 1.0 is returned.
    	Class realClass = Class.forName("android.app.ActivityManagerNative");

		Method method = realClass.getMethod("getDefault");
		// getDefault is static, so the receiver passed to invoke is ignored.
		Object ninstance = method.invoke(realClass);
		Method subMethod = ninstance.getClass().getMethod("getConfiguration");
		Object cfg = subMethod.invoke(ninstance);
		float f2 = (float)((Configuration)cfg).fontScale;
      return f2;
    }catch (Exception localException){
    }
    return f1;
  }

  private static RomType getDefaultRomType()
  {
	RomType realRomType = RomType.UNKNOWN;
    return realRomType;
  }

  // First line of /proc/meminfo holds a value in kB; the result is in MB.
  private static long getTotalMemory()
  {
    String str = "/proc/meminfo";
    FileReader fileReader = null;
    BufferedReader bufferedReaderr = null;
    long l = 0L;
    long mem = 0L;
    try{
      fileReader = new FileReader(str);
      bufferedReaderr = new BufferedReader(fileReader, 8192);
      String string = bufferedReaderr.readLine();
      if (string != null){
        int i = string.indexOf(':');
        int j = string.indexOf('k');
        // Parses the text between the first ':' and the first 'k', so "MemTotal:  3897284 kB"
        // gives 3897284 / 1024 = 3805 MB. An unreadable or empty file leaves 0.
        mem = Long.parseLong(string.substring(i + 1, j).trim());
        l = mem / 1024L;
      }
    }catch (Exception localException){
      localException.printStackTrace();
    }
	finally{
	  if (fileReader != null)
	    try{
	      fileReader.close();
	    }catch (IOException localIOException2){
	    	localIOException2.printStackTrace();
	    }
	  if (bufferedReaderr != null)
	    try{
	      bufferedReaderr.close();
	    }catch (IOException localIOException4){
	    	localIOException4.printStackTrace();
	    }
	}
    return l;
  }

  private static String getCpuInfo()
  {
    String str1 = "/proc/cpuinfo";
    FileReader localFileReader2 = null;
    BufferedReader localBufferedReader = null;
    String str2 = "";
    try{
      localFileReader2 = new FileReader(str1);
      localBufferedReader = new BufferedReader(localFileReader2, 8192);
      String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
      // Skips the first two whitespace-separated tokens, the label and the colon. Each kept token
      // gets a trailing space, so "Processor : X Y" gives "X Y ".
      int i = 2;
      for (int j = i;j < arrayOfString.length;++j){
    	str2 +=arrayOfString[j] + " ";
      }
    }catch (IOException localIOException2){
      // keep whatever was read so far
    }finally{
      if (localFileReader2 != null){
        try{
          localFileReader2.close();
        }catch (IOException localIOException5){
          localIOException5.printStackTrace();
        }
      }
      if (localBufferedReader != null){
        try{
          localBufferedReader.close();      	
        }
        catch (IOException localIOException6){
        	localIOException6.printStackTrace();
        }
      }
    }
    return str2;
  }

  private static int getCpuCoreCount()
  {
    try{
    	// listFiles returns null when the directory can't be listed, and the resulting exception
    	// falls back to 1 core.
    	int cpuNum = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
      return cpuNum;
    }catch (Exception localException){
    }
    return 1;
  }

  private static int getCpuMaxFreq()
  {
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    int i = 0;
    try{
    	// Only cpu0 is read. An I/O failure leaves 0.
    	fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
      bufferedReader = new BufferedReader(fileReader);
      String str = bufferedReader.readLine().trim();
      i =Integer.valueOf(str).intValue();
    }catch (IOException localIOException2){
    	localIOException2.printStackTrace();
    }finally{
      if(fileReader != null){
        try{
        	fileReader.close();
        }catch (IOException localIOException5){
          localIOException5.printStackTrace();
        }
      }
      if(bufferedReader != null){
        try{
          bufferedReader.close();    	
        }catch (IOException localIOException5){
          localIOException5.printStackTrace();
        }
      }
    }
    return i;
  }

  private static int getCpuMinFreq()
  {
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    int i = 0;
    try{
    	// Only cpu0 is read. An I/O failure leaves 0.
    	fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    	bufferedReader = new BufferedReader(fileReader);
      String str = bufferedReader.readLine().trim();
      i =Integer.valueOf(str).intValue();
    }catch (IOException localIOException2){
    	localIOException2.printStackTrace();
    }finally{
      if(fileReader != null){
        try{
        	fileReader.close();
        }catch (IOException localIOException5){
          localIOException5.printStackTrace();
        }
      }
      if(bufferedReader != null){
        try{
          bufferedReader.close();    	
        }catch (IOException localIOException5){
          localIOException5.printStackTrace();
        }
      }
    }
    return i;
  }

  private static String[] getRomInfo()
  {
    // Two empty strings remain when neither reader is available. Both entries are indexed, so a
    // reader's result needs at least two.
    String[] strs = {"", ""};
    if (HwPropertyReader.isAvailable())
      strs = HwPropertyReader.readInfo();
    else if (OtherPropertyReader.isAvailable())
      strs = OtherPropertyReader.readInfo();

    strs[0] = normalizeName(strs[0]);
    strs[1] = normalizeName(strs[1]);
    return strs;
  }

}
