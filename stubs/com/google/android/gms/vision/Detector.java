package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in of the Play services detector: hands each frame's detections to its processor.
 */
public class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Whether the detector can run; the stand-in always can. */
    public boolean isOperational() {
        return true;
    }

    void receiveFrame(SparseArray<T> frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(frame));
        }
    }

    /** The detections of one frame. */
    public static class Detections<T> {

        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    /** Receives the detections. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }
}
