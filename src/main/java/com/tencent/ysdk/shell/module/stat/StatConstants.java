package com.tencent.ysdk.shell.module.stat;

/** Kinds used to tag reported events. */
public class StatConstants {

    /** What the user did on the element an event is about. */
    public enum EventType {
        Default,
        Show,
        Click
    }

    /** The page an event was raised on. */
    public enum PageType {
        FloatWindow
    }
}
