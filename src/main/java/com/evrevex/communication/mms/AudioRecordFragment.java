package com.evrevex.communication.mms;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message with {@link MediaRecorder} into the app's media folder.
 * The first tap on record starts, the second stops; send hands the file to the host
 * through {@link AudioRecordListener}. The file ends in .ogg, which is how the app tells
 * an audio attachment (RchatThreadPresenter.sendMmsAttachments, MessageDao).
 */
public class AudioRecordFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AudioRecordFragment.class.getSimpleName();

    private AudioRecordListener listener;
    private MediaRecorder recorder;
    private File audioFile;
    private boolean recording = false;
    private Chronometer chronometer;
    private Button recordButton;
    private Button sendButton;

    public interface AudioRecordListener {
        void onAudioRecorded(String uri);
    }

    /**
     * @param fileName name of the file to record into, inside the media folder; empty for a new name
     */
    public static AudioRecordFragment newInstance(final String fileName) {
        AudioRecordFragment fragment = new AudioRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.evrevex.audioFileName", fileName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_audio_record, container, false);
        chronometer = view.findViewById(R.id.chronometer_audio_record);
        recordButton = view.findViewById(R.id.btn_record_audio);
        sendButton = view.findViewById(R.id.btn_send_audio_record);
        Button cancelButton = view.findViewById(R.id.btn_cancel_audio_record);
        recordButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof AudioRecordListener) {
            listener = (AudioRecordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AudioRecordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record_audio:
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.btn_send_audio_record:
                if (recording) {
                    stopRecording();
                }
                if (audioFile != null && listener != null) {
                    listener.onAudioRecorded(audioFile.getAbsolutePath());
                }
                break;
            case R.id.btn_cancel_audio_record:
                if (recording) {
                    stopRecording();
                }
                if (audioFile != null) {
                    audioFile.delete();
                    audioFile = null;
                }
                getActivity().finish();
                break;
        }
    }

    private void startRecording() {
        File storageDir = new File(UtilFunctions.getMediaFolderPath());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        if (audioFile != null) {
            // a new recording replaces the previous one
            audioFile.delete();
        }
        String fileName = getArguments() != null ? getArguments().getString("com.evrevex.audioFileName") : null;
        if (fileName == null || fileName.isEmpty()) {
            fileName = System.currentTimeMillis() + "_audio.ogg";
        }
        audioFile = new File(storageDir, fileName);

        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                // no Ogg writer before Android 10: the file keeps its .ogg name
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            CLog.debug(TAG, "could not start recording " + e);
            recorder.release();
            recorder = null;
            audioFile = null;
            Toast.makeText(getActivity(), R.string.audio_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        sendButton.setEnabled(false);
        recordButton.setText(R.string.stop_recording);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        CLog.debug(TAG, "recording to " + audioFile.getAbsolutePath());
    }

    private void stopRecording() {
        recording = false;
        chronometer.stop();
        recordButton.setText(R.string.start_recording);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
            CLog.debug(TAG, "recording stopped without data " + e);
            if (audioFile != null) {
                audioFile.delete();
                audioFile = null;
            }
        }
        recorder.release();
        recorder = null;
        sendButton.setEnabled(audioFile != null);
    }
}
