/*
 * Captures microphone audio with AudioRecord in 20 ms chunks and hands each chunk to native code.
 * run first builds a recorder with newAudioRecorder, which sizes the buffers and tries the sources
 * AudioDeviceManager offers in turn. It then starts the recorder and reads in a loop until
 * stopRecord clears running, rebuilding the recorder whenever the device manager asks for a reset.
 * Chunks recorded at 8000 Hz go to write8Kto16KNativeData and all other rates go to
 * writeNativeData. A failure it cannot recover from calls notifyAudioRecordError and ends the
 * thread.
 */
package com.lorlator.mobile.audio.cap;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.lorlator.mobile.audio.AudioDeviceManager;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioRecordThread extends Thread {

	private static final String TAG = "AudioRecordThread";
	private AudioDeviceManager mADM = null;
	/**
	 * This field is volatile because stopRecord writes it from another thread while the run loop
	 * reads it.
	 */
	private volatile boolean running = true;
	
	private static final boolean sRecordFromFile = false;
	/**
	 * 44 bytes is the size of a canonical WAV header, skipped when the capture file is reopened.
	 */
	private static final int sWavHeader = 44;
	private static final int outSampleRate = 16000;
	private static final int outChannelCount = 1;
	private static final int outByteCount = 2;
	
	private int micType = 0;
	private byte buffer[] = null;
	private int timeInterval = 20;
	private int bufferLength = 0;
	private int micBuff20msLength = 0; // according to mic source sample rate
	private int outBuff20msLength = 0; // according to output sample rate
	private static final int READ_FAIL_THRESHOLD = 100;
	/**
	 * Counts consecutive reads that returned no data; any successful read resets it to 0.
	 */
	private int failReadTimes = 0;
	
	AudioRecord recorder = null;
	
	private FileInputStream mRecordFile = null;
	private static final String sRecordFileName = AudioParams.SDCardDir + "audioorg.wav";
	
	/**
	 * bound is the next byte total at which the loop logs progress.
	 */
	private int totalLength = 0, bound = 100000;
	
	public AudioRecordThread() {
		running = true;
	}
	
	public AudioRecordThread(int micType) {
		super("Audio Record Thread");
		this.micType = micType;
		
	};
	
	private boolean newAudioRecorder() {
		
		mADM = AudioDeviceManager.instance();
		mADM.setRecordSource(micType);
		Log.i(TAG, "About to new AudioRecord:" + mADM.getRecordDeviceInformation());
		
		int bufferSize = 0;
		int minBufferSize = AudioRecord.getMinBufferSize(mADM.getRecordSampleRate(), 
				mADM.getRecordChannelConfig(), 
				mADM.getRecordSampleBitConfig());
		if (minBufferSize <= 0) {
			Log.w(TAG, "AudioRecord.getMinBufferSize() failed: bufferSize=" + minBufferSize);
		}
		
		// Example at 44100 Hz, mono, 2 bytes per sample: 44100*20*1*2/1000 = 1764 bytes per 20 ms.
		// The 16 kHz mono output gives 640 bytes per 20 ms.
		micBuff20msLength = mADM.getRecordSampleRate()*timeInterval*mADM.getRecordChannelCount()*mADM.getRecordSampleByteCount()/1000;
		outBuff20msLength = outSampleRate*timeInterval*outChannelCount*outByteCount/1000;
		// The buffer is sized for the larger of the input and output chunks. At 8000 Hz the input
		// chunk is 320 bytes but the buffer is still 640.
		bufferLength = micBuff20msLength > outBuff20msLength ? micBuff20msLength : outBuff20msLength;
		buffer = new byte[bufferLength];
		AudioParams ap = AudioParams.inst();
		// record buffer scale parameter
		bufferSize = bufferLength * ap.getParamsFromIndex(23);
		// When the platform minimum is larger, it is rounded up to a whole number of 20 ms input
		// chunks. Example: align 1764 and minimum 4000 give mod 472, so 4000+1764-472 = 5292 =
		// 3*1764. A failed query (minimum <= 0) never exceeds bufferSize, so the scaled size is
		// kept.
		if (minBufferSize > bufferSize) {
			int align = mADM.getRecordSampleRate()*mADM.getRecordChannelCount()*mADM.getRecordSampleByteCount()*timeInterval/1000;
			int mod = minBufferSize % align;
			bufferSize = (mod != 0) ? minBufferSize + align - mod : minBufferSize; 
		}
		
		// retry starts at 1, so at most audioSourceNumber() sources are tried before the method
		// returns false.
		int retry = 1;
		// An uninitialised recorder or a throwing constructor triggers a source switch, and
		// each counts as one attempt.
		do {
			try {
				recorder = new AudioRecord(mADM.getRecordSource(),
						mADM.getRecordSampleRate(),
						mADM.getRecordChannelConfig(),
						mADM.getRecordSampleBitConfig(),
						bufferSize);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "new audio record failed due to illegal argument: " + e.getMessage());
				recorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.wtf(TAG, "New AudioRecord catched an unknown exception!");
				recorder = null;
			}
			
			if (recorder!=null && recorder.getState()!=AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "audio record init failed using source:" + mADM.getRecordSource()
						+ ", state=" + recorder.getState() + ", retrying " + retry);
				// The half-built recorder is released and the thread pauses 200 ms before moving
				// to the next source.
				recorder.release();
				recorder = null;
				System.gc();
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
				} catch (Exception e) {
					e.printStackTrace();
					Log.wtf(TAG, "sleep interrupted by an unknown exception");
				}
				++retry;
				mADM.switchNextAudioSource();
			} else if (recorder == null) {
				++retry;
				mADM.switchNextAudioSource();
			}
		} while (recorder==null && retry<=mADM.audioSourceNumber());
		
		if (recorder == null) {
			return false;
		}
		
		Log.i(TAG, "AudioRecord created: bufferSize=" + bufferSize + ", minBufferSize=" + minBufferSize);
		Log.v(TAG, "AudioRecord created, " + AudioDeviceManager.audioRecordParameterToString(recorder));
		
		return true;
	}
	
	private void stopAudioRecorder() {
		if (recorder != null) {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				try {
					recorder.stop();
				} catch (IllegalStateException ie) {
				} catch (Exception e) {
					Log.wtf(TAG, "stop recorder encountered an unexpected exception");
					e.printStackTrace();
				}
			}
			recorder.release();
			recorder = null;
		}
	}
	
	@Override
	public void run() {
		/* set to audio thread priority */
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
		boolean ret = newAudioRecorder();
		// A recorder that cannot be created is reported through the native error callback before
		// the thread ends.
		if (!ret) {;
			notifyAudioRecordError();
			Log.e(TAG, "audio recorder create fail");
			return;
		}
		
		try {
			recorder.startRecording();
		} catch (IllegalStateException ie) {
			notifyAudioRecordError();
			Log.e(TAG, "recorder.startRecording(): IllegalStateException: " + ie.getMessage());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.wtf(TAG, "start recording encountered an unexpected exception");
		}
		
		int readLength=0, outLen=0;
		// The device manager is told the read loop is running until the loop exits.
		mADM.setRecorderLooping(true);
		while (running) {
			// On a reset request, the old recorder is released and a new one is built and started
			// on whatever source the device manager now selects.
			if (mADM.shouldResetRecorder()) {
				stopAudioRecorder();
				System.gc();
				
				// sleep 100ms before recreating the AudioRecord object.
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
					if (!running) {
						return;
					}
				}
				
				ret = newAudioRecorder();
				if (!ret) {
					notifyAudioRecordError();
					Log.e(TAG, "audio recorder reset fail");
					return;
				}
				// The reset is acknowledged only after a new recorder exists, just before it
				// starts.
				mADM.setResetRecorderDone();
				
				try {
					recorder.startRecording();
				} catch (IllegalStateException ie) {
					notifyAudioRecordError();
					Log.e(TAG, "recorder.startRecording() when restarting: IllegalStateException: " + ie.getMessage());
					return;
				} catch (Exception e) {
					e.printStackTrace();
					Log.wtf(TAG, "recorder startRecording encountered an unexpected exception!");
				}
			}
			
			// At most one 20 ms input chunk is read at a time. The read time is stamped after
			// every read, whether or not it returned data.
			readLength = recorder.read(buffer, 0, micBuff20msLength);
			AudioParams.inst().updateRecorderReadTime(SystemClock.elapsedRealtime());
			if (readLength > 0) {
				failReadTimes = 0;
				
				// A short read is logged and then still passed on with its real length.
				if (readLength < micBuff20msLength) {
					Log.i(TAG, "recorder: read " + readLength + " bytes");
				}
				
				if (recorder.getSampleRate() == 8000) {
					readLength = write8Kto16KNativeData(buffer, readLength);
				} else {
					// When a capture file is open, its bytes replace the microphone data. At end
					// of file it is reopened past the header so its audio repeats.
					if (mRecordFile != null) {
						outLen = 0;
						try {
							outLen = mRecordFile.read(buffer, 0, readLength);
						} catch (IOException ie) {
						} catch (Exception e) {
							e.printStackTrace();
							Log.wtf(TAG, "mRecordFile.read encountered an unexpected exception!");
						}
						
						if (outLen != readLength) {
							try {
								mRecordFile.close();
								mRecordFile = null;
								mRecordFile = new FileInputStream(sRecordFileName);
								mRecordFile.skip(sWavHeader);
							} catch (IOException ie) {
							} catch (Exception e) {
								e.printStackTrace();
								Log.wtf(TAG, "mRecordFile.read encountered an unexpected exception!");
							}
						}
					}
					// JNI native function
					readLength = writeNativeData(buffer, readLength);
				}
				
				// The total adds up the lengths returned by the native calls, not the bytes read
				// from the recorder.
				totalLength += readLength;
			} else {
				// These two error codes end the loop at once. Any other non-positive result is
				// retried until 100 such reads happen in a row.
				if (readLength==AudioRecord.ERROR_INVALID_OPERATION ||
					readLength==AudioRecord.ERROR_BAD_VALUE)
				{
					notifyAudioRecordError();
					Log.e(TAG, "audio record read error:" + readLength);
					break;
				}
				
				++failReadTimes;
				if (failReadTimes >= READ_FAIL_THRESHOLD) {
					notifyAudioRecordError();
					Log.e(TAG, "audio record read error, readTimes=" + failReadTimes + ", threshold=" +
							READ_FAIL_THRESHOLD);
					break;
				}
			}
			
			// Logs the running total each time it passes another 100000 bytes. For example,
			// crossing 100000 raises bound to 200000.
			if (totalLength > bound) {
				Log.v(TAG, "totalLength = " + totalLength);
				bound += 100000;
			}
		}
		
		// This clears the looping flag that was set before the read loop.
		mADM.setRecorderLooping(false);
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.release();
			} catch (IllegalStateException ie) {
			} catch (Exception e) {
				e.printStackTrace();
				Log.wtf(TAG, "stop recorder encountered an unexpected exception!");
			}
			recorder = null;
		}
		
		Log.i(TAG, "Record ended, totalLength=" + totalLength);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void enableNativeAECifAvailable(AudioRecord ar) {
		if ((Build.VERSION.SDK_INT>=16) &&
				AcousticEchoCanceler.isAvailable()) {
			Log.i(TAG, "Enabling native AEC");
			AcousticEchoCanceler.create(ar.getAudioSessionId());
		}
	}
	
	/**
	 * Clears running and interrupts the thread so it wakes from any reset sleep, then waits at
	 * most 2 s. The thread may still be running when this returns.
	 */
	public void stopRecord() {
        running = false;
        interrupt();
        try {
            this.join(2000);
        } catch (InterruptedException e) {
            Log.e("yy-audio-record",
                "Stop recorder record thread was interrupted.");
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.wtf(TAG, "joint thread encountered an unexpected exception!");
        }
	}

	/**
	 * The returned length is what run adds to totalLength.
	 */
	private native int writeNativeData(byte[] data, int length);
	private native int write8Kto16KNativeData(byte[] data, int length);
	private native void notifyAudioRecordError();
}
