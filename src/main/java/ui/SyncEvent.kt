package ui

/**
 * Progress of a data sync with the watch, as the watch reports it.
 */
class SyncEvent(val progress: Int, val state: Int)
