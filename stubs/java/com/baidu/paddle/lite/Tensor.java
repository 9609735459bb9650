// Stand-in for Paddle Lite's Tensor: a float tensor with a shape (resize, setData, shape,
// getFloatData).
package com.baidu.paddle.lite;

public final class Tensor {
    private long[] shape = new long[0];
    private float[] data = new float[0];

    public boolean resize(long[] dims) {
        shape = dims.clone();
        return true;
    }

    public long[] shape() {
        return shape.clone();
    }

    public boolean setData(float[] values) {
        long count = 1;
        for (long d : shape) {
            count *= d;
        }
        if (count != values.length) {
            throw new IllegalArgumentException("data length " + values.length + " does not fit shape of " + count);
        }
        data = values.clone();
        return true;
    }

    public float[] getFloatData() {
        return data;
    }
}
