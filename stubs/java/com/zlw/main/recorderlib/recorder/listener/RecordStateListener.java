// Stand-in for the zlw audio recorder's RecordStateListener (com.zlw.main.recorderlib), which is not
// served here: told of each state change and of errors.
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {

    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
