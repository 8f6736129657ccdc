// Stand-in for the zlw audio recorder's RecordManager (com.zlw.main.recorderlib), which is not served
// here. The microphone is a device this host lacks: start() creates the recording file in the record
// folder, the time spent recording is written to it as silence, and stop() closes it and hands it to the
// result listener.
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
    private long recordingSince;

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
        recordingSince = System.currentTimeMillis();
        setState(RecordHelper.RecordState.RECORDING);
    }

    public void pause() {
        if (state == RecordHelper.RecordState.RECORDING) {
            writeSilence();
            setState(RecordHelper.RecordState.PAUSE);
        }
    }

    /** Ends the recording: closes its file and hands it to the result listener. */
    public void stop() {
        if (state != RecordHelper.RecordState.RECORDING && state != RecordHelper.RecordState.PAUSE) {
            return;
        }
        if (state == RecordHelper.RecordState.RECORDING) {
            writeSilence();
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

    /**
     * No microphone here: the time recorded since start() becomes silence. MP3 gets silent MPEG-1 Layer III
     * frames (128 kbit/s, 44.1 kHz: 1152 samples in 417 bytes), the other formats zero 16-bit mono samples at
     * 16 kHz (the app records MP3; a WAV file gets no header here).
     */
    private void writeSilence() {
        long ms = System.currentTimeMillis() - recordingSince;
        try {
            if (recordConfig.getFormat() == RecordConfig.RecordFormat.MP3) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                for (long i = 0; i <= ms * 44100 / 1152 / 1000; i++) {
                    output.write(frame);
                }
            } else {
                output.write(new byte[(int) Math.max(2, ms * 32)]);
            }
        } catch (IOException e) {
            notifyError("cannot write " + e.getMessage());
        }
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
