/*
 * A single-method callback, invoked only when the activity handles a configuration change itself
 * instead of being recreated.
 */
package com.quavalio.powerapp.main;

/**
 * Told by MainActivity.onConfigurationChanged that the configuration (e.g. orientation) changed.
 */
interface ConfigChangeHandler {
    void onConfigChanged();
}
