package com.nordefen.photoeditor.gridcollages.magic.stylize;

import com.google.protobuf.CodedOutputStream;

import org.tensorflow.Graph;
import org.tensorflow.Operand;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.types.TFloat32;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Writes src/main/assets/stylize_quantized.pb: the style-transfer graph StylizeTask runs, in its
 * plainest form. Each of the 26 styles is a 3x3 convolution with its own colour mix and bias,
 * blended by the "style_num" weights, over the 1xSxSx3 "input", then a sigmoid named
 * "transformer/expand/conv3/conv/Sigmoid".
 * Run from the project root after test-compile (README, "Style model").
 */
public class StyleModelGenerator {
    public static void main(String[] args) throws Exception {
        int styles = 26;
        Random random = new Random(26);
        // Kernel taps in Conv2D order (row, column, in, out); the centre tap keeps the picture.
        float[] kernels = new float[styles * 81];
        float[] biases = new float[styles * 3];
        for (int s = 0; s < styles; s++) {
            for (int i = 0; i < 81; i++) {
                boolean centreSameChannel = i / 9 == 4 && i % 9 / 3 == i % 3;
                kernels[s * 81 + i] = (float) random.nextGaussian() * 0.4f + (centreSameChannel ? 4f : 0f);
            }
            for (int c = 0; c < 3; c++) {
                biases[s * 3 + c] = (float) random.nextGaussian() * 0.8f - 2f;
            }
        }
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            Operand<TFloat32> input = tf.withName("input").placeholder(TFloat32.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
            Operand<TFloat32> style = tf.withName("style_num").placeholder(TFloat32.class, Placeholder.shape(Shape.of(styles)));
            Operand<TFloat32> weights = tf.reshape(style, tf.constant(new long[]{1, styles}));
            Operand<TFloat32> kernel = tf.reshape(tf.linalg.matMul(weights, tf.constant(Shape.of(styles, 81), DataBuffers.of(kernels))),
                    tf.constant(new long[]{3, 3, 3, 3}));
            Operand<TFloat32> bias = tf.reshape(tf.linalg.matMul(weights, tf.constant(Shape.of(styles, 3), DataBuffers.of(biases))),
                    tf.constant(new long[]{3}));
            Operand<TFloat32> conv = tf.nn.conv2d(input, kernel, Arrays.asList(1L, 1L, 1L, 1L), "SAME");
            tf.withSubScope("transformer").withSubScope("expand").withSubScope("conv3").withSubScope("conv")
                    .withName("Sigmoid").math.sigmoid(tf.math.add(conv, bias));
            try (OutputStream out = new FileOutputStream(args.length > 0 ? args[0] : "src/main/assets/stylize_quantized.pb")) {
                // Deterministic, so the same generator writes the same bytes.
                CodedOutputStream coded = CodedOutputStream.newInstance(out);
                coded.useDeterministicSerialization();
                graph.toGraphDef().writeTo(coded);
                coded.flush();
            }
        }
    }
}
