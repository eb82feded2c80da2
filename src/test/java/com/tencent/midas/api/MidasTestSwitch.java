package com.tencent.midas.api;

/**
 * Test-only switch of the billing stand-in: with paid set, it answers that the user paid.
 */
public final class MidasTestSwitch {
    private MidasTestSwitch() {
    }

    public static void setPaid(boolean paid) {
        APMidasPayAPI.sPaid = paid;
    }
}
