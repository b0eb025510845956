/*
 * Runs a raised-priority playback loop that pulls PCM chunks from native code and writes them into
 * a streaming AudioTrack. newAudioTrack walks through the device manager's track configurations
 * until one initializes, rebuilds the native AECM, drains queued native data and primes the track
 * with silence before calling play. run keeps the written-frame count ahead of the playback head,
 * sleeps while enough is queued, converts chunks to 8 kHz or stereo when the track needs it, and
 * recreates the track when the device manager asks. stopPlay clears a volatile flag that ends the
 * loop, and the static needResetAec flag makes the loop rebuild the AECM.
 */
package com.lorlator.mobile.audio.render;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.lorlator.mobile.audio.AudioDeviceManager;
import com.lorlator.mobile.audio.cap.AudioParams;

/**
 * 播放线程
 */
public class AudioPlayThread extends Thread {
	private static final String TAG = "AudioPlayThread";

	private AudioDeviceManager mADM = null; // audio device manager 单例管理实例
	private AudioTrack mixPlayer = null; // the 'AudioTrack' used for playback
	private int playerBufferSize = 0; // size of the AudioTrack buffer
	/**
	 * Running total of frames handed to the track, compared with getPlaybackHeadPosition to learn
	 * how much is still queued; it starts at the frame count of the silence prefill.
	 */
	private int audioDataWritePos = 0; // the write position of audio data
	                                   // (unit is frames)
	private boolean useStereoPlayer; // true - use stereo player. false - use
	                                 // mono player.
	private int play20msBuffSize = 0; // size of audio play buffer
	private int source20msBuffSize = 0; // size of audio source (native) buffer
	private int sourceByteCount = 2; // audio sample byte length
	/**
	 * Volatile because stopPlay writes it from another thread while run reads it on this one.
	 */
	private volatile boolean mixPlaying; // the flag of playing, cleared by stopPlay()
	private byte[] outChunk = null; // 从Native读出的数据
	private int outChunkSize = 0; // readNativeData读出数据大小为outChunkSize
	public static final int PLAYER_SAMPLER_RATE = 16000; // playback sampling
	                                                     // rate

	public static boolean needResetAec = false;

	/**
	 * Counts consecutive 5 ms sleeps while the track is full; after 12 (about 60 ms) a chunk is
	 * written anyway.
	 */
	private int fullSleepCnt = 0;

	public AudioPlayThread(boolean useStereoPlayer) {
		super("Audio Play Thread");
		Log.i(TAG, "AudioPlayThread constructor");
		this.useStereoPlayer = useStereoPlayer;
		mixPlaying = true;
	}

	private boolean newAudioTrack() {

		Log.v(TAG, "Creating new AudioTrack");
		// Any previous native AECM is released first and is only created again once a track starts
		// successfully.
		releaseNativeMixAecm();
		mADM = AudioDeviceManager.instance();

		int tryTime = 0;
		// Each failed attempt moves the device manager to its next configuration and waits 200 ms;
		// the loop gives up after maxAudioTrackConfigNumber attempts.
		do {
			source20msBuffSize = mADM.getSource20msBuffSize(); // size of audio
			                                                   // source
			                                                   // (native)
			                                                   // buffer
			play20msBuffSize = mADM.getPlayer20msBuffSize(); // size of audio
			                                                 // play buffer
			playerBufferSize = mADM.getProperAudioTrackBufferSize();
			Log.v(TAG, "about to new an audiotrack");
			mixPlayer = null;
			try {
				mixPlayer = new AudioTrack(mADM.getPlayStream(), mADM.getPlaySampleRate(), mADM.getPlayChannelConfig(), mADM.getPlaySampleBitConfig(), playerBufferSize, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "AudioTrack: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.wtf(TAG, "new AudioTrack encountered an unexpected exception");
			}
			// A constructor that returns without throwing can still leave the track uninitialized,
			// so the state is checked and such a track is released.
			if (mixPlayer == null || mixPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
				Log.e(TAG, "Failed to create AudioTrack, " + mADM.getPlayDeviceInformation() + ", bufferSize=" + playerBufferSize);
				if (mixPlayer != null) {
					mixPlayer.release();
				}
				mixPlayer = null;
				mADM.switchToNextAudioTrackConfig();
				++tryTime;
				Log.e(TAG, "Still trying, trytime=" + tryTime);
				System.gc();
				try {
					Thread.sleep(200); // sleep 200ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.wtf(TAG, "sleep 200 encountered an unexpected exception");
				}
			}
		} while (mixPlayer == null && tryTime < mADM.maxAudioTrackConfigNumber());

		if (mixPlayer == null) {
			Log.e(TAG, "Failed to create an AudioTrack, the AudioPlayThread is exiting");
			return false;
		} else {
			Log.i(TAG, "mixPlayer created. " + AudioDeviceManager.audioTrackParameterToString(mixPlayer) + ",buffersize=" + playerBufferSize);
			savePlayMinBufferSize(playerBufferSize);

			// 新建AudioTrack成功，则需要重建Native的AECM并从尾部丢弃老数据
			createNativeMixAecm();

			outChunkSize = mADM.getOutChunkSize(); // readNativeData读出数据大小为outChunkSize
			outChunk = new byte[outChunkSize];

			// 从尾部丢弃数据，然后写入静音数据
			tryTime = 0;
			int readLen = 0;
			// Reads full chunks until a short read, so audio that queued up before the track
			// existed is dropped instead of being played late.
			do {
				readLen = readNativeDataInTailUnblocked(outChunk, outChunkSize);
				tryTime++;
			} while (readLen == outChunkSize);
			Log.v(TAG, "read time = " + tryTime);

			// Fills the whole track buffer with silence so playback starts with a cushion before
			// the first real chunk arrives.
			byte[] zeros = new byte[playerBufferSize];
			mixPlayer.write(zeros, 0, playerBufferSize);

			try {
				mixPlayer.play();
			} catch (IllegalStateException e) {
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.wtf(TAG, "AudioTrack.play() encountered an unexpected exception");
			}
			// Converts the prefill bytes to frames; for example, 6400 bytes of 16-bit mono give
			// 6400 / 2 / 1 = 3200 frames.
			audioDataWritePos = playerBufferSize / mADM.getPlaySampleByteCount() / mADM.getPlayChannelCount();
			return true;
		}
	}

	private void stopMixPlayer() {
		if (mixPlayer != null) {
			mixPlayer.flush();
			try {
				mixPlayer.stop();
			} catch (IllegalStateException e) {

			} catch (Exception e) {
				e.printStackTrace();
				Log.wtf(TAG, "AudioTrack.stop() encountered an unexpected exception");
			}
			mixPlayer.release();
			mixPlayer = null;
		}
	}

	@Override
	public void run() {
		// Lower nice values mean higher scheduling priority, which keeps audio writes on time.
		android.os.Process.setThreadPriority(-14);
		needResetAec = false;
		if (!newAudioTrack()) {
			return;
		}
		mADM.setPlayerLooping(true);// msg to show AudioPlayer is in the loop.

		while (mixPlaying) {
			// When the device manager requests a reset, the old track is torn down and rebuilt;
			// setResetPlayerDone is only reported if the rebuild succeeds and playback was not
			// stopped meanwhile.
			if (mADM.shouldResetPlayer()) {
				Log.v(TAG, "Switching mixplayer");
				stopMixPlayer();
				if (!newAudioTrack()) {
					return;
				}
				if (!mixPlaying) {
					break;
				} else {
					mADM.setResetPlayerDone();
				}
			}
			if (needResetAec) {
				Log.e("mark", "reset aec");
				releaseNativeMixAecm();
				createNativeMixAecm();
				needResetAec = false;
			}
			try {
				// cal out put data size from mixPlayer and writ to it
				int curAudioDataPlayPos = mixPlayer.getPlaybackHeadPosition();
				// Frames written but not yet played; fewer than 320 is logged as close to running
				// dry.
				int leftFramesInBuffer = audioDataWritePos - curAudioDataPlayPos;
				if (leftFramesInBuffer < 320) {
					Log.e(TAG, "[audio-player] before write,pos=" + curAudioDataPlayPos + ",sysclock=" + SystemClock.uptimeMillis() + ",leftbytes=" + leftFramesInBuffer);
				}
				// A negative count means the playback head overtook the writes, so the write
				// position is pulled up to the head.
				if (leftFramesInBuffer < 0) {
					leftFramesInBuffer = 0;
					audioDataWritePos = curAudioDataPlayPos;
				}
				// While the queued frames reach half of playerBufferSize minus 320 (for 6400 this
				// is 2880), the loop sleeps 5 ms instead of writing.
				if ((leftFramesInBuffer >= (playerBufferSize / 2) - 320) && fullSleepCnt < 12) {
					sleep(5);
					fullSleepCnt++;
					continue;
				}
				fullSleepCnt = 0;

				//播放数据-从native获取
				readNativeData(outChunk, source20msBuffSize);

				int playDataLen = play20msBuffSize;
				// For an 8000 Hz track the chunk is converted in place and playDataLen takes the
				// returned length; stereo conversion then uses that length, or the full source
				// size when no rate conversion ran.
				if (mixPlayer.getSampleRate() == 8000) {
					playDataLen = AudioDeviceManager.from16k16bitMonoTo8k16bitMono(outChunk, source20msBuffSize);
				}
				if (mixPlayer.getChannelCount() == 2) {
					playDataLen = AudioDeviceManager.fromXXk16bitMonoToXXk16bitStereo(outChunk, mixPlayer.getSampleRate() == 8000 ? playDataLen : source20msBuffSize);
				}

				int written = mixPlayer.write(outChunk, 0, playDataLen);
				AudioParams.inst().updatePlayerWriteTime(SystemClock.elapsedRealtime());
				// Only a complete write advances the frame count, so after a short write the next
				// comparison treats those frames as unwritten.
				if (written != playDataLen) {
					Log.e(TAG, "[audio-player] written error! written=" + written + ", len=" + play20msBuffSize);
				} else {
					audioDataWritePos += written / mADM.getPlaySampleByteCount() / mADM.getPlayChannelCount();
				}
			} catch (Exception e) {
				Log.e(TAG, "audio play encounter exception", e);
			}
		}
		mADM.setPlayerLooping(false);// msg to show AudioPlayer has exited the
									// loop.

		try {
			mixPlayer.flush();
			mixPlayer.stop();
			mixPlayer.release();
		} catch (IllegalStateException e) {

		} catch (Exception e) {
			e.printStackTrace();
			Log.wtf(TAG, "AudioPlay.flush/stop/release() encountered an unexpected exception");
		}
		mixPlayer = null;
		Log.i(TAG, "stop mix player thread.");
	}

	// tells this thread to stop
	public void stopPlay() {
		Log.v(TAG, "stopPlay is called");
		mixPlaying = false;
	}

	private native int readNativeData(byte[] outBuf, int len);

	// read to tail without waiting, return count of read bytes. use before
	// AudioTrack playing
	private native int readNativeDataInTailUnblocked(byte[] outBuf, int len);

	private native void savePlayMinBufferSize(int minBufferSize);

	private native void createNativeMixAecm();

	private native void clearNativeData();

	private native void releaseNativeMixAecm();
}
