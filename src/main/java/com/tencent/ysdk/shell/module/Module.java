package com.tencent.ysdk.shell.module;

/**
 * Base of every SDK module. ModuleManager creates a module through its public no-arg constructor,
 * runs init() and keeps it under its name.
 */
public abstract class Module {
    public String name;

    public Module() {
    }

    public void init() {
    }

    /** Checks the module's configuration in dev builds; reports problems, throws nothing. */
    protected void selfCheck() {
    }
}
