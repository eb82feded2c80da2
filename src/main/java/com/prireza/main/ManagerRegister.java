package com.prireza.main;

import com.prireza.sdks.none.NoneManager;
import com.prireza.sdks.ta.TaManager;
import com.prireza.sdks.tapdb.TapDBManager;
import com.prireza.sdks.ysdk.YSDKManager;

/**
 * The ids are fixed lookup keys; TaManager's first sharedManager call here captures
 * XAMain.activity, so that must already be set.
 */
class ManagerRegister {
  protected ManagerRegister(){}

  // Registers each SDK manager under its numeric type id
  protected final void registerMangerList(){
    XAMain.registerWorkManger(0, NoneManager.sharedManager());
    XAMain.registerWorkManger(211, TaManager.sharedManager());
    XAMain.registerWorkManger(201, TapDBManager.sharedManager());
    XAMain.registerWorkManger(11, YSDKManager.sharedManager());
  }

}
