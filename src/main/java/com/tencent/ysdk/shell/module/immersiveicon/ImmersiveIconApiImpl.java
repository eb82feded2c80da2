/*
 * Exposes the immersive icon API by forwarding each call to the module registered as immersiveIcon
 * in ModuleManager. getInstance looks the module up once, on first use, and stores it if it
 * implements ImmersiveIconInterface. Afterwards every method checks that field. With no usable
 * module the calls do nothing and getIconVersion returns an empty string.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.HashMap;

@YSDKSupportVersion("1.3.2")
public class ImmersiveIconApiImpl implements IImmersiveIconApi
{
    private static volatile ImmersiveIconApiImpl instance;
    protected ImmersiveIconInterface immersiveIconInterface = null;
    private ImmersiveIconApiImpl()
    {

    }
    public static ImmersiveIconApiImpl getInstance()
    {
        if(ImmersiveIconApiImpl.instance == null)
        {
            synchronized(ImmersiveIconApiImpl.class)
            {
                if(ImmersiveIconApiImpl.instance == null)
                {
                    // The object is filled through temp and only then assigned to the volatile
                    // field, so a thread that sees the instance also sees its interface set.
                    ImmersiveIconApiImpl temp = new ImmersiveIconApiImpl();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    // The lookup is not retried. If ModuleManager or the module is absent now, the
                    // instance keeps a null interface for the rest of the process.
                    if(moduleManager != null)
                    {
                        com.tencent.ysdk.shell.module.Module module = moduleManager.getModuleByName("immersiveIcon");
                        if(module != null && module instanceof ImmersiveIconInterface)
                        {
                            temp.immersiveIconInterface = (ImmersiveIconInterface) module;
                            Logger.d("YSDK_DOCTOR", "ImmersiveIconApi");
                        }
                        else
                        {
                            Logger.d("YSDK_DOCTOR", "ImmersiveIconApi module is bad");
                        }
                    }
                    instance = temp;
                }
            }
        }
        return ImmersiveIconApiImpl.instance;
    }

    @Override
    public String getIconVersion()
    {
        if (immersiveIconInterface != null)
        {
            return immersiveIconInterface.getImmersiveIconVersion();
        }
        return "";
    }

    @Override
    public void performFeature(String tag)
    {
        if(this.immersiveIconInterface != null)
        {
            this.immersiveIconInterface.performImmersiveIconAction(tag);
        }
    }

    @Override
    public void performFeature(String tag, HashMap<String, String> options)
    {
        if (this.immersiveIconInterface != null)
        {
            this.immersiveIconInterface.performImmersiveIconAction(tag, options);
        }
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener)
    {
        if (this.immersiveIconInterface != null)
        {
            this.immersiveIconInterface.regOnStateChangeListener(listener);
        }
    }
}
