/*
 * Registers the shared singleton of each of four SDK managers (none, TA, TapDB and YSDK) with
 * XAMain, each keyed by an XAConstants channel constant, so XAMain can look a manager up by its
 * channel id.
 */
package com.prireza.main;

import com.prireza.sdks.none.NoneManager;
import com.prireza.sdks.ta.TaManager;
import com.prireza.sdks.tapdb.TapDBManager;
import com.prireza.sdks.ysdk.YSDKManager;
import com.prireza.util.XAConstants;

class ManagerRegister {
  protected ManagerRegister(){}

  // Registers each SDK manager under its numeric type id
  protected final void registerMangerList(){
    XAMain.registerWorkManger(XAConstants.CHANNEL_NONE, NoneManager.sharedManager());
    XAMain.registerWorkManger(XAConstants.CHANNEL_TA, TaManager.sharedManager());
    XAMain.registerWorkManger(XAConstants.CHANNEL_TAPDB, TapDBManager.sharedManager());
    XAMain.registerWorkManger(XAConstants.CHANNEL_YSDK, YSDKManager.sharedManager());
  }

}
