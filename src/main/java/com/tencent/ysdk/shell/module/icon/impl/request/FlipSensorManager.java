/*
 * Watches the accelerometer for the phone being turned over, and calls a registered FlipListener
 * when two turn-overs happen close together. regFlipListener stores the listener and registers the
 * inner FlipSensorListener with the SensorManager. Each accelerometer sample goes to that inner
 * listener, which passes large z-axis jumps to judgeIsFlip; judgeIsFlip checks for a sign change
 * and times it against the previous one. mIsSensorReged keeps registration and unregistration
 * paired, so repeated calls through onResume, onPause or the reg/remove methods stay balanced.
 * Only one instance exists, created lazily through getInstance.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

public final class FlipSensorManager
{
    private static final String TAG = "FlipSensorManager";
    private SensorManager mSensorManager;
    private FlipListener mOuterFlipListener;
    private FlipSensorListener mFlipSensorListener;
    private boolean mIsSensorReged = false;
    private float mZValue;
    private long mLastTime = 0;

    /**
     * YSDKSystem must already hold an Activity, because the SensorManager is taken from it when
     * getInstance first runs.
     */
    private FlipSensorManager()
    {
        mSensorManager = (SensorManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.SENSOR_SERVICE);
        mFlipSensorListener = new FlipSensorListener();
    }

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile FlipSensorManager instance;

    public static FlipSensorManager getInstance()
    {

        if(instance == null)
        {
            synchronized(FlipSensorManager.class)
            {
                if(instance == null)
                {
                    instance = new FlipSensorManager();
                }
            }
        }
        return instance;

    }


    /**
     * A flip is a change of sign of z against the last accepted value. Because mLastTime starts at
     * 0, the first accepted flip only records its time; the listener fires only when a later flip
     * comes under 1500 ms after the previous one. Starting from mZValue 0, z of -9 counts as a
     * flip and stores its time, then z of 9 arriving 800 ms later fires onFlip.
     */
    private void judgeIsFlip(float z)
    {
        long curTime = System.currentTimeMillis();

        if((mZValue >= 0 && z < 0) || (mZValue <= 0 && z > 0))
        {
            Logger.d(TAG, "Phone Flipped");
            if(curTime - mLastTime < 1500 && mOuterFlipListener != null)
            {
                Logger.d(TAG, "Phone Flipped active listener");
                mOuterFlipListener.onFlip();
            }
            mLastTime = curTime;
            mZValue = z;
        }

    }

    /**
     * The flag stops a second registerListener call from stacking a duplicate registration of the
     * same listener.
     */
    private void regSensor()
    {
        if(!mIsSensorReged)
        {
            mSensorManager.registerListener(
                mFlipSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
            mIsSensorReged = true;
        }
    }

    private void removeSensor()
    {
        if(mIsSensorReged)
        {
            mSensorManager.unregisterListener(mFlipSensorListener);
            mIsSensorReged = false;
        }
    }

    public void onPause()
    {
        if(mOuterFlipListener != null)
        {
            removeSensor();
        }
    }
    public void onResume()
    {
        if(mOuterFlipListener != null)
        {
            regSensor();
        }
    }

    public void regFlipListener(FlipListener listener)
    {
        mOuterFlipListener = listener;
        if(mOuterFlipListener != null)
        {
            regSensor();
        }
    }

    /**
     * Only unregisters from the sensor and keeps the stored listener, so a later onResume
     * registers again.
     */
    public void removeFlipListener()
    {
        removeSensor();
    }

    class FlipSensorListener implements SensorEventListener
    {
        /**
         * Zero means no baseline sample is held, so the next reading becomes the baseline instead
         * of being compared.
         */
        private float lastZLocation = 0;
        private long lastSensorTime = 0;

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                float z = event.values[2];
                if(lastZLocation == 0)
                {
                    lastZLocation = z;
                    lastSensorTime = System.currentTimeMillis();
                }
                else
                {
                    long curTime = System.currentTimeMillis();
                    // a large z change within 2 seconds counts as a flip candidate
                    if(!(Math.abs(lastZLocation - z) <= 10) && curTime - lastSensorTime <= 2000)
                    {
                        judgeIsFlip(z);
                        // Clearing both values after a candidate means the next sample starts a
                        // fresh baseline rather than being compared with the jump just handled.
                        lastZLocation = 0;
                        lastSensorTime = 0;
                    }
                    else
                    {
                        lastZLocation = z;
                        lastSensorTime = curTime;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    }
}
