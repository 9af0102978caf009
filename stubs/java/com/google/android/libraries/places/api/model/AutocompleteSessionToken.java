// Stand-in for the Places SDK's AutocompleteSessionToken: a random id that groups the queries and the fetch of one search.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {

    private final String id;

    private AutocompleteSessionToken(String id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AutocompleteSessionToken && id.equals(((AutocompleteSessionToken) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "AutocompleteSessionToken{" + id + "}";
    }
}
