/*
 * Holds one process-wide set of filter codes, lower-cased both when stored and when looked up, so
 * membership ignores case.
 */
package com.fentedex.cfilter.engine.manifest;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The filter codes the market offers; only these are fetched by name (see Downloader).
 */
public class ManifestRegistry {
    private static ManifestRegistry instance;

    private final Set<String> filterCodes = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized ManifestRegistry getInstance() {
        if (instance == null) {
            instance = new ManifestRegistry();
        }
        return instance;
    }

    /**
     * This replaces the set rather than merging into it. Because clear and the adds are separate
     * steps, a contains call in between can see a partial set.
     */
    public void initializeManifest(List<String> codes) {
        filterCodes.clear();
        for (String code : codes) {
            filterCodes.add(code.toLowerCase());
        }
    }

    public boolean contains(String code) {
        return filterCodes.contains(code.toLowerCase());
    }
}
