/*
 * Callback run once a button animation has finished.
 */
package com.cytaro.silver.widget.loadingButton;

interface OnAnimationEndListener{
    public void onAnimationEnd();
}
