/*
 * Runs a filter script against a BaseFilter program. When onInit runs, the script held by GlRunner
 * fills a ShaderState with uniform data and action lists. The draw, resize and destroy callbacks
 * then run those lists after the base behavior. Uniform accessors block until onInit has finished,
 * so other threads may call them but will wait until the script has run.
 */
package com.fentedex.cfilter.filter;

import com.fentedex.cfilter.engine.gl.filter.BaseFilter;
import com.fentedex.cfilter.filter.sentence.GlRunner;
import com.fentedex.cfilter.filter.sentence.OutputSizeListener;
import com.fentedex.cfilter.filter.sentence.ShaderState;
import com.fentedex.cfilter.filter.sentence.impl.UniformDeclaration;

import java.util.HashMap;
import java.util.Map;

public class ShaderFilter extends BaseFilter {
    private ShaderState state = new ShaderState();
    private GlRunner glRunner;
    private Map<String, UniformDeclaration> uniforms = new HashMap<>();
    private boolean ready = false;

    /**
     * Loops on ready to survive spurious wakeups. An interrupt does not end the wait, but the
     * interrupt is restored on the thread afterwards. Calling any accessor on the thread that must
     * run onInit, before it has run, blocks forever.
     */
    private void awaitReady(){
        boolean interrupted = false;
        synchronized(this){
            while (!ready){
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                    e.printStackTrace();
                }
            }
        }
        if (interrupted){
            Thread.currentThread().interrupt();
        }
    }

    public ShaderFilter(FilterDescriptor desc){
        this(desc.filterStruct, desc.vertexShader, desc.fragmentShader);
    }

    public ShaderFilter(String filterStruct, String vertexShader, String fragmentShader){
        super(vertexShader, fragmentShader);
        glRunner = new GlRunner(filterStruct);
    }

    public Map<String, UniformDeclaration> getUniformVariableDeclarations(){
        awaitReady();
        return state.uniformDeclarations;
    }

    /**
     * True only when the name is declared and its current value's class equals klass exactly.
     * Passing Float.class for an Integer value, or passing a superclass, gives false.
     */
    private boolean hasUniform(String name, Class<?> klass){
        awaitReady();
        return state.uniformDeclarations.get(name) != null &&
                klass.equals(state.uniformValues.get(name).getClass());
    }

    public <T> T getUniformVariable(String name, Class<T> klass){
        awaitReady();
        return hasUniform(name, klass) ? klass.cast(state.uniformValues.get(name)) : null;
    }

    public <T> T getUniformVariableMax(String name, Class<T> klass){
        awaitReady();
        return hasUniform(name, klass) ? klass.cast(state.uniformMaxes.get(name)) : null;
    }

    public <T> T getUniformVariableMin(String name, Class<T> klass){
        awaitReady();
        return hasUniform(name, klass) ? klass.cast(state.uniformMins.get(name)) : null;
    }

    /**
     * The write is silently dropped unless hasUniform accepts both the name and the type.
     */
    public <T> void setUniformVariable(String name, T value, Class<T> type){
        awaitReady();
        if (hasUniform(name, type)){
            state.uniformValues.put(name, value);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Runnable recycler : state.destroyActions) {
            recycler.run();
        }
    }

    @Override
    public void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        for (Runnable runnable : state.postDrawActions){
            runnable.run();
        }
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (Runnable runnable : state.preDrawActions){
            runnable.run();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The program is stored before the script runs, so the script sees this filter's program.
        // ready is set only after the script finishes, so waiters see a complete state.
        state.program = getProgram();
        glRunner.run(state);
        synchronized (this){
            ready = true;
            notifyAll();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (OutputSizeListener size : state.outputSizeListeners){
            size.consume(width, height);
        }
    }
}
