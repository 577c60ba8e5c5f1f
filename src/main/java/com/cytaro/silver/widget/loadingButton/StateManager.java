/*
 * Snapshot of a CircularProgressButton's enabled flag and progress, taken at construction.
 * saveProgress updates only the progress, so the enabled value stays as first captured.
 */
package com.cytaro.silver.widget.loadingButton;

class StateManager {
    private boolean mIsEnabled;
    private int mProgress;

    public StateManager(CircularProgressButton button) {
        mIsEnabled = button.isEnabled();
        mProgress = button.getProgress();
    }

    public void saveProgress(CircularProgressButton button) {
        mProgress = button.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Progress is compared first. Only when it matches the snapshot is the enabled flag compared.
     * Each branch re-applies the button's own current value through its setter.
     */
    public void checkState(CircularProgressButton button) {
        if (button.getProgress() != getProgress()) {
            button.setProgress(button.getProgress());
        } else if (button.isEnabled() != isEnabled()) {
            button.setEnabled(button.isEnabled());
        }
    }
}
