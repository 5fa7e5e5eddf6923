/*
 * Shared contract for progress views: a progress value drawn as a fraction of a maximum.
 */
package com.norsavo.blewatch.base.kprogresshud;

public interface ProgressIndicator {

    void setProgress(int progress);

    void setMax(int max);
}
