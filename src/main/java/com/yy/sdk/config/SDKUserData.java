/*
 * Holds the logged-in session fields and persists them to a private app file as a Java-serialized
 * object encrypted with SDKCipher. The constructor loads at once, deserializing the stored copy
 * and copying its fields into this instance. save serializes this instance, encrypts it and
 * overwrites the file, while clear resets every field and deletes the file. Transient fields are
 * never written, so after a reload linkAddrs and token are null. load, save and clear synchronize
 * on the instance.
 */
package com.yy.sdk.config;

import android.content.Context;

import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class SDKUserData implements Serializable {
    /**
     * Files stored under another id, or with incompatible field changes, fail to deserialize; load
     * only logs this and keeps the defaults.
     */
    private static final long serialVersionUID = 1000L;

    public int uid;
    public String name;
    public byte[] cookie;
    /**
     * Link addresses and token live only in memory, and copy brings them across as null after a
     * reload.
     */
    public transient List<IpInfo> linkAddrs;
    public transient String token;
    public int loginTS;
    /**
     * Needed for file access and transient because a Context cannot be serialized; copy never
     * overwrites it.
     */
    private transient Context mContext;
    /**
     * -1 means no app id has been set, and clear restores that same value.
     */
    public int appId = -1;
    public int clientIp;
    public boolean keepBackground;
    public String broadcastAction;
    public String appIdStr;
    public String appSecret;

    private static final String FILE_NAME = "yyuser.dat";

    public boolean isCookieValid() {
        // A null cookie and a zero-length cookie both count as invalid.
        return cookie != null && cookie.length > 0;
    }

    public boolean isLinkdValid() {
        return linkAddrs != null && !linkAddrs.isEmpty();
    }

    public SDKUserData(Context context) {
        mContext = context;
        load();
    }

    /**
     * Copying field by field lets load fill this existing instance and keep its Context.
     */
    private void copy(SDKUserData data) {
        uid = data.uid;
        name = data.name;
        cookie = data.cookie;
        linkAddrs = data.linkAddrs;
        token = data.token;
        loginTS = data.loginTS;
        appId = data.appId;
        clientIp = data.clientIp;
        keepBackground = data.keepBackground;
        broadcastAction = data.broadcastAction;
        appIdStr = data.appIdStr;
        appSecret = data.appSecret;
    }

    private synchronized void load() {
        try {
            FileInputStream ins = mContext.openFileInput(FILE_NAME);

            File file = new File(mContext.getFilesDir(), FILE_NAME);
            // Buffer sized to the stored file's length before reading.
            byte[] data = new byte[(int)file.length()];
            ins.read(data);
            ins.close();

            byte[] decryptedData = SDKCipher.decrypt(mContext, data);
            // A file that fails to decrypt, for example after the IMEI-derived key changes, is
            // deleted so later loads start clean; fields keep their defaults.
            if (decryptedData == null) {
                Log.e("lorlator-svc", "## sdk user data decrypt failed, remove.");
                mContext.deleteFile(FILE_NAME);
            } else {
                ByteArrayInputStream in = new ByteArrayInputStream(decryptedData);
                ObjectInputStream objIn = new ObjectInputStream(in);
                SDKUserData ret = (SDKUserData)objIn.readObject();
                copy(ret);
                objIn.close();
                in.close();
            }
        } catch (IOException e) {
            Log.d("lorlator-svc", "YYUserData not found when loading");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("lorlator-svc", "YYUserData class error when loading");
        } catch (Exception e) {
            Log.d("lorlator-svc", "YYUserData exception thrown when loading. " + e.getMessage());
            e.printStackTrace();
        }
    }

    public synchronized void save() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            // Serializes this whole object except transient fields, so every other field type must
            // be serializable.
            objOut.writeObject(this);
            byte[] data = out.toByteArray();
            objOut.close();
            out.close();

            byte[] encryptedData = SDKCipher.encrypt(mContext, data);
            // When encryption fails, any existing file is left untouched.
            if (encryptedData == null) {
                Log.e("lorlator-svc", "## sdk user data encrypt failed.");
            } else {
                // MODE_PRIVATE replaces any previous file contents.
                FileOutputStream outs = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                outs.write(encryptedData);
                outs.close();
            }
        } catch (IOException e) {
            Log.d("lorlator-svc", "YYUserData not found when saving");
        }
    }

    public synchronized void clear() {
        uid = 0;
        name = "";
        cookie = null;
        linkAddrs = null;
        token = null;
        loginTS = 0;
        appId = -1;
        clientIp = 0;
        keepBackground = false;
        broadcastAction = null;
        appIdStr = null;
        appSecret = null;
        // With the file gone, the next construction finds nothing to load and starts from
        // defaults.
        mContext.getFileStreamPath(FILE_NAME).delete();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
        .append("SDKUserData uid=")
        .append(uid)
        .append(", name=")
        .append(name)
        .append(", cookie=")
        .append(cookie == null ? "null" : new String(cookie))
        .append(", linkAddrs size=")
        .append(linkAddrs == null ? "null" : linkAddrs.size())
        .append(": ");
        // linkAddrs can be null, so the entries are listed only when it is present.
        if (linkAddrs != null) {
            for (IpInfo info : linkAddrs)
                sb.append(info.toString() + ";");
        }
        sb.append(", loginTS=" + loginTS +
                ", appId=" + appId +
                ", clientIp=" + clientIp +
                ", keepBackground=" + keepBackground +
                ", broadcastAction=" + broadcastAction +
                ", appIdStr=" + appIdStr +
                ", appSecret=" + appSecret +
                ", token=" + token);
        return sb.toString();
    }
}
