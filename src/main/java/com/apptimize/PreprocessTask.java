package com.apptimize;

final class PreprocessTask
extends NamedRunnable {
    final PreprocessorChain preprocessors;
    final NamedRunnable completionCallback;
    final Rule metaData;

    PreprocessTask(PreprocessorChain preprocessors, NamedRunnable completionCallback, Rule metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (RuntimeFlags.abortFlag == 0) {
                return;
            }
        }
        ((Preprocessor) this.preprocessors.head()).preprocess(this.metaData,
                StateSyncManager.access$300(this.metaData, this.preprocessors.tail(), this.completionCallback));
    }
}
