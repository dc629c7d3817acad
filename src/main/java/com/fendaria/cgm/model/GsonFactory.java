package com.fendaria.cgm.model;

import com.google.gson.Gson;

/**
 * The one Gson the app shares; Gson is thread safe.
 */
public final class GsonFactory
{
    private static final Gson s_gson = new Gson();

    private GsonFactory() {}

    public static Gson get()
    {
        return s_gson;
    }
}
