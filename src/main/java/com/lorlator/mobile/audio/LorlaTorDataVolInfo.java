/*
 * Keeps per-volume-level ratios for earphone and loudspeaker output as two sparse maps, stored by
 * Java serialization in the LorlaTorData store under the key "volume_info". Callers pass one flat
 * int array: the first getMaxVolumeLevel() slots are earphone levels, the next as many are
 * loudspeaker levels, and -1 means no value. saveObject thins that array into anchor points and
 * writes them, and loadObject reads them back and fills the gaps. On a fresh instance with an
 * unchanged maximum level, a save followed by a load gives back the filled array that save left
 * behind.
 */
package com.lorlator.mobile.audio;

import com.lorlator.mobile.media.utils.SdkConfig;
import com.lorlator.mobile.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LorlaTorDataVolInfo implements Serializable {
	/**
	 * Being transient, this flag is not written by saveObject and reads back as false.
	 */
	private transient boolean debug = false;
	private HashMap<Integer, Integer> earphoneMap;
	private HashMap<Integer, Integer> loudspeakerMap;

	private static final long serialVersionUID = 1L;

	public LorlaTorDataVolInfo() {
		earphoneMap = new HashMap<Integer, Integer>();
		loudspeakerMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Writes each entry to outArray[startIdx + key], then walks the range from the top down and
	 * copies the last value seen into -1 slots, so each gap takes the value of the nearest higher
	 * stored level, while slots above the highest key stay -1. Example with len 4 and map {1:30,
	 * 3:80}: [-1,30,-1,80] becomes [30,30,80,80].
	 */
	private void convertMap2Array(HashMap<Integer, Integer> map, int[] outArray, int startIdx, int len) {
		if (debug)
			Log.i("yy-audio", "--load---");
		Set<Map.Entry<Integer, Integer>> mapSet = map.entrySet(); // 取得Set
		Iterator<Map.Entry<Integer, Integer>> iter = mapSet.iterator(); // 取得迭代器
		while (iter.hasNext()) { // 循环，获取Map的Key和Value值
			Map.Entry<Integer, Integer> entry = iter.next(); // 映像项
			outArray[startIdx + entry.getKey()] = entry.getValue();
			if (debug)
				Log.i("yy-audio", "key=" + String.valueOf(entry.getKey()) + ",value=" + String.valueOf(entry.getValue()));
		}
		int last = -1;
		for (int i = startIdx + len - 1; i >= startIdx; i--) {
			if (outArray[i] == -1) {	//要预设值
				if (last != -1)
					outArray[i] = last;
				//else outArray[i]不变
			} else
				last = outArray[i];
		}
		if (debug)
			for (int i = startIdx; i < startIdx + len; i++)
				Log.i("yy-audio", "i=" + i + ",ratio=" + outArray[i]);
	}

	public void loadObject(int[] outArray) {	//反序列化
		try {
			int maxVolLevel = SdkConfig.instance().getMaxVolumeLevel();
			// Every slot starts at -1, so when nothing is stored or reading fails, the whole array
			// comes back as -1.
			for (int i = 0; i < outArray.length; i++) {
				outArray[i] = -1;
			}
			byte[] volInfo = LorlaTorData.inst().get("volume_info");
			if (volInfo != null) {				
				ByteArrayInputStream in = new ByteArrayInputStream(volInfo);
				ObjectInputStream objIn = new ObjectInputStream(in);
				LorlaTorDataVolInfo ret = (LorlaTorDataVolInfo) objIn.readObject();				
				// The maps are merged without being cleared first, so entries already in this
				// instance that the stored copy lacks are kept.
				earphoneMap.putAll(ret.earphoneMap);
				loudspeakerMap.putAll(ret.loudspeakerMap);
				objIn.close();
				in.close();
				// Earphone levels fill [0, max) and loudspeaker levels fill [max, 2*max), so
				// outArray needs at least 2*max slots.
				convertMap2Array(earphoneMap, outArray, 0, maxVolLevel);
				convertMap2Array(loudspeakerMap, outArray, maxVolLevel, maxVolLevel);
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the range from the top down: the first value that is not -1 becomes an anchor, and
	 * below it a value is kept only if it is strictly smaller than the last anchor. Every other
	 * slot, including -1, is overwritten in the caller's array with that anchor. Example with len
	 * 4: [10,50,40,80] stores {3:80, 2:40, 0:10} and the array becomes [10,40,40,80].
	 */
	private void convertArray2Map(HashMap<Integer, Integer> map, int[] inArray, int startIdx, int len) {
		int last = -1;
		for (int i = startIdx + len - 1; i >= startIdx; i--) {
			if (last == -1) { //忽略前面不自增的, 跟后面的猜想是同一个方向，保证猜想一定到最大音量
				if (inArray[i] != -1) {
					last = inArray[i];
					map.put(i - startIdx, inArray[i]);
				}
			} else {
				if (inArray[i] != -1 && inArray[i] < last) {
					map.put(i - startIdx, inArray[i]);
					last = inArray[i];
				} else
					inArray[i] = last;
			}
		}
		if (debug) {
			Log.i("yy-audio", "--save---");
			for (int i = startIdx; i < startIdx + len; i++)
				Log.i("yy-audio", "i=" + i + ",ratio=" + inArray[i]);
			Set<Map.Entry<Integer, Integer>> mapSet = map.entrySet(); // 取得Set
			Iterator<Map.Entry<Integer, Integer>> iter = mapSet.iterator(); // 取得迭代器
			while (iter.hasNext()) { // 循环，获取Map的Key和Value值
				Map.Entry<Integer, Integer> entry = iter.next(); // 映像项
				Log.i("yy-audio", "key=" + String.valueOf(entry.getKey()) + ",value=" + String.valueOf(entry.getValue()));
			}
		}
	}

	public void saveObject(int[] inArray) {		//对象序列化
		try {
			int maxVolLevel = SdkConfig.instance().getMaxVolumeLevel();
			// Both maps are rebuilt from scratch on each save, so levels that are no longer
			// anchors drop out of the stored data.
			earphoneMap.clear();
			loudspeakerMap.clear();
			convertArray2Map(earphoneMap, inArray, 0, maxVolLevel);
			convertArray2Map(loudspeakerMap, inArray, maxVolLevel, maxVolLevel);			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(this);
			byte[] data = out.toByteArray();
			
			objOut.close();
			out.close();
			LorlaTorData.inst().put("volume_info", data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
