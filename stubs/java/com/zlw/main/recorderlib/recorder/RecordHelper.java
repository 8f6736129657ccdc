// Stand-in for the zlw audio recorder's RecordHelper (com.zlw.main.recorderlib.recorder), which is not
// served here; only its recording states are used.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        /** Not recording. */
        IDLE,
        RECORDING,
        PAUSE,
        /** Recording stopped; the file is being closed. */
        STOP,
        /** The file is closed and handed to the result listener. */
        FINISH
    }
}
