// Replacement for TensorFlow Android's TensorFlowInferenceInterface (its native library is Android-only): runs the graph with TensorFlow Java.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TFloat32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TensorFlowInferenceInterface {
    private static final String ASSET_FILE_PREFIX = "file:///android_asset/";

    private final Graph graph;
    private final Session session;
    private Session.Runner runner;
    private final List<Tensor> feedTensors = new ArrayList<>();
    private Result fetched;

    /** Loads the GraphDef from the app's assets ("file:///android_asset/NAME"). */
    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        graph = new Graph();
        // A name without the asset prefix is opened only as an asset here, while TensorFlow
        // Android's class, when no such asset exists, falls back to reading the name as a file
        // path.
        String path = model.startsWith(ASSET_FILE_PREFIX) ? model.substring(ASSET_FILE_PREFIX.length()) : model;
        try (InputStream is = assetManager.open(path)) {
            graph.importGraphDef(GraphDef.parseFrom(is));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
        session = new Session(graph);
        runner = session.runner();
    }

    public void feed(String inputName, float[] src, long... dims) {
        TFloat32 tensor = TFloat32.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false));
        feedTensors.add(tensor);
        runner.feed(inputName, tensor);
    }

    /** Runs the graph up to the given outputs; the feeds are used once, as in the original. */
    public void run(String[] outputNames, boolean enableStats) {
        // The enableStats flag is ignored in this stub, whereas TensorFlow Android's class gathers
        // run statistics when it is true.
        closeFetched();
        for (String name : outputNames) {
            runner.fetch(name);
        }
        try {
            fetched = runner.run();
        } finally {
            for (Tensor t : feedTensors) {
                t.close();
            }
            feedTensors.clear();
            runner = session.runner();
        }
    }

    public void fetch(String outputName, float[] dst) {
        ((TFloat32) fetched.get(outputName).get()).copyTo(DataBuffers.of(dst, false, false));
    }

    /** Releases the session and the graph. */
    public void close() {
        closeFetched();
        session.close();
        graph.close();
    }

    private void closeFetched() {
        if (fetched != null) {
            fetched.close();
            fetched = null;
        }
    }
}
