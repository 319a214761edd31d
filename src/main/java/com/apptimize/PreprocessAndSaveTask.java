package com.apptimize;

final class PreprocessAndSaveTask
extends NamedRunnable {
    final PreprocessorChain preprocessors;
    final NamedRunnable completionCallback;
    final Rule metaData;

    PreprocessAndSaveTask(PreprocessorChain preprocessors, NamedRunnable completionCallback, Rule metaData) {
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
        ((Preprocessor) this.preprocessors.head()).preprocessAndSave(this.metaData,
                StateSyncManager.createNotifier(this.metaData, this.preprocessors.tail(), this.completionCallback));
    }
}
