/*
 * Gathers device facts for the patching code. OS and hardware identifiers, font scale, ROM name
 * strings, CPU model, core count, frequency limits and total RAM are read from Build, reflection,
 * /proc and /sys when the class is loaded. Static fields initialize in declaration order, so each
 * reader runs during class init and falls back to a default (0, 1, 1.0 or an empty string) on the
 * failures it catches. Screen sides stay 0 until initScreenSize is called with a Context. The
 * free-space helpers pick a partition by path and report the bytes left minus a four-block margin.
 */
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

public class DeviceInfo
{
  /**
   * Set only by initScreenSize, and 0 until it succeeds.
   */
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
  /**
   * Once true, initScreenSize returns at once without reading the display again.
   */
  private static boolean screenInitialized = false;
  
  public static StorageLocation getStorageType(String path)
  {
    // A path under /data/data counts as phone storage. Any other path, null included, counts as SD
    // card whenever external storage is mounted, without checking that the path is on it.
    if ((path != null) && (path.contains("/data/data")))
      return StorageLocation.PHONE;
    if (isExternalStorageMounted())
      return StorageLocation.SDCARD;
    return StorageLocation.UNKNOWN;
  }

  public static boolean isExternalStorageMounted()
  {
    boolean mounted = false;
    try
    {
      // The constant is the receiver, so a null state gives false instead of throwing.
      if ("mounted".equals(Environment.getExternalStorageState()))
        mounted = true;
      return mounted;
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
    return mounted;
  }

  public static boolean initScreenSize(Context context)
  {
	// The sides are cached after the first success, so later rotations do not change them.
	if (screenInitialized) {
		return true;
	}
    if (context == null) {
		return false;
	}
	try
    {
      int width = context.getResources().getDisplayMetrics().widthPixels;
      int height = context.getResources().getDisplayMetrics().heightPixels;
      int orientation = context.getResources().getConfiguration().orientation;
      // Width and height swap roles between portrait and landscape.
      if (orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        screenShortSide = width;
        screenLongSide = height;
      }
      else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        screenShortSide = height;
        screenLongSide = width;
      }
      else
      {
    	// For an undefined orientation the sides are chosen by size, e.g. 1920x1080 gives short
    	// 1080 and long 1920.
    	screenShortSide = Math.min(width, height);
    	screenLongSide = Math.max(width, height);
      }
    }
    catch (Exception e)
    {
      // The flag stays false here, so a later call can try again.
      return false;
    }
    screenInitialized = true;
	return true;
  }

  public static long getDataFreeSpace()
  {
    File dataDir = Environment.getDataDirectory();
    StatFs statFs = new StatFs(dataDir.getPath());
    long blockSize = statFs.getBlockSize();
    // Four blocks are held back as a margin; e.g. with 4096-byte blocks and 3 available, 4096 * (3
    // - 4) is negative and the result clamps to 0.
    long freeSpace = blockSize * (statFs.getAvailableBlocks() - 4L);
    if (freeSpace >= 0L)
      return freeSpace;
    return 0L;
  }

  public static long getFreeSpace(String path)
  {
    long freeSpace = -1L;
    StorageLocation location = getStorageType(path);
    if (location == StorageLocation.PHONE)
      freeSpace = getDataFreeSpace();
    else if (location == StorageLocation.SDCARD)
      freeSpace = getSdCardFreeSpace();
    // -1 marks a path of UNKNOWN type, while 0 from the helpers means no space or, for the SD
    // card, not mounted.
    return freeSpace;
  }

  public static long getSdCardFreeSpace()
  {
    long freeSpace = 0L;
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      String path = Environment.getExternalStorageDirectory().getPath();
      File sdCardDir = new File(path);
      StatFs statFs = new StatFs(sdCardDir.getPath());
      long blockSize = statFs.getBlockSize();
      // Uses the same four-block margin and zero clamp as getDataFreeSpace.
      freeSpace = (statFs.getAvailableBlocks() - 4L) * blockSize;
      if (freeSpace < 0L)
        freeSpace = 0L;
    }
    return freeSpace;
  }

  private static String normalizeName(String str)
  {
    String strReturn = "";
    if (!TextUtils.isEmpty(str)){
      StringBuffer buffer = new StringBuffer();
      char[] chars = str.toCharArray();
      for (int i = 0;i < chars.length;++i){
        // Keeps only characters above space, which drops spaces and control characters, and also
        // drops / _ & | and -; e.g. "EMUI_8.0 x" becomes "EMUI8.0x".
        if ((chars[i] > 32) && (chars[i] != '/') && (chars[i] != '_') && (chars[i] != '&') && (chars[i] != '|') && (chars[i] != '-')){
          buffer.append(chars[i]);
        }
      }
      strReturn = buffer.toString();
    }
    return strReturn;
  }

  private static float getFontScale()
  {
    try{
    	Class realClass = Class.forName("android.app.ActivityManagerNative");

		Method method = realClass.getMethod("getDefault");
		// getDefault is static, so the class passed as receiver is ignored. Any reflective
		// failure, including the class being absent, falls back to a scale of 1.0.
		Object activityManager = method.invoke(realClass);
		Method subMethod = activityManager.getClass().getMethod("getConfiguration");
		Object cfg = subMethod.invoke(activityManager);
		return ((Configuration)cfg).fontScale;
    }catch (Exception e){
    }
    return 1.0F;
  }

  private static RomType getDefaultRomType()
  {
	return RomType.UNKNOWN;
  }

  // First line of /proc/meminfo holds a value in kB; the result is in MB.
  private static long getTotalMemory()
  {
    String path = "/proc/meminfo";
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    long memMb = 0L;
    long mem = 0L;
    try{
      fileReader = new FileReader(path);
      bufferedReader = new BufferedReader(fileReader, 8192);
      String line = bufferedReader.readLine();
      if (line != null){
        int colon = line.indexOf(':');
        int unit = line.indexOf('k');
        // The number lies between the first ':' and the first 'k'; e.g. "MemTotal: 3882312 kB"
        // gives 3882312, and integer division by 1024 gives 3791 MB. A read or parse failure
        // leaves 0.
        mem = Long.parseLong(line.substring(colon + 1, unit).trim());
        memMb = mem / 1024L;
      }
    }catch (Exception e){
      e.printStackTrace();
    }
	finally{
	  if (fileReader != null)
	    try{
	      fileReader.close();
	    }catch (IOException e){
	    	e.printStackTrace();
	    }
	  if (bufferedReader != null)
	    try{
	      bufferedReader.close();
	    }catch (IOException e){
	    	e.printStackTrace();
	    }
	}
    return memMb;
  }

  private static String getCpuInfo()
  {
    String path = "/proc/cpuinfo";
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    String info = "";
    try{
      fileReader = new FileReader(path);
      bufferedReader = new BufferedReader(fileReader, 8192);
      // Only the first line is used: the label and colon tokens are skipped and the rest are
      // joined with a trailing space, e.g. "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ".
      String[] tokens = bufferedReader.readLine().split("\\s+");
      for (int i = 2;i < tokens.length;++i){
    	info +=tokens[i] + " ";
      }
    }catch (IOException e){
      // keep whatever was read so far
    }finally{
      if (fileReader != null){
        try{
          fileReader.close();
        }catch (IOException e){
          e.printStackTrace();
        }
      }
      if (bufferedReader != null){
        try{
          bufferedReader.close();      	
        }
        catch (IOException e){
        	e.printStackTrace();
        }
      }
    }
    return info;
  }

  private static int getCpuCoreCount()
  {
    try{
    	// Counts the entries accepted by CpuDirFilter; if the listing fails or returns null, the
    	// resulting exception gives 1.
    	return new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
    }catch (Exception e){
    }
    return 1;
  }

  private static int getCpuMaxFreq()
  {
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    int freq = 0;
    try{
    	fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
      bufferedReader = new BufferedReader(fileReader);
      String str = bufferedReader.readLine().trim();
      // Reads only cpu0's limit, and a read failure leaves 0.
      freq =Integer.valueOf(str).intValue();
    }catch (IOException e){
    	e.printStackTrace();
    }finally{
      if(fileReader != null){
        try{
        	fileReader.close();
        }catch (IOException e){
          e.printStackTrace();
        }
      }
      if(bufferedReader != null){
        try{
          bufferedReader.close();    	
        }catch (IOException e){
          e.printStackTrace();
        }
      }
    }
    return freq;
  }

  private static int getCpuMinFreq()
  {
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    int freq = 0;
    try{
    	fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    	bufferedReader = new BufferedReader(fileReader);
      String str = bufferedReader.readLine().trim();
      // Uses the same cpu0-only read as getCpuMaxFreq, with 0 on a read failure.
      freq =Integer.valueOf(str).intValue();
    }catch (IOException e){
    	e.printStackTrace();
    }finally{
      if(fileReader != null){
        try{
        	fileReader.close();
        }catch (IOException e){
          e.printStackTrace();
        }
      }
      if(bufferedReader != null){
        try{
          bufferedReader.close();    	
        }catch (IOException e){
          e.printStackTrace();
        }
      }
    }
    return freq;
  }

  private static String[] getRomInfo()
  {
    String[] strs = {"", ""};
    // The first reader that reports itself available supplies the pair, and otherwise both stay
    // empty; both entries are then normalized.
    if (HwPropertyReader.isAvailable())
      strs = HwPropertyReader.readInfo();
    else if (OtherPropertyReader.isAvailable())
      strs = OtherPropertyReader.readInfo();

    strs[0] = normalizeName(strs[0]);
    strs[1] = normalizeName(strs[1]);
    return strs;
  }

}
