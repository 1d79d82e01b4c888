// Stand-in for the Google Cast SDK (play-services-cast-framework): a provider of sessions of another category.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
    private final String category;

    protected SessionProvider(String category) {
        this.category = category;
    }

    public final String getCategory() {
        return category;
    }
}
