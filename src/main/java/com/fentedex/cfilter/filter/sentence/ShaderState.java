package com.fentedex.cfilter.filter.sentence;

import com.fentedex.cfilter.filter.sentence.impl.UniformDeclaration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a filter script sets up on a linked program: its uniforms with their current values and
 * ranges, the textures it loaded, and the actions to run around each draw, on a new output size
 * and on destroy. Values may be changed from any thread; everything else belongs to the GL thread.
 */
public class ShaderState {
    public int program;
    public final Map<String, UniformDeclaration> uniformDeclarations = new ConcurrentHashMap<>();
    public final Map<String, Object> uniformValues = new ConcurrentHashMap<>();
    public final Map<String, Object> uniformMins = new ConcurrentHashMap<>();
    public final Map<String, Object> uniformMaxes = new ConcurrentHashMap<>();
    public final Map<String, Integer> textures = new HashMap<>();
    public final List<Runnable> preDrawActions = new ArrayList<>();
    public final List<Runnable> postDrawActions = new ArrayList<>();
    public final List<Runnable> destroyActions = new ArrayList<>();
    public final List<OutputSizeListener> outputSizeListeners = new ArrayList<>();
}
