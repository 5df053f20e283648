package com.dortedex.lib.ui.radiogroup;

/**
 * Fetches the data of a radio group dialog. The result is handed to the dialog's handler with
 * onDataFetched or onDataFetchFailed.
 */
public interface DataFetcher {

    void fetchData();
}
