package com.torvatec.google.prettyPetOrchard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
