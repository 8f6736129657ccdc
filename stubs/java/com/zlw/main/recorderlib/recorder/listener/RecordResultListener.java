// Stand-in for the zlw audio recorder's RecordResultListener (com.zlw.main.recorderlib), which is not
// served here: gets the finished recording file.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {

    void onResult(File result);
}
