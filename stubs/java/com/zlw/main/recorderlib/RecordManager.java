// Stand-in for the zlw audio recorder's RecordManager (com.zlw.main.recorderlib), which is not served
// here. The microphone is a device this host lacks: start() creates the recording file in the record
// folder and stop() closes it and hands it to the result listener, but the file holds no sound.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static volatile RecordManager instance;

    private Application context;
    private final RecordConfig recordConfig = new RecordConfig();
    private RecordStateListener recordStateListener;
    private RecordResultListener recordResultListener;
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private File recordFile;
    private FileOutputStream output;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, boolean showLog) {
        this.context = application;
    }

    public void changeFormat(RecordConfig.RecordFormat recordFormat) {
        recordConfig.setFormat(recordFormat);
    }

    public void changeRecordDir(String recordDir) {
        recordConfig.setRecordDir(recordDir);
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.recordStateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.recordResultListener = listener;
    }

    /** Starts a new recording, or goes on with a paused one. */
    public void start() {
        if (state == RecordHelper.RecordState.RECORDING) {
            return;
        }
        if (state != RecordHelper.RecordState.PAUSE) {
            String dir = recordConfig.getRecordDir();
            if (dir == null) {
                notifyError("record dir is not set");
                return;
            }
            File folder = new File(dir);
            folder.mkdirs();
            String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
            recordFile = new File(folder, name + recordConfig.getFormat().getExtension());
            try {
                output = new FileOutputStream(recordFile);
            } catch (IOException e) {
                recordFile = null;
                notifyError("cannot open " + e.getMessage());
                return;
            }
        }
        setState(RecordHelper.RecordState.RECORDING);
    }

    public void pause() {
        if (state == RecordHelper.RecordState.RECORDING) {
            setState(RecordHelper.RecordState.PAUSE);
        }
    }

    /** Ends the recording: closes its file and hands it to the result listener. */
    public void stop() {
        if (state != RecordHelper.RecordState.RECORDING && state != RecordHelper.RecordState.PAUSE) {
            return;
        }
        setState(RecordHelper.RecordState.STOP);
        try {
            output.close();
        } catch (IOException e) {
            notifyError("cannot close " + e.getMessage());
        }
        output = null;
        File result = recordFile;
        recordFile = null;
        setState(RecordHelper.RecordState.FINISH);
        if (recordResultListener != null) {
            recordResultListener.onResult(result);
        }
        setState(RecordHelper.RecordState.IDLE);
    }

    private void setState(RecordHelper.RecordState newState) {
        state = newState;
        if (recordStateListener != null) {
            recordStateListener.onStateChange(newState);
        }
    }

    private void notifyError(String error) {
        if (recordStateListener != null) {
            recordStateListener.onError(error);
        }
    }
}
