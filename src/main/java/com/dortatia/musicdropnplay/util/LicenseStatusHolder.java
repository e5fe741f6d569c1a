package com.dortatia.musicdropnplay.util;

public final class LicenseStatusHolder implements com.android.vending.licensing.n {

    /**
     * Stores the status of the last check.
     * 
     * Used by {@link #a()} to determine if the play is allowed or not.
     */
    private com.android.vending.licensing.h status;

    public final void a(final com.android.vending.licensing.h status) {
        this.status = status;
    }

    /**
     * Any status other than NOT_LICENSED counts as allowed, including none stored yet.
     */
    public final boolean a() {
        return this.status == com.android.vending.licensing.h.NOT_LICENSED ? false : true;
    }
}
